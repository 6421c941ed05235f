/*
 * Starts a game through Game in a try-with-resources block, so the server is closed after each
 * test. The first test checks that the mod's blocks, items, entity type, menus and creative tab
 * are registered and that its three root commands exist. The second test checks that a player can
 * open an account and that stopping the server writes the account file.
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

class BuildAndStartTest {
    @Test
    void theModRegistersEverythingAndItsCommands() {
        try (Game game = new Game()) {
            // Each block id is looked up under the bankmod namespace, and the id is passed as the
            // assertion message so that a failure names the missing block.
            for (String block : List.of("atm", "atm_2_0", "coin_deposit_atm", "bank_computer", "bank_printer", "bank_vault")) {
                assertNotNull(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("bankmod", block)), block);
            }
            // The item ids are one space-separated string that is split; besides money and tools,
            // the list repeats the six block ids, so each block must also have an item.
            for (String item : ("cent_1 cent_2 cent_5 cent_10 cent_20 cent_50 euro_coin_1 euro_coin_2 euro_5 euro_10 euro_20 euro_50 euro_100"
                    + " euro_200 euro_500 banknote bank_card business_bank_card atm atm_2_0 coin_deposit_atm bank_computer bank_printer"
                    + " bank_vault money_case wallet bank_assignment_tool bank_npc_spawn_egg bank_npc_remover").split(" ")) {
                assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bankmod", item)), item);
            }
            assertEquals(BankMod.BANK_NPC.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("bankmod:bank_npc")));
            assertEquals(BankMod.ATM_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("bankmod:atm")));
            assertEquals(BankMod.WALLET_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("bankmod:wallet")));
            // The creative tab is looked up through the registry keyed by f_279569_ under the id
            // bankmod:bankmod.
            assertEquals(BankMod.BANK_TAB.get(), ForgeRegistry.of(Registries.f_279569_).getValue(new ResourceLocation("bankmod:bankmod")));
            for (String command : List.of("bank", "staatskasse", "bankzone")) {
                assertNotNull(game.server().getCommands().getRoot().getChild(command), command);
            }
        }
    }

    @Test
    void aPlayerOpensAnAccountAndTheDataIsSaved() {
        try (Game game = new Game()) {
            List<String> out = game.run("join Alex op", "/bank account create", "/bank balance");
            // The account already exists at this point, so getOrCreateAccount returns it, and the
            // expected number, IBAN and balance are built from it.
            BankAccount account = game.data().getOrCreateAccount(game.player().m_20148_(), "Alex");
            assertEquals(List.of("Alex: Bank account ready. Account number: " + account.accountNumber(),
                    "Alex: IBAN: " + account.iban(),
                    "Alex: Balance: " + MoneyUtil.format(account.balance())), out);
            // Stopping the server must write the account data to data/bankmod_accounts.dat under
            // the world folder.
            game.run("stop");
            assertTrue(new File(game.world, "data/bankmod_accounts.dat").isFile());
        }
    }
}
