/*
 * Drives a fresh Game per test through action lines (join, give, useitem, slot clicks, tooltip,
 * inv, restart) and checks the printed lines, the stacks read back through slot, and the bank
 * data. Amounts print in EUR with a decimal comma, while CashUtil counts cents, so 100,03 EUR is
 * 10003. Each test closes its Game with try-with-resources, which sends stop to a running server.
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The mod's items in a player's hands: wallet, money case, cards, cash and the creative tab. */
class ItemsInHandTest {
    // Wallet menu: 15 cash slots (500 EUR first), the card slot 15, main inventory 16-42, hotbar 43-51.
    private static final String[] WALLET_WITH_CASH = {"join Alex op", "give bankmod:wallet", "give bankmod:euro_20 5",
            "give bankmod:cent_1 3", "give bankmod:money_case", "useitem"};

    /**
     * Index i here is the number the inv action prints: index 9 holds the money case in both the
     * inv output and slot(game, 9).
     */
    private static ItemStack slot(Game game, int slot) {
        return game.player().m_150109_().m_8020_(slot);
    }

    @Test
    void theWalletKeepsTheCashMovedIntoItAcrossARestart() {
        try (Game game = new Game()) {
            game.run(WALLET_WITH_CASH);
            assertEquals("screen WalletScreen", game.run("screen").get(0));
            // Shift-clicking menu slot 44 (hotbar 1, the five 20 EUR notes) sends them into the
            // wallet; slot 45 (hotbar 2, the three 1-cent coins) is picked up and dropped on cash
            // slot 14, so both hotbar stacks end empty.
            game.run("slot 44 shift", "slot 45", "slot 14", "close");
            assertTrue(slot(game, 1).m_41619_() && slot(game, 2).m_41619_());
            // 5 × 20,00 + 3 × 0,01 = 100,03 EUR, still reported after the restart, so what the
            // wallet holds outlives the server stop.
            assertEquals(List.of("Wallet", "Cash: 100,03 EUR", "Bank card: none"), game.run("restart", "tooltip"));
            // Cash slot 4 holds the notes, and shift-clicking it returns all five to the player at
            // index 8; only the three cents stay, hence 0,03 EUR.
            game.run("useitem", "slot 4 shift");
            assertEquals("5 bankmod:euro_20", slot(game, 8).toString());
            assertEquals("Cash: 0,03 EUR", game.run("close", "tooltip").get(1));
        }
    }

    @Test
    void theWalletTakesOnlyWhatItsSlotsAcceptAndKeepsItsOwnSlot() {
        try (Game game = new Game()) {
            game.run(WALLET_WITH_CASH);
            // the money case is refused by a cash slot, then goes to the main inventory on a shift-click
            game.run("slot 46", "slot 0", "slot 46", "slot 46 shift");
            // Menu slot 46 is hotbar index 3; the refused case is put back there before the
            // shift-click, which moves it to index 9.
            assertTrue(slot(game, 3).m_41619_());
            assertEquals("1 bankmod:money_case", slot(game, 9).toString());
            // a 20 EUR note is refused by the 50 EUR slot; the open wallet cannot be picked up, nor
            // swapped out by its hotbar key over an empty slot
            game.run("slot 44", "slot 3", "slot 44", "slot 43", "slot 43 shift", "slot 17 key 0");
            // Apart from the money case nothing moved: the notes went back to index 1 after the
            // refused drop, and the wallet is still at index 0.
            assertEquals(List.of("0 1 bankmod:wallet", "1 5 bankmod:euro_20", "2 3 bankmod:cent_1", "9 1 bankmod:money_case"), game.run("inv"));
        }
    }

    @Test
    void theMoneyCaseTellsItsContentsAndPacksTheCash() {
        try (Game game = new Game()) {
            // Without sneaking, useitem only reports; while sneaking it packs the carried cash
            // into the case; the third use reports the new contents by denomination.
            List<String> out = game.run("join Alex op", "give bankmod:money_case", "give bankmod:euro_20 5", "give bankmod:cent_1 3", "useitem",
                    "sneak on", "useitem", "sneak off", "useitem");
            assertEquals(List.of("Alex: Money case: 0,00 EUR / 500000,00 EUR", "Alex: Contents: empty",
                    "Alex: Cash placed in the money case. Contents: 100,03 EUR",
                    "Alex: Money case: 100,03 EUR / 500000,00 EUR", "Alex: Contents: 5x 20,00 EUR, 3x 0,01 EUR"), out);
            // Packing took every note and coin off the player, so the cash value left is 0 cents.
            assertEquals(0L, CashUtil.getCashValue(game.player()));
            assertEquals(List.of("Money Case", "Contents: 100,03 EUR", "Capacity: 500000,00 EUR"), game.run("tooltip"));
        }
    }

    @Test
    void theMoneyCasePacksAllOrNothing() {
        try (Game game = new Game()) {
            assertEquals(List.of("Alex: You have no cash to pack."), game.run("join Alex op", "give bankmod:money_case", "sneak on", "useitem"));
            // 1001 notes of 500 EUR are more than the case holds: nothing moves
            game.run("give bankmod:euro_500 1001");
            assertEquals(List.of("Alex: The money case has insufficient free capacity."), game.run("useitem"));
            // 500_500_00 cents is 1001 × 500,00 EUR, all still on the player, since 500500,00 EUR
            // exceeds the 500000,00 EUR capacity.
            assertEquals(500_500_00L, CashUtil.getCashValue(game.player()));
            assertEquals(0L, MoneyCaseItem.getCash(slot(game, 0)).totalValue());
        }
    }

    @Test
    void bankAndBusinessCardsTellTheirAccount() {
        try (Game game = new Game()) {
            game.run("join Alex op", "/bank account create", "/bank card issue", "/bank business create Acme");
            // The card's printed number and IBAN are compared with this account, the one made by
            // /bank account create.
            BankAccount account = game.data().getOrCreateAccount(game.player().m_20148_(), "Alex");
            assertEquals(List.of("Alex: Bank card of Alex", "Alex: Account number: " + account.accountNumber(), "Alex: IBAN: " + account.iban()),
                    game.run("useitem"));
            assertEquals(List.of("Bank card: Alex", "Owner: Alex", "Account number: " + account.accountNumber(), "IBAN: " + account.iban(),
                    "Card version: 0"), game.run("tooltip"));
            // After hold 1 the used item is the business card; its IBAN is checked only for the MC
            // prefix, as its number is not read from the data here.
            List<String> business = game.run("hold 1", "useitem");
            assertEquals("Alex: Company: Acme", business.get(0));
            assertTrue(business.get(2).startsWith("Alex: IBAN: MC"), business.toString());
            assertEquals(List.of("Business card: Acme", "Company: Acme"), game.run("tooltip").subList(0, 2));
        }
    }

    @Test
    void aCardThatIsNotActivatedOrBlockedSaysSo() {
        try (Game game = new Game()) {
            // A card from give has no account behind it, so both the chat line and the tooltip's
            // second line say it is not activated.
            assertEquals(List.of("Alex: This bank card is not activated.", "Bank Card", "Not activated"),
                    game.run("join Alex op", "give bankmod:bank_card", "useitem", "tooltip"));
            assertEquals(List.of("Alex: This business card is not activated."), game.run("give bankmod:business_bank_card", "hold 1", "useitem"));
            game.run("hold 2", "/bank account create", "/bank card issue");
            // a new card version makes the card outdated: it is blocked when used
            game.data().getOrCreateAccount(game.player().m_20148_(), "Alex").issueNewCardVersion();
            // A second use still says blocked, so the outdated card is not brought up to the new
            // version by using it.
            assertEquals(List.of("Alex: This bank card is blocked.", "Alex: This bank card is blocked."), game.run("useitem", "useitem"));
            assertEquals(List.of("Bank card blocked", "Bank card blocked", "Owner: Alex"), game.run("tooltip").subList(0, 3));
        }
    }

    @Test
    void cardsWithTheOldGermanNameAreRenamedAsTheyTick() {
        try (Game game = new Game()) {
            game.run("join Alex op", "give bankmod:bank_card", "give bankmod:bank_card", "give bankmod:business_bank_card", "give bankmod:bank_card");
            nameCard(slot(game, 0), "OwnerName", "Alex", "Bankkarte: Alex");
            nameCard(slot(game, 1), "OwnerName", "Alex", "Bankkarte: Bob");
            nameCard(slot(game, 2), "CompanyName", "Acme", "Firmenkarte gesperrt");
            nameCard(slot(game, 3), "OwnerName", "Alex", "Bankkarte gesperrt");
            slot(game, 3).m_41714_(Component.m_237113_("Bankkarte gesperrt").m_7220_(Component.m_237113_("!")));
            // One tick renames only old names that fit their card: "Bankkarte: Alex" on an Alex
            // card becomes "Bank card: Alex" and "Firmenkarte gesperrt" becomes "Business card
            // blocked", while "Bankkarte: Bob" on an Alex card and the two-part "Bankkarte
            // gesperrt" + "!" are kept.
            game.run("tick");
            assertEquals(List.of("Bank card: Alex", "Bankkarte: Bob", "Business card blocked", "Bankkarte gesperrt!"),
                    List.of(0, 1, 2, 3).stream().map(i -> slot(game, i).m_41786_().getString()).toList());
        }
    }

    /**
     * Gives the card a literal name and puts owner under key, so the rename step has both the old
     * name and the stored owner or company to compare.
     */
    private static void nameCard(ItemStack card, String key, String owner, String name) {
        card.m_41714_(Component.m_237113_(name));
        card.m_41784_().m_128359_(key, owner);
    }

    @Test
    void cashShowsItsValueAndTheTabListsTheItemsInOrder() {
        try (Game game = new Game()) {
            assertEquals(List.of("50 Euro Banknote", "Value: 50,00 EUR"), game.run("join Alex", "give bankmod:euro_50", "tooltip"));
        }
        // The tab is checked after the Game is closed; the mod was loaded in Game's static block,
        // so BankMod.BANK_TAB is still registered.
        assertEquals("Bank", BankMod.BANK_TAB.get().getDisplayName().getString());
        // Blocks come first, then both cards, the cash from 1 cent up to 500 EUR, then the case,
        // the wallet and the tools, compared by registry path.
        assertEquals(List.of("atm", "coin_deposit_atm", "bank_computer", "bank_printer", "bank_vault", "bank_card", "business_bank_card",
                "cent_1", "cent_2", "cent_5", "cent_10", "cent_20", "cent_50", "euro_coin_1", "euro_coin_2", "euro_5", "euro_10", "euro_20",
                "euro_50", "euro_100", "euro_200", "euro_500", "money_case", "wallet", "bank_assignment_tool", "bank_npc_spawn_egg",
                "bank_npc_remover"), BankMod.BANK_TAB.get().getDisplayItems().stream()
                .map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).getPath()).toList());
    }
}
