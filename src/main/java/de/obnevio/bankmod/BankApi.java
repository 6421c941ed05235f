/*
 * A static facade that companion mods use to reach the bank data of the currently bound Minecraft
 * server. Almost every call goes through data(), which takes the bound server's BankData and
 * throws IllegalStateException when no server is bound, so bindServer must run before any account,
 * loan, business or treasury call. The Euro-string variants turn their text into cents with
 * MoneyUtil and return false, 0 or a failure result without touching any account when the parsed
 * amount is not above zero. Calls whose source may be overridden replace a null source with a
 * default, while fines, admin deposits and manager transfers fix theirs. Physical cash goes
 * through CashUtil on the player's inventory instead. Registered listeners receive transaction
 * events from fireTransactionEvent.
 */
package de.obnevio.bankmod;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Static developer API for companion mods.
 *
 * <p>Amounts are passed as cents; the {@code ...Euros} variants parse a Euro string first and fail
 * for amounts that are not positive.</p>
 *
 * <p>All account operations need a bound server: call {@link #bindServer(MinecraftServer)} before
 * use and {@link #clearServer(MinecraftServer)} when that server stops.</p>
 */
public final class BankApi {
    // CopyOnWriteArrayList gives safe register/unregister behavior even if listeners are
    // modified from another thread. Event dispatch then iterates over a stable snapshot.
    private static final List<BankEventListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Written by bindServer and clearServer and read by data(); null means no server is bound.
     */
    private static MinecraftServer activeServer;

    private BankApi() {
    }

    /**
     * Replaces any server bound before without checking it, so the most recent bind wins.
     */
    public static void bindServer(MinecraftServer server) {
        activeServer = server;
    }

    public static void clearServer(MinecraftServer server) {
        // Compares identity, so a stopping server clears the field only if it is still the bound
        // one; if server B was bound after A, clearServer(A) leaves B in place.
        if (activeServer == server) activeServer = null;
    }

    /**
     * True only when BankData returns an account for the id; the lookup goes through data(), so it
     * throws rather than returning false when no server is bound.
     */
    public static boolean accountExists(UUID playerId) { return data().getAccount(playerId).isPresent(); }

    public static long getBalance(UUID playerId) {
        return data().getBalance(playerId);
    }

    public static boolean hasBalance(UUID playerId, long amountCents) {
        return data().hasBalance(playerId, amountCents);
    }

    public static boolean hasBalanceEuros(UUID playerId, String amountEuros) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        // Short-circuits, so a string parsing to 0 or less returns false without consulting the
        // account.
        return amountCents > 0 && hasBalance(playerId, amountCents);
    }

    public static boolean deposit(UUID playerId, long amountCents) {
        return deposit(playerId, amountCents, TransactionSource.OTHER);
    }

    public static boolean deposit(UUID playerId, long amountCents, TransactionSource source) {
        // A null source becomes OTHER before reaching BankData, so the data layer always receives
        // a non-null source.
        return data().deposit(playerId, amountCents, source == null ? TransactionSource.OTHER : source);
    }

    public static boolean depositEuros(UUID playerId, String amountEuros) {
        return depositEuros(playerId, amountEuros, TransactionSource.OTHER);
    }

    public static boolean depositEuros(UUID playerId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        // The account is never touched for a non-positive parse result; a string parsing to 0
        // cents simply yields false.
        return amountCents > 0 && deposit(playerId, amountCents, source);
    }

    public static boolean withdraw(UUID playerId, long amountCents) {
        return withdraw(playerId, amountCents, TransactionSource.OTHER);
    }

    public static boolean withdraw(UUID playerId, long amountCents, TransactionSource source) {
        return data().withdraw(playerId, amountCents, source == null ? TransactionSource.OTHER : source);
    }

    public static boolean withdrawEuros(UUID playerId, String amountEuros) {
        return withdrawEuros(playerId, amountEuros, TransactionSource.OTHER);
    }

    public static boolean withdrawEuros(UUID playerId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && withdraw(playerId, amountCents, source);
    }

    public static boolean transfer(UUID fromPlayerId, UUID toPlayerId, long amountCents) {
        // Transfers default to TRANSFER, unlike deposits and withdrawals, which default to OTHER.
        return transfer(fromPlayerId, toPlayerId, amountCents, TransactionSource.TRANSFER);
    }

    public static boolean transfer(UUID fromPlayerId, UUID toPlayerId, long amountCents, TransactionSource source) {
        return data().transfer(fromPlayerId, toPlayerId, amountCents, source == null ? TransactionSource.TRANSFER : source);
    }

    public static boolean transferEuros(UUID fromPlayerId, UUID toPlayerId, String amountEuros) {
        return transferEuros(fromPlayerId, toPlayerId, amountEuros, TransactionSource.TRANSFER);
    }

    public static boolean transferEuros(UUID fromPlayerId, UUID toPlayerId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && transfer(fromPlayerId, toPlayerId, amountCents, source);
    }

    // ----- Personal loans -----

    public static List<PersonalLoan> getPersonalLoans(UUID playerId) {
        // A player without an account gets List.of(), an empty immutable list, rather than null.
        return data().getAccount(playerId).map(BankAccount::loans).orElse(List.of());
    }

    public static int getOpenPersonalLoanCount(UUID playerId) {
        int count = 0;
        // Counts only the loans that report themselves open; a player without an account has 0.
        for (PersonalLoan loan : getPersonalLoans(playerId)) if (loan.isOpen()) count++;
        return count;
    }

    public static boolean takePersonalLoan(UUID playerId, long amountCents) {
        // The loan starts on the overworld's current day, as the advisor's loan does.
        return data().takeLoan(playerId, amountCents, activeServer.m_129783_().m_46468_() / 24000L);
    }

    public static boolean takePersonalLoanEuros(UUID playerId, String amountEuros) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && takePersonalLoan(playerId, amountCents);
    }

    public static long repayPersonalLoan(UUID playerId, long amountCents) {
        // Returns whatever long BankData.repayLoan reports for the request.
        return data().repayLoan(playerId, amountCents);
    }

    public static long repayPersonalLoanEuros(UUID playerId, String amountEuros) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        // Returns 0 rather than calling the data layer when the parsed amount is not positive.
        return amountCents > 0 ? repayPersonalLoan(playerId, amountCents) : 0L;
    }

    // ----- Business accounts -----

    public static UUID createBusinessAccount(UUID owner, String companyName) {
        return data().createBusinessAccount(owner, companyName);
    }

    /** Creates a business account with the given account id. */
    public static UUID createBusinessAccount(UUID accountId, UUID owner, String companyName) {
        return data().createBusinessAccount(accountId, owner, companyName);
    }

    public static boolean businessAccountExists(UUID accountId) {
        return data().businessAccountExists(accountId);
    }

    public static long getBusinessBalance(UUID accountId) {
        return data().getBusinessBalance(accountId);
    }

    public static UUID getBusinessAccountForPlayer(UUID playerId) { return data().getBusinessAccountForPlayer(playerId); }

    public static String getBusinessAccountName(UUID businessAccountId) { return data().getBusinessAccountName(businessAccountId); }

    public static UUID getBusinessAccountOwner(UUID businessAccountId) { return data().getBusinessAccountOwner(businessAccountId); }

    public static boolean isBusinessMember(UUID businessAccountId, UUID playerId) { return data().isBusinessMember(businessAccountId, playerId); }

    public static boolean depositBusiness(UUID accountId, long amountCents, TransactionSource source) {
        // Business deposits and withdrawals default a null source to OTHER, matching personal
        // accounts.
        return data().depositBusiness(accountId, amountCents, source == null ? TransactionSource.OTHER : source);
    }

    public static boolean depositBusinessEuros(UUID accountId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && depositBusiness(accountId, amountCents, source);
    }

    public static boolean withdrawBusiness(UUID accountId, long amountCents, TransactionSource source) {
        return data().withdrawBusiness(accountId, amountCents, source == null ? TransactionSource.OTHER : source);
    }

    public static boolean withdrawBusinessEuros(UUID accountId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && withdrawBusiness(accountId, amountCents, source);
    }

    public static boolean transferToBusiness(UUID playerId, UUID accountId, long amountCents, TransactionSource source) {
        // Transfers into, out of and between business accounts default a null source to TRANSFER.
        return data().transferToBusiness(playerId, accountId, amountCents, source == null ? TransactionSource.TRANSFER : source);
    }

    public static boolean transferToBusinessEuros(UUID playerId, UUID accountId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && transferToBusiness(playerId, accountId, amountCents, source);
    }

    public static boolean transferFromBusiness(UUID accountId, UUID playerId, long amountCents, TransactionSource source) {
        return data().transferFromBusiness(accountId, playerId, amountCents, source == null ? TransactionSource.TRANSFER : source);
    }

    public static boolean transferFromBusinessEuros(UUID accountId, UUID playerId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && transferFromBusiness(accountId, playerId, amountCents, source);
    }

    public static boolean transferBusinessToBusiness(UUID fromAccountId, UUID toAccountId, long amountCents, TransactionSource source) {
        return data().transferBusinessToBusiness(fromAccountId, toAccountId, amountCents, source == null ? TransactionSource.TRANSFER : source);
    }

    public static boolean transferBusinessToBusinessEuros(UUID fromAccountId, UUID toAccountId, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && transferBusinessToBusiness(fromAccountId, toAccountId, amountCents, source);
    }

    public static boolean addBusinessMember(UUID accountId, UUID playerId) {
        return data().addBusinessMember(accountId, playerId);
    }

    public static boolean removeBusinessMember(UUID accountId, UUID playerId) {
        return data().removeBusinessMember(accountId, playerId);
    }

    public static boolean changeBusinessOwner(UUID accountId, UUID newOwner) {
        return data().changeBusinessOwner(accountId, newOwner);
    }

    // ----- Physical cash -----

    public static long getCashValue(Player player) { return player == null ? 0L : CashUtil.getCashValue(player); }

    public static boolean takeCash(Player player, long amountCents) {
        // Rejects a null player or a non-positive amount before CashUtil is reached, so those
        // cases return false with no inventory change.
        return player != null && amountCents > 0 && CashUtil.takeCash(player, amountCents);
    }

    public static boolean takeCashEuros(Player player, String amountEuros) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && takeCash(player, amountCents);
    }

    public static boolean giveCash(Player player, long amountCents) {
        // Same guards as takeCash: nothing is given for a null player or an amount of 0 or less.
        return player != null && amountCents > 0 && CashUtil.giveCash(player, amountCents);
    }

    public static boolean giveCashEuros(Player player, String amountEuros) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && giveCash(player, amountCents);
    }

    /** Pays a business account with the player's cash and only reports whether it succeeded. */
    public static boolean depositCashToBusiness(UUID businessAccountId, Player player, long amountCents, TransactionSource source) {
        // Passes an empty note and keeps only the success flag, dropping the paid and change
        // amounts that the full result carries.
        return payBusinessWithCash(player, businessAccountId, amountCents, source, "").success();
    }

    public static boolean depositCashToBusinessEuros(UUID businessAccountId, Player player, String amountEuros, TransactionSource source) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && depositCashToBusiness(businessAccountId, player, amountCents, source);
    }

    /**
     * Physical-cash payment into a Business account.
     *
     * <p>Takes the planned cash from the player, gives change back and then credits the Business
     * account. If crediting fails, the cash movement is undone. The note is not used.</p>
     */
    public static CashPaymentResult payBusinessWithCash(Player player, UUID businessAccountId, long amountCents, TransactionSource source, String note) {
        // The checks run in order (player, account, amount, capacity), and each failure returns a
        // result that carries the account id, the requested amount and a message, before any cash
        // moves.
        if (player == null) return CashPaymentResult.failure(businessAccountId, amountCents, "Spieler nicht gefunden.");
        if (businessAccountId == null || !businessAccountExists(businessAccountId)) return CashPaymentResult.failure(businessAccountId, amountCents, "Firmenkonto nicht gefunden.");
        if (amountCents <= 0) return CashPaymentResult.failure(businessAccountId, amountCents, "Betrag ist ungültig.");
        long currentBusinessBalance = getBusinessBalance(businessAccountId);
        // Written as a subtraction so the check cannot overflow itself: with a balance of
        // Long.MAX_VALUE - 100 and an amount of 150, 100 < 150 rejects the payment.
        if (Long.MAX_VALUE - currentBusinessBalance < amountCents) return CashPaymentResult.failure(businessAccountId, amountCents, "Firmenkonto kann den Betrag nicht aufnehmen.");
        CashUtil.CashPaymentPlan plan = CashUtil.planPayment(player, amountCents);
        // A null plan means the player's cash cannot cover the amount or there is no room for
        // change, so nothing is removed.
        if (plan == null) return CashPaymentResult.failure(businessAccountId, amountCents, "Nicht genug passendes Bargeld oder kein Platz für Wechselgeld.");
        // Change is handed out only after the planned payment was removed, so a failed removal
        // leaves the inventory untouched by this method.
        if (!CashUtil.removeBundle(player, plan.payment(), CashBundle.VALUES)) return CashPaymentResult.failure(businessAccountId, amountCents, "Bargeld konnte nicht entnommen werden.");
        if (!plan.change().isEmpty()) CashUtil.giveBundle(player, plan.change());
        // The inventory and both menus get the same three calls after the stacks change; the
        // rollback below repeats them.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();

        // Undo the cash movement if the Business account could not be credited.
        boolean deposited = depositBusiness(businessAccountId, amountCents, source == null ? TransactionSource.CITYSHOP : source);
        if (!deposited) {
            // Rollback reverses the forward steps in opposite order: the change given out is taken
            // back first, then the removed payment is returned.
            if (!plan.change().isEmpty()) CashUtil.removeBundle(player, plan.change(), CashBundle.VALUES);
            CashUtil.giveBundle(player, plan.payment());
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
            player.f_36095_.m_38946_();
            return CashPaymentResult.failure(businessAccountId, amountCents, "Firmenkonto konnte nicht gutgeschrieben werden.");
        }
        // On success the result reports both the cash actually taken and the change given back, as
        // the plan computed them.
        return CashPaymentResult.success(businessAccountId, amountCents, plan.paidCents(), plan.changeCents());
    }

    public static CashPaymentResult payBusinessWithCashEuros(Player player, UUID businessAccountId, String amountEuros, TransactionSource source, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        // A non-positive parse result fails with amount 0 instead of the parsed value, and
        // payBusinessWithCash is never called.
        if (amountCents <= 0) return CashPaymentResult.failure(businessAccountId, 0L, "Betrag ist ungültig.");
        return payBusinessWithCash(player, businessAccountId, amountCents, source, note);
    }

    // ----- State treasury -----

    public static UUID getStateTreasuryOwnerId() { return BankData.STATE_TREASURY_OWNER_ID; }

    /**
     * Like the other treasury reads, this needs a bound server, unlike getStateTreasuryOwnerId,
     * which returns a constant.
     */
    public static String getStateTreasuryIban() { return data().stateTreasuryIban(); }

    public static long getStateTreasuryBalance() { return data().stateTreasuryBalance(); }

    public static List<StateTreasuryBooking> getStateTreasuryBookings() { return data().stateTreasuryBookings(); }

    /** CityPolice fine: the player pays into the State Treasury. */
    public static boolean collectCityPoliceFine(UUID playerId, long amountCents) {
        return collectCityPoliceFine(playerId, amountCents, "");
    }

    public static boolean collectCityPoliceFine(UUID playerId, long amountCents, String note) {
        // The source is fixed to CITYPOLICE and cannot be chosen by the caller; the short overload
        // passes an empty note.
        return data().finePlayerToStateTreasury(playerId, amountCents, TransactionSource.CITYPOLICE, note);
    }

    public static boolean collectCityPoliceFineEuros(UUID playerId, String amountEuros, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && collectCityPoliceFine(playerId, amountCents, note);
    }

    public static boolean collectToStateTreasury(UUID playerId, long amountCents, TransactionSource source, String note) {
        // Unlike fines, the caller picks the source here, and a null falls back to OTHER.
        return data().collectToStateTreasury(playerId, amountCents, source == null ? TransactionSource.OTHER : source, note);
    }

    public static boolean collectToStateTreasuryEuros(UUID playerId, String amountEuros, TransactionSource source, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && collectToStateTreasury(playerId, amountCents, source, note);
    }

    public static boolean depositToStateTreasury(UUID actorId, long amountCents) {
        return depositToStateTreasury(actorId, amountCents, "");
    }

    public static boolean depositToStateTreasury(UUID actorId, long amountCents, String note) {
        // Always recorded with source ADMIN under the acting id.
        return data().depositToStateTreasury(actorId, amountCents, TransactionSource.ADMIN, note);
    }

    public static boolean depositToStateTreasuryEuros(UUID actorId, String amountEuros, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && depositToStateTreasury(actorId, amountCents, note);
    }

    public static boolean isStateTreasuryManager(UUID managerId) { return data().isStateTreasuryManager(managerId); }

    public static void setStateTreasuryManager(UUID managerId, boolean allowed) {
        // Grants or revokes manager rights for the id according to the flag.
        data().setStateTreasuryManager(managerId, allowed);
    }

    public static boolean transferStateTreasuryToPlayer(UUID managerId, UUID receiverId, long amountCents) {
        return transferStateTreasuryToPlayer(managerId, receiverId, amountCents, "");
    }

    public static boolean transferStateTreasuryToPlayer(UUID managerId, UUID receiverId, long amountCents, String note) {
        // The source is fixed to STATE_TREASURY, and the manager id is passed to BankData together
        // with the receiver.
        return data().transferStateTreasuryToPlayer(managerId, receiverId, amountCents, TransactionSource.STATE_TREASURY, note);
    }

    public static boolean transferStateTreasuryToPlayerEuros(UUID managerId, UUID receiverId, String amountEuros, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && transferStateTreasuryToPlayer(managerId, receiverId, amountCents, note);
    }

    /** Pays a player from the State Treasury. */
    public static boolean payFromStateTreasury(UUID receiverId, long amountCents, TransactionSource source, String note) {
        // Takes no manager id; a null source defaults to STATE_TREASURY.
        return data().payFromStateTreasury(receiverId, amountCents, source == null ? TransactionSource.STATE_TREASURY : source, note);
    }

    public static boolean payFromStateTreasuryEuros(UUID receiverId, String amountEuros, TransactionSource source, String note) {
        long amountCents = MoneyUtil.parseEuroToCents(amountEuros);
        return amountCents > 0 && payFromStateTreasury(receiverId, amountCents, source, note);
    }

    // ----- Observers -----

    public static void registerListener(BankEventListener listener) {
        // Ignores null and any listener already registered (by equals), so each listener is
        // notified at most once per event.
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void unregisterListener(BankEventListener listener) {
        // Removing a listener that was never registered does nothing.
        LISTENERS.remove(listener);
    }

    static void fireTransactionEvent(BankTransactionEvent event) {
        // Listeners run synchronously in registration order on the firing thread; an exception
        // from one propagates to the caller and skips the rest.
        for (BankEventListener listener : LISTENERS) listener.onTransaction(event);
    }

    private static BankData data() {
        // Reads the field once into a local so the null check and the lookup use the same value
        // even if another thread clears it.
        MinecraftServer server = activeServer;
        if (server == null) throw new IllegalStateException("BankApi is not bound to a running Minecraft server yet");
        return BankData.get(server);
    }
}
