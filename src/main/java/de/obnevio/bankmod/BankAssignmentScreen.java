/*
 * A container screen over an AtmMenu that lets the player pick which bank a block is assigned to.
 * On init it parses the menu's text report into a target label, the current bank and a list of
 * bank options, then builds one button per option plus a cancel button. Clicking a bank sends an
 * ASSIGN_BANK packet carrying that bank's id to the server and closes the screen. Rendering draws
 * nested panels in the background pass and the heading texts in the label pass.
 */
package de.obnevio.bankmod;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BankAssignmentScreen extends AbstractContainerScreen<AtmMenu> {
    /**
     * Colours are ARGB with a full-opacity 0xFF alpha byte.
     */
    private static final int BG = 0xFF07101C;
    private static final int PANEL = 0xFF102238;
    private static final int LINE = 0xFF24649A;
    private static final int TEXT = 0xFFEAF4FF;
    private static final int MUTED = 0xFF9DB9D8;

    /**
     * Rebuilt from the report on each parse; the order of the rows decides the button order.
     */
    private final List<BankOption> banks = new ArrayList<>();
    /**
     * Fallback texts shown when the report has no valid TARGET row; they are resolved from
     * translation keys when the screen is constructed.
     */
    private String target = Component.m_237115_("minebank.text.bank_block_5493a6").getString();
    private String currentBank = Component.m_237115_("minebank.text.no_direct_assignment_1834ae").getString();

    public BankAssignmentScreen(AtmMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 320 by 220 pixels; all drawing and button placement use f_97735_ and
        // f_97736_ as its origin.
        f_97726_ = 320;
        f_97727_ = 220;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Parsing must come before addButtons, which builds its buttons from the banks list.
        parseReport();
        addButtons();
    }

    // Report format: a "TARGET;<key>;<bankId>;<bankName>" row, then "#BANKS" followed by "<id>;<name>" rows.
    private void parseReport() {
        // Clearing keeps a repeated init from doubling the bank entries.
        banks.clear();
        boolean bankSection = false;
        for (String row : f_97732_.computerReport().split("\\n")) {
            // Rows before the marker are header rows; every row after it is read as a bank.
            if (row.equals("#BANKS")) {
                bankSection = true;
                continue;
            }
            // The -1 limit keeps trailing empty fields: "TARGET;k;;" splits into four parts with
            // an empty bank id, whereas the default split would give only two and the row would be
            // ignored.
            String[] parts = row.split(";", -1);
            if (!bankSection && parts.length >= 4 && "TARGET".equals(parts[0])) {
                // The second field is used as a translation key, not as display text.
                target = Component.m_237115_(parts[1]).getString();
                // A blank bank id shows the "no direct assignment" text and ignores the name
                // field.
                currentBank = parts[2].isBlank() ? Component.m_237115_("minebank.text.no_direct_assignment_1834ae").getString() : parts[3];
            } else if (bankSection && parts.length >= 2) {
                // Rows with fewer than two fields are skipped, and extra fields are ignored.
                banks.add(new BankOption(parts[0], parts[1]));
            }
        }
    }

    private void addButtons() {
        // Bank buttons start 86 pixels below the top and advance 26 each (22 high plus a 4-pixel
        // gap).
        int y = f_97736_ + 86;
        for (BankOption bank : banks) {
            m_142416_(Button.m_253074_(Component.m_237113_(bank.name), b -> {
                // The amount is 0 because only the bank id matters for this action; the screen
                // closes right after sending.
                BankNetwork.CHANNEL.sendToServer(new AtmActionPacket(AtmActionPacket.ASSIGN_BANK, 0L, bank.id));
                m_7379_();
            }).m_252987_(f_97735_ + 28, y, f_97726_ - 56, 22).m_253136_());
            y += 26;
            // Stops once the next slot would pass top + 186: buttons land at 86, 112, 138 and 164,
            // then y becomes 190 and the loop ends, so at most four banks are shown.
            if (y > f_97736_ + f_97727_ - 34) break;
        }
        // Cancel sits at the bottom (height - 30) and closes without sending anything.
        m_142416_(Button.m_253074_(Component.m_237115_("minebank.text.cancel_f7ff11"), b -> m_7379_()).m_252987_(f_97735_ + 28, f_97736_ + f_97727_ - 30, f_97726_ - 56, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white so the fills are not tinted by render state
        // left from earlier drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Nested fills: an outer frame, a background inset by 6, a header panel from 12 to 68 and
        // a one-pixel divider line at 68.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF10151C);
        graphics.m_280509_(f_97735_ + 6, f_97736_ + 6, f_97735_ + f_97726_ - 6, f_97736_ + f_97727_ - 6, BG);
        graphics.m_280509_(f_97735_ + 12, f_97736_ + 12, f_97735_ + f_97726_ - 12, f_97736_ + 68, PANEL);
        graphics.m_280509_(f_97735_ + 12, f_97736_ + 68, f_97735_ + f_97726_ - 12, f_97736_ + 69, LINE);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel, since AbstractContainerScreen draws labels
        // with its origin translated, so x = 28 lines up with the buttons at f_97735_ + 28.
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.bank_assignment_09e799").getString(), 28, 22, TEXT, false);
        graphics.m_280056_(f_96547_, target, 28, 40, MUTED, false);
        // The current bank's name or fallback text is inserted into a translated template.
        graphics.m_280056_(f_96547_, Component.m_237110_("minebank.text.current_s_636598", currentBank).getString(), 28, 56, 0xFF70B8FF, false);
        graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.select_a_bank_0ff256").getString(), 28, 76, TEXT, false);
        if (banks.isEmpty()) {
            // Drawn at y = 100, inside the space where the first bank button would otherwise be.
            graphics.m_280056_(f_96547_, Component.m_237115_("minebank.text.no_bank_zones_available_d96e87").getString(), 28, 100, MUTED, false);
        }
    }

    /**
     * Pairs the id sent to the server with the name shown on the button.
     */
    private record BankOption(String id, String name) {
    }
}
