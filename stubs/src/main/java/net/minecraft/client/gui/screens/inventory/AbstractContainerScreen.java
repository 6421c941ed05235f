// Stand-in for Minecraft's AbstractContainerScreen (the game is not available here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a menu: a panel centred in the window, its background, widgets and labels. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final int LABEL_COLOR = 0x404040;

    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97729_ = 6;
    protected int f_97731_;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    /** init: centres the panel in the window. */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (f_96543_ - f_97726_) / 2;
        this.f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** One client tick: the container tick. */
    @Override
    public void tick() {
        super.tick();
        m_181908_();
    }

    /** containerTick. */
    protected void m_181908_() {
    }

    /** render: the background, the widgets, then the labels relative to the panel. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderBg. */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the player inventory's title. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 8, f_97729_, LABEL_COLOR, false);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97731_, LABEL_COLOR, false);
    }

    /** renderTooltip: the hovered slot's tooltip, not drawn here. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** onClose: closes the menu on both sides, then the screen. */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.closeContainer();
        }
        super.m_7379_();
    }
}
