// Stand-in for Minecraft's Player (the game is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import host.DataPack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    private final GameProfile profile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile, Inventory sharedInventory) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
        this.inventory = sharedInventory != null ? sharedInventory : new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return profile; }

    public Inventory m_150109_() { return inventory; }

    public Abilities m_150110_() { return abilities; }

    public boolean m_7500_() { return abilities.f_35937_; }

    /** A block that needs the right tool drops only for a player holding the pickaxe, the stand-in's one tool, where the block is mineable with it. */
    public boolean m_36298_(BlockState state) {
        return !state.m_60734_().properties().requiresCorrectToolForDrops()
                || m_21205_().m_150930_(Items.IRON_PICKAXE) && DataPack.inBlockTag("minecraft:mineable/pickaxe", state.m_60734_());
    }

    @Override
    public Component m_5446_() { return Component.m_237113_(profile.getName()); }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.f_35976_.get(0);
    }

    /** Shows a message to the player, in the chat or above the hotbar. */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** Throws the stack on the ground in front of the player. */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        m_9236_().addFreshEntity(item);
        stack.m_41764_(0);
        return item;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.tick();
    }
}
