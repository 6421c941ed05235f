/*
 * Draws and drives a client-side bank terminal screen that runs in one of two modes, chosen by the
 * menu's isCoinDeposit flag: a paged ATM with withdraw, deposit, transfer, balance and service
 * pages, or a coin-deposit wizard. Each mode keeps its own page enum. Changing a page stores it,
 * calls m_169413_ and rebuilds that page's buttons and fields, while the background and label
 * passes switch on the same page value to draw matching rectangles and text. Money actions leave
 * the screen only as AtmActionPacket messages sent through BankNetwork.CHANNEL, and balances, IBAN
 * and machine status are read from the menu. The coin wizard snapshots the player's coins on the
 * client and sends its deposit request only after a tick-counted animation finishes.
 */
package de.obnevio.bankmod;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Many offsets below are hard-coded against the panel sizes set in the constructor, so each mode
 * is laid out separately and a size change there shifts the layout.
 */
public class AtmScreen extends AbstractContainerScreen<AtmMenu> {
    /**
     * Pages of the ATM mode. atmPage selects which widgets buildAtmWidgets adds and which shapes
     * and text the two render passes draw.
     */
    private enum AtmPage { HOME, WITHDRAW, TRANSFER, BALANCE, SERVICE }

    /**
     * These three fields point at widgets of the current page only. clearAtmInputs resets them to
     * null on every rebuild, which is why parse, parseMoney, transfer and refreshModeButtons all
     * check for null.
     */
    private EditBox targetField;
    private EditBox transferAmountField;
    private EditBox withdrawAmountField;
    /**
     * Keyed by banknote value from CashUtil.BANKNOTE_VALUES. It is filled while building WITHDRAW
     * and emptied on every rebuild, so a lookup on another page returns null, which parse turns
     * into 0.
     */
    private final Map<Integer, EditBox> noteFields = new HashMap<>();
    /**
     * buildAtmWidgets reads this rather than resetting it, so any rebuild reopens the current page
     * instead of returning to HOME.
     */
    private AtmPage atmPage = AtmPage.HOME;
    /**
     * False means the recipient is a player name. It decides the recipient label, the mode hint
     * and whether transfer sends TRANSFER_IBAN or TRANSFER_PLAYER, and it is kept across page
     * changes.
     */
    private boolean transferByIban;

    /**
     * Coin denominations listed on the REVIEW page, in display order. coinName and coinFormat
     * treat them as hundredths, so 1 shows as one cent and 200 as two euros.
     */
    private static final int[] DISPLAY_COIN_VALUES = {1,2,5,10,20,50,100,200};

    public AtmScreen(final AtmMenu menu, final Inventory playerInventory, final Component title) {
        super(menu, playerInventory, title);
        // Coin mode gets a 320 by 360 panel and the ATM a 400 by 340 one. The coin pages centre on
        // x 160, for example the SUCCESS square spans 132 to 188 and the progress bar 50 to 270,
        // so they rely on the 320 width.
        if (menu.isCoinDeposit()) {
            this.f_97726_ = 320;
            this.f_97727_ = 360;
        } else {
            this.f_97726_ = 400;
            this.f_97727_ = 340;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Widget building splits by mode here, the same split the background and label passes
        // make. Coin mode never creates ATM widgets, and the reverse also holds.
        if (this.f_97732_.isCoinDeposit()) {
            buildCoinWidgets();
            return;
        }
        buildAtmWidgets();
    }

    private void buildAtmWidgets() {
        // Null the previous page's field references first. The page code below creates new ones
        // only for the page it builds.
        clearAtmInputs();
        // left and buttonW leave a 28-pixel margin on both sides, so with the 400-wide ATM panel
        // the wide buttons are 344 pixels across.
        int left = this.f_97735_ + 28;
        int buttonW = this.f_97726_ - 56;

        // The X button is added on every ATM page, before the switch, 40 pixels in from the right
        // edge. It calls m_7379_, as the coin HOME cancel button does.
        this.m_142416_(Button.m_253074_(Component.m_237113_("X"), button -> this.m_7379_())
                .m_252987_(this.f_97735_ + this.f_97726_ - 40, this.f_97736_ + 18, 24, 24)
                .m_253136_());

        switch (atmPage) {
            case HOME -> {
                // Business and personal ATMs offer the same four actions in the same rows. Only
                // the translation keys of the labels differ.
                if (this.f_97732_.isBusinessAtm()) {
                    // Rows sit at 170, 206, 242 and 278, 36 apart and 30 tall, which matches the
                    // four backdrops that drawButtonBackdrops paints for HOME.
                    addMenuButton(left, this.f_97736_ + 170, buttonW, 30, Component.m_237115_("minebank.text.withdraw_business_cash_83225d").getString(), button -> showAtmPage(AtmPage.WITHDRAW));
                    // Deposit has no page of its own. The request goes straight out with DEPOSIT_ALL
                    // and no amount.
                    addMenuButton(left, this.f_97736_ + 206, buttonW, 30, Component.m_237115_("minebank.text.deposit_business_cash_646c22").getString(), button -> BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.DEPOSIT_ALL, 0, "")));
                    addMenuButton(left, this.f_97736_ + 242, buttonW, 30, Component.m_237115_("minebank.text.business_transfer_edf5fc").getString(), button -> showAtmPage(AtmPage.TRANSFER));
                    addMenuButton(left, this.f_97736_ + 278, buttonW, 30, Component.m_237115_("minebank.text.show_business_balance_e84e64").getString(), button -> showAtmPage(AtmPage.BALANCE));
                } else {
                    addMenuButton(left, this.f_97736_ + 170, buttonW, 30, Component.m_237115_("minebank.text.withdraw_cash_2acaf2").getString(), button -> showAtmPage(AtmPage.WITHDRAW));
                    addMenuButton(left, this.f_97736_ + 206, buttonW, 30, Component.m_237115_("minebank.text.deposit_cash_5a4a7d").getString(), button -> BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.DEPOSIT_ALL, 0, "")));
                    addMenuButton(left, this.f_97736_ + 242, buttonW, 30, Component.m_237115_("minebank.text.transfer_5ac24d").getString(), button -> showAtmPage(AtmPage.TRANSFER));
                    addMenuButton(left, this.f_97736_ + 278, buttonW, 30, Component.m_237115_("minebank.text.show_balance_79c27a").getString(), button -> showAtmPage(AtmPage.BALANCE));
                }
            }
            case WITHDRAW -> {
                addBackButton();
                // Holds the euro amount for an automatic withdrawal. withdrawAuto reads it through
                // parseMoney.
                withdrawAmountField = new EditBox(this.f_96547_, this.f_97735_ + 220, this.f_97736_ + 280, 70, 18, Component.m_237115_("minebank.text.euro_8bd0b4"));
                withdrawAmountField.m_94199_(9);
                withdrawAmountField.m_257771_(Component.m_237115_("minebank.text.euro_8bd0b4"));
                this.m_142416_(withdrawAmountField);
                // The automatic path sends only the amount typed in withdrawAmountField and
                // ignores the banknote counts.
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.automatic_4c2a39"), button -> withdrawAuto())
                        .m_252987_(this.f_97735_ + 296, this.f_97736_ + 280, 78, 18).m_253136_());

                int noteStartX = this.f_97735_ + 28;
                int noteStartY = this.f_97736_ + 132;
                // Each banknote gets a minus button, a count field and a plus button inside a
                // 3-column grid with cells 112 wide and 60 tall. drawNoteCards uses the same
                // formula for the card behind each cell, so both must change together. For
                // example, index 4 lands in column 1, row 1, at x offset 112 and y offset 60.
                for (int noteIndex = 0; noteIndex < CashUtil.BANKNOTE_VALUES.length; noteIndex++) {
                    // Copied into a final local so each button lambda captures its own banknote
                    // value rather than the loop index.
                    final int value = CashUtil.BANKNOTE_VALUES[noteIndex];
                    int x = noteStartX + (noteIndex % 3) * 112;
                    int y = noteStartY + (noteIndex / 3) * 60;
                    this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> changeNoteCount(value, -1))
                            .m_252987_(x + 8, y + 34, 22, 20).m_253136_());
                    EditBox field = new EditBox(this.f_96547_, x + 38, y + 35, 30, 18, Component.m_237113_(MoneyUtil.format(value)));
                    field.m_94199_(3);
                    field.m_257771_(Component.m_237113_("0"));
                    // Registered under its value so withdrawManual, selectedManualTotal and
                    // changeNoteCount can find it. A duplicate value in BANKNOTE_VALUES would
                    // leave only the last field in the map.
                    this.noteFields.put(value, field);
                    this.m_142416_(field);
                    this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> changeNoteCount(value, 1))
                            .m_252987_(x + 76, y + 34, 22, 20).m_253136_());
                }
                // Manual withdrawal sends every listed note count, zeros included, in the payload
                // that withdrawManual builds.
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.confirm_withdrawal_9f075e"), button -> withdrawManual())
                        .m_252987_(this.f_97735_ + 210, this.f_97736_ + 304, 164, 20).m_253136_());
            }
            case TRANSFER -> {
                addBackButton();
                // Recipient text. Its label follows transferByIban at build time, and
                // refreshModeButtons re-applies it when a mode button is pressed.
                targetField = new EditBox(this.f_96547_, left, this.f_97736_ + 146, buttonW, 22, Component.m_237115_("minebank.text.recipient_2f3ce5"));
                targetField.m_94199_(64);
                targetField.m_257771_(transferByIban ? Component.m_237115_("minebank.text.iban_7e345c") : Component.m_237115_("minebank.text.player_name_551d0a"));
                this.m_142416_(targetField);

                transferAmountField = new EditBox(this.f_96547_, left, this.f_97736_ + 190, 112, 22, Component.m_237115_("minebank.text.amount_7c4a0a"));
                transferAmountField.m_94199_(9);
                transferAmountField.m_257771_(Component.m_237115_("minebank.text.eur_57d484"));
                this.m_142416_(transferAmountField);
                // The two mode buttons only flip transferByIban and update the recipient label.
                // Nothing is sent until the send button calls transfer.
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.player_f43031"), button -> {
                    transferByIban = false;
                    refreshModeButtons();
                }).m_252987_(left + 122, this.f_97736_ + 190, 72, 22).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.iban_7e345c"), button -> {
                    transferByIban = true;
                    refreshModeButtons();
                }).m_252987_(left + 202, this.f_97736_ + 190, 64, 22).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.send_transfer_8db9a2"), button -> transfer())
                        .m_252987_(left, this.f_97736_ + 238, buttonW, 28).m_253136_());
            }
            case BALANCE -> {
                addBackButton();
                // BALANCE has both the shared back button and this larger one, and both return to
                // HOME. The figures shown come from the menu in renderAtmLabels.
                addMenuButton(left, this.f_97736_ + 238, buttonW, 30, Component.m_237115_("minebank.text.back_to_menu_ac98d2").getString(), button -> showAtmPage(AtmPage.HOME));
            }
            case SERVICE -> {
                addBackButton();
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.service_mode_f0e570"), button -> {
                }).m_252987_(this.f_97735_ + this.f_97726_ - 166, this.f_97736_ + 64, 138, 24).m_253136_());
                // Refill and collect go straight to the server as ATM_REFILL and
                // ATM_EMPTY_OVERFLOW with no amount or text. The screen shows no result for them
                // itself.
                addMenuButton(left, this.f_97736_ + 166, buttonW, 28, Component.m_237115_("minebank.text.refill_cash_1967c0").getString(), button -> BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.ATM_REFILL, 0, "")));
                addMenuButton(left, this.f_97736_ + 200, buttonW, 28, Component.m_237115_("minebank.text.collect_cash_68aab0").getString(), button -> BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.ATM_EMPTY_OVERFLOW, 0, "")));
                addMenuButton(left, this.f_97736_ + 234, buttonW, 28, Component.m_237115_("minebank.text.switch_atm_on_off_9c12be").getString(), button -> clientMessage(Component.m_237115_("minebank.text.this_service_feature_is_not_connected_yet_537b4e").getString()));
                // Status and statistics only echo menu values (status component, fill percent and
                // machine cash) into a local message through clientMessage. No packet is sent.
                addMenuButton(left, this.f_97736_ + 268, buttonW, 28, Component.m_237115_("minebank.text.check_condition_dd6d73").getString(), button -> clientMessage(Component.m_237110_("minebank.text.status_s_fill_level_s_0f92a3", this.f_97732_.atmStatusComponent(), this.f_97732_.atmFillPercent()).getString()));
                addMenuButton(left, this.f_97736_ + 302, buttonW, 28, Component.m_237115_("minebank.text.show_statistics_c1cde3").getString(), button -> clientMessage(Component.m_237110_("minebank.text.atm_cash_s_cd5fdb", MoneyUtil.format(this.f_97732_.atmCash())).getString()));
            }
        }
    }

    /**
     * Shared top-left back button for every non-HOME ATM page. It always returns to HOME, so no
     * page leads to a deeper one.
     */
    private void addBackButton() {
        this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.back_3110b3"), button -> showAtmPage(AtmPage.HOME))
                .m_252987_(this.f_97735_ + 28, this.f_97736_ + 64, 112, 24).m_253136_());
    }

    /**
     * Appends two spaces and '>' to the label. The label is already a resolved string, so the
     * Component is built literally.
     */
    private void addMenuButton(int x, int y, int width, int height, String label, Button.OnPress action) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label + "  >"), action).m_252987_(x, y, width, height).m_253136_());
    }

    /**
     * Every ATM page change goes through here: store the page, call m_169413_, then rebuild.
     * buildAtmWidgets reads atmPage, so the page must be stored before the rebuild.
     */
    private void showAtmPage(AtmPage page) {
        atmPage = page;
        this.m_169413_();
        buildAtmWidgets();
    }

    private void clearAtmInputs() {
        targetField = null;
        transferAmountField = null;
        withdrawAmountField = null;
        noteFields.clear();
    }

    /**
     * Shows the message only on this client, and only when f_96541_ and its f_91074_ exist.
     * Otherwise the message is dropped.
     */
    private void clientMessage(String message) {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(Component.m_237113_(message), false);
        }
    }

    /**
     * Coin wizard flow runs HOME, REVIEW, CONFIRM, COUNTING, SUCCESS. NO_COINS replaces REVIEW,
     * CONFIRM or COUNTING whenever a fresh snapshot totals zero or less.
     */
    private enum CoinPage { HOME, REVIEW, CONFIRM, COUNTING, SUCCESS, NO_COINS }
    /**
     * Length of the counting animation in calls of m_181908_. The deposit packet goes out on the
     * call that brings the counter to 45.
     */
    private static final int COIN_COUNT_TICKS = 45;
    /**
     * Per-denomination counts from the last snapshot, kept only for DISPLAY_COIN_VALUES and read
     * by the REVIEW labels.
     */
    private final Map<Integer, Long> coinCounts = new HashMap<>();
    private CoinPage coinPage = CoinPage.HOME;
    /**
     * Total value of the last snapshot, taken from the whole bundle rather than summed from
     * coinCounts.
     */
    private long coinTotal;
    /**
     * Fixed when the user presses deposit and fixed again when counting starts. CONFIRM and
     * SUCCESS display this value, not the live coinTotal.
     */
    private long coinCommittedTotal;
    /**
     * Counts calls on the COUNTING page and sizes its progress bar. It is reset to 0 on every page
     * change.
     */
    private int coinProgressTicks;
    /**
     * Limits each counting run to a single COIN_DEPOSIT_ALL send. It is cleared whenever a page is
     * shown through showCoinPage or counting starts.
     */
    private boolean coinDepositSent;

    private void buildCoinWidgets() {
        int left = this.f_97735_ + 24;
        // Bottom buttons sit 38 pixels above the lower edge, 24 in from the left. Wide buttons use
        // f_97726_ - 48 to keep equal side margins.
        int bottomY = this.f_97736_ + this.f_97727_ - 38;
        switch (coinPage) {
            case HOME -> {
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.deposit_coins_7c1e16"), button -> showCoinPage(CoinPage.REVIEW))
                        .m_252987_(left, this.f_97736_ + 164, this.f_97726_ - 48, 28).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.cancel_f7ff11"), button -> this.m_7379_())
                        .m_252987_(left, bottomY, 112, 22).m_253136_());
            }
            case REVIEW -> {
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.back_548611"), button -> showCoinPage(CoinPage.HOME))
                        .m_252987_(left, bottomY, 104, 22).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.deposit_now_9ac7f3"), button -> confirmCoinDeposit())
                        .m_252987_(this.f_97735_ + this.f_97726_ - 148, bottomY, 124, 22).m_253136_());
            }
            case CONFIRM -> {
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.back_548611"), button -> showCoinPage(CoinPage.REVIEW))
                        .m_252987_(left, bottomY, 104, 22).m_253136_());
                this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.confirm_deposit_c9a0ac"), button -> startCoinCounting())
                        .m_252987_(this.f_97735_ + this.f_97726_ - 172, bottomY, 148, 22).m_253136_());
            }
            // COUNTING adds no widgets, so no button of this screen leads away during the
            // animation.
            case COUNTING -> {
            }
            case SUCCESS, NO_COINS -> this.m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.back_to_menu_ac98d2"), button -> showCoinPage(CoinPage.HOME))
                    .m_252987_(left, bottomY, this.f_97726_ - 48, 28).m_253136_());
        }
    }

    private void showCoinPage(CoinPage page) {
        // Entering REVIEW always takes a fresh snapshot of the player's coins. A total of zero or
        // less diverts to NO_COINS instead, so REVIEW never shows a zero total.
        if (page == CoinPage.REVIEW) {
            refreshCoinSnapshot();
            if (coinTotal <= 0) {
                page = CoinPage.NO_COINS;
            }
        }
        coinPage = page;
        // Any page change made here resets the animation counter and the sent flag, so leaving and
        // re-entering counting starts over.
        coinProgressTicks = 0;
        coinDepositSent = false;
        this.m_169413_();
        buildCoinWidgets();
    }

    /**
     * Re-snapshots before moving to CONFIRM, so coins gained or lost while REVIEW was open are
     * reflected. It sets the page and rebuilds directly rather than calling showCoinPage.
     */
    private void confirmCoinDeposit() {
        refreshCoinSnapshot();
        if (coinTotal <= 0) {
            showCoinPage(CoinPage.NO_COINS);
            return;
        }
        coinCommittedTotal = coinTotal;
        coinPage = CoinPage.CONFIRM;
        this.m_169413_();
        buildCoinWidgets();
    }

    /**
     * Snapshots a third time when the user confirms, so the committed total matches the inventory
     * at the moment counting begins. For example, if CONFIRM showed 150 but the player now holds
     * 120, SUCCESS will display 120.
     */
    private void startCoinCounting() {
        refreshCoinSnapshot();
        if (coinTotal <= 0) {
            showCoinPage(CoinPage.NO_COINS);
            return;
        }
        coinCommittedTotal = coinTotal;
        coinProgressTicks = 0;
        coinDepositSent = false;
        coinPage = CoinPage.COUNTING;
        this.m_169413_();
        buildCoinWidgets();
    }

    /**
     * Rebuilds coinCounts from CashUtil.countPlayerCoins. Without a client player it uses a new
     * CashBundle instead, and coinTotal then comes from that bundle.
     */
    private void refreshCoinSnapshot() {
        this.coinCounts.clear();
        CashBundle collected = f_96541_ != null && f_96541_.f_91074_ != null ? CashUtil.countPlayerCoins(f_96541_.f_91074_) : new CashBundle();
        for (int value : DISPLAY_COIN_VALUES) {
            coinCounts.put(value, collected.get(value));
        }
        coinTotal = collected.totalValue();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Does nothing outside coin mode or outside COUNTING, so the counter only advances while
        // the animation page is open.
        if (!this.f_97732_.isCoinDeposit() || coinPage != CoinPage.COUNTING) {
            return;
        }
        // The deposit request is only sent once the counting animation has finished.
        coinProgressTicks++;
        // On the 45th call the request is sent once. The page then switches straight to SUCCESS
        // without waiting for any reply, so SUCCESS reports the client's committed total.
        if (coinProgressTicks >= COIN_COUNT_TICKS && !coinDepositSent) {
            coinDepositSent = true;
            BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.COIN_DEPOSIT_ALL, 0, ""));
            // Set directly rather than through showCoinPage, so coinDepositSent stays true until
            // another page is shown.
            coinPage = CoinPage.SUCCESS;
            this.m_169413_();
            buildCoinWidgets();
        }
    }

    private void refreshModeButtons() {
        // Also called from the mode buttons. The null check covers calls made when no TRANSFER
        // field exists.
        if (targetField != null) {
            targetField.m_257771_(transferByIban ? Component.m_237115_("minebank.text.iban_7e345c") : Component.m_237115_("minebank.text.player_name_551d0a"));
        }
    }

    private void withdrawAuto() {
        // Sends WITHDRAW with the parsed amount and empty text. Amounts that parseMoney reports as
        // zero or less send nothing.
        long amount = parseMoney(withdrawAmountField);
        if (amount > 0) {
            BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.WITHDRAW, amount, ""));
        }
    }

    private void withdrawManual() {
        // Payload format: "value:count,value:count,..."
        StringBuilder notes = new StringBuilder();
        // Iterates BANKNOTE_VALUES in array order, so the payload keeps that order. A blank or
        // non-numeric field counts as 0 through parse. For example, values 5 and 10 with fields
        // '3' and '' give '5:3,10:0'.
        for (int value : CashUtil.BANKNOTE_VALUES) {
            int count = parse(noteFields.get(value));
            // A comma goes only before the second and later entries, so the payload has no leading
            // or trailing separator.
            if (notes.length() > 0) notes.append(",");
            notes.append(value).append(":").append(count);
        }
        // The amount slot is 0 here, so the note counts travel only in the text.
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.WITHDRAW_MANUAL, 0, notes.toString()));
    }

    private void transfer() {
        long amount = parseMoney(transferAmountField);
        // No packet is sent for amounts of zero or less. When the amount is positive, an empty
        // recipient is still sent, as an empty string.
        if (amount <= 0) return;
        // The action type follows the mode, TRANSFER_IBAN or TRANSFER_PLAYER. The trimmed
        // recipient text is sent either way.
        int type = transferByIban ? AtmActionPacket.TRANSFER_IBAN : AtmActionPacket.TRANSFER_PLAYER;
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(type, amount, targetField == null ? "" : targetField.m_94155_().trim()));
    }

    /**
     * Reads a field as a trimmed int. A null field, empty text and anything Integer.parseInt
     * rejects, such as letters, decimals or values above Integer.MAX_VALUE, all become 0. Negative
     * text such as '-3' does parse.
     */
    private int parse(EditBox field) {
        if (field == null) return 0;
        try {
            return Integer.parseInt(field.m_94155_().trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private long parseMoney(EditBox field) {
        // Returns 0 for a null field. Otherwise it returns whatever MoneyUtil.parseEuroToCents
        // makes of the untrimmed text.
        return field == null ? 0 : MoneyUtil.parseEuroToCents(field.m_94155_());
    }

    private long selectedManualTotal() {
        long total = 0;
        // Sums value times count over all banknotes, multiplying in long so a large count cannot
        // overflow int. With no WITHDRAW page the map is empty and the total is 0. The WITHDRAW
        // labels draw this as the live total.
        for (int value : CashUtil.BANKNOTE_VALUES) total += value * (long) parse(noteFields.get(value));
        return total;
    }

    private void changeNoteCount(int value, int delta) {
        EditBox field = noteFields.get(value);
        // Clamps to 0..999 after adding delta. '998' plus one gives 999, '999' plus one stays 999,
        // and a blank or 'x' field minus one gives 0. A typed '-5' plus one also becomes 0.
        int next = Math.max(0, Math.min(999, parse(field) + delta));
        // Writes the clamped value back as text. If the field is missing, nothing changes.
        if (field != null) field.m_94144_(Integer.toString(next));
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        // Resets the shader colour to opaque white before filling, so a colour left by earlier
        // drawing does not tint the rectangles.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (this.f_97732_.isCoinDeposit()) {
            renderCoinBg(graphics);
            return;
        }
        renderAtmBg(graphics);
    }

    private void renderAtmBg(GuiGraphics g) {
        // Nested frames, each fill 4 pixels inside the last, then a header band from y 12 to 58.
        // Later fills paint over earlier ones, so the call order is the layering.
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF101820);
        g.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFF56718E);
        g.m_280509_(this.f_97735_ + 8, this.f_97736_ + 8, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + this.f_97727_ - 8, 0xFF0F1720);
        g.m_280509_(this.f_97735_ + 12, this.f_97736_ + 12, this.f_97735_ + this.f_97726_ - 12, this.f_97736_ + 58, 0xFF06305B);
        g.m_280509_(this.f_97735_ + 14, this.f_97736_ + 14, this.f_97735_ + this.f_97726_ - 14, this.f_97736_ + 56, 0xFF005DCE);

        // The content panel starts at y 68 on HOME and at 96 on the other pages, below the back
        // button, which spans 64 to 88.
        if (atmPage == AtmPage.HOME) {
            g.m_280509_(this.f_97735_ + 16, this.f_97736_ + 68, this.f_97735_ + this.f_97726_ - 16, this.f_97736_ + this.f_97727_ - 14, 0xFFE7F0FA);
            drawButtonBackdrops(g, this.f_97736_ + 170, 4);
        } else if (atmPage == AtmPage.WITHDRAW) {
            // Panel first, then the note cards under the grid, then a dark box behind the total
            // labels and the withdrawal amount field at y 280.
            g.m_280509_(this.f_97735_ + 16, this.f_97736_ + 96, this.f_97735_ + this.f_97726_ - 16, this.f_97736_ + this.f_97727_ - 14, 0xFFE7F0FA);
            drawNoteCards(g);
            g.m_280509_(this.f_97735_ + 196, this.f_97736_ + 252, this.f_97735_ + this.f_97726_ - 26, this.f_97736_ + 296, 0xFF243746);
        } else if (atmPage == AtmPage.TRANSFER || atmPage == AtmPage.BALANCE) {
            g.m_280509_(this.f_97735_ + 16, this.f_97736_ + 96, this.f_97735_ + this.f_97726_ - 16, this.f_97736_ + this.f_97727_ - 14, 0xFFE7F0FA);
        } else if (atmPage == AtmPage.SERVICE) {
            g.m_280509_(this.f_97735_ + 16, this.f_97736_ + 96, this.f_97735_ + this.f_97726_ - 16, this.f_97736_ + this.f_97727_ - 14, 0xFFE7F0FA);
            // Maps the fill percent onto a 256-pixel bar and clamps it: 50 gives 128, 0 or less
            // gives 0, and 120 gives 307, which is cut to 256. The grey track spans x 100 to 356,
            // the same 256 pixels.
            int fill = Math.max(0, Math.min(256, this.f_97732_.atmFillPercent() * 256 / 100));
            g.m_280509_(this.f_97735_ + 100, this.f_97736_ + 134, this.f_97735_ + 356, this.f_97736_ + 146, 0xFF9DAFC2);
            g.m_280509_(this.f_97735_ + 100, this.f_97736_ + 134, this.f_97735_ + 100 + fill, this.f_97736_ + 146, 0xFF18A832);
            drawButtonBackdrops(g, this.f_97736_ + 166, 5);
        }
    }

    private void drawButtonBackdrops(GuiGraphics g, int startY, int count) {
        for (int i = 0; i < count; i++) {
            // Rows are 36 apart, each 30 tall, with a 2-pixel highlight near the top. The 28-pixel
            // side margin matches left and buttonW of the menu buttons.
            int y = startY + i * 36;
            g.m_280509_(this.f_97735_ + 28, y, this.f_97735_ + this.f_97726_ - 28, y + 30, 0xFF202B36);
            g.m_280509_(this.f_97735_ + 30, y + 2, this.f_97735_ + this.f_97726_ - 30, y + 4, 0xFF35475A);
        }
    }

    private void drawNoteCards(GuiGraphics g) {
        int startX = this.f_97735_ + 28;
        int startY = this.f_97736_ + 132;
        for (int i = 0; i < CashUtil.BANKNOTE_VALUES.length; i++) {
            // Same grid as the WITHDRAW buttons. Cards are 100 by 56 in cells 112 by 60, and the
            // 54-wide note icon is placed 23 pixels in, which centres it in the card.
            int x = startX + (i % 3) * 112;
            int y = startY + (i / 3) * 60;
            g.m_280509_(x, y, x + 100, y + 56, 0xFFD7E5F3);
            g.m_280509_(x + 2, y + 2, x + 98, y + 54, 0xFFB8CDDF);
            drawBanknoteIcon(g, x + 23, y + 8, CashUtil.BANKNOTE_VALUES[i]);
        }
    }

    private void drawBanknoteIcon(GuiGraphics g, int x, int y, int value) {
        g.m_280509_(x, y, x + 54, y + 22, 0xFFEAF1F8);
        g.m_280509_(x + 2, y + 2, x + 52, y + 20, 0xFFFFFFFF);
        // The text is centred on the 54-pixel icon. A formatted value containing ',00 EUR' is
        // shortened to ' Euro', and any other text is shown as formatted.
        drawCentered(g, MoneyUtil.format(value).replace(",00 EUR", " Euro"), x + 27, y + 7, 0xFF101820);
    }

    private void renderCoinBg(GuiGraphics g) {
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF4A525D);
        g.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFF10161E);
        g.m_280509_(this.f_97735_ + 8, this.f_97736_ + 8, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + 54, 0xFF0055C9);
        g.m_280509_(this.f_97735_ + 8, this.f_97736_ + 50, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + 56, 0xFF071E3C);
        // Frame and header are drawn on every page. A dark content box appears on REVIEW and on
        // CONFIRM and COUNTING. On REVIEW, eight rows at 16-pixel steps from y 112 fit inside the
        // 104 to 252 box, and the total sits in its own strip from 260 to 292.
        if (coinPage == CoinPage.REVIEW) {
            g.m_280509_(this.f_97735_ + 24, this.f_97736_ + 104, this.f_97735_ + this.f_97726_ - 24, this.f_97736_ + 252, 0xFF151D27);
            g.m_280509_(this.f_97735_ + 24, this.f_97736_ + 260, this.f_97735_ + this.f_97726_ - 24, this.f_97736_ + 292, 0xFF151D27);
        } else if (coinPage == CoinPage.CONFIRM || coinPage == CoinPage.COUNTING) {
            g.m_280509_(this.f_97735_ + 32, this.f_97736_ + 128, this.f_97735_ + this.f_97726_ - 32, this.f_97736_ + 220, 0xFF151D27);
        }
        if (coinPage == CoinPage.HOME) {
            drawCoinStack(g, this.f_97735_ + this.f_97726_ / 2 - 24, this.f_97736_ + 142);
        } else if (coinPage == CoinPage.CONFIRM) {
            drawCoinStack(g, this.f_97735_ + this.f_97726_ / 2 - 18, this.f_97736_ + 144);
        } else if (coinPage == CoinPage.COUNTING) {
            drawCoinStack(g, this.f_97735_ + this.f_97726_ / 2 - 18, this.f_97736_ + 132);
            // Bar width grows from 1 at tick 0 toward 220. Tick 22 gives 1 + 4840/45 = 108, and
            // tick 44 gives 216. By tick 45 the page has already become SUCCESS, so the min only
            // caps the arithmetic.
            int width = Math.min(1 + coinProgressTicks * 220 / COIN_COUNT_TICKS, 220);
            g.m_280509_(this.f_97735_ + 50, this.f_97736_ + 226, this.f_97735_ + 270, this.f_97736_ + 240, 0xFF25303A);
            g.m_280509_(this.f_97735_ + 50, this.f_97736_ + 226, this.f_97735_ + 50 + width, this.f_97736_ + 240, 0xFF0072F5);
        } else if (coinPage == CoinPage.SUCCESS) {
            // SUCCESS and NO_COINS share the same 56-pixel square, centred on x 160 of the
            // 320-wide panel, in green or red. The label pass writes 'OK' or '!' into it.
            g.m_280509_(this.f_97735_ + 132, this.f_97736_ + 88, this.f_97735_ + 188, this.f_97736_ + 144, 0xFF18A832);
        } else if (coinPage == CoinPage.NO_COINS) {
            g.m_280509_(this.f_97735_ + 132, this.f_97736_ + 88, this.f_97735_ + 188, this.f_97736_ + 144, 0xFFBE3434);
        }
    }

    @Override
    protected void m_280003_(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // Labels split by mode like the background pass. Both label methods use coordinates
        // without the f_97735_ and f_97736_ offsets that the background and widgets add.
        if (this.f_97732_.isCoinDeposit()) {
            renderCoinLabels(graphics);
            return;
        }
        renderAtmLabels(graphics);
    }

    private void renderAtmLabels(GuiGraphics g) {
        g.m_280056_(this.f_96547_, "MINECRAFT", 58, 20, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "BANK", 140, 20, 0xFF48A3FF, false);
        g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.safe_local_for_you_0f5cf4").getString(), 58, 38, 0xFFB7D8F8, false);
        drawBankIcon(g, 25, 22, 0xFFFFFFFF);

        switch (atmPage) {
            case HOME -> {
                drawCardIcon(g, 34, 88);
                // On HOME the heading and footer switch on isBusinessAtm, while the amount always
                // comes from the menu's balance(), for either account type.
                g.m_280056_(this.f_96547_, this.f_97732_.isBusinessAtm() ? Component.m_237115_("minebank.text.business_account_0be210").getString() : Component.m_237115_("minebank.text.balance_1776fa").getString(), 100, 82, 0xFF102033, false);
                g.m_280056_(this.f_96547_, MoneyUtil.format(this.f_97732_.balance()), 100, 102, 0xFF002B66, false);
                g.m_280056_(this.f_96547_, this.f_97732_.isBusinessAtm() ? Component.m_237115_("minebank.text.deposit_cash_from_your_shop_e6fbb8").getString() : Component.m_237115_("minebank.text.thank_you_for_your_trust_0df1de").getString(), 118, 318, 0xFF56718E, false);
                drawBankIcon(g, 82, 294, 0xFF6D8FAF);
            }
            case WITHDRAW -> {
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.banknote_selection_9b7efb").getString(), 42, 104, 0xFF0D2B4F, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.choose_your_denominations_7e7c5e").getString(), 42, 118, 0xFF56718E, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.total_a36bce").getString(), 208, 256, 0xFFEAF4FF, false);
                // Live total of the selected notes, recomputed from the fields on each draw. '
                // EUR' is replaced with ' Euro' when present.
                g.m_280056_(this.f_96547_, MoneyUtil.format(selectedManualTotal()).replace(" EUR", " Euro"), 208, 268, 0xFF8FC6FF, false);
            }
            case TRANSFER -> {
                g.m_280056_(this.f_96547_, this.f_97732_.isBusinessAtm() ? Component.m_237115_("minebank.text.business_transfer_edf5fc").getString() : Component.m_237115_("minebank.text.transfer_5ac24d").getString(), 28, 108, 0xFF0D2B4F, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.enter_the_recipient_and_amount_634778").getString(), 28, 124, 0xFF56718E, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.recipient_2f3ce5").getString(), 28, 134, 0xFF0D2B4F, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.amount_7c4a0a").getString(), 28, 178, 0xFF0D2B4F, false);
                // The mode hint below the amount row follows transferByIban, so it changes as soon
                // as a mode button is pressed.
                g.m_280056_(this.f_96547_, transferByIban ? Component.m_237115_("minebank.text.destination_iban_2ab145").getString() : Component.m_237115_("minebank.text.destination_player_cb2fa9").getString(), 28, 224, 0xFF56718E, false);
            }
            case BALANCE -> {
                drawCardIcon(g, 174, 118);
                drawCentered(g, this.f_97732_.isBusinessAtm() ? Component.m_237115_("minebank.text.business_balance_d49d68").getString() : Component.m_237115_("minebank.text.balance_1776fa").getString(), this.f_97726_ / 2, 172, 0xFF0D2B4F);
                drawCentered(g, MoneyUtil.format(this.f_97732_.balance()), this.f_97726_ / 2, 198, 0xFF002B66);
                // The account number is derived from the menu's IBAN by
                // BankAccount.accountNumberFromIban, and the full IBAN is printed on the line
                // below.
                drawCentered(g, Component.m_237110_("minebank.text.account_number_s_accf41", BankAccount.accountNumberFromIban(this.f_97732_.iban())).getString(), this.f_97726_ / 2, 216, 0xFF56718E);
                drawCentered(g, Component.m_237110_("minebank.text.iban_s_811360", this.f_97732_.iban()).getString(), this.f_97726_ / 2, 228, 0xFF56718E);
            }
            case SERVICE -> {
                drawAtmIcon(g, 36, 112);
                // A blank atmId shows the 'unregistered' text instead of an empty name.
                g.m_280614_(this.f_96547_, Component.m_237110_("minebank.text.atm_s_eec770", this.f_97732_.atmId().isBlank() ? Component.m_237115_("minebank.text.unregistered_56bd90") : Component.m_237113_(this.f_97732_.atmId())), 86, 106, 0xFF102033, false);
                // Status text is green above 20 percent fill and red at 20 or below, so 20 is red
                // and 21 is green.
                g.m_280056_(this.f_96547_, Component.m_237110_("minebank.text.status_s_8c0b93", this.f_97732_.atmStatusComponent()).getString(), 86, 122, this.f_97732_.atmFillPercent() > 20 ? 0xFF18A832 : 0xFFC03232, false);
                g.m_280056_(this.f_96547_, Component.m_237110_("minebank.text.cash_s_s_c6307c", MoneyUtil.format(this.f_97732_.atmCash()), MoneyUtil.format(this.f_97732_.atmTargetCash())).getString(), 86, 150, 0xFF56718E, false);
                // The raw percent is printed to the right of the bar without clamping, while the
                // bar itself is clamped to 256 pixels.
                g.m_280056_(this.f_96547_, this.f_97732_.atmFillPercent() + " %", 362, 135, 0xFF102033, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.staff_only_19afd5").getString(), 286, 80, 0xFFFFFFFF, false);
            }
        }
    }

    /**
     * Builds a columned building shape from seven bars within a 28 by 30 box: stepped roof from y
     * 3 to 12, three columns from 12 to 27, and a base from 27 to 30.
     */
    private void drawBankIcon(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x + 2, y + 9, x + 26, y + 12, color);
        g.m_280509_(x + 5, y + 12, x + 8, y + 27, color);
        g.m_280509_(x + 12, y + 12, x + 16, y + 27, color);
        g.m_280509_(x + 20, y + 12, x + 23, y + 27, color);
        g.m_280509_(x, y + 27, x + 28, y + 30, color);
        g.m_280509_(x + 4, y + 6, x + 24, y + 9, color);
        g.m_280509_(x + 8, y + 3, x + 20, y + 6, color);
    }

    private void drawCardIcon(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 42, y + 42, 0xFF284969);
        g.m_280509_(x + 5, y + 8, x + 37, y + 14, 0xFF071E3C);
        g.m_280509_(x + 10, y + 25, x + 32, y + 29, 0xFFEAF4FF);
    }

    private void drawGridIcon(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 28, y + 36, 0xFF284969);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                g.m_280509_(x + 5 + column * 8, y + 6 + row * 9, x + 10 + column * 8, y + 12 + row * 9, 0xFFEAF4FF);
            }
        }
    }

    private void drawAtmIcon(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 34, y + 48, 0xFF253746);
        g.m_280509_(x + 7, y + 7, x + 27, y + 19, 0xFF0B5CB8);
        g.m_280509_(x + 9, y + 27, x + 25, y + 32, 0xFF0F1720);
        g.m_280509_(x + 8, y + 38, x + 26, y + 42, 0xFF6D8FAF);
    }

    private void renderCoinLabels(GuiGraphics g) {
        drawCentered(g, Component.m_237115_("minebank.text.coin_deposit_59959f").getString(), this.f_97726_ / 2, 22, 0xFFFFFFFF);
        // The header title and a small coin stack are drawn on every coin page. The switch adds
        // each page's own text.
        drawCoinStack(g, this.f_97726_ - 58, 18);
        switch (coinPage) {
            case HOME -> {
                drawCentered(g, Component.m_237115_("minebank.text.welcome_8623ea").getString(), this.f_97726_ / 2, 86, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.you_can_deposit_your_coins_0c68f7").getString(), this.f_97726_ / 2, 116, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.into_your_bank_account_here_21e25b").getString(), this.f_97726_ / 2, 130, 0xFFC7D2DF);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.safe_ac142c").getString(), this.f_97726_ - 62, this.f_97727_ - 68, 0xFFC7D2DF, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.simple_420bcf").getString(), this.f_97726_ - 62, this.f_97727_ - 56, 0xFFC7D2DF, false);
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.nearby_046427").getString(), this.f_97726_ - 62, this.f_97727_ - 44, 0xFFC7D2DF, false);
            }
            case REVIEW -> {
                drawCentered(g, Component.m_237115_("minebank.text.deposit_coins_7c1e16").getString(), this.f_97726_ / 2, 70, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.the_following_coins_were_found_920479").getString(), this.f_97726_ / 2, 88, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.in_your_inventory_8b5c2a").getString(), this.f_97726_ / 2, 102, 0xFFC7D2DF);
                int y = 112;
                for (int value : DISPLAY_COIN_VALUES) {
                    // Every DISPLAY_COIN_VALUES entry gets a row, zero counts included. The amount
                    // column multiplies count by value, so 3 coins of 50 give 150, which
                    // coinFormat shows as 1,50 EUR.
                    long count = coinCounts.getOrDefault(value, 0L);
                    long amount = count * value;
                    g.m_280056_(this.f_96547_, coinName(value), 58, y, 0xFFFFFFFF, false);
                    g.m_280056_(this.f_96547_, "x " + count, 178, y, 0xFFC7D2DF, false);
                    drawRight(g, coinFormat(amount), this.f_97726_ - 34, y, 0xFFFFFFFF);
                    y += 16;
                }
                g.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.total_amount_0dbe6f").getString(), 34, 270, 0xFFFFFFFF, false);
                // The total line shows coinTotal from the whole bundle, so it can differ from the
                // sum of the rows if the bundle holds values outside DISPLAY_COIN_VALUES.
                drawRight(g, coinFormat(coinTotal), this.f_97726_ - 34, 270, 0xFFFFD33D);
            }
            case CONFIRM -> {
                drawCentered(g, Component.m_237115_("minebank.text.confirm_deposit_c9a0ac").getString(), this.f_97726_ / 2, 82, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.you_want_to_deposit_this_amount_53863f").getString(), this.f_97726_ / 2, 110, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.into_your_bank_account_f4c6df").getString(), this.f_97726_ / 2, 124, 0xFFC7D2DF);
                // CONFIRM shows the total committed in confirmCoinDeposit, not a live count.
                drawCentered(g, coinFormat(coinCommittedTotal), this.f_97726_ / 2, 184, 0xFFFFD33D);
                drawCentered(g, Component.m_237115_("minebank.text.all_coins_found_will_be_credited_a81b57").getString(), this.f_97726_ / 2, 236, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.after_confirmation_f6b6b2").getString(), this.f_97726_ / 2, 250, 0xFFC7D2DF);
            }
            case SUCCESS -> {
                drawCentered(g, "OK", this.f_97726_ / 2, 108, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.deposit_successful_6c91d3").getString(), this.f_97726_ / 2, 170, 0xFFFFFFFF);
                // SUCCESS repeats the total committed in startCoinCounting.
                drawCentered(g, Component.m_237110_("minebank.text.s_has_been_deposited_11e62b", coinFormat(coinCommittedTotal)).getString(), this.f_97726_ / 2, 198, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.into_your_bank_account_66a91b").getString(), this.f_97726_ / 2, 212, 0xFFC7D2DF);
            }
            case NO_COINS -> {
                drawCentered(g, "!", this.f_97726_ / 2, 104, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.no_coins_found_df006b").getString(), this.f_97726_ / 2, 170, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.you_do_not_have_valid_coins_25e888").getString(), this.f_97726_ / 2, 198, 0xFFC7D2DF);
                drawCentered(g, Component.m_237115_("minebank.text.in_your_inventory_64278c").getString(), this.f_97726_ / 2, 212, 0xFFC7D2DF);
            }
            case COUNTING -> {
                drawCentered(g, Component.m_237115_("minebank.text.counting_coins_0e1a8c").getString(), this.f_97726_ / 2, 88, 0xFFFFFFFF);
                drawCentered(g, Component.m_237115_("minebank.text.please_wait_a_moment_073763").getString(), this.f_97726_ / 2, 258, 0xFFC7D2DF);
            }
        }
    }

    private void drawCentered(GuiGraphics g, String text, int centerX, int y, int color) {
        // Centres the text by subtracting half its width from centerX. Integer division makes odd
        // widths lean one pixel left.
        g.m_280056_(this.f_96547_, text, centerX - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }

    private void drawRight(GuiGraphics g, String text, int rightX, int y, int color) {
        // Right-aligns so the text ends at rightX.
        g.m_280056_(this.f_96547_, text, rightX - this.f_96547_.m_92895_(text), y, color, false);
    }

    /**
     * Six gold bars drawn relative to x and y: a four-layer stack up to 40 wide and a two-layer
     * stack to its right, about 56 by 28 in all.
     */
    private void drawCoinStack(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 8, y + 20, x + 30, y + 26, 0xFFFFBE22);
        g.m_280509_(x + 10, y + 14, x + 32, y + 20, 0xFFFFD33D);
        g.m_280509_(x + 12, y + 8, x + 34, y + 14, 0xFFFFBE22);
        g.m_280509_(x + 18, y + 2, x + 40, y + 8, 0xFFFFD33D);
        g.m_280509_(x + 38, y + 22, x + 54, y + 28, 0xFFFFBE22);
        g.m_280509_(x + 40, y + 16, x + 56, y + 22, 0xFFFFD33D);
    }

    private String coinName(int value) {
        // Picks the translation key and argument from a value in hundredths. 200 gives
        // 'minebank.cash.euros' with 2, 1 gives 'minebank.cash.cent' with 1, and 50 gives
        // 'minebank.cash.cents' with 50. A value such as 150 would show as 1, since value / 100
        // drops the remainder.
        return Component.m_237110_(value >= 100 ? "minebank.cash.euros" : value == 1 ? "minebank.cash.cent" : "minebank.cash.cents", value >= 100 ? value / 100 : value).getString();
    }

    private String coinFormat(long amount) {
        long absoluteAmount = Math.abs(amount);
        // Formats the absolute value in hundredths with a comma and two decimals, then puts the
        // sign back in front. 1234 gives '12,34 EUR', 5 gives '0,05 EUR', and -250 gives '-2,50
        // EUR'.
        String text = (absoluteAmount / 100) + "," + String.format("%02d", absoluteAmount % 100) + " EUR";
        return amount < 0 ? "-" + text : text;
    }
}
