// Stand-in for Forge's NetworkHooks (Forge is not available here): opens a menu on the server and,
// from the bytes written for it, the matching menu and screen on the player's client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.extensions.IForgeMenuType;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        player.closeContainer();
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf out = new FriendlyByteBuf();
        extraData.accept(out);
        // Forge throws when the extra data passes 32600 bytes; this stub takes any size.
        byte[] bytes = out.toByteArray();
        Component title = provider.m_5446_();
        // Forge also calls initMenu and posts PlayerContainerEvent.Open at this point; this stub
        // does neither.
        player.f_36096_ = menu;
        Minecraft.runAs(player, () -> {
            Minecraft client = Minecraft.m_91087_();
            IForgeMenuType<?> type = (IForgeMenuType<?>) menu.getType();
            AbstractContainerMenu clientMenu = type.create(id, client.f_91074_.m_150109_(), new FriendlyByteBuf(bytes));
            client.f_91074_.f_36096_ = clientMenu;
            menu.setRemote(clientMenu);
            Screen screen = MenuScreens.create(menu.getType(), clientMenu, client.f_91074_.m_150109_(), title);
            client.setScreen(screen);
        });
    }
}
