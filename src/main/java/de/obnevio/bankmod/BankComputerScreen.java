/*
 * Draws a bank management screen over an AtmMenu entirely from filled rectangles and text, with no
 * textures. m_7856_ calls parseReport, which splits the menu's computerReport string into ATM and
 * vault rows. The drawing methods then read those two lists along with the menu's balance and
 * iban. The page field chooses what m_280003_ draws; clicks on the navigation column change it
 * through showPage, which also resets scrollOffset. The mouse wheel moves scrollOffset only on the
 * ATM and vault pages, and the list drawers clamp it again. Background fills add f_97735_ and
 * f_97736_ to their coordinates, while m_280003_ and its helpers pass bare coordinates.
 */
package de.obnevio.bankmod;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * All layout below is fixed pixel geometry derived from the 760 by 420 size set in the
 * constructor, so moving one box usually means moving its matching hit box in m_6375_ too.
 */
public class BankComputerScreen extends AbstractContainerScreen<AtmMenu> {

    /**
     * Colours are packed 0xAARRGGBB with an alpha of FF, so every fill drawn with them is fully
     * opaque.
     */
    private static final int FRAME = 0xFF10141A;
    private static final int SCREEN = 0xFF06101C;
    private static final int PANEL = 0xFF071B31;
    private static final int PANEL_ALT = 0xFF092544;
    private static final int PANEL_HOVER = 0xFF0B66D8;
    private static final int LINE = 0xFF16476D;
    private static final int TEXT = 0xFFEAF4FF;
    private static final int MUTED = 0xFF91B6DA;
    private static final int BLUE = 0xFF2C8CFF;
    private static final int GREEN = 0xFF32F064;
    private static final int RED = 0xFFFF4D64;
    /**
     * Day, month and four-digit year separated by dots, then three spaces and a 24-hour hour and
     * minute.
     */
    private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy   HH:mm");

    /**
     * Both lists are final and are refilled in place by parseReport; every count, total and list
     * row on the screen is read from them.
     */
    private final List<AtmEntry> atms = new ArrayList<>();
    private final List<VaultEntry> vaults = new ArrayList<>();
    /**
     * One scrollOffset is shared by the ATM and vault pages, which is why showPage zeroes it on
     * every page change.
     */
    private Page page = Page.OVERVIEW;
    private int scrollOffset;

    /**
     * f_97726_ and f_97727_ are set to 760 and 420 after the super call; every layout expression
     * and hit box below treats them as the right and bottom extent.
     */
    public BankComputerScreen(final AtmMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 760;
        this.f_97727_ = 420;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        parseReport();
    }

    /**
     * Without the reset, an offset scrolled on the ATM page would carry over to the vault list.
     */
    private void showPage(final Page target) {
        this.page = target;
        this.scrollOffset = 0;
    }

    /** Reads the ATM rows and, after the "#BANKZONEN" marker, the vault rows of the computer report. */
    private void parseReport() {
        // Clearing first means a second call replaces the rows instead of appending duplicates.
        atms.clear();
        vaults.clear();
        // Lines before the marker are tried as ATM rows; once the marker is seen, every later line
        // with at least three fields becomes a vault.
        boolean zones = false;
        for (final String line : f_97732_.computerReport().split("\\n")) {
            if ("#BANKZONEN".equals(line)) {
                zones = true;
            } else if (line.contains(";")) {
                // The limit of -1 keeps trailing empty fields, so "a;b;" yields three parts, the
                // last one empty, and still counts toward the length checks.
                final String[] part = line.split(";", -1);
                if (zones && part.length >= 3) {
                    vaults.add(new VaultEntry(part[0], part[1], part[2]));
                } else if (part.length >= 9) {
                    atms.add(new AtmEntry(part[0], part[1], part[2], part[3], part[4], part[5], part[6],
                            part[7], part[8]));
                }
            }
        }
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY,
                       final float partialTick) {
        // Order matters: m_280273_ runs before the super call and m_280072_ runs after it with the
        // mouse position, so whatever each draws lands under or over the super output.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(final GuiGraphics graphics, final float partialTick, final int mouseX,
                            final int mouseY) {
        // Resets the shader colour to opaque white so a tint left by earlier rendering does not
        // colour the fills below.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Each nested fill overwrites the one before it, leaving a 20-pixel FRAME rim and then a
        // 4-pixel near-black rim around the SCREEN area.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, FRAME);
        graphics.m_280509_(f_97735_ + 20, f_97736_ + 20, f_97735_ + f_97726_ - 20, f_97736_ + f_97727_ - 20,
                0xFF02060C);
        graphics.m_280509_(f_97735_ + 24, f_97736_ + 24, f_97735_ + f_97726_ - 24, f_97736_ + f_97727_ - 24,
                SCREEN);
        // A one-pixel divider under the header at 72, and a vertical one at 178 that separates the
        // navigation column from the content.
        graphics.m_280509_(f_97735_ + 28, f_97736_ + 72, f_97735_ + f_97726_ - 28, f_97736_ + 73, LINE);
        graphics.m_280509_(f_97735_ + 178, f_97736_ + 73, f_97735_ + 179, f_97736_ + f_97727_ - 28, LINE);
        // The 22-by-22 close box, with a 1-pixel darker edge; its rectangle matches the first hit
        // test in m_6375_, and drawHeader puts the "X" inside it.
        graphics.m_280509_(f_97735_ + f_97726_ - 58, f_97736_ + 34, f_97735_ + f_97726_ - 36, f_97736_ + 56,
                0xFF281923);
        graphics.m_280509_(f_97735_ + f_97726_ - 57, f_97736_ + 35, f_97735_ + f_97726_ - 37, f_97736_ + 55,
                0xFF5A2030);
        // Navigation boxes are 28 pixels tall on a 34-pixel step starting at 104, one per Page in
        // declaration order, so the eighth spans 342 to 370; m_6375_ walks the same geometry.
        int navY = f_97736_ + 104;
        for (final Page item : Page.values()) {
            final boolean selected = page == item;
            graphics.m_280509_(f_97735_ + 30, navY, f_97735_ + 168, navY + 28,
                    selected ? PANEL_HOVER : PANEL);
            graphics.m_280509_(f_97735_ + 32, navY + 2, f_97735_ + 166, navY + 4,
                    selected ? 0xFF53AAFF : 0xFF11375C);
            navY += 34;
        }
        // The logout box is 138 by 28, the same rectangle m_6375_ tests second.
        graphics.m_280509_(f_97735_ + 30, f_97736_ + f_97727_ - 54, f_97735_ + 168,
                f_97736_ + f_97727_ - 26, 0xFF351923);
    }

    @Override
    protected void m_280003_(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        drawHeader(graphics);
        drawNavigationLabels(graphics);
        // The switch covers all eight pages; the last five share drawInfoPage and differ only in
        // the strings passed.
        switch (page) {
            case OVERVIEW -> drawOverview(graphics);
            case ATMS -> drawAtmList(graphics);
            case VAULTS -> drawVaultList(graphics);
            // The balance goes through MoneyUtil.format, and the account number is derived from
            // the menu's iban.
            case ACCOUNTS -> drawInfoPage(graphics, Component.m_237115_("minebank.text.accounts_ce35e3").getString(),
                    Component.m_237115_("minebank.text.balance_1776fa").getString(),
                    MoneyUtil.format(f_97732_.balance()),
                    Component.m_237110_("minebank.text.account_number_s_accf41", BankAccount.accountNumberFromIban(f_97732_.iban())).getString());
            // STAFF, TRANSACTIONS and SETTINGS show translation texts only, with no data from the
            // report or the menu.
            case STAFF -> drawInfoPage(graphics, Component.m_237115_("minebank.text.staff_f4cb68").getString(),
                    Component.m_237115_("minebank.text.active_bank_advisors_843cd5").getString(),
                    Component.m_237115_("minebank.text.npcs_working_at_branches_4ca5fe").getString(),
                    Component.m_237115_("minebank.text.bank_cards_remain_required_435170").getString());
            case TRANSACTIONS -> drawInfoPage(graphics, Component.m_237115_("minebank.text.transactions_e07c42").getString(),
                    Component.m_237115_("minebank.text.current_session_571311").getString(),
                    Component.m_237115_("minebank.text.deposits_and_withdrawals_use_the_existing_bankapi_6df2e2").getString(),
                    Component.m_237115_("minebank.text.details_remain_stored_on_the_server_1c920d").getString());
            // The only info page built from parsed data: row counts of both lists and the summed
            // ATM cash.
            case STATS -> drawInfoPage(graphics, Component.m_237115_("minebank.text.statistics_c0c20f").getString(),
                    Component.m_237115_("minebank.text.bank_overview_169b45").getString(),
                    Component.m_237110_("minebank.text.s_atms_s_vaults_ded4d8", atms.size(), vaults.size()).getString(),
                    Component.m_237110_("minebank.text.total_atm_cash_s_4fcfc6", totalAtmCash()).getString());
            case SETTINGS -> drawInfoPage(graphics, Component.m_237115_("minebank.text.settings_f5750a").getString(),
                    Component.m_237115_("minebank.text.system_status_8d5cb1").getString(),
                    Component.m_237115_("minebank.text.bank_computer_online_548e01").getString(),
                    Component.m_237115_("minebank.text.banking_logic_is_unchanged_821a3c").getString());
        }
    }

    private void drawHeader(final GuiGraphics graphics) {
        drawCubeLogo(graphics, 36, 32);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.minecraft_bank_7e4514").getString(), 78, 32, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.bank_management_4b224b").getString(), 78, 48, MUTED, false);
        // Read from the local clock on every frame, so the time updates while the screen stays
        // open.
        graphics.m_280056_(f_96547_, LocalDateTime.now().format(CLOCK_FORMAT), 464, 44, BLUE, false);
        final String name = Minecraft.m_91087_().m_91094_().m_92546_();
        // The name is placed so it ends 96 pixels before the right edge, capped at 622. With a
        // width of 760, a 40-pixel name gives min(622, 624) = 622 and an 80-pixel name gives 584.
        // The avatar sits 32 pixels to its left.
        final int userX = Math.min(622, f_97726_ - 96 - f_96547_.m_92895_(name));
        drawAvatar(graphics, userX - 32, 34);
        graphics.m_280056_(f_96547_, name, userX, 36, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.administrator_e7d3e7").getString(), userX, 52, MUTED, false);
        graphics.m_280056_(f_96547_, "X", f_97726_ - 51, 42, TEXT, false);
    }

    private void drawNavigationLabels(final GuiGraphics graphics) {
        // Label rows start 9 pixels below the box tops drawn in m_7286_ (104 + 9 = 113) and use
        // the same 34-pixel step; icons sit 3 pixels higher.
        int y = 113;
        for (final Page item : Page.values()) {
            drawNavIcon(graphics, 42, y - 3, item);
            // This call takes the label Component itself, while the other text calls here take
            // already-resolved strings.
            graphics.m_280614_(f_96547_, item.label, 72, y, TEXT, false);
            y += 34;
        }
        // The label sits inside the logout box; the two red bars drawn next cross each other to
        // form its icon.
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.log_out_545f8b").getString(), 72, f_97727_ - 44, 0xFFFFB2C0, false);
        graphics.m_280509_(45, f_97727_ - 47, 49, f_97727_ - 31, RED);
        graphics.m_280509_(39, f_97727_ - 39, 55, f_97727_ - 35, RED);
    }

    private void drawOverview(final GuiGraphics graphics) {
        // Four 124-pixel cards with 8-pixel gaps start at 202, 334, 466 and 598, so the last one
        // ends at 722.
        final int x = 202;
        final int y = 92;
        final int card = 124;
        final int gap = 8;
        final String name = Minecraft.m_91087_().m_91094_().m_92546_();
        graphics.m_280056_(f_96547_, Component.m_237110_("minebank.text.welcome_s_60415d", name).getString(), x, y, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.you_have_full_control_of_your_bank_here_ff9d94").getString(), x, y + 18, MUTED, false);

        // The ATM card's count is the parsed row count, and its hint counts rows that onlineAtms
        // treats as online.
        drawStatCard(graphics, x, y + 42, card, Component.m_237115_("minebank.text.atms_ad1841").getString(), Integer.toString(atms.size()),
                Component.m_237110_("minebank.text.online_s_ab68e7", onlineAtms()).getString(), BLUE);
        drawStatCard(graphics, x + card + gap, y + 42, card, Component.m_237115_("minebank.text.vaults_9a6206").getString(), Integer.toString(vaults.size()),
                Component.m_237110_("minebank.text.value_s_69a958", totalVaultCash()).getString(), 0xFF8CBFFF);
        // The staff and transaction figures are fixed strings and do not come from the report.
        drawStatCard(graphics, x + (card + gap) * 2, y + 42, card, Component.m_237115_("minebank.text.staff_f4cb68").getString(), "3",
                Component.m_237115_("minebank.text.active_3_31aa1d").getString(), 0xFF8CBFFF);
        drawStatCard(graphics, x + (card + gap) * 3, y + 42, card, Component.m_237115_("minebank.text.transactions_e07c42").getString(), "127",
                Component.m_237115_("minebank.text.active_today_f5af88").getString(), BLUE);

        drawFeatureCard(graphics, x, y + 114, card, 110, Component.m_237115_("minebank.text.atms_ad1841").getString(), Component.m_237115_("minebank.text.cash_machines_90c50a").getString(),
                Component.m_237115_("minebank.text.monitor_e8293d").getString(), BLUE);
        drawFeatureCard(graphics, x + card + gap, y + 114, card, 110, Component.m_237115_("minebank.text.vaults_9a6206").getString(), Component.m_237115_("minebank.text.view_vaults_697e25").getString(),
                Component.m_237115_("minebank.text.and_manage_them_54febb").getString(), 0xFF91A0B4);
        drawFeatureCard(graphics, x + (card + gap) * 2, y + 114, card, 110, Component.m_237115_("minebank.text.accounts_ce35e3").getString(), Component.m_237115_("minebank.text.player_accounts_3ff0da").getString(),
                Component.m_237115_("minebank.text.manage_866eea").getString(), 0xFF71B4FF);
        drawFeatureCard(graphics, x + (card + gap) * 3, y + 114, card, 110, Component.m_237115_("minebank.text.staff_f4cb68").getString(), Component.m_237115_("minebank.text.staff_f4cb68").getString(),
                Component.m_237115_("minebank.text.manage_866eea").getString(), 0xFFE3A06B);

        // Two 256-pixel cards 264 apart keep the same 8-pixel gap, spanning 520 pixels like the
        // rows above.
        drawWideCard(graphics, x, y + 238, 256, Component.m_237115_("minebank.text.transactions_e07c42").getString(),
                Component.m_237115_("minebank.text.view_deposits_and_withdrawals_811a65").getString(), BLUE);
        drawWideCard(graphics, x + 264, y + 238, 256, Component.m_237115_("minebank.text.statistics_c0c20f").getString(),
                Component.m_237115_("minebank.text.view_financial_overview_17d33b").getString(), BLUE);
    }

    private void drawAtmList(final GuiGraphics graphics) {
        final int x = 202;
        final int y = 92;
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.atms_ad1841").getString(), x, y, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.registered_atms_and_cash_levels_059bc8").getString(), x, y + 16, MUTED, false);
        int rowY = y + 42;
        // Clamped so the last five ATMs, the rows that always fit, stay reachable. With 12 ATMs the
        // start is at most 7; with 5 or fewer it is always 0.
        final int start = Math.min(scrollOffset, Math.max(0, atms.size() - 5));
        // Rows stop once rowY reaches 350, so ATMs past the visible window are skipped until the
        // wheel moves start.
        for (int i = start; i < atms.size() && rowY < 350; i++) {
            final AtmEntry atm = atms.get(i);
            // The middle column shows cash and target joined by a slash, the right column shows
            // percent with a "%" sign, and the colour comes from the status field.
            drawDataRow(graphics, x, rowY, atm.id, atm.bank, atm.cash + " / " + atm.target,
                    atm.percent + "%", colorForStatus(atm.status));
            // A row whose warning text resolves to blank gets no warning line and takes 34 pixels;
            // a row with a warning takes 44, leaving room for the line at rowY + 22.
            if (!warningText(atm.warning).isBlank()) {
                graphics.m_280056_(f_96547_, Component.m_237110_("minebank.text.warning_s_8c799b", warningText(atm.warning)).getString(), x + 18, rowY + 22, RED, false);
                rowY += 44;
            } else {
                rowY += 34;
            }
        }
        // Drawn only when the list is empty, so it never overlaps a row.
        if (atms.isEmpty()) {
            graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.no_atms_registered_yet_b007a5").getString(), x, y + 56, MUTED, false);
        }
    }

    private void drawVaultList(final GuiGraphics graphics) {
        final int x = 202;
        final int y = 92;
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.vaults_9a6206").getString(), x, y, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.bank_zones_and_vault_cash_617d60").getString(), x, y + 16, MUTED, false);
        int rowY = y + 42;
        // Every vault gets a 34-pixel row, so seven fit above the 350 cutoff; the start is clamped
        // so the last seven stay reachable.
        final int start = Math.min(scrollOffset, Math.max(0, vaults.size() - 7));
        for (int i = start; i < vaults.size() && rowY < 350; i++) {
            final VaultEntry vault = vaults.get(i);
            // Vault rows leave the right column empty and always use the same gold accent, since
            // vaults carry no status.
            drawDataRow(graphics, x, rowY, vault.id, vault.name, Component.m_237110_("minebank.text.vault_s_16b2f7", vault.cash).getString(), "", 0xFFE7B950);
            rowY += 34;
        }
        if (vaults.isEmpty()) {
            graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.no_bank_zones_registered_yet_ea85e9").getString(), x, y + 56, MUTED, false);
        }
    }

    /**
     * Shared layout for the five text-only pages: title, fixed subtitle, then a 506-by-180 panel
     * holding heading, value and hint on three lines.
     */
    private void drawInfoPage(final GuiGraphics graphics, final String title, final String heading,
                              final String value, final String hint) {
        final int x = 202;
        final int y = 92;
        graphics.m_280056_(f_96547_, title, x, y, TEXT, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.minecraft_bank_management_a58930").getString(), x, y + 16, MUTED, false);
        drawPanel(graphics, x, y + 48, 506, 180, PANEL_ALT);
        graphics.m_280056_(f_96547_, heading, x + 24, y + 78, TEXT, false);
        graphics.m_280056_(f_96547_, value, x + 24, y + 104, 0xFFBFD8F2, false);
        graphics.m_280056_(f_96547_, hint, x + 24, y + 126, MUTED, false);
    }

    /**
     * A 56-pixel-tall card with the bar glyph on the left and three text lines at x + 48; the hint
     * line is always green.
     */
    private void drawStatCard(final GuiGraphics graphics, final int x, final int y, final int width,
                              final String label, final String value, final String hint, final int accent) {
        drawPanel(graphics, x, y, width, 56, PANEL_ALT);
        drawSmallBars(graphics, x + 14, y + 18, accent);
        graphics.m_280056_(f_96547_, label, x + 48, y + 10, MUTED, false);
        graphics.m_280056_(f_96547_, value, x + 48, y + 26, TEXT, false);
        graphics.m_280056_(f_96547_, hint, x + 48, y + 42, GREEN, false);
    }

    /**
     * The upper block fills an inset 4 to 56 band; the accent fill is inset 2 pixels further,
     * leaving a dark 2-pixel rim around it.
     */
    private void drawFeatureCard(final GuiGraphics graphics, final int x, final int y, final int width,
                                 final int height, final String title, final String line1, final String line2, final int accent) {
        drawPanel(graphics, x, y, width, height, PANEL);
        graphics.m_280509_(x + 4, y + 4, x + width - 4, y + 56, 0xFF1D3348);
        graphics.m_280509_(x + 6, y + 6, x + width - 6, y + 54, accent | 0x66000000);
        graphics.m_280056_(f_96547_, title, x + 10, y + 68, TEXT, false);
        graphics.m_280056_(f_96547_, line1, x + 10, y + 84, 0xFFBFD8F2, false);
        graphics.m_280056_(f_96547_, line2, x + 10, y + 96, 0xFFBFD8F2, false);
        graphics.m_280056_(f_96547_, ">", x + width - 20, y + 78, BLUE, false);
    }

    private void drawWideCard(final GuiGraphics graphics, final int x, final int y, final int width,
                              final String title, final String line, final int accent) {
        drawPanel(graphics, x, y, width, 48, PANEL);
        drawSmallBars(graphics, x + 16, y + 16, accent);
        graphics.m_280056_(f_96547_, title, x + 56, y + 14, TEXT, false);
        graphics.m_280056_(f_96547_, line, x + 56, y + 30, 0xFFBFD8F2, false);
        graphics.m_280056_(f_96547_, ">", x + width - 22, y + 20, BLUE, false);
    }

    /**
     * Fixed columns at 24, 132, 230 and 454 pixels from x; long id or name text is not clipped and
     * can run into the next column.
     */
    private void drawDataRow(final GuiGraphics graphics, final int x, final int y, final String id,
                             final String name, final String middle, final String right, final int accent) {
        drawPanel(graphics, x, y, 506, 28, PANEL);
        graphics.m_280509_(x + 8, y + 7, x + 16, y + 21, accent);
        graphics.m_280056_(f_96547_, id, x + 24, y + 7, TEXT, false);
        graphics.m_280056_(f_96547_, name, x + 132, y + 7, MUTED, false);
        graphics.m_280056_(f_96547_, middle, x + 230, y + 7, 0xFFBFD8F2, false);
        graphics.m_280056_(f_96547_, right, x + 454, y + 7, accent, false);
    }

    /**
     * A one-pixel outline, the body colour inside it, then a 2-pixel highlight strip just below
     * the top edge.
     */
    private void drawPanel(final GuiGraphics graphics, final int x, final int y, final int width,
                           final int height, final int color) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF123A5B);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + 4, 0xFF104B82);
    }

    /**
     * Three overlapping rectangles with a TEXT square on top; later fills cover earlier ones, so
     * their order shapes the logo.
     */
    private void drawCubeLogo(final GuiGraphics graphics, final int x, final int y) {
        graphics.m_280509_(x + 8, y, x + 30, y + 22, 0xFF8FC7FF);
        graphics.m_280509_(x + 2, y + 8, x + 24, y + 34, 0xFF3B8EE8);
        graphics.m_280509_(x + 18, y + 8, x + 36, y + 34, 0xFF1F5B9D);
        graphics.m_280509_(x + 14, y + 12, x + 24, y + 22, TEXT);
    }

    private void drawAvatar(final GuiGraphics graphics, final int x, final int y) {
        graphics.m_280509_(x, y, x + 26, y + 26, 0xFF7E9ABB);
        graphics.m_280509_(x + 4, y + 4, x + 22, y + 22, 0xFF253746);
        graphics.m_280509_(x + 7, y + 8, x + 19, y + 16, 0xFFC58A65);
        graphics.m_280509_(x + 8, y + 16, x + 18, y + 21, 0xFF2C6CB8);
    }

    /**
     * The selected page's icon uses TEXT. STATS and TRANSACTIONS share the three-bar shape, while
     * SETTINGS and every page not named here draw a filled square with a PANEL-coloured hole, in
     * different sizes.
     */
    private void drawNavIcon(final GuiGraphics graphics, final int x, final int y, final Page item) {
        final int color = item == page ? TEXT : 0xFF9BC8FA;
        if (item == Page.OVERVIEW) {
            graphics.m_280509_(x + 8, y + 11, x + 24, y + 24, color);
            graphics.m_280509_(x + 11, y + 5, x + 21, y + 12, color);
        } else if (item == Page.STATS || item == Page.TRANSACTIONS) {
            graphics.m_280509_(x + 5, y + 17, x + 10, y + 24, color);
            graphics.m_280509_(x + 13, y + 11, x + 18, y + 24, color);
            graphics.m_280509_(x + 21, y + 5, x + 26, y + 24, color);
        } else if (item == Page.SETTINGS) {
            graphics.m_280509_(x + 8, y + 8, x + 24, y + 24, color);
            graphics.m_280509_(x + 12, y + 12, x + 20, y + 20, PANEL);
        } else {
            graphics.m_280509_(x + 6, y + 6, x + 26, y + 24, color);
            graphics.m_280509_(x + 10, y + 10, x + 22, y + 20, PANEL);
        }
    }

    /**
     * Three 6-pixel bars with bottoms aligned at y + 28 and heights 14, 20 and 28, rising left to
     * right.
     */
    private void drawSmallBars(final GuiGraphics graphics, final int x, final int y, final int color) {
        graphics.m_280509_(x, y + 14, x + 6, y + 28, color);
        graphics.m_280509_(x + 10, y + 8, x + 16, y + 28, color);
        graphics.m_280509_(x + 20, y, x + 26, y + 28, color);
    }

    /**
     * Compares raw status strings, so a status spelled in another case or with stray spaces counts
     * as online.
     */
    private int onlineAtms() {
        int count = 0;
        // Every status other than red (ROT, or LOW_CASH as the report writes it) counts as online.
        for (final AtmEntry atm : atms) if (!"ROT".equals(atm.status) && !"LOW_CASH".equals(atm.status)) count++;
        return count;
    }

    /**
     * Removes the " EUR" suffix from each cash field before parsing, and sums in long cents so
     * that many rows do not overflow an int.
     */
    private String totalAtmCash() {
        long cents = 0L;
        for (final AtmEntry atm : atms)
            cents += MoneyUtil.parseEuroToCents(atm.cash.replace(" EUR", ""));
        return MoneyUtil.format(cents);
    }

    /**
     * Same summing as totalAtmCash, but over the vault cash fields.
     */
    private String totalVaultCash() {
        long cents = 0L;
        for (final VaultEntry vault : vaults)
            cents += MoneyUtil.parseEuroToCents(vault.cash.replace(" EUR", ""));
        return MoneyUtil.format(cents);
    }

    /**
     * German and English spellings of green and yellow are both accepted; any other value,
     * including an empty one, falls through to RED.
     */
    private int colorForStatus(final String status) {
        return "GRUEN".equals(status) || "GREEN".equals(status) ? GREEN :
                ("GELB".equals(status) || "YELLOW".equals(status) ? 0xFFFFD966 : RED);
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        if (button == 0 && inside(mouseX, mouseY, f_97735_ + f_97726_ - 58, f_97736_ + 34, 22, 22)) {
            m_7379_();
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, f_97735_ + 30, f_97736_ + f_97727_ - 54, 138, 28)) {
            m_7379_();
            return true;
        }
        int y = f_97736_ + 104;
        for (final Page item : Page.values()) {
            if (button == 0 && inside(mouseX, mouseY, f_97735_ + 30, y, 138, 28)) {
                showPage(item);
                return true;
            }
            y += 34;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean inside(final double mouseX, final double mouseY, final int x, final int y,
                           final int width, final int height) {
        // Ranges are half-open: the left and top edges are inside, while x + width and y + height
        // are outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6050_(final double mouseX, final double mouseY, final double delta) {
        // Only the ATM and vault pages consume scrolling; on other pages scrollOffset stays 0.
        if (page != Page.ATMS && page != Page.VAULTS) return super.m_6050_(mouseX, mouseY, delta);
        // A positive delta moves toward the top of the list and stops at 0; returning true
        // consumes the event.
        if (delta > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
            return true;
        }
        if (delta < 0) {
            // Uses the same bounds as the clamps in drawAtmList and drawVaultList. With 12 ATMs the
            // offset stays within 0..7.
            scrollOffset = Math.min(Math.max(0, page == Page.ATMS ? atms.size() - 5 : vaults.size() - 7), scrollOffset + 1);
            return true;
        }
        // A delta of exactly zero changes nothing and is passed on.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /** Turns a serialized component into plain text; non-JSON input is shown as it is. */
    private String warningText(final String json) {
        try {
            final Component component = Component.Serializer.m_130701_(json);
            return component == null ? "" : component.getString();
        } catch (final RuntimeException ignored) {
            return json;
        }
    }

    /**
     * Declaration order sets the row positions in m_7286_, drawNavigationLabels and m_6375_, so
     * adding or reordering pages shifts every row below by 34 pixels per entry.
     */
    private enum Page {
        OVERVIEW(Component.m_237115_("minebank.text.overview_4d2bb3")), ATMS(Component.m_237115_("minebank.text.atms_ad1841")),
        VAULTS(Component.m_237115_("minebank.text.vaults_9a6206")), ACCOUNTS(Component.m_237115_("minebank.text.accounts_ce35e3")),
        STAFF(Component.m_237115_("minebank.text.staff_f4cb68")),
        TRANSACTIONS(Component.m_237115_("minebank.text.transactions_e07c42")),
        STATS(Component.m_237115_("minebank.text.statistics_c0c20f")),
        SETTINGS(Component.m_237115_("minebank.text.settings_f5750a"));
        /**
         * Kept as a translatable Component, so the text is resolved when drawn rather than when
         * the enum loads.
         */
        private final Component label;
        Page(final Component label) { this.label = label; }
    }

    /**
     * One parsed ATM line with every field kept as the raw report string; numbers are only
     * interpreted when drawn or summed.
     */
    private record AtmEntry(String id, String bank, String cash, String target, String percent,
                            String status, String employee, String moved, String warning) {}
    /**
     * One vault line after the marker: id, name and cash text in report order.
     */
    private record VaultEntry(String id, String name, String cash) {}
}
