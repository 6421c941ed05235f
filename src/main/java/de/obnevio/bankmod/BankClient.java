/*
 * Client-side wiring for the bank screens. During client setup it binds the two menu types to
 * screens and registers the NPC renderer. Incoming ATM data and advisor result packets are applied
 * to whichever menu and screen the local player currently has open. A packet that arrives while no
 * matching menu or screen is open is ignored.
 */
package de.obnevio.bankmod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class BankClient {
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Registration runs through enqueueWork, so it executes on the main thread rather than
        // inside the parallel setup event.
        event.enqueueWork(() -> {
            // One menu type serves several screens; the menu's mode picks the screen
            MenuScreens.<AtmMenu, AbstractContainerScreen<AtmMenu>>m_96206_(BankMod.ATM_MENU.get(), (AtmMenu menu, Inventory inventory, Component title) -> {
                // The first true mode check wins, so the order decides the screen if a menu
                // reports more than one mode; any other mode falls back to AtmScreen.
                if (menu.isComputer()) {
                    return new BankComputerScreen(menu, inventory, title);
                }
                if (menu.isVault()) {
                    return new BankVaultScreen(menu, inventory, title);
                }
                if (menu.isBankAssignment()) {
                    return new BankAssignmentScreen(menu, inventory, title);
                }
                if (menu.isAdvisor()) {
                    return new BankAdvisorScreen(menu, inventory, title);
                }
                return new AtmScreen(menu, inventory, title);
            });
            MenuScreens.m_96206_(BankMod.WALLET_MENU.get(), WalletScreen::new);
            EntityRenderers.m_174036_(BankMod.BANK_NPC.get(), BankNpcRenderer::new);
        });
    }

    public static void handleAtmData(AtmDataPacket packet) {
        // Packet values go only into an open AtmMenu, in the order update expects. The advisor
        // screen is then notified if it is the current screen.
        if (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.f_36096_ instanceof AtmMenu menu) {
            menu.update(packet.iban(), packet.balance(), packet.openLoan(), packet.totalLoanTaken(), packet.currentLoanRate(), packet.overdueLoanCount(),
                    packet.atmId(), packet.atmCash(), packet.atmTargetCash());
            if (Minecraft.m_91087_().f_91080_ instanceof BankAdvisorScreen advisorScreen) {
                advisorScreen.handleDataUpdated();
            }
        }
    }

    public static void handleAdvisorResult(BankAdvisorResultPacket packet) {
        // Advisor results are delivered only while the advisor screen is showing; otherwise the
        // packet has no effect.
        if (Minecraft.m_91087_().f_91080_ instanceof BankAdvisorScreen advisorScreen) {
            advisorScreen.handleAdvisorResult(packet);
        }
    }
}
