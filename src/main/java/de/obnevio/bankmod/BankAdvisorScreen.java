/*
 * Draws a paged bank-advisor panel over an AtmMenu and turns clicks into AtmActionPacket requests
 * sent through BankNetwork.CHANNEL. The current AdvisorPage drives three switches that have to
 * agree. rebuildAdvisorWidgets places the clickable widgets, drawCurrentTileFrames paints frames
 * behind the invisible TileButtons, and m_280003_ draws the page texts. Most navigation goes
 * through setPage, which swaps the page and rebuilds the widgets. A request sets a pending flag
 * and a status message. The server's answer comes back through handleAdvisorResult for card and
 * business requests, or through handleDataUpdated for loans; each clears its flag and rebuilds.
 */
package de.obnevio.bankmod;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BankAdvisorScreen extends AbstractContainerScreen<AtmMenu> {
    /**
     * Panel size in GUI pixels. Every other layout constant is an offset inside this 520 by 320
     * area. m_7286_ and rebuildAdvisorWidgets add f_97735_ and f_97736_ to these offsets to get
     * screen positions.
     */
    private static final int GUI_WIDTH = 520;
    private static final int GUI_HEIGHT = 320;
    private static final int NPC_WIDTH = 120;
    private static final int PADDING = 14;
    private static final int GAP = 12;
    private static final int SECTION_GAP = 16;
    /**
     * 120 + 12 + 14 = 146 is the left edge of every content column. It sits right of the NPC strip
     * and of the divider line that m_7286_ draws at 132.
     */
    private static final int CONTENT_LEFT = NPC_WIDTH + GAP + PADDING;
    /**
     * Two tiles plus TILE_GAP give 166 * 2 + 10 = 342, the same as CREDIT_PANEL_WIDTH, so
     * full-width tiles line up with two-column rows. From CONTENT_LEFT they end at 488.
     */
    private static final int TILE_WIDTH = 166;
    private static final int TILE_HEIGHT = 58;
    private static final int TILE_GAP = 10;
    private static final int HEADER_TOP = 14;
    private static final int HEADER_HEIGHT = 45;
    /**
     * The header band covers 14 to 59 (HEADER_TOP + HEADER_HEIGHT) and its bottom line sits at 59.
     * The optional description is drawn at CONTENT_TOP - 12 = 62, so content starts just below it.
     */
    private static final int CONTENT_TOP = 74;
    /**
     * Back and close buttons sit on this row. With BUTTON_HEIGHT they end at 308, 12 pixels above
     * the 320 bottom edge.
     */
    private static final int NAV_TOP = 286;
    private static final int BUTTON_HEIGHT = 22;
    private static final int CREDIT_PANEL_WIDTH = 342;
    private static final int SMALL_GAP = 8;
    /**
     * drawNpcPanelTexture scales this image into a 100 by 300 slot, keeping its aspect ratio.
     */
    private static final ResourceLocation NPC_PANEL_TEXTURE = new ResourceLocation("bankmod", "textures/gui/bankmitarbeiter_panel.png");
    /**
     * The width and height are passed to the blit both as the drawn region and as the full texture
     * size, and they feed the scale calculation, so they have to match the image's real pixel
     * size.
     */
    private static final int NPC_PANEL_TEXTURE_WIDTH = 645;
    private static final int NPC_PANEL_TEXTURE_HEIGHT = 1362;

    /**
     * Every new screen starts on HOME. m_7856_ rebuilds for whatever page is current, so a
     * repeated call keeps the page the player is on.
     */
    private AdvisorPage page = AdvisorPage.HOME;
    /**
     * Set from the menu's report in the constructor and overwritten by each
     * BankAdvisorResultPacket. It decides whether NEW_BANK_CARD or LOST_CARD offers its action
     * tile.
     */
    private boolean hasActiveCard;
    /**
     * Set by the two card requests and cleared only in handleAdvisorResult. While it is true,
     * neither card tile is added and both request methods return early, so only one card packet
     * can be outstanding.
     */
    private boolean cardRequestPending;
    /**
     * Set by requestLoan and repayLoan. It blocks every further loan or repayment packet until
     * handleDataUpdated runs.
     */
    private boolean creditRequestPending;
    /** The open loan when the last repayment was sent; -1 before any. */
    private long openLoanBeforeRepayment = -1L;
    /**
     * Holds a field only on TAKE_LOAN and LOAN_REPAY and is null on every other page. The two
     * methods that read it check for null first.
     */
    private EditBox creditAmountField;
    /**
     * Holds a field only on BUSINESS_ACCOUNT. The key and character handlers check for null before
     * routing input to it.
     */
    private EditBox businessNameField;
    /**
     * A preset amount in cents, where 0 means no preset is chosen. When it is above 0 it takes
     * priority over any typed amount in requestCustomLoan.
     */
    private long selectedLoanAmount;
    /**
     * The trimmed company name carries the value from BUSINESS_ACCOUNT to BUSINESS_CONFIRM and
     * into the packet. Rebuilding BUSINESS_ACCOUNT writes it back into the new field.
     */
    private String businessCompanyName = "";
    /**
     * Status line for the current page. Pages draw it only when it is not blank, and each page
     * draws it at its own y position.
     */
    private String advisorMessage = "";

    public BankAdvisorScreen(AtmMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
        this.f_97731_ = 10_000;
        this.f_97729_ = 10_000;
        // Calling equals on the literal makes a null report simply count as no card. Any report
        // other than exactly this text also means no card.
        this.hasActiveCard = "ADVISOR_CARD=1".equals(menu.computerReport());
    }

    @Override
    protected void m_7856_() {
        // Runs the base code first, then adds the widgets for the current page.
        super.m_7856_();
        rebuildAdvisorWidgets();
    }

    /**
     * One branch per page adds that page's widgets and returns. Pages without a branch (ACCOUNT,
     * LOAN_OVERVIEW, CARD_INFO_PLACEHOLDER) fall through to the back and close buttons at the end.
     * Call this after any change to page, to the pending flags or to hasActiveCard, because those
     * decide which widgets exist and what their labels say.
     */
    private void rebuildAdvisorWidgets() {
        // m_169413_ runs first. Both field references are then dropped, so a page without a field
        // leaves them null and the readers return early instead of acting on a widget from an
        // earlier page.
        m_169413_();
        creditAmountField = null;
        businessNameField = null;
        // Widgets need screen positions, so the panel origin is added here. For example,
        // contentLeft is left + 146 and contentTop is top + 74.
        int left = f_97735_;
        int top = f_97736_;
        int contentLeft = left + CONTENT_LEFT;
        int contentTop = top + CONTENT_TOP;

        // HOME is a 2 by 2 tile grid with columns at +0 and +176 (TILE_WIDTH + TILE_GAP) and rows
        // at +0 and +68. It gets no back button because its parent resolves to itself.
        if (page == AdvisorPage.HOME) {
            m_142416_(new TileButton(contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openBankCardMenu()));
            m_142416_(new TileButton(contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openCreditMenu()));
            m_142416_(new TileButton(contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH, TILE_HEIGHT, button -> openAccountMenu()));
            m_142416_(new TileButton(contentLeft + TILE_WIDTH + TILE_GAP, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH, TILE_HEIGHT, button -> openServicesMenu()));
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.BANK_CARD) {
            m_142416_(new TileButton(contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openNewBankCardScreen()));
            m_142416_(new TileButton(contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openLostBankCardScreen()));
            // The card-information tile spans both columns, 342 wide, one row down.
            m_142416_(new TileButton(contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH * 2 + TILE_GAP, TILE_HEIGHT, button -> openCardInfoScreen()));
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.NEW_BANK_CARD) {
            // The apply tile exists only while there is no card and no request in flight.
            // requestNewBankCard rebuilds after setting the flag, so the tile vanishes until the
            // server replies.
            if (!hasActiveCard && !cardRequestPending) {
                // top + 152 matches the box that drawNewBankCardPage paints at 152 in label
                // coordinates, so the invisible button covers that box.
                m_142416_(new TileButton(contentLeft, top + 152, CREDIT_PANEL_WIDTH, 42, button -> requestNewBankCard()));
            }
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.NEW_CARD_SUCCESS) {
            // A success page offers only Done, which returns to BANK_CARD. It has no back or close
            // button. Done takes the close button's x (GUI_WIDTH - 104) but sits lower, at
            // GUI_HEIGHT - 32.
            m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.done_25d52d"), button -> setPage(AdvisorPage.BANK_CARD))
                    .m_252987_(left + GUI_WIDTH - 104, top + GUI_HEIGHT - 32, 88, BUTTON_HEIGHT)
                    .m_253136_());
            return;
        }

        if (page == AdvisorPage.LOST_CARD) {
            // This is the reverse of NEW_BANK_CARD: a replacement is offered only when an active
            // card exists and no card request is pending.
            if (hasActiveCard && !cardRequestPending) {
                m_142416_(new TileButton(contentLeft, top + 152, CREDIT_PANEL_WIDTH, 42, button -> requestReplacementCard()));
            }
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.REPLACEMENT_SUCCESS) {
            m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.done_25d52d"), button -> setPage(AdvisorPage.BANK_CARD))
                    .m_252987_(left + GUI_WIDTH - 104, top + GUI_HEIGHT - 32, 88, BUTTON_HEIGHT)
                    .m_253136_());
            return;
        }

        if (page == AdvisorPage.CREDIT) {
            m_142416_(new TileButton(contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openTakeLoanScreen()));
            m_142416_(new TileButton(contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, button -> openLoanOverviewScreen()));
            // The repay tile is 76 below contentTop rather than the 68 (TILE_HEIGHT + TILE_GAP)
            // used on other pages. drawCreditLabels and drawCurrentTileFrames use the same 76.
            m_142416_(new TileButton(contentLeft, contentTop + 76, TILE_WIDTH * 2 + TILE_GAP, TILE_HEIGHT, button -> openRepayLoanScreen()));
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.SERVICES) {
            // Three full-width rows sit at +0, +68 and +136. The middle row opens the same ACCOUNT
            // page as the HOME tile.
            m_142416_(new TileButton(contentLeft, contentTop, CREDIT_PANEL_WIDTH, TILE_HEIGHT, button -> openBusinessAccountMenu()));
            m_142416_(new TileButton(contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, CREDIT_PANEL_WIDTH, TILE_HEIGHT, button -> openAccountMenu()));
            m_142416_(new TileButton(contentLeft, contentTop + 136, CREDIT_PANEL_WIDTH, TILE_HEIGHT, button -> openBusinessCardMenu()));
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.BUSINESS_ACCOUNT) {
            // The field sits at top + 204, inside the 82 to 236 box that drawBusinessAccountPage
            // paints, with the Next button 238 pixels to its right.
            businessNameField = new EditBox(f_96547_, contentLeft + 12, top + 204, 212, 20,
                    Component.m_237115_("minebank.text.company_name_58118a"));
            businessNameField.m_94199_(40);
            businessNameField.m_257771_(Component.m_237115_("minebank.text.company_name_58118a"));
            // The field is prefilled from businessCompanyName. Cancel or back from
            // BUSINESS_CONFIRM therefore shows the name again, while openBusinessAccountMenu
            // clears it when entering from SERVICES.
            businessNameField.m_94144_(businessCompanyName);
            m_142416_(businessNameField);
            // m_7522_ and m_93692_(true) are both applied to the new field. m_7933_ and m_5534_
            // below route input to it only while its m_93696_ returns true.
            m_7522_(businessNameField);
            businessNameField.m_93692_(true);
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.next_1e14bd"),
                    button -> prepareBusinessConfirmation()
            ).m_252987_(contentLeft + 238, top + 204, 104, 20).m_253136_());
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.BUSINESS_CONFIRM) {
            // Confirm sends the request. Cancel and the back button both lead to BUSINESS_ACCOUNT,
            // because that page is BUSINESS_CONFIRM's parent, and businessCompanyName is kept.
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.confirm_15b63b"),
                    button -> requestBusinessAccount()
            ).m_252987_(contentLeft, top + 210, 128, BUTTON_HEIGHT).m_253136_());
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.cancel_f7ff11"),
                    button -> setPage(AdvisorPage.BUSINESS_ACCOUNT)
            ).m_252987_(contentLeft + 144, top + 210, 128, BUTTON_HEIGHT).m_253136_());
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.BUSINESS_CARD) {
            // Both buttons send their packet immediately. There is no confirmation step and no
            // pending flag. On success handleAdvisorResult keeps the page on BUSINESS_CARD.
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.replacement_card_ac0992"),
                    button -> requestBusinessCardReplacement()
            ).m_252987_(contentLeft + 12, top + 178, 128, BUTTON_HEIGHT).m_253136_());
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.block_862ff2"),
                    button -> requestBusinessCardBlock()
            ).m_252987_(contentLeft + 156, top + 178, 128, BUTTON_HEIGHT).m_253136_());
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.TAKE_LOAN) {
            // The preset buttons fill the left column from top + 100. The custom-amount field and
            // the apply button share the row at top + 232 in the right half.
            addLoanAmountButtons(contentLeft, top + 100);
            creditAmountField = new EditBox(f_96547_, contentLeft + 160, top + 232, 86, 20,
                    Component.m_237115_("minebank.text.custom_amount_5a3085"));
            creditAmountField.m_94199_(12);
            creditAmountField.m_257771_(Component.m_237115_("minebank.text.custom_amount_5a3085"));
            m_142416_(creditAmountField);
            m_142416_(Button.m_253074_(
                    creditRequestPending ? Component.m_237115_("minebank.text.please_wait_db1223") : Component.m_237115_("minebank.text.apply_for_loan_62dec4"),
                    button -> requestCustomLoan()
            ).m_252987_(contentLeft + 254, top + 232, 88, 20).m_253136_());
            addBackButton();
            addCloseButton();
            return;
        }

        if (page == AdvisorPage.LOAN_REPAY) {
            // The instalment tile covers top + 150 to 186. drawCurrentTileFrames also paints a
            // frame at 202 to 252 around the custom-amount row and one at 264 to 284 for the
            // repay-in-full tile below.
            m_142416_(new TileButton(contentLeft, top + 150, CREDIT_PANEL_WIDTH, 36, button -> repayRate()));

            // Custom repayment amount
            creditAmountField = new EditBox(f_96547_, contentLeft + 14, top + 232, 132, 18,
                    Component.m_237115_("minebank.text.enter_amount_9ce05a"));
            creditAmountField.m_94199_(12);
            creditAmountField.m_257771_(Component.m_237115_("minebank.text.enter_amount_9ce05a"));
            m_142416_(creditAmountField);
            m_142416_(Button.m_253074_(
                    Component.m_237115_("minebank.text.pay_574ff6"),
                    button -> repayCustomAmount()
            ).m_252987_(contentLeft + 158, top + 232, 76, 18).m_253136_());

            // Repay in full
            m_142416_(new TileButton(contentLeft, top + 264, CREDIT_PANEL_WIDTH, 20, button -> repayAllLoan()));
            addBackButton();
            addCloseButton();
            return;
        }

        // Reached by every page without its own branch above. Each of those pages gets exactly
        // these two navigation buttons.
        addBackButton();
        addCloseButton();
    }

    /**
     * Five preset amounts in cents are stacked every 30 pixels (BUTTON_HEIGHT 22 + SMALL_GAP 8):
     * y, y + 30, up to y + 120. With y = top + 100 the last button ends at top + 242.
     */
    private void addLoanAmountButtons(int x, int y) {
        long[] amounts = new long[] {
                MoneyUtil.eurosToCents(5_000L),
                MoneyUtil.eurosToCents(10_000L),
                MoneyUtil.eurosToCents(25_000L),
                MoneyUtil.eurosToCents(50_000L),
                MoneyUtil.eurosToCents(100_000L)
        };
        int buttonWidth = 120;
        int buttonHeight = BUTTON_HEIGHT;
        for (int i = 0; i < amounts.length; i += 1) {
            // The lambda captures a per-iteration local, because the loop counter changes and
            // cannot be captured.
            long amount = amounts[i];
            // The label is the formatted amount. A click only selects the amount; nothing is sent
            // until the apply button is pressed.
            m_142416_(Button.m_253074_(
                    Component.m_237113_(MoneyUtil.format(amount)),
                    button -> selectLoanAmount(amount)
            ).m_252987_(x, y + i * (buttonHeight + SMALL_GAP), buttonWidth, buttonHeight).m_253136_());
        }
    }

    private void addBackButton() {
        // Goes to page.parent(). The button sits at CONTENT_LEFT on the NAV_TOP row, mirroring the
        // close button on the right.
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.back_548611"), button -> setPage(page.parent()))
                .m_252987_(f_97735_ + CONTENT_LEFT, f_97736_ + NAV_TOP, 88, BUTTON_HEIGHT)
                .m_253136_());
    }

    private void addCloseButton() {
        // The button is 88 wide at GUI_WIDTH - 104, so it ends 16 pixels before the panel's right
        // edge.
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.close_8b6874"), button -> m_7379_())
                .m_252987_(f_97735_ + GUI_WIDTH - 104, f_97736_ + NAV_TOP, 88, BUTTON_HEIGHT)
                .m_253136_());
    }

    /**
     * These open methods are the tile actions. Each one that leads to a page which draws
     * advisorMessage clears it first, so text from an earlier flow does not show. Pages reached
     * through back, cancel or Done keep the old message.
     */
    private void openBankCardMenu() {
        setPage(AdvisorPage.BANK_CARD);
    }

    private void openCreditMenu() {
        advisorMessage = "";
        setPage(AdvisorPage.CREDIT);
    }

    private void openAccountMenu() {
        setPage(AdvisorPage.ACCOUNT);
    }

    private void openServicesMenu() {
        setPage(AdvisorPage.SERVICES);
    }

    private void openBusinessAccountMenu() {
        advisorMessage = "";
        businessCompanyName = "";
        setPage(AdvisorPage.BUSINESS_ACCOUNT);
    }

    private void openBusinessCardMenu() {
        advisorMessage = "";
        setPage(AdvisorPage.BUSINESS_CARD);
    }

    private void openNewBankCardScreen() {
        advisorMessage = "";
        setPage(AdvisorPage.NEW_BANK_CARD);
    }

    private void openLostBankCardScreen() {
        advisorMessage = "";
        setPage(AdvisorPage.LOST_CARD);
    }

    private void openCardInfoScreen() {
        setPage(AdvisorPage.CARD_INFO_PLACEHOLDER);
    }

    private void openTakeLoanScreen() {
        advisorMessage = "";
        // Clearing the preset keeps apply from sending an amount chosen on an earlier visit.
        selectedLoanAmount = 0L;
        setPage(AdvisorPage.TAKE_LOAN);
    }

    private void openLoanOverviewScreen() {
        setPage(AdvisorPage.LOAN_OVERVIEW);
    }

    private void openRepayLoanScreen() {
        advisorMessage = "";
        setPage(AdvisorPage.LOAN_REPAY);
    }

    /**
     * Every change made through here rebuilds the widgets. Code that assigns page directly, as
     * handleAdvisorResult does, has to call rebuildAdvisorWidgets itself.
     */
    private void setPage(AdvisorPage page) {
        this.page = page;
        rebuildAdvisorWidgets();
    }

    private void requestNewBankCard() {
        // The guard and the hidden tile together keep a second new-card packet from leaving while
        // one is in flight.
        if (cardRequestPending) {
            return;
        }
        cardRequestPending = true;
        advisorMessage = Component.m_237115_("minebank.text.processing_request_629980").getString();
        // The packet carries only the action: amount 0 and empty text. The rebuild after it
        // removes the apply tile, and drawNewBankCardPage switches the box to the waiting text.
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.ADVISOR_NEW_CARD, 0L, ""));
        rebuildAdvisorWidgets();
    }

    private void requestReplacementCard() {
        if (cardRequestPending) {
            return;
        }
        cardRequestPending = true;
        advisorMessage = Component.m_237115_("minebank.text.issuing_replacement_card_cad702").getString();
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.ADVISOR_REPLACE_CARD, 0L, ""));
        rebuildAdvisorWidgets();
    }

    /**
     * Shared by the preset path and the typed path. The amount is in cents, and the only callers
     * check that it is above 0.
     */
    private void requestLoan(long amount) {
        if (creditRequestPending) {
            return;
        }
        creditRequestPending = true;
        advisorMessage = Component.m_237115_("minebank.text.processing_loan_application_6039b4").getString();
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.TAKE_LOAN, amount, ""));
        rebuildAdvisorWidgets();
    }

    private void requestCustomLoan() {
        // A chosen preset wins, and any typed text is then ignored. For example, with a preset
        // selected and "300" typed, the preset amount is sent.
        if (selectedLoanAmount > 0L) {
            requestLoan(selectedLoanAmount);
            return;
        }
        if (creditAmountField == null) {
            return;
        }
        // Any parse result of zero or below is rejected with a message and nothing is sent,
        // whatever the parser returns for text it cannot read.
        long amount = MoneyUtil.parseEuroToCents(creditAmountField.m_94155_());
        if (amount > 0L) {
            requestLoan(amount);
        } else {
            // There is no rebuild because only the message changes, and drawTakeLoanPage reads it
            // every frame.
            advisorMessage = Component.m_237115_("minebank.text.please_enter_a_valid_amount_bbdb39").getString();
        }
    }

    private void selectLoanAmount(long amount) {
        // There is no rebuild either: drawTakeLoanPage reads selectedLoanAmount each frame, so the
        // detail lines switch from "-" to figures on the next frame.
        selectedLoanAmount = amount;
        advisorMessage = Component.m_237110_("minebank.text.selected_s_ecb956", MoneyUtil.format(amount)).getString();
    }

    /**
     * Pays the agreed instalment shown on the page, never more than the open balance. With nothing
     * open, nothing is sent and the message is left unchanged.
     */
    private void repayRate() {
        // For example, with 30 open and an instalment of 50, 30 is sent. With 0 open, rate is 0
        // and the call is skipped.
        long rate = Math.min(this.f_97732_.openLoan(), this.f_97732_.currentLoanRate());
        if (rate > 0L) {
            repayLoan(rate);
        }
    }

    private void repayCustomAmount() {
        // Unlike repayRate, the typed amount is sent as entered, without being capped at the open
        // loan.
        if (creditAmountField == null) {
            return;
        }
        long amount = MoneyUtil.parseEuroToCents(creditAmountField.m_94155_());
        if (amount > 0L) {
            repayLoan(amount);
        } else {
            advisorMessage = Component.m_237115_("minebank.text.please_enter_a_valid_amount_bbdb39").getString();
        }
    }

    /**
     * Sends an amount of 0. The rate and custom paths only send amounts above 0, so this button is
     * the only one that sends REPAY_LOAN with 0.
     */
    private void repayAllLoan() {
        repayLoan(0L);
    }

    private void repayLoan(long amount) {
        if (creditRequestPending) {
            return;
        }
        creditRequestPending = true;
        // This snapshot is what handleDataUpdated compares against to tell whether the repayment
        // changed the open loan. It is taken before sending, so a reply cannot arrive first.
        openLoanBeforeRepayment = this.f_97732_.openLoan();
        advisorMessage = Component.m_237115_("minebank.text.processing_repayment_9b115c").getString();
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.REPAY_LOAN, amount, ""));
        rebuildAdvisorWidgets();
    }

    private void prepareBusinessConfirmation() {
        if (businessNameField == null) {
            return;
        }
        // Surrounding spaces are removed and a name of only spaces counts as blank. For example, "
        // Shop  " is stored as "Shop".
        businessCompanyName = businessNameField.m_94155_().trim();
        if (businessCompanyName.isBlank()) {
            advisorMessage = Component.m_237115_("minebank.text.please_enter_a_company_name_edb730").getString();
            return;
        }
        advisorMessage = "";
        setPage(AdvisorPage.BUSINESS_CONFIRM);
    }

    private void requestBusinessAccount() {
        // The name is checked again, so an empty businessCompanyName is never sent. The player is
        // put back on the entry page with the hint.
        if (businessCompanyName.isBlank()) {
            advisorMessage = Component.m_237115_("minebank.text.please_enter_a_company_name_edb730").getString();
            setPage(AdvisorPage.BUSINESS_ACCOUNT);
            return;
        }
        advisorMessage = Component.m_237115_("minebank.text.creating_business_account_dfd7b9").getString();
        // The company name travels in the packet's text slot, with amount 0.
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(
                AtmActionPacket.ADVISOR_CREATE_BUSINESS, 0L, businessCompanyName));
        rebuildAdvisorWidgets();
    }

    private void requestBusinessCardReplacement() {
        advisorMessage = Component.m_237115_("minebank.text.replacing_business_card_7e935a").getString();
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(
                AtmActionPacket.ADVISOR_REPLACE_BUSINESS_CARD, 0L, ""));
        rebuildAdvisorWidgets();
    }

    private void requestBusinessCardBlock() {
        advisorMessage = Component.m_237115_("minebank.text.blocking_business_card_cc2edf").getString();
        BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(
                AtmActionPacket.ADVISOR_BLOCK_BUSINESS_CARD, 0L, ""));
        rebuildAdvisorWidgets();
    }

    public void handleAdvisorResult(BankAdvisorResultPacket packet) {
        // The flag is released whatever the outcome, so a failed card request enables the tiles
        // again. hasActiveCard and the message always take the server's values.
        cardRequestPending = false;
        hasActiveCard = packet.hasActiveCard();
        advisorMessage = packet.messageComponent().getString();
        // On failure the page stays put and only shows the server's message. On success the page
        // is switched directly, and the rebuild below makes up for skipping setPage.
        if (packet.success()) {
            if (page == AdvisorPage.BUSINESS_CONFIRM) {
                page = AdvisorPage.SERVICES;
            } else if (page == AdvisorPage.BUSINESS_CARD) {
                page = AdvisorPage.BUSINESS_CARD;
            } else {
                // Any other page moves to a success page on success: LOST_CARD goes to
                // REPLACEMENT_SUCCESS, and every other page, NEW_BANK_CARD included, goes to
                // NEW_CARD_SUCCESS.
                page = page == AdvisorPage.LOST_CARD ? AdvisorPage.REPLACEMENT_SUCCESS : AdvisorPage.NEW_CARD_SUCCESS;
            }
        }
        rebuildAdvisorWidgets();
    }

    /**
     * Reply path for loan and repayment requests. It is the only place that releases
     * creditRequestPending. It replaces the message only on TAKE_LOAN and LOAN_REPAY; on other
     * pages the previous message stays. A repayment the server refused leaves the open loan as it
     * was, and is not shown as processed.
     */
    public void handleDataUpdated() {
        creditRequestPending = false;
        if (page == AdvisorPage.TAKE_LOAN) {
            advisorMessage = Component.m_237115_("minebank.text.loan_details_updated_026625").getString();
        } else if (page == AdvisorPage.LOAN_REPAY) {
            // For example, a snapshot of 500 followed by an open loan of 450 shows "processed". An
            // unchanged open loan of 0 shows "no outstanding loan". An unchanged loan above 0
            // shows "not possible" with the current balance.
            advisorMessage = this.f_97732_.openLoan() != openLoanBeforeRepayment
                    ? Component.m_237115_("minebank.text.repayment_processed_0a6744").getString()
                    : this.f_97732_.openLoan() <= 0L ? Component.m_237115_("minebank.text.you_have_no_outstanding_loan_480379").getString()
                    : Component.m_237110_("minebank.text.repayment_not_possible_balance_s_dfa5dd", MoneyUtil.format(this.f_97732_.balance())).getString();
        }
        rebuildAdvisorWidgets();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Special handling applies only while the company-name field exists and reports focus;
        // everything else goes to the base code.
        if (page == AdvisorPage.BUSINESS_ACCOUNT && businessNameField != null && businessNameField.m_93696_()) {
            // Codes 257 and 335 submit the name through prepareBusinessConfirmation and consume
            // the event.
            if (keyCode == 257 || keyCode == 335) {
                prepareBusinessConfirmation();
                return true;
            }
            // Code 256 still goes to the base handler, so it keeps its normal effect while typing.
            if (keyCode == 256) {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
            // Both paths return true, so every other key is consumed while the field has focus and
            // never reaches the base handler.
            if (businessNameField.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (page == AdvisorPage.BUSINESS_ACCOUNT && businessNameField != null && businessNameField.m_93696_()) {
            // Typed characters go to the field, and its result is returned as the event result.
            return businessNameField.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The three calls run in this order: m_280273_ before the base rendering and m_280072_
        // after it.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white before anything is drawn, so a tint left by
        // earlier rendering does not colour the NPC texture.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        int left = f_97735_;
        int top = f_97736_;

        // Panel body with a one-pixel border from fillBox.
        fillBox(graphics, left, top, GUI_WIDTH, GUI_HEIGHT, 0xF005101D, 0xFF2B6EA6);
        // A one-pixel vertical divider at x 132 runs from 12 to 308 and separates the NPC strip
        // from the content.
        graphics.m_280509_(left + NPC_WIDTH + GAP, top + GAP, left + NPC_WIDTH + GAP + 1, top + GUI_HEIGHT - GAP, 0xFF1C5C91);

        int headerLeft = left + CONTENT_LEFT;
        // The header band spans from CONTENT_LEFT to GUI_WIDTH - SECTION_GAP (146 to 504) and from
        // 14 to 59. The next line adds a one-pixel rule below it.
        graphics.m_280509_(headerLeft, top + HEADER_TOP, left + GUI_WIDTH - SECTION_GAP, top + HEADER_TOP + HEADER_HEIGHT, 0xFF061A2E);
        graphics.m_280509_(headerLeft, top + HEADER_TOP + HEADER_HEIGHT, left + GUI_WIDTH - SECTION_GAP, top + HEADER_TOP + HEADER_HEIGHT + 1, 0xFF1C5C91);
        drawNpcPanelTexture(graphics, left, top);

        // Tile frames are painted here, with the background, because TileButton draws nothing
        // itself.
        drawCurrentTileFrames(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Positions in these label methods carry no f_97735_ or f_97736_ offset. They use the same
        // panel-relative units as the constants; for example, a box at 152 here lines up with a
        // button at top + 152.
        drawHeader(graphics);

        // The switch has one case for each of the 16 pages. A new page needs a case here, a branch
        // in rebuildAdvisorWidgets if it has actions, and frames in drawCurrentTileFrames if it
        // uses tiles.
        switch (page) {
            case HOME -> drawHomeLabels(graphics);
            case BANK_CARD -> drawBankCardLabels(graphics);
            case NEW_BANK_CARD -> drawNewBankCardPage(graphics);
            case NEW_CARD_SUCCESS -> drawNewCardSuccess(graphics);
            case LOST_CARD -> drawLostCardPage(graphics);
            case REPLACEMENT_SUCCESS -> drawReplacementSuccess(graphics);
            case CARD_INFO_PLACEHOLDER -> drawPlaceholder(graphics, Component.m_237115_("minebank.text.card_information_53f580").getString(),
                    Component.m_237115_("minebank.text.this_page_is_ready_for_future_features_77d09f").getString());
            case CREDIT -> drawCreditLabels(graphics);
            case TAKE_LOAN -> drawTakeLoanPage(graphics);
            case LOAN_OVERVIEW -> drawLoanOverviewPage(graphics);
            case LOAN_REPAY -> drawLoanRepayPage(graphics);
            case ACCOUNT -> drawAccountPage(graphics);
            case SERVICES -> drawServicesPage(graphics);
            case BUSINESS_ACCOUNT -> drawBusinessAccountPage(graphics);
            case BUSINESS_CONFIRM -> drawBusinessConfirmPage(graphics);
            case BUSINESS_CARD -> drawBusinessCardPage(graphics);
        }
    }

    private void drawNpcPanelTexture(GuiGraphics graphics, int left, int top) {
        int maxWidth = 100;
        int maxHeight = 300;
        // The smaller of the two ratios keeps the aspect ratio. 100 / 645 ≈ 0.155 beats 300 / 1362
        // ≈ 0.220, so width decides: the panel becomes 100 by 211.
        float scale = Math.min(maxWidth / (float) NPC_PANEL_TEXTURE_WIDTH, maxHeight / (float) NPC_PANEL_TEXTURE_HEIGHT);
        int panelWidth = Math.round(NPC_PANEL_TEXTURE_WIDTH * scale);
        int panelHeight = Math.round(NPC_PANEL_TEXTURE_HEIGHT * scale);
        // Centres the image in the 100 by 300 slot starting at (10, 10). With 100 by 211 the x
        // offset is 0 and the y offset is (300 - 211) / 2 = 44, so the panel starts at top + 54.
        int panelX = left + 10 + (maxWidth - panelWidth) / 2;
        int panelY = top + 10 + (maxHeight - panelHeight) / 2;

        // The calls on m_280168_() that follow apply a translation to (panelX, panelY) and the
        // scale. From here until m_85849_ at the end, coordinates are in texture pixels.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(panelX, panelY, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280163_(
                NPC_PANEL_TEXTURE,
                0,
                0,
                0.0F,
                0.0F,
                NPC_PANEL_TEXTURE_WIDTH,
                NPC_PANEL_TEXTURE_HEIGHT,
                NPC_PANEL_TEXTURE_WIDTH,
                NPC_PANEL_TEXTURE_HEIGHT
        );
        // These two boxes are given in texture pixels. The band from 100 to 309 is where the three
        // greeting lines at 120, 200 and 255 are drawn, and the band from 1162 to 1240 holds the
        // name line at 1180.
        graphics.m_280509_(88, 100, 559, 309, 0xFF0A2942);
        graphics.m_280509_(100, 1162, 547, 1240, 0xFF0A2942);
        // The y values are texture-pixel rows inside the boxes above. drawPanelText divides them
        // by its own extra scale.
        drawPanelText(graphics, "minebank.advisor.hello", 120, 4.8F);
        drawPanelText(graphics, "minebank.advisor.help_line1", 200, 3.8F);
        drawPanelText(graphics, "minebank.advisor.help_line2", 255, 3.8F);
        drawPanelText(graphics, "entity.bankmod.bank_npc", 1180, 4.2F);
        // Closes the bracket opened above, so later drawing is not scaled or shifted.
        graphics.m_280168_().m_85849_();
    }

    private void drawPanelText(GuiGraphics graphics, String key, int y, float preferredScale) {
        String text = Component.m_237115_(key).getString();
        // The text is capped at 430 texture pixels wide, and Math.max(1, ...) avoids dividing by
        // zero on empty text. For example, a width of 60 with preferred scale 4.8 gives min(4.8,
        // 7.17) = 4.8.
        float scale = Math.min(preferredScale, 430.0F / Math.max(1, this.f_96547_.m_92895_(text)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Coordinates are divided by scale so that the drawn text lands at texture positions. With
        // width 60 and scale 4.8, x = round((645 / 4.8 - 60) / 2) = 37 and y = round(120 / 4.8) =
        // 25, which centres the text across the 645-pixel width.
        graphics.m_280056_(this.f_96547_, text, Math.round((NPC_PANEL_TEXTURE_WIDTH / scale - this.f_96547_.m_92895_(text)) / 2.0F), Math.round(y / scale), 0xFFEAF4FF, false);
        graphics.m_280168_().m_85849_();
    }

    private void drawHeader(GuiGraphics graphics) {
        // A small square at 154 to 168 marks the header, with the bank title to its right at x
        // 174.
        graphics.m_280509_(154, HEADER_TOP + 11, 168, HEADER_TOP + 29, 0xFFE7B950);
        graphics.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.minecraft_bank_7e4514").getString(), 174, HEADER_TOP + 8, 0xFFFFFFFF, false);
        // The subtitle is fitted into 220 pixels below the title. The page label goes at GUI_WIDTH
        // - 96 = 424, fitted into 80 pixels.
        drawFittedString(graphics, page.subtitle(), 174, HEADER_TOP + 24, 0xFFA8C7E8, 1.0F, 220);
        drawFittedString(graphics, page.pageLabel(), GUI_WIDTH - 96, HEADER_TOP + 17, 0xFFD8ECFF, 1.0F, 80);

        String description = page.description();
        // HOME, the two success pages and the placeholder return an empty description, so their
        // line at CONTENT_TOP - 12 stays empty.
        if (!description.isBlank()) {
            drawScaledString(graphics, description, CONTENT_LEFT, CONTENT_TOP - 12, 0xFFA8C7E8, 1.0F);
        }
    }

    private void drawHomeLabels(GuiGraphics graphics) {
        // Labels use CONTENT_TOP - 2, the same top as the frames from drawCurrentTileFrames.
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2, Component.m_237115_("minebank.text.my_bank_card_8bd96e").getString(),
                Component.m_237115_("minebank.text.apply_replace_41e090").getString(), Component.m_237115_("minebank.text.or_manage_aacb6e").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT + TILE_WIDTH + TILE_GAP, CONTENT_TOP - 2, Component.m_237115_("minebank.text.loans_a4457b").getString(),
                Component.m_237115_("minebank.text.take_out_loans_21f72f").getString(), Component.m_237115_("minebank.text.or_manage_aacb6e").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2 + TILE_HEIGHT + TILE_GAP, Component.m_237115_("minebank.text.my_account_5cf21c").getString(),
                Component.m_237115_("minebank.text.balance_and_991c9f").getString(), Component.m_237115_("minebank.text.information_efc6ee").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT + TILE_WIDTH + TILE_GAP, CONTENT_TOP - 2 + TILE_HEIGHT + TILE_GAP, Component.m_237115_("minebank.text.more_services_9093ad").getString(),
                Component.m_237115_("minebank.text.more_aa61ce").getString(), Component.m_237115_("minebank.text.banking_services_7adec6").getString(), TILE_WIDTH);
    }

    private void drawBankCardLabels(GuiGraphics graphics) {
        // The third tile's text gets the full 342 width, matching its wide button.
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2, Component.m_237115_("minebank.text.apply_for_a_new_card_6889e0").getString(),
                Component.m_237115_("minebank.text.apply_for_your_personal_76edbd").getString(), Component.m_237115_("minebank.text.bank_card_751a87").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT + TILE_WIDTH + TILE_GAP, CONTENT_TOP - 2, Component.m_237115_("minebank.text.replace_lost_card_3f7352").getString(),
                Component.m_237115_("minebank.text.block_your_old_card_e2d236").getString(), Component.m_237115_("minebank.text.and_receive_a_new_one_6456df").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2 + TILE_HEIGHT + TILE_GAP, Component.m_237115_("minebank.text.card_information_53f580").getString(),
                Component.m_237115_("minebank.text.view_information_about_b5f196").getString(), Component.m_237115_("minebank.text.your_own_card_08b535").getString(), TILE_WIDTH * 2 + TILE_GAP);
    }

    private void drawCreditLabels(GuiGraphics graphics) {
        // These labels start at CONTENT_TOP itself, two pixels lower than the CONTENT_TOP - 2
        // frames that drawCurrentTileFrames paints for this page.
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP, Component.m_237115_("minebank.text.take_out_a_loan_2146b9").getString(),
                Component.m_237115_("minebank.text.apply_for_a_49ae3b").getString(), Component.m_237115_("minebank.text.new_loan_8e3063").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT + TILE_WIDTH + TILE_GAP, CONTENT_TOP, Component.m_237115_("minebank.text.loan_overview_81c7f7").getString(),
                Component.m_237115_("minebank.text.view_current_c5a238").getString(), Component.m_237115_("minebank.text.loans_154e7a").getString(), TILE_WIDTH);
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP + 76, Component.m_237115_("minebank.text.repay_loan_b9dfe7").getString(),
                Component.m_237115_("minebank.text.pay_instalments_or_153a39").getString(), Component.m_237115_("minebank.text.the_outstanding_balance_bda5e1").getString(), TILE_WIDTH * 2 + TILE_GAP);
    }

    private void drawNewBankCardPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 8;
        int w = TILE_WIDTH * 2 + TILE_GAP;

        fillBox(graphics, x, y, w, TILE_HEIGHT, 0xFF082642, 0xFF2B6EA6);
        // The status box spans 82 to 140. The account number is derived from the menu's IBAN
        // through BankAccount.accountNumberFromIban.
        drawScaledString(graphics, Component.m_237115_("minebank.text.bank_card_status_896544").getString(), x + 12, y + 10, 0xFFFFFFFF, 0.9F);
        drawScaledString(graphics, hasActiveCard
                ? Component.m_237115_("minebank.text.you_already_have_a_bank_card_67334a").getString()
                : Component.m_237115_("minebank.text.no_active_bank_card_144ce1").getString(), x + 12, y + 28, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237110_("minebank.text.account_number_s_accf41",
                BankAccount.accountNumberFromIban(this.f_97732_.iban())).getString(), x + 12, y + 40, 0xFFA8C7E8, 0.8F);

        // With a card there is no tile, only a pointer to the lost-card option. Without one, the
        // box at 152 sits under the invisible apply button, and its fill and text switch while a
        // request is pending.
        if (hasActiveCard) {
            drawScaledString(graphics, Component.m_237115_("minebank.text.you_already_have_an_active_bank_card_75731a").getString(), x + 12, 156, 0xFFFFD48A, 0.85F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.for_a_lost_card_use_079f2f").getString(), x + 12, 174, 0xFFA8C7E8, 0.8F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.the_replace_lost_card_option_490b4d").getString(), x + 12, 186, 0xFFA8C7E8, 0.8F);
        } else {
            fillBox(graphics, x, 152, w, 42, cardRequestPending ? 0xFF16304A : 0xFF0A2A46, 0xFF2B6EA6);
            drawScaledString(graphics, cardRequestPending
                    ? Component.m_237115_("minebank.text.please_wait_710d6d").getString()
                    : Component.m_237115_("minebank.text.apply_for_bank_card_8d7b88").getString(), x + 12, 160, 0xFFFFFFFF, 0.9F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.your_personal_card_will_be_2d0032").getString(), x + 12, 176, 0xFFA8C7E8, 0.8F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.created_for_your_existing_account_e043ff").getString(), x + 12, 188, 0xFFA8C7E8, 0.8F);
        }

        if (!advisorMessage.isBlank()) {
            // The message colour follows hasActiveCard, so it keeps the same tint as the warning
            // above it when a card exists.
            drawScaledString(graphics, advisorMessage, x + 12, 210, hasActiveCard ? 0xFFFFD48A : 0xFFA8C7E8, 0.8F);
        }
    }

    private void drawNewCardSuccess(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 12;
        int w = TILE_WIDTH * 2 + TILE_GAP;

        fillBox(graphics, x, y, w, 102, 0xFF082642, 0xFF2B6EA6);
        // A 34-pixel square at x + 18 to x + 52, with "OK" drawn at its middle column x + 35.
        graphics.m_280509_(x + 18, y + 22, x + 52, y + 56, 0xFF0A7A1E);
        graphics.m_280137_(this.f_96547_, "OK", x + 35, y + 34, 0xFFFFFFFF);
        graphics.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.bank_card_created_97d8f9").getString(), x + 68, y + 24, 0xFFFFFFFF, false);
        drawScaledString(graphics, Component.m_237115_("minebank.text.your_new_bank_card_was_e3e05c").getString(), x + 68, y + 46, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.issued_successfully_af8f7e").getString(), x + 68, y + 58, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.you_can_now_use_it_at_an_atm_93c989").getString(), x + 68, y + 76, 0xFFA8C7E8, 0.8F);
    }

    private void drawLostCardPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 12;
        int w = TILE_WIDTH * 2 + TILE_GAP;

        fillBox(graphics, x, y, w, 58, 0xFF082642, 0xFF2B6EA6);
        drawScaledString(graphics, Component.m_237115_("minebank.text.card_status_7e2ebd").getString(), x + 12, y + 10, 0xFFFFFFFF, 0.9F);
        // Both the wording and the colour of the status line depend on hasActiveCard.
        drawScaledString(graphics, hasActiveCard
                ? Component.m_237115_("minebank.text.current_card_available_71dd7e").getString()
                : Component.m_237115_("minebank.text.no_active_bank_card_144ce1").getString(),
                x + 12, y + 29, hasActiveCard ? 0xFFA8C7E8 : 0xFFFFD48A, 0.8F);
        drawScaledString(graphics, Component.m_237110_("minebank.text.account_number_unchanged_s_0d7b87",
                BankAccount.accountNumberFromIban(this.f_97732_.iban())).getString(), x + 12, y + 42, 0xFFA8C7E8, 0.8F);

        // The replacement box appears only with an active card, at the same 152 position as the
        // button that rebuildAdvisorWidgets adds. Without a card the page points to the new-card
        // option instead.
        if (hasActiveCard) {
            fillBox(graphics, x, 152, w, 42, cardRequestPending ? 0xFF16304A : 0xFF0A2A46, 0xFF2B6EA6);
            drawScaledString(graphics, cardRequestPending
                    ? Component.m_237115_("minebank.text.please_wait_710d6d").getString()
                    : Component.m_237115_("minebank.text.issue_replacement_card_511adc").getString(), x + 12, 160, 0xFFFFFFFF, 0.9F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.your_old_card_will_be_blocked_f96fab").getString(), x + 12, 176, 0xFFA8C7E8, 0.8F);
            drawScaledString(graphics, Component.m_237115_("minebank.text.the_new_card_uses_the_same_account_abee0c").getString(), x + 12, 188, 0xFFA8C7E8, 0.8F);
        } else {
            drawScaledString(graphics, Component.m_237115_("minebank.text.use_apply_for_a_new_card_first_cd45a4").getString(), x + 12, 164, 0xFFA8C7E8, 0.8F);
        }

        if (!advisorMessage.isBlank()) {
            drawScaledString(graphics, advisorMessage, x + 12, 210, 0xFFFFD48A, 0.8F);
        }
    }

    private void drawReplacementSuccess(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 12;
        int w = TILE_WIDTH * 2 + TILE_GAP;

        fillBox(graphics, x, y, w, 108, 0xFF082642, 0xFF2B6EA6);
        graphics.m_280509_(x + 18, y + 24, x + 52, y + 58, 0xFF0A7A1E);
        graphics.m_280137_(this.f_96547_, "OK", x + 35, y + 36, 0xFFFFFFFF);
        graphics.m_280056_(this.f_96547_, Component.m_237115_("minebank.text.replacement_card_created_cc712a").getString(), x + 68, y + 24, 0xFFFFFFFF, false);
        drawScaledString(graphics, Component.m_237115_("minebank.text.your_old_card_was_blocked_e05bb2").getString(), x + 68, y + 46, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.and_your_new_bank_card_was_d13d6b").getString(), x + 68, y + 58, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.issued_for_the_same_account_9f20ea").getString(), x + 68, y + 70, 0xFFA8C7E8, 0.8F);
    }

    private void drawTakeLoanPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        // The left column holds the preset buttons. The details column starts 160 to the right,
        // with rows every 18 pixels from y + 24.
        int y = CONTENT_TOP + 2;
        int rightX = x + 160;

        drawScaledString(graphics, Component.m_237115_("minebank.text.loan_amount_a1d170").getString(), x, y, 0xFFFFFFFF, 0.9F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.loan_details_66dbd6").getString(), rightX, y, 0xFFFFFFFF, 0.9F);
        // Only the selected preset drives the details. A typed custom amount is never previewed
        // here, and every detail row shows "-" until a preset is chosen.
        long visibleAmount = selectedLoanAmount;

        drawInfoLine(graphics, rightX, y + 24, Component.m_237115_("minebank.text.player_f43031").getString(), playerName());
        // Available is the fixed cap minus the open loan, floored at zero. For example, an open
        // loan at or above the cap shows 0.
        drawInfoLine(graphics, rightX, y + 42, Component.m_237115_("minebank.text.available_00cc54").getString(), MoneyUtil.format(Math.max(0L, MoneyUtil.eurosToCents(10_000L) - this.f_97732_.openLoan())));
        drawInfoLine(graphics, rightX, y + 60, Component.m_237115_("minebank.text.amount_7c4a0a").getString(), visibleAmount > 0L ? MoneyUtil.format(visibleAmount) : "-");
        // The 10-week term here matches the division by 10 in estimatedLoanRate.
        drawInfoLine(graphics, rightX, y + 78, Component.m_237115_("minebank.text.term_956ba2").getString(), visibleAmount > 0L ? Component.m_237110_("minebank.text.s_weeks_c06b22", 10).getString() : "-");
        drawInfoLine(graphics, rightX, y + 96, Component.m_237115_("minebank.text.instalment_45b63f").getString(), visibleAmount > 0L ? MoneyUtil.format(estimatedLoanRate(visibleAmount)) : "-");
        drawInfoLine(graphics, rightX, y + 114, Component.m_237115_("minebank.text.interest_a781d3").getString(), visibleAmount > 0L ? loanInterestText(visibleAmount) : "-");
        drawInfoLine(graphics, rightX, y + 132, Component.m_237115_("minebank.text.total_a36bce").getString(), visibleAmount > 0L ? MoneyUtil.format(PersonalLoan.totalRepaymentFor(visibleAmount)) : "-");

        if (!advisorMessage.isBlank()) {
            drawScaledString(graphics, advisorMessage, x, 258, 0xFFA8C7E8, 0.8F);
        }
    }

    private void drawLoanOverviewPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 8;

        fillBox(graphics, x, y, TILE_WIDTH * 2 + TILE_GAP, 142, 0xFF082642, 0xFF2B6EA6);
        // Without an open loan, the instalment shows 0, the term, next payment and rate show "-",
        // and the status row shows loanStatusText's paid-off text.
        boolean running = this.f_97732_.openLoan() > 0L;
        drawInfoLine(graphics, x + 14, y + 14, Component.m_237115_("minebank.text.original_amount_c60f14").getString(), MoneyUtil.format(this.f_97732_.totalLoanTaken()));
        drawInfoLine(graphics, x + 14, y + 32, Component.m_237115_("minebank.text.outstanding_balance_a100f6").getString(), MoneyUtil.format(this.f_97732_.openLoan()));
        drawInfoLine(graphics, x + 14, y + 50, Component.m_237115_("minebank.text.weekly_instalment_dec429").getString(), MoneyUtil.format(running ? this.f_97732_.currentLoanRate() : 0L));
        drawInfoLine(graphics, x + 14, y + 68, Component.m_237115_("minebank.text.term_956ba2").getString(), running
                ? Component.m_237110_("minebank.text.s_weeks_per_loan_8227ac", 10).getString() : "-");
        drawInfoLine(graphics, x + 14, y + 86, Component.m_237115_("minebank.text.next_payment_84d78f").getString(), running ? Component.m_237115_("minebank.text.automatic_f0b793").getString() : "-");
        drawInfoLine(graphics, x + 14, y + 104, Component.m_237115_("minebank.text.interest_rate_c397a2").getString(), running ? interestRateText() : "-");
        drawInfoLine(graphics, x + 14, y + 122, Component.m_237115_("minebank.text.status_920e41").getString(), loanStatusText());
    }

    private void drawLoanRepayPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int infoY = CONTENT_TOP + 2;
        // The instalment is shown only while a loan is open; otherwise the "not set" text takes
        // its place.
        long rate = this.f_97732_.currentLoanRate();

        fillBox(graphics, x, infoY, TILE_WIDTH * 2 + TILE_GAP, 58, 0xFF082642, 0xFF2B6EA6);
        drawScaledString(graphics, Component.m_237115_("minebank.text.current_outstanding_balance_f2fd69").getString(), x + 14, infoY + 10, 0xFFFFFFFF, 0.82F);
        drawScaledString(graphics, MoneyUtil.format(this.f_97732_.openLoan()), x + 14, infoY + 27, 0xFFA8C7E8, 0.9F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.monthly_agreed_instalment_c691c6").getString(), x + 178, infoY + 10, 0xFFFFFFFF, 0.82F);
        drawScaledString(graphics, this.f_97732_.openLoan() > 0L
                ? MoneyUtil.format(rate) : Component.m_237115_("minebank.text.not_set_83fe34").getString(), x + 178, infoY + 27, 0xFFA8C7E8, 0.9F);

        // Drawn at 150, over the instalment button and its frame from drawCurrentTileFrames.
        drawTileText(graphics, x, 150, Component.m_237115_("minebank.text.pay_instalment_f1696c").getString(),
                Component.m_237115_("minebank.text.pay_your_currently_41f5bc").getString(),
                Component.m_237115_("minebank.text.agreed_instalment_788fcd").getString(), CREDIT_PANEL_WIDTH);

        // Labels for the custom amount field
        drawScaledString(graphics, Component.m_237115_("minebank.text.pay_a_custom_amount_0b3e17").getString(), x + 10, 209, 0xFFFFFFFF, 0.9F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.repay_an_amount_of_your_choice_039204").getString(), x + 10, 222, 0xFFA8C7E8, 0.72F);

        // Labels for the repay-in-full tile
        drawScaledString(graphics, Component.m_237115_("minebank.text.repay_in_full_4ee948").getString(), x + 10, 266, 0xFFFFFFFF, 0.78F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.pay_the_entire_outstanding_balance_at_once_fe5508").getString(), x + 164, 267, 0xFFA8C7E8, 0.68F);

        if (!advisorMessage.isBlank()) {
            drawScaledString(graphics, advisorMessage, x, 288, 0xFFA8C7E8, 0.72F);
        }
    }

    private void drawAccountPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 8;

        fillBox(graphics, x, y, TILE_WIDTH * 2 + TILE_GAP, 118, 0xFF082642, 0xFF2B6EA6);
        drawInfoLine(graphics, x + 12, y + 12, Component.m_237115_("minebank.text.player_f43031").getString(), playerName());
        drawInfoLine(graphics, x + 12, y + 28, Component.m_237115_("minebank.text.account_number_02ba8d").getString(), BankAccount.accountNumberFromIban(this.f_97732_.iban()));
        drawInfoLine(graphics, x + 12, y + 44, Component.m_237115_("minebank.text.iban_7e345c").getString(), this.f_97732_.iban());
        drawInfoLine(graphics, x + 12, y + 60, Component.m_237115_("minebank.text.balance_1776fa").getString(), MoneyUtil.format(this.f_97732_.balance()));
        drawInfoLine(graphics, x + 12, y + 76, Component.m_237115_("minebank.text.card_status_7e2ebd").getString(), hasActiveCard
                ? Component.m_237115_("minebank.text.active_card_available_e3cbb2").getString()
                : Component.m_237115_("minebank.text.no_active_card_fad79d").getString());
        // loanStatusText is used only while a loan is open, so its paid-off branch never shows on
        // this page; the no-loan text replaces it.
        drawInfoLine(graphics, x + 12, y + 92, Component.m_237115_("minebank.text.loan_status_c101df").getString(), this.f_97732_.openLoan() > 0L
                ? loanStatusText()
                : Component.m_237115_("minebank.text.no_outstanding_loan_b9cbf5").getString());
    }

    private void drawServicesPage(GuiGraphics graphics) {
        // Each label block sits on the same row as its button in rebuildAdvisorWidgets, at +0, +68
        // and +136, starting at CONTENT_TOP - 2 like the frames.
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2,
                Component.m_237115_("minebank.text.create_business_account_797c43").getString(),
                Component.m_237115_("minebank.text.one_time_cost_7987b9").getString(),
                MoneyUtil.format(BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS) + ".", CREDIT_PANEL_WIDTH);
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2 + TILE_HEIGHT + TILE_GAP,
                Component.m_237115_("minebank.text.account_information_0c4945").getString(),
                Component.m_237115_("minebank.text.view_personal_6a41af").getString(),
                Component.m_237115_("minebank.text.account_information_f60523").getString(), CREDIT_PANEL_WIDTH);
        drawTileText(graphics, CONTENT_LEFT, CONTENT_TOP - 2 + 136,
                Component.m_237115_("minebank.text.manage_business_card_0115d7").getString(),
                Component.m_237115_("minebank.text.replace_lost_card_3f7352").getString(),
                Component.m_237115_("minebank.text.or_block_business_card_ca385b").getString(), CREDIT_PANEL_WIDTH);
    }

    private void drawBusinessAccountPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 8;
        int w = CREDIT_PANEL_WIDTH;

        // The box spans 82 to 236 and contains the name field that rebuildAdvisorWidgets places at
        // 204. The message goes just below, at 238.
        fillBox(graphics, x, y, w, 154, 0xFF082642, 0xFF2B6EA6);
        drawScaledString(graphics, Component.m_237115_("minebank.text.new_business_account_66f4e7").getString(),
                x + 12, y + 12, 0xFFFFFFFF, 0.9F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.a_business_account_has_a_one_time_cost_of_b4c1b9").getString(),
                x + 12, y + 34, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237110_("minebank.text.s_from_your_personal_account_16baa5",
                MoneyUtil.format(BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS)).getString(), x + 12, y + 47, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.click_next_to_review_and_6798a0").getString(),
                x + 12, y + 72, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.confirm_creation_in_this_menu_56a937").getString(),
                x + 12, y + 85, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.company_name_58118a").getString(),
                x + 12, y + 112, 0xFFFFFFFF, 0.8F);

        if (!advisorMessage.isBlank()) {
            drawScaledString(graphics, advisorMessage, x + 12, 238, 0xFFFFD48A, 0.8F);
        }
    }

    private void drawBusinessConfirmPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 14;
        int w = CREDIT_PANEL_WIDTH;

        fillBox(graphics, x, y, w, 104, 0xFF082642, 0xFF2B6EA6);
        drawScaledString(graphics, Component.m_237115_("minebank.text.please_check_428b8c").getString(),
                x + 12, y + 12, 0xFFFFFFFF, 0.9F);
        // Shows the trimmed name exactly as it will be sent, next to the fee from BankData.
        drawInfoLine(graphics, x + 12, y + 34, Component.m_237115_("minebank.text.company_2cbca3").getString(), businessCompanyName);
        drawInfoLine(graphics, x + 12, y + 52, Component.m_237115_("minebank.text.cost_a8ddee").getString(),
                MoneyUtil.format(BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS));
        drawScaledString(graphics, Component.m_237115_("minebank.text.your_business_account_is_created_as_soon_as_you_confirm_749cf1").getString(),
                x + 12, y + 76, 0xFFA8C7E8, 0.75F);

        if (!advisorMessage.isBlank()) {
            // Drawn at 244, just below the confirm and cancel buttons that occupy 210 to 232.
            drawScaledString(graphics, advisorMessage, x + 12, 244, 0xFFFFD48A, 0.8F);
        }
    }

    private void drawBusinessCardPage(GuiGraphics graphics) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 8;
        int w = CREDIT_PANEL_WIDTH;

        fillBox(graphics, x, y, w, 132, 0xFF082642, 0xFF2B6EA6);
        drawScaledString(graphics, Component.m_237115_("minebank.text.manage_business_card_0115d7").getString(),
                x + 12, y + 12, 0xFFFFFFFF, 0.9F);
        // The page only explains the two actions. The buttons added in rebuildAdvisorWidgets at
        // 178 send their packets without any further input.
        drawScaledString(graphics, Component.m_237115_("minebank.text.your_business_account_is_detected_automatically_4fa1c3").getString(),
                x + 12, y + 33, 0xFFA8C7E8, 0.8F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.a_replacement_invalidates_old_business_cards_f3a37e").getString(),
                x + 12, y + 54, 0xFFA8C7E8, 0.75F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.and_issues_a_new_card_immediately_dec4cb").getString(),
                x + 12, y + 66, 0xFFA8C7E8, 0.75F);
        drawScaledString(graphics, Component.m_237115_("minebank.text.blocking_only_invalidates_old_cards_ee7557").getString(),
                x + 12, y + 84, 0xFFA8C7E8, 0.75F);

        if (!advisorMessage.isBlank()) {
            drawScaledString(graphics, advisorMessage, x + 12, 224, 0xFFFFD48A, 0.8F);
        }
    }

    private void drawInfoLine(GuiGraphics graphics, int x, int y, String label, String value) {
        // The label gets a colon, and the value starts 94 pixels to the right. Both are drawn at
        // 0.8 and fitted to the width remaining before the right padding.
        drawScaledString(graphics, label + ":", x, y, 0xFFFFFFFF, 0.8F);
        drawScaledString(graphics, value, x + 94, y, 0xFFA8C7E8, 0.8F);
    }

    private String playerName() {
        // If there is no f_91074_, the translated "player" label is shown instead of a name.
        return Minecraft.m_91087_().f_91074_ == null
                ? Component.m_237115_("minebank.text.player_f43031").getString()
                : Minecraft.m_91087_().f_91074_.m_36316_().getName();
    }

    private long estimatedLoanRate(long amount) {
        long repayment = PersonalLoan.totalRepaymentFor(amount);
        // Half of the 10-week term in reverse: a tenth of the total repayment, but never below
        // MoneyUtil.eurosToCents(250L). For a non-negative total the inner min is always the
        // tenth, so small loans get the floor.
        return Math.max(MoneyUtil.eurosToCents(250L), Math.min(repayment, repayment / 10L));
    }

    private String loanInterestText(long amount) {
        // Combines the yearly rate text with the interest amount for that loan, separated by " /
        // ".
        return interestRateText() + " / " + MoneyUtil.format(PersonalLoan.interestFor(amount));
    }

    private String interestRateText() {
        int bps = PersonalLoan.INTEREST_RATE_BASIS_POINTS;
        int whole = bps / 100;
        int fraction = bps % 100;
        // Basis points become a percent with a comma decimal. For example, 1250 gives "12,50 %",
        // 705 gives "7,05 %" and 500 gives "5 %".
        return fraction == 0 ? whole + " %" : whole + "," + String.format("%02d", fraction) + " %";
    }

    private String loanStatusText() {
        // Checked in order: nothing open means paid off, then any overdue count is shown with its
        // number, and otherwise the loan is active.
        if (this.f_97732_.openLoan() <= 0L) {
            return Component.m_237115_("minebank.text.paid_off_60c434").getString();
        }
        if (this.f_97732_.overdueLoanCount() > 0) {
            return Component.m_237110_("minebank.text.overdue_s_9e38d5", this.f_97732_.overdueLoanCount()).getString();
        }
        return Component.m_237115_("minebank.text.active_f85fd2").getString();
    }

    private void drawTileText(GuiGraphics graphics, int x, int y, String title, String line1, String line2, int width) {
        // Title and two lines at y + 9, + 27 and + 39, each fitted into the tile width minus 10
        // pixels of inset on each side.
        drawFittedString(graphics, title, x + 10, y + 9, 0xFFFFFFFF, 0.9F, width - 20);
        drawFittedString(graphics, line1, x + 10, y + 27, 0xFFA8C7E8, 0.8F, width - 20);
        drawFittedString(graphics, line2, x + 10, y + 39, 0xFFA8C7E8, 0.8F, width - 20);
    }

    /**
     * Unlike the other helpers, this draws at full size without fitting, so long text is not
     * shrunk.
     */
    private void drawPlaceholder(GuiGraphics graphics, String title, String text) {
        int x = CONTENT_LEFT;
        int y = CONTENT_TOP + 18;
        fillBox(graphics, x, y, CREDIT_PANEL_WIDTH, 76, 0xFF0A2A46, 0xFF2B6EA6);
        graphics.m_280056_(this.f_96547_, title, x + 14, y + 16, 0xFFFFFFFF, false);
        graphics.m_280056_(this.f_96547_, text, x + 14, y + 36, 0xFFA8C7E8, false);
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        // The available width runs from x to the right padding. For example, x = 146 leaves 520 -
        // 14 - 146 = 360. Math.max keeps the width at least 1 for any x past that edge.
        drawFittedString(graphics, text, x, y, color, scale, Math.max(1, GUI_WIDTH - PADDING - x));
    }

    private void drawFittedString(GuiGraphics graphics, String text, int x, int y, int color, float scale, int maxWidth) {
        // The scale shrinks only when the text is too wide, and x and y are divided by it so the
        // scaled text still starts at (x, y). For example, a width of 300 in 220 pixels gives
        // scale 0.733, and x = 174 is drawn at 237 in the scaled space.
        scale = Math.min(scale, maxWidth / (float) Math.max(1, this.f_96547_.m_92895_(text)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(this.f_96547_, text, Math.round(x / scale), Math.round(y / scale), color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * The frame rectangles here have to mirror the button rectangles in rebuildAdvisorWidgets,
     * including the conditions for the card tiles. Otherwise the visible tiles and the clickable
     * areas drift apart.
     */
    private void drawCurrentTileFrames(GuiGraphics graphics, int mouseX, int mouseY) {
        int contentLeft = f_97735_ + CONTENT_LEFT;
        // Frames start at CONTENT_TOP - 2, two pixels above the buttons' contentTop.
        int contentTop = f_97736_ + CONTENT_TOP - 2;
        if (page == AdvisorPage.HOME) {
            drawTileFrame(graphics, contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft + TILE_WIDTH + TILE_GAP, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
        } else if (page == AdvisorPage.BANK_CARD) {
            drawTileFrame(graphics, contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, TILE_WIDTH * 2 + TILE_GAP, TILE_HEIGHT, mouseX, mouseY);
        } else if (page == AdvisorPage.NEW_BANK_CARD && !hasActiveCard && !cardRequestPending) {
            drawTileFrame(graphics, contentLeft, f_97736_ + 152, CREDIT_PANEL_WIDTH, 42, mouseX, mouseY);
        } else if (page == AdvisorPage.LOST_CARD && hasActiveCard && !cardRequestPending) {
            drawTileFrame(graphics, contentLeft, f_97736_ + 152, CREDIT_PANEL_WIDTH, 42, mouseX, mouseY);
        } else if (page == AdvisorPage.CREDIT) {
            drawTileFrame(graphics, contentLeft, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft + TILE_WIDTH + TILE_GAP, contentTop, TILE_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, contentTop + 76, TILE_WIDTH * 2 + TILE_GAP, TILE_HEIGHT, mouseX, mouseY);
        } else if (page == AdvisorPage.SERVICES) {
            drawTileFrame(graphics, contentLeft, contentTop, CREDIT_PANEL_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, contentTop + TILE_HEIGHT + TILE_GAP, CREDIT_PANEL_WIDTH, TILE_HEIGHT, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, contentTop + 136, CREDIT_PANEL_WIDTH, TILE_HEIGHT, mouseX, mouseY);
        } else if (page == AdvisorPage.LOAN_REPAY) {
            drawTileFrame(graphics, contentLeft, f_97736_ + 150, CREDIT_PANEL_WIDTH, 36, mouseX, mouseY);
            // This middle frame outlines the custom-amount row. It has no TileButton of its own;
            // the field and the pay button inside it take the clicks.
            drawTileFrame(graphics, contentLeft, f_97736_ + 202, CREDIT_PANEL_WIDTH, 50, mouseX, mouseY);
            drawTileFrame(graphics, contentLeft, f_97736_ + 264, CREDIT_PANEL_WIDTH, 20, mouseX, mouseY);
        }
    }

    private void drawTileFrame(GuiGraphics graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        // The test is half-open. For example, a frame at x 146 with width 166 counts mouseX 146
        // through 311 as hovered.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        fillBox(graphics, x, y, width, height, hovered ? 0xFF123B61 : 0xFF0A2A46, 0xFF2B6EA6);
    }

    private void fillBox(GuiGraphics graphics, int x, int y, int width, int height, int fill, int border) {
        // Fills the whole rectangle with the border colour, then a rectangle one pixel smaller on
        // every side with the fill colour, leaving a one-pixel outline.
        graphics.m_280509_(x, y, x + width, y + height, border);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    /**
     * Each page stores its header subtitle, the small label at the top right, and the page that
     * back leads to. The Components are built once and turned into text each time they are drawn.
     */
    private enum AdvisorPage {
        HOME(Component.m_237115_("minebank.text.personal_advice_f978ad"), Component.m_237115_("minebank.text.page_1_of_1_c168de"), null),
        BANK_CARD(Component.m_237115_("minebank.text.my_bank_card_8bd96e"), Component.m_237115_("minebank.text.bank_card_93b821"), HOME),
        NEW_BANK_CARD(Component.m_237115_("minebank.text.apply_for_a_new_card_6889e0"), Component.m_237115_("minebank.text.bank_card_93b821"), BANK_CARD),
        NEW_CARD_SUCCESS(Component.m_237115_("minebank.text.apply_for_a_new_card_6889e0"), Component.m_237115_("minebank.text.bank_card_93b821"), BANK_CARD),
        LOST_CARD(Component.m_237115_("minebank.text.lost_bank_card_8be6ab"), Component.m_237115_("minebank.text.bank_card_93b821"), BANK_CARD),
        REPLACEMENT_SUCCESS(Component.m_237115_("minebank.text.lost_bank_card_8be6ab"), Component.m_237115_("minebank.text.bank_card_93b821"), BANK_CARD),
        CARD_INFO_PLACEHOLDER(Component.m_237115_("minebank.text.my_bank_card_8bd96e"), Component.m_237115_("minebank.text.bank_card_93b821"), BANK_CARD),
        CREDIT(Component.m_237115_("minebank.text.loans_a4457b"), Component.m_237115_("minebank.text.loans_a4457b"), HOME),
        TAKE_LOAN(Component.m_237115_("minebank.text.take_out_a_loan_2146b9"), Component.m_237115_("minebank.text.loans_a4457b"), CREDIT),
        LOAN_OVERVIEW(Component.m_237115_("minebank.text.loan_overview_81c7f7"), Component.m_237115_("minebank.text.loans_a4457b"), CREDIT),
        LOAN_REPAY(Component.m_237115_("minebank.text.repay_loan_b9dfe7"), Component.m_237115_("minebank.text.loans_a4457b"), CREDIT),
        ACCOUNT(Component.m_237115_("minebank.text.my_account_5cf21c"), Component.m_237115_("minebank.text.account_df8525"), HOME),
        SERVICES(Component.m_237115_("minebank.text.more_services_9093ad"), Component.m_237115_("minebank.text.services_604dce"), HOME),
        BUSINESS_ACCOUNT(Component.m_237115_("minebank.text.business_account_0be210"), Component.m_237115_("minebank.text.services_604dce"), SERVICES),
        BUSINESS_CONFIRM(Component.m_237115_("minebank.text.confirm_business_account_5ee799"), Component.m_237115_("minebank.text.services_604dce"), BUSINESS_ACCOUNT),
        BUSINESS_CARD(Component.m_237115_("minebank.text.business_card_338d35"), Component.m_237115_("minebank.text.services_604dce"), SERVICES);

        private final Component subtitle;
        private final Component pageLabel;
        private final AdvisorPage parent;

        AdvisorPage(Component subtitle, Component pageLabel, AdvisorPage parent) {
            this.subtitle = subtitle;
            this.pageLabel = pageLabel;
            this.parent = parent;
        }

        private String subtitle() {
            // The String is resolved on every call, so the header always shows the current
            // translation of the stored Component.
            return subtitle.getString();
        }

        private String pageLabel() {
            return pageLabel.getString();
        }

        private String description() {
            // Pages without a case return an empty string, and drawHeader then skips the
            // description line.
            return switch (this) {
                case BANK_CARD -> Component.m_237115_("minebank.text.manage_your_personal_bank_card_76b68c").getString();
                case NEW_BANK_CARD -> Component.m_237115_("minebank.text.apply_for_your_personal_bank_card_19dfc6").getString();
                case LOST_CARD -> Component.m_237115_("minebank.text.block_your_existing_card_and_receive_a_new_one_e629ba").getString();
                case CREDIT -> Component.m_237115_("minebank.text.manage_your_personal_loans_577e1d").getString();
                case TAKE_LOAN -> Component.m_237115_("minebank.text.select_a_loan_amount_194d13").getString();
                case LOAN_OVERVIEW -> Component.m_237115_("minebank.text.only_your_own_loan_details_8dadef").getString();
                case LOAN_REPAY -> Component.m_237115_("minebank.text.manage_repayment_of_your_current_loan_cabc13").getString();
                case ACCOUNT -> Component.m_237115_("minebank.text.personal_account_overview_c764fa").getString();
                case SERVICES -> Component.m_237115_("minebank.text.available_banking_services_a9e433").getString();
                case BUSINESS_ACCOUNT -> Component.m_237115_("minebank.text.create_a_new_business_account_796dc0").getString();
                case BUSINESS_CONFIRM -> Component.m_237115_("minebank.text.please_confirm_the_request_600260").getString();
                case BUSINESS_CARD -> Component.m_237115_("minebank.text.manage_your_business_card_b19925").getString();
                default -> "";
            };
        }

        private AdvisorPage parent() {
            // Only HOME has a null parent, so back from HOME would stay on HOME. HOME never gets a
            // back button anyway.
            return parent == null ? HOME : parent;
        }
    }

    /**
     * A button with no message whose m_87963_ override has an empty body, so it paints nothing and
     * only supplies the click area. Its look comes from drawCurrentTileFrames and the drawTileText
     * calls on the same rectangles.
     */
    private static class TileButton extends Button {
        TileButton(int x, int y, int width, int height, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        }
    }
}
