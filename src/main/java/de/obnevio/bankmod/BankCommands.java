/*
 * Registers three Brigadier command roots, bank, staatskasse and bankzone, and implements each
 * handler as a static method that returns 1 on success and 0 on a rejected request. Most handlers
 * take the calling ServerPlayer, load BankData for its server, look up or create the caller's
 * BankAccount, check the parsed amount, then hand the booking to BankData or BankApi and reply
 * under a minebank message key. Cash deposits and withdrawals turn inventory items into account
 * balance and back through CashUtil and CashBundle plans. Business commands all locate their
 * account through one shared parser and then check membership, ownership or the level-2
 * permission. Zone creation needs pos1 and pos2 stored for the same player in two static maps
 * before create is run.
 */
package de.obnevio.bankmod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Every handler validates its input before calling BankData or BankApi, and reports each refusal
 * with its own message key and a 0 result.
 */
public class BankCommands {
    /**
     * First zone corner for each player UUID, written by zonePos1 and read by zoneCreate. Entries
     * are only overwritten and never removed here, so a second create reuses the last corners. The
     * map lives only in this static field and is not written to BankData.
     */
    private static final Map<UUID, BlockPos> ZONE_POS_1 = new HashMap<>();
    /**
     * Second zone corner for each player UUID. It follows the same rules as ZONE_POS_1, and
     * zoneCreate needs both maps to hold an entry for the caller.
     */
    private static final Map<UUID, BlockPos> ZONE_POS_2 = new HashMap<>();

    /**
     * Every amount argument is a single word string rather than a number, so text such as 12.50
     * reaches parseAmount unchanged. Each "reason" argument is greedy and therefore always the
     * last node on its branch. "accountQuery" is greedy for business create, info and card, so
     * names with spaces need no quotes. Under business dauerauftrag it uses
     * StringArgumentType.string(), because more arguments follow, so a multi-word company name
     * must be quoted there.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bank root carries no requires check itself; only the treasury subtree added at its
        // end, built by treasuryCommands, adds the level-2 gate.
        dispatcher.register(
                Commands.m_82127_("bank")
                        .then(Commands.m_82127_("account")
                                .then(Commands.m_82127_("create").executes(BankCommands::createAccount)))
                        .then(Commands.m_82127_("balance").executes(BankCommands::showBalance))
                        .then(Commands.m_82127_("iban").executes(BankCommands::showIban))
                        .then(Commands.m_82127_("deposit")
                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                        .executes(BankCommands::deposit)))
                        .then(Commands.m_82127_("withdraw")
                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                        .executes(BankCommands::withdraw)))
                        .then(Commands.m_82127_("transfer")
                                .then(Commands.m_82127_("player")
                                        .then(Commands.m_82129_("playerName", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                                        .executes(BankCommands::transferToPlayer))))
                                .then(Commands.m_82127_("iban")
                                        .then(Commands.m_82129_("iban", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                                        .executes(BankCommands::transferToIban)))))
                        .then(Commands.m_82127_("dauerauftrag")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("target", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                                        .then(Commands.m_82129_("interval", StringArgumentType.word())
                                                                .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                                                        .executes(BankCommands::standingAddPrivate))))))
                                .then(Commands.m_82127_("list").executes(BankCommands::standingListPrivate))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                                .executes(BankCommands::standingRemovePrivate))))
                        .then(Commands.m_82127_("card")
                                .then(Commands.m_82127_("issue").executes(BankCommands::issueCard))
                                .then(Commands.m_82127_("info").executes(BankCommands::cardInfo)))
                        .then(Commands.m_82127_("business")
                                .then(Commands.m_82127_("create")
                                        .then(Commands.m_82129_("companyName", StringArgumentType.greedyString()).executes(BankCommands::businessCreate)))
                                .then(Commands.m_82127_("info")
                                        .then(Commands.m_82129_("accountQuery", StringArgumentType.greedyString()).executes(BankCommands::businessInfo)))
                                .then(Commands.m_82127_("card")
                                        .then(Commands.m_82129_("accountQuery", StringArgumentType.greedyString()).executes(BankCommands::businessCard)))
                                .then(Commands.m_82127_("member")
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("accountId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(BankCommands::businessMemberAdd))))
                                        .then(Commands.m_82127_("remove")
                                                .then(Commands.m_82129_("accountId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(BankCommands::businessMemberRemove)))))
                                .then(Commands.m_82127_("dauerauftrag")
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("accountQuery", StringArgumentType.string())
                                                        .then(Commands.m_82129_("target", StringArgumentType.word())
                                                                .then(Commands.m_82129_("amount", StringArgumentType.word())
                                                                        .then(Commands.m_82129_("interval", StringArgumentType.word())
                                                                                .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                                                                        .executes(BankCommands::standingAddBusiness)))))))
                                        .then(Commands.m_82127_("list")
                                                .then(Commands.m_82129_("accountQuery", StringArgumentType.string()).executes(BankCommands::standingListBusiness)))
                                        .then(Commands.m_82127_("remove")
                                                .then(Commands.m_82129_("accountQuery", StringArgumentType.string())
                                                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1)).executes(BankCommands::standingRemoveBusiness))))))
                        .then(treasuryCommands("treasury")));

        // Each staatskasse child is built by treasuryCommands under its own name, so /staatskasse
        // payout and /bank treasury payout reach the same handler.
        dispatcher.register(Commands.m_82127_("staatskasse")
                .then(treasuryCommands("info"))
                .then(treasuryCommands("deposit"))
                .then(treasuryCommands("manager"))
                .then(treasuryCommands("payout")));

        // The level-2 requires check sits on the root here, so it covers all four bankzone
        // subcommands.
        dispatcher.register(Commands.m_82127_("bankzone")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("pos1").executes(BankCommands::zonePos1))
                .then(Commands.m_82127_("pos2").executes(BankCommands::zonePos2))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(BankCommands::zoneCreate)))
                .then(Commands.m_82127_("list").executes(BankCommands::zoneList)));
    }

    /**
     * Builds one treasury node by name, and each node carries its own m_6761_(2) requires check.
     * The names "info", "deposit", "manager" and "payout" return their own branch. Any other name,
     * such as "treasury", produces a parent holding all four, so both the parent and its children
     * are gated. The recursion goes only one level deep, because the children are built with the
     * known names.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> treasuryCommands(String name) {
        LiteralArgumentBuilder<CommandSourceStack> literal = Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2));
        if ("info".equals(name)) {
            return literal.executes(BankCommands::treasuryInfo);
        }
        if ("deposit".equals(name)) {
            return literal.then(Commands.m_82129_("amount", StringArgumentType.word())
                    .executes(BankCommands::treasuryDeposit));
        }
        if ("manager".equals(name)) {
            return literal
                    .then(Commands.m_82127_("add")
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                    .executes(BankCommands::treasuryManagerAdd)))
                    .then(Commands.m_82127_("remove")
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                    .executes(BankCommands::treasuryManagerRemove)));
        }
        if ("payout".equals(name)) {
            return literal.then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("amount", StringArgumentType.word())
                            .executes(BankCommands::treasuryPayout)));
        }
        // Fallback for an unknown name such as "treasury": it recurses once per known child name,
        // and each of those calls returns before reaching this line again.
        return literal
                .then(treasuryCommands("info"))
                .then(treasuryCommands("deposit"))
                .then(treasuryCommands("manager"))
                .then(treasuryCommands("payout"));
    }

    /**
     * Goes through accountFor, which creates the account when it is missing, so running this
     * command again shows the same account instead of failing.
     */
    private static int createAccount(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankAccount account = accountFor(player);
        player.m_5661_(Component.m_237110_("minebank.text.bank_account_ready_account_number_s_1b0ce0", account.accountNumber()), false);
        player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", account.iban()), false);
        return 1;
    }

    /**
     * Like the other personal commands, this also creates an account for a caller who has none
     * before it shows the balance.
     */
    private static int showBalance(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankAccount account = accountFor(player);
        player.m_5661_(Component.m_237110_("minebank.text.balance_s_dd85cd", MoneyUtil.format(account.balance())), false);
        return 1;
    }

    private static int showIban(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankAccount account = accountFor(player);
        player.m_5661_(Component.m_237110_("minebank.text.your_account_number_s_65dcb4", account.accountNumber()), false);
        player.m_5661_(Component.m_237110_("minebank.text.your_iban_s_476730", account.iban()), false);
        return 1;
    }

    /**
     * The steps run in a fixed order: positive amount, enough total cash, a usable cash plan, the
     * account booking, and only then the removal of items. Because the items go last, a refused
     * booking leaves the inventory untouched. For example, with 50.00 in notes and a request of
     * 12.50, the total check passes, but a null plan from exactPaymentBundle still refuses the
     * deposit.
     */
    private static int deposit(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        long amount = parseAmount(context);
        if (amount <= 0) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return 0;
        }
        long available = CashUtil.countPlayerCash(player).totalValue();
        if (available < amount) {
            player.m_5661_(Component.m_237110_("minebank.text.you_only_have_s_in_your_inventory_6391b3", MoneyUtil.format(available)), false);
            return 0;
        }
        CashBundle plan = CashUtil.exactPaymentBundle(CashUtil.countPlayerCash(player), amount);
        // A null plan means no bundle was found for the exact amount. The deposit stops here
        // because this path never gives change.
        if (plan == null) {
            player.m_5661_(Component.m_237110_("minebank.text.you_do_not_have_suitable_cash_for_s_4f4129", MoneyUtil.format(amount)), false);
            return 0;
        }

        BankAccount account = accountFor(player);
        BankData data = BankData.get(player.f_8924_);
        if (!data.deposit(account.ownerId(), amount, TransactionSource.ADMIN)) {
            player.m_5661_(Component.m_237115_("minebank.text.deposit_failed_ab96e5"), false);
            return 0;
        }
        // This runs only after data.deposit returned true, so the balance and the inventory change
        // together or not at all.
        removeBundleFromPlayer(player, plan);
        player.m_5661_(Component.m_237110_("minebank.text.deposited_s_new_balance_s_b0ccd5", MoneyUtil.format(amount), MoneyUtil.format(account.balance())), false);
        return 1;
    }

    /**
     * Unlike deposit, this books first and then creates cash. If the withdrawal is refused, no
     * items are made and the reply shows the current balance.
     */
    private static int withdraw(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        long amount = parseAmount(context);
        if (amount <= 0) {
            player.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return 0;
        }

        BankAccount account = accountFor(player);
        BankData data = BankData.get(player.f_8924_);
        if (!data.withdraw(account.ownerId(), amount, TransactionSource.ADMIN)) {
            player.m_5661_(Component.m_237110_("minebank.text.insufficient_funds_balance_s_2f597d", MoneyUtil.format(account.balance())), false);
            return 0;
        }

        // The near-unlimited stock from unlimitedStock lets greedyPlan split any amount without
        // being limited by what a vault holds.
        CashBundle payout = CashBundle.greedyPlan(amount, unlimitedStock());
        CashUtil.giveBundle(player, payout);
        player.m_5661_(Component.m_237110_("minebank.text.withdrew_s_new_balance_s_523063", MoneyUtil.format(amount), MoneyUtil.format(account.balance())), false);
        return 1;
    }

    /**
     * The sender's account is created if needed, but the target is only looked up by player name.
     * A target player who has never used the bank is refused here.
     */
    private static int transferToPlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        String targetName = StringArgumentType.getString(context, "playerName");
        long amount = parseAmount(context);

        BankData data = BankData.get(sender.f_8924_);
        BankAccount from = data.getOrCreateAccount(sender.m_20148_(), sender.m_36316_().getName());
        BankAccount to = data.getAccountByPlayerName(targetName).orElse(null);
        if (to == null) {
            sender.m_5661_(Component.m_237110_("minebank.text.player_s_does_not_have_a_bank_account_yet_80e6db", targetName), false);
            return 0;
        }
        return transfer(sender, data, from, to, amount);
    }

    /**
     * Same flow as transferToPlayer, except that the target is found with getAccountByIban on the
     * raw argument text.
     */
    private static int transferToIban(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().m_81375_();
        String iban = StringArgumentType.getString(context, "iban");
        long amount = parseAmount(context);

        BankData data = BankData.get(sender.f_8924_);
        BankAccount from = data.getOrCreateAccount(sender.m_20148_(), sender.m_36316_().getName());
        BankAccount to = data.getAccountByIban(iban).orElse(null);
        if (to == null) {
            sender.m_5661_(Component.m_237110_("minebank.text.no_account_found_for_this_iban_or_account_number_s_e39001", iban), false);
            return 0;
        }
        return transfer(sender, data, from, to, amount);
    }

    /**
     * Shared by both transfer commands. It checks a positive amount first, then sender and target
     * owner UUIDs that differ, then the booking itself. Every false result from data.transfer is
     * reported with the insufficient-funds key and the sender's balance.
     */
    private static int transfer(ServerPlayer sender, BankData data, BankAccount from, BankAccount to, long amount) {
        if (amount <= 0) {
            sender.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return 0;
        }
        if (from.ownerId().equals(to.ownerId())) {
            sender.m_5661_(Component.m_237115_("minebank.text.you_cannot_transfer_money_to_your_own_account_a629e7"), false);
            return 0;
        }
        if (!data.transfer(from.ownerId(), to.ownerId(), amount, TransactionSource.TRANSFER)) {
            sender.m_5661_(Component.m_237110_("minebank.text.insufficient_funds_balance_s_2f597d", MoneyUtil.format(from.balance())), false);
            return 0;
        }
        sender.m_5661_(Component.m_237110_("minebank.text.transferred_s_to_s_b27fd6", MoneyUtil.format(amount), to.ownerName()), false);
        sender.m_5661_(Component.m_237110_("minebank.text.new_balance_s_180213", MoneyUtil.format(from.balance())), false);
        return 1;
    }

    /**
     * The target is resolved before the amount and interval are parsed, so an unknown target is
     * reported even when the amount is also invalid. The false flag marks a personal order keyed
     * by the owner UUID. The first run day is the current world day from currentDay.
     */
    private static int standingAddPrivate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        TargetAccount target = resolveStandingTarget(data, StringArgumentType.getString(context, "target"));
        if (target == null) {
            player.m_5661_(Component.m_237115_("minebank.text.destination_account_not_found_566239"), false);
            return 0;
        }
        long amount = parseAmount(context);
        int interval = parseIntervalDays(StringArgumentType.getString(context, "interval"));
        // parseIntervalDays returns only 1, 7 or 0, so this refuses any interval spelling it does
        // not recognise, as well as any non-positive amount.
        if (amount <= 0 || interval <= 0) {
            player.m_5661_(Component.m_237115_("minebank.text.invalid_amount_or_interval_use_daily_or_weekly_ccdc1e"), false);
            return 0;
        }
        StandingOrder order = data.addStandingOrder(false, account.ownerId(), target.business(), target.id(), amount, interval, currentDay(player), StringArgumentType.getString(context, "reason"));
        // A null order means BankData refused to create it; no reason is available here.
        if (order == null) {
            player.m_5661_(Component.m_237115_("minebank.text.could_not_create_standing_order_f3ca9c"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.standing_order_s_created_s_every_s_day_s_b74b99", order.id(), MoneyUtil.format(amount), interval), false);
        return 1;
    }

    /**
     * Lists only the personal orders of the caller's own account, found with the false flag and
     * the owner UUID.
     */
    private static int standingListPrivate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        listStandingOrders(player, data.standingOrdersFor(false, account.ownerId()));
        return 1;
    }

    /**
     * The id must be at least 1, which the integer(1) argument type enforces during parsing. The
     * removal is scoped to the caller's owner UUID, so an id belonging to another owner reports
     * not found.
     */
    private static int standingRemovePrivate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BankAccount account = data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        int id = IntegerArgumentType.getInteger(context, "id");
        if (!data.removeStandingOrder(false, account.ownerId(), id)) {
            player.m_5661_(Component.m_237115_("minebank.text.standing_order_not_found_4a14c0"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.standing_order_s_deleted_c845b8", id), false);
        return 1;
    }

    /**
     * Access needs membership in the business account or the level-2 check on the player, and both
     * are tested before the target is resolved. The order is stored with the true flag under the
     * business accountId instead of a player UUID.
     */
    private static int standingAddBusiness(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BusinessAccount business = businessAccountFromArgument(context);
        if (business == null) {
            player.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_5f31c5"), false);
            return 0;
        }
        if (!business.isMember(player.m_20148_()) && !player.m_20310_(2)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_are_not_a_member_of_this_business_account_c847f7"), false);
            return 0;
        }
        TargetAccount target = resolveStandingTarget(data, StringArgumentType.getString(context, "target"));
        if (target == null) {
            player.m_5661_(Component.m_237115_("minebank.text.destination_account_not_found_566239"), false);
            return 0;
        }
        long amount = parseAmount(context);
        int interval = parseIntervalDays(StringArgumentType.getString(context, "interval"));
        if (amount <= 0 || interval <= 0) {
            player.m_5661_(Component.m_237115_("minebank.text.invalid_amount_or_interval_use_daily_or_weekly_ccdc1e"), false);
            return 0;
        }
        StandingOrder order = data.addStandingOrder(true, business.accountId(), target.business(), target.id(), amount, interval, currentDay(player), StringArgumentType.getString(context, "reason"));
        if (order == null) {
            player.m_5661_(Component.m_237115_("minebank.text.could_not_create_standing_order_f3ca9c"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.business_standing_order_s_created_s_every_s_day_s_7ae044", order.id(), MoneyUtil.format(amount), interval), false);
        return 1;
    }

    /**
     * One message covers both a missing account and a denied caller, so the reply does not reveal
     * whether a non-member guessed an existing account.
     */
    private static int standingListBusiness(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BusinessAccount business = businessAccountFromArgument(context);
        if (business == null || (!business.isMember(player.m_20148_()) && !player.m_20310_(2))) {
            player.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_or_access_denied_7e16f8"), false);
            return 0;
        }
        listStandingOrders(player, data.standingOrdersFor(true, business.accountId()));
        return 1;
    }

    /**
     * Uses the same combined not-found-or-denied check as the business list command, and then
     * removes the order only within that business accountId.
     */
    private static int standingRemoveBusiness(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        BusinessAccount business = businessAccountFromArgument(context);
        if (business == null || (!business.isMember(player.m_20148_()) && !player.m_20310_(2))) {
            player.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_or_access_denied_7e16f8"), false);
            return 0;
        }
        int id = IntegerArgumentType.getInteger(context, "id");
        if (!data.removeStandingOrder(true, business.accountId(), id)) {
            player.m_5661_(Component.m_237115_("minebank.text.standing_order_not_found_4a14c0"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.business_standing_order_s_deleted_afc93c", id), false);
        return 1;
    }

    /**
     * Creates a new activated card each time it is called. When m_36054_ returns false, the stack
     * is passed to m_36176_ instead, so the card is not silently discarded.
     */
    private static int issueCard(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankAccount account = accountFor(player);
        ItemStack stack = BankCardItem.createActivatedCard(account);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_5661_(Component.m_237110_("minebank.text.bank_card_issued_for_account_number_s_ab2898", account.accountNumber()), false);
        player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", account.iban()), false);
        return 1;
    }

    /**
     * The checks short-circuit, so the tag is read only when the item is a BANK_CARD and its tag
     * exists and holds an "Iban" key. Holder name and IBAN come from the card's tag rather than
     * from BankData, so this shows what the card stores.
     */
    private static int cardInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ItemStack stack = player.m_21205_();
        if (!stack.m_150930_(BankMod.BANK_CARD.get())
                || stack.m_41783_() == null
                || !stack.m_41783_().m_128441_("Iban")) {
            player.m_5661_(Component.m_237115_("minebank.text.hold_an_activated_bank_card_in_your_main_hand_4204bd"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.bank_card_of_s_d21257", stack.m_41783_().m_128461_("OwnerName")), false);
        String accountNumber = BankAccount.accountNumberFromIban(stack.m_41783_().m_128461_("Iban"));
        // accountNumberFromIban can return a blank string, and in that case the account-number
        // line is skipped while the IBAN line is still shown.
        if (!accountNumber.isBlank()) {
            player.m_5661_(Component.m_237110_("minebank.text.account_number_s_accf41", accountNumber), false);
        }
        player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", stack.m_41783_().m_128461_("Iban")), false);
        return 1;
    }

    /**
     * The company name is trimmed before it is passed on. The service's result is reduced to 1 or
     * 0 through success(), and this method sends no message of its own.
     */
    private static int businessCreate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        String companyName = StringArgumentType.getString(context, "companyName").trim();
        BankData data = BankData.get(player.f_8924_);
        return BusinessAccountCreationService.create(player, data, companyName).success() ? 1 : 0;
    }

    /**
     * Shows balance and account data to members and level-2 players, like the card and
     * standing-order commands.
     */
    private static int businessInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BusinessAccount business = businessAccountFromArgument(context);
        // Not found is checked before membership, so a non-member of an existing account gets the
        // membership message, not the not-found one.
        if (business == null) {
            player.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_5f31c5"), false);
            return 0;
        }
        if (!business.isMember(player.m_20148_()) && !player.m_20310_(2)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_are_not_a_member_of_this_business_account_c847f7"), false);
            return 0;
        }
        player.m_5661_(Component.m_237110_("minebank.text.company_s_0f8889", business.companyName()), false);
        player.m_5661_(Component.m_237110_("minebank.text.account_number_s_accf41", business.accountNumber()), false);
        player.m_5661_(Component.m_237110_("minebank.text.iban_s_811360", business.iban()), false);
        player.m_5661_(Component.m_237110_("minebank.text.balance_s_dd85cd", MoneyUtil.format(business.balance())), false);
        return 1;
    }

    /**
     * Uses the same not-found and membership checks as businessInfo. Each call creates a new
     * activated business card with the same inventory fallback as issueCard.
     */
    private static int businessCard(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BusinessAccount business = businessAccountFromArgument(context);
        if (business == null) {
            player.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_5f31c5"), false);
            return 0;
        }
        if (!business.isMember(player.m_20148_()) && !player.m_20310_(2)) {
            player.m_5661_(Component.m_237115_("minebank.text.you_are_not_a_member_of_this_business_account_c847f7"), false);
            return 0;
        }

        ItemStack stack = BusinessBankCardItem.createActivatedCard(business);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        player.m_5661_(Component.m_237110_("minebank.text.business_card_issued_for_s_a52dd1", business.companyName()), false);
        return 1;
    }

    /**
     * Managing members needs the owner UUID or the level-2 check, which is stricter than the
     * membership that is enough for info, cards and orders. The player argument is resolved before
     * the account is checked, so an unresolved player ends the command first.
     */
    private static int businessMemberAdd(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer actor = context.getSource().m_81375_();
        BusinessAccount business = businessAccountFromArgument(context);
        ServerPlayer member = EntityArgument.m_91474_(context, "player");
        if (business == null) {
            actor.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_5f31c5"), false);
            return 0;
        }
        if (!business.ownerId().equals(actor.m_20148_()) && !actor.m_20310_(2)) {
            actor.m_5661_(Component.m_237115_("minebank.text.only_the_company_owner_or_admins_can_manage_members_ab3d97"), false);
            return 0;
        }
        if (!BankApi.addBusinessMember(business.accountId(), member.m_20148_())) {
            actor.m_5661_(Component.m_237115_("minebank.text.could_not_add_member_55ff04"), false);
            return 0;
        }
        actor.m_5661_(Component.m_237110_("minebank.text.s_joined_the_company_589035", member.m_36316_().getName()), false);
        return 1;
    }

    /**
     * Follows the same owner-or-level-2 rule and the same argument order as businessMemberAdd. A
     * false result from BankApi is reported with a single message.
     */
    private static int businessMemberRemove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer actor = context.getSource().m_81375_();
        BusinessAccount business = businessAccountFromArgument(context);
        ServerPlayer member = EntityArgument.m_91474_(context, "player");
        if (business == null) {
            actor.m_5661_(Component.m_237115_("minebank.text.business_account_not_found_5f31c5"), false);
            return 0;
        }
        if (!business.ownerId().equals(actor.m_20148_()) && !actor.m_20310_(2)) {
            actor.m_5661_(Component.m_237115_("minebank.text.only_the_company_owner_or_admins_can_manage_members_ab3d97"), false);
            return 0;
        }
        if (!BankApi.removeBusinessMember(business.accountId(), member.m_20148_())) {
            actor.m_5661_(Component.m_237115_("minebank.text.could_not_remove_member_cbff42"), false);
            return 0;
        }
        actor.m_5661_(Component.m_237110_("minebank.text.s_was_removed_from_the_company_2de9a7", member.m_36316_().getName()), false);
        return 1;
    }

    /**
     * Never asks for a ServerPlayer, so it also runs from a source without one. Balance and
     * booking count are read once before the messages are built, while the IBAN is fetched inside
     * its own supplier.
     */
    private static int treasuryInfo(CommandContext<CommandSourceStack> context) {
        long balance = BankApi.getStateTreasuryBalance();
        int bookings = BankApi.getStateTreasuryBookings().size();
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.state_treasury_iban_s_6fb3e1", BankApi.getStateTreasuryIban()), false);
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.state_treasury_balance_s_51b6f8", MoneyUtil.format(balance)), false);
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.saved_transactions_s_222ae7", bookings), false);
        return 1;
    }

    /**
     * Permission is checked only by the treasury node's requires gate. This handler just sets the
     * manager flag to true for the chosen player's UUID.
     */
    private static int treasuryManagerAdd(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer manager = EntityArgument.m_91474_(context, "player");
        BankApi.setStateTreasuryManager(manager.m_20148_(), true);
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.s_is_now_a_state_treasury_manager_f46766", manager.m_36316_().getName()), true);
        return 1;
    }

    /**
     * Clears the flag with false and echoes the result in the same way as the add command.
     */
    private static int treasuryManagerRemove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer manager = EntityArgument.m_91474_(context, "player");
        BankApi.setStateTreasuryManager(manager.m_20148_(), false);
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.s_is_no_longer_a_state_treasury_manager_fa19cb", manager.m_36316_().getName()), true);
        return 1;
    }

    /**
     * Nothing is taken from an inventory or an account here; the amount is passed to BankApi
     * directly as an admin deposit with the fixed text "Admin-Einzahlung". Errors go to m_81352_
     * on the source rather than to a player, because there may be none.
     */
    private static int treasuryDeposit(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        long amount = parseAmount(context);
        if (amount <= 0) {
            context.getSource().m_81352_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"));
            return 0;
        }
        // Console and command blocks deposit without an acting player.
        UUID actor = context.getSource().m_230897_() ? context.getSource().m_81375_().m_20148_() : null;
        if (!BankApi.depositToStateTreasury(actor, amount, "Admin-Einzahlung")) {
            context.getSource().m_81352_(Component.m_237115_("minebank.text.state_treasury_deposit_failed_7a1431"));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("minebank.text.deposited_s_into_the_state_treasury_new_balance_s_5390b5", MoneyUtil.format(amount), MoneyUtil.format(BankApi.getStateTreasuryBalance())), true);
        return 1;
    }

    /**
     * Needs a player source, since the manager UUID comes from the caller. Whether that caller is
     * allowed to pay out is decided inside BankApi, and every false result shares one message.
     */
    private static int treasuryPayout(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer manager = context.getSource().m_81375_();
        ServerPlayer player = EntityArgument.m_91474_(context, "player");
        long amount = parseAmount(context);
        if (amount <= 0) {
            manager.m_5661_(Component.m_237115_("minebank.text.the_amount_must_be_greater_than_zero_7b06c8"), false);
            return 0;
        }
        BankData data = BankData.get(manager.f_8924_);
        // Make sure the receiver has an account before paying out.
        data.getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
        if (!BankApi.transferStateTreasuryToPlayer(manager.m_20148_(), player.m_20148_(), amount, "Admin-Auszahlung")) {
            manager.m_5661_(Component.m_237115_("minebank.text.payment_not_possible_you_are_not_a_manager_or_the_state_treasury_4f35c9"), false);
            return 0;
        }
        manager.m_5661_(Component.m_237110_("minebank.text.paid_s_from_the_state_treasury_to_s_348b8e", MoneyUtil.format(amount), player.m_36316_().getName()), false);
        return 1;
    }

    /**
     * The single helper for personal commands: it looks the account up by UUID and passes the
     * profile name for the case where the account is created.
     */
    private static BankAccount accountFor(ServerPlayer player) {
        return BankData.get(player.f_8924_).getOrCreateAccount(player.m_20148_(), player.m_36316_().getName());
    }

    /**
     * Tries four lookups in order: player name, personal IBAN, business IBAN, and then business
     * account number, the last only when the query is exactly ten digits. Personal matches always
     * win. Company names are not accepted here, unlike in businessAccountFromArgument. Example:
     * "0123456789" with no matching name or IBAN is looked up as a business account number.
     */
    private static TargetAccount resolveStandingTarget(BankData data, String query) {
        BankAccount account = data.getAccountByPlayerName(query).orElse(null);
        if (account == null) {
            account = data.getAccountByIban(query).orElse(null);
        }
        if (account != null) {
            return new TargetAccount(false, account.ownerId());
        }
        BusinessAccount business = data.getBusinessAccountByIban(query).orElse(null);
        if (business == null && query.matches("\\d{10}")) {
            business = data.getBusinessAccountByAccountNumber(query).orElse(null);
        }
        return business == null ? null : new TargetAccount(true, business.accountId());
    }

    /**
     * A null value becomes empty and falls through to 0, which callers treat as invalid.
     * Locale.ROOT keeps lowercasing independent of the server locale. Example: "  Weekly " is
     * trimmed and lowercased to "weekly", which gives 7. Only the listed spellings, including the
     * forms with and without umlauts, and the digits "1" and "7" are accepted.
     */
    private static int parseIntervalDays(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("daily") || normalized.equals("taeglich") || normalized.equals("täglich") || normalized.equals("tag") || normalized.equals("1")) {
            return 1;
        }
        if (normalized.equals("weekly") || normalized.equals("woechentlich") || normalized.equals("wöchentlich") || normalized.equals("woche") || normalized.equals("7")) {
            return 7;
        }
        return 0;
    }

    // One Minecraft day lasts 24000 ticks.
    private static long currentDay(ServerPlayer player) {
        // Integer division floors the tick count, so 50000 ticks give day 2, and that day becomes
        // the order's starting day.
        return player.f_8924_.m_129783_().m_46468_() / 24000L;
    }

    /**
     * Prints one line per order. The interval is labelled with the daily key for 1, the weekly key
     * for 7, and otherwise the days key with the number. amountCents is formatted through
     * MoneyUtil like every other amount.
     */
    private static void listStandingOrders(ServerPlayer player, List<StandingOrder> orders) {
        if (orders.isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.no_standing_orders_found_a36a82"), false);
            return;
        }
        for (StandingOrder order : orders) {
            Component interval = order.intervalDays() == 1 ? Component.m_237115_("minebank.interval.daily")
                    : order.intervalDays() == 7 ? Component.m_237115_("minebank.interval.weekly")
                    : Component.m_237110_("minebank.interval.days", order.intervalDays());
            player.m_5661_(Component.m_237110_("minebank.text.s_s_s_from_day_s_s_61c45e", order.id(), MoneyUtil.format(order.amountCents()), interval, order.nextRunDay(), order.reason()), false);
        }
    }

    /**
     * Result of resolveStandingTarget. id holds a player's owner UUID when business is false and a
     * business accountId when it is true, matching the two arguments addStandingOrder takes.
     */
    private record TargetAccount(boolean business, UUID id) {
    }

    /**
     * Business commands name their argument either "accountQuery" or "accountId". Brigadier throws
     * IllegalArgumentException for an argument missing from the context, so the first name is
     * tried and the second is used as the fallback. The query is then read as a UUID, then as a
     * ten-digit account number, then as a company name. Example: "1234567890" is looked up by
     * number, while a text with spaces is looked up by company name.
     */
    private static BusinessAccount businessAccountFromArgument(CommandContext<CommandSourceStack> context) {
        String query;
        try {
            query = StringArgumentType.getString(context, "accountQuery");
        } catch (IllegalArgumentException ignored) {
            query = StringArgumentType.getString(context, "accountId");
        }
        BankData data = BankData.get(context.getSource().m_81377_());
        try {
            UUID accountId = UUID.fromString(query);
            return data.getBusinessAccount(accountId).orElse(null);
        } catch (IllegalArgumentException ignored) {
            if (query.matches("\\d{10}")) {
                return data.getBusinessAccountByAccountNumber(query).orElse(null);
            }
            return data.getBusinessAccountByCompanyName(query).orElse(null);
        }
    }

    /**
     * Every amount goes through MoneyUtil.parseEuroToCents, and callers treat any result of zero
     * or below as invalid input.
     */
    private static long parseAmount(CommandContext<CommandSourceStack> context) {
        return MoneyUtil.parseEuroToCents(StringArgumentType.getString(context, "amount"));
    }

    /**
     * For each denomination, walks the inventory slots and takes up to the remaining count from
     * stacks whose value matches, stopping as soon as that count reaches zero. Example: a plan
     * needing 3 of a value, with slots holding 2 and 5, takes 2 from the first slot and 1 from the
     * second. This relies on the plan having been built from the current inventory just before.
     */
    private static void removeBundleFromPlayer(ServerPlayer player, CashBundle bundle) {
        for (int value : CashBundle.VALUES) {
            long remaining = bundle.get(value);
            for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (CashUtil.valueOf(stack) == value) {
                    // The minimum with the stack count always fits in an int, so the cast cannot
                    // truncate.
                    int removed = (int) Math.min(remaining, stack.m_41613_());
                    stack.m_41774_(removed);
                    remaining -= removed;
                }
            }
        }
    }

    // A stock large enough for any payout, scaled down so totals cannot overflow.
    private static CashBundle unlimitedStock() {
        CashBundle bundle = new CashBundle();
        for (int value : CashBundle.VALUES) {
            // Dividing by the value and then by 16 keeps each denomination's total at or below
            // Long.MAX_VALUE / 16. Sums over up to 16 denominations therefore stay inside a long.
            bundle.add(value, Long.MAX_VALUE / value / 16);
        }
        return bundle;
    }

    /**
     * Stores the caller's current block position as the first corner and replaces any earlier
     * value for that player.
     */
    private static int zonePos1(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BlockPos pos = player.m_20183_();
        ZONE_POS_1.put(player.m_20148_(), pos);
        player.m_5661_(Component.m_237110_("minebank.text.bank_zone_position_1_set_s_bf2484", formatPos(pos)), false);
        return 1;
    }

    /**
     * Same as zonePos1, but it writes the second corner map.
     */
    private static int zonePos2(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BlockPos pos = player.m_20183_();
        ZONE_POS_2.put(player.m_20148_(), pos);
        player.m_5661_(Component.m_237110_("minebank.text.bank_zone_position_2_set_s_286210", formatPos(pos)), false);
        return 1;
    }

    /**
     * Both corners must come from the same player's earlier pos1 and pos2 calls. The stored
     * dimension is the one the player is in when create runs, not where the corners were recorded.
     */
    private static int zoneCreate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BlockPos pos1 = ZONE_POS_1.get(player.m_20148_());
        BlockPos pos2 = ZONE_POS_2.get(player.m_20148_());
        if (pos1 == null || pos2 == null) {
            player.m_5661_(Component.m_237115_("minebank.text.set_bankzone_pos1_and_bankzone_pos2_first_629b69"), false);
            return 0;
        }
        String name = StringArgumentType.getString(context, "name");
        String dimension = player.m_284548_().m_46472_().m_135782_().toString();
        BankZone zone = BankData.get(player.f_8924_).createZone(name, dimension, pos1, pos2);
        player.m_5661_(Component.m_237110_("minebank.text.bank_zone_created_s_s_1e1ae9", zone.id(), zone.name()), false);
        return 1;
    }

    /**
     * Returns the number of zones as the command result, or 0 with a message when none are saved.
     */
    private static int zoneList(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        BankData data = BankData.get(player.f_8924_);
        if (data.zones().isEmpty()) {
            player.m_5661_(Component.m_237115_("minebank.text.no_saved_bank_zones_99a24f"), false);
            return 0;
        }
        for (BankZone zone : data.zones()) {
            player.m_5661_(Component.m_237110_("minebank.text.s_s_vault_s_05006d", zone.id(), zone.name(), MoneyUtil.format(zone.vaultCash())), false);
        }
        return data.zones().size();
    }

    /**
     * Joins the three coordinate values with single spaces, for example "10 64 -3", for the corner
     * confirmation messages.
     */
    private static String formatPos(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }
}
