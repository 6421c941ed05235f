/*
 * Each test builds a world through Game commands, usually from atm(), where Alex holds his card in
 * slot 0 before an ATM whose lower half is LOWER and upper half UPPER, or from zone(), a bank zone
 * around 0 64 0. It then checks chat lines, screen dumps ("  | " text and "[n] button" lines),
 * inventory lines and the BankData records for ATMs and zones. Either ATM half opens the same
 * machine, whose record sits at the lower position. Screens are driven by click labels or indices,
 * typed field values, mouse clicks and scrolls, and a "screen" command failing with
 * IllegalStateException shows that no screen is open.
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The mod's blocks and the assignment tool placed, broken and used by a player in the host: the ATM
 * with a personal or a business card, the coin ATM, the vault, the bank computer and the card printer.
 */
class BankBlocksTest {
    private static final BlockPos LOWER = new BlockPos(2, 64, 2);
    /**
     * The upper half of the two-block ATM placed at LOWER sits directly above it.
     */
    private static final BlockPos UPPER = new BlockPos(2, 65, 2);

    /** Alex with his bank card in hand before an ATM he placed at 2 64 2. */
    private static Game atm() {
        Game game = new Game();
        // The issued card goes into slot 0 and the ATM into slot 1, which is held for placing and
        // then swapped back for the card.
        game.run("join Alex op", "/bank card issue", "give bankmod:atm", "hold 1", "place 2 64 2", "hold 0");
        return game;
    }

    private static BankAccount account(Game game) {
        return game.data().getOrCreateAccount(game.player().m_20148_(), game.player().m_36316_().getName());
    }

    private static void assertHas(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), () -> line + " not in " + out);
    }

    @Test
    void placingBuildsBothHalvesFacingThePlayerAndBreakingEitherHalfRemovesBothAndTheRecord() {
        try (Game game = new Game()) {
            // Placing with east yields FACING west on the upper half, so the machine faces back
            // toward the player.
            game.run("join Alex op", "give bankmod:atm_2_0 3", "give bankmod:bank_vault", "place 2 64 2 east");
            ServerLevel level = game.server().m_129783_();
            BlockState lower = level.m_8055_(LOWER), upper = level.m_8055_(UPPER);
            assertEquals(DoubleBlockHalf.LOWER, lower.m_61143_(Atm20Block.HALF));
            assertEquals(DoubleBlockHalf.UPPER, upper.m_61143_(Atm20Block.HALF));
            assertEquals(Direction.WEST, upper.m_61143_(AtmBlock.FACING));
            // The ATM record is kept at the lower half's position.
            assertEquals(LOWER, game.data().atms().iterator().next().pos());

            game.run("break 2 65 2");
            // Breaking the upper half clears both halves and drops the record; breaking the lower
            // half below does the same.
            assertTrue(level.m_8055_(LOWER).m_60795_() && level.m_8055_(UPPER).m_60795_());
            assertTrue(game.data().atms().isEmpty());
            game.run("place 2 64 2", "break 2 64 2");
            assertTrue(level.m_8055_(UPPER).m_60795_());
            assertTrue(game.data().atms().isEmpty());

            // no room for the upper half: the placement is refused
            assertEquals(List.of("! place FAIL"), game.run("hold 1", "place 4 65 4", "hold 0", "place 4 64 4"));
        }
    }

    /** The entities that the actions end by listing, without their ids. */
    private static List<String> entities(Game game, String... actions) {
        // Drops everything up to the first space, the entity id, leaving type, name and
        // coordinates such as "minecraft:item ATM 2.50 64.50 2.50".
        return game.run(actions).stream().map(line -> line.substring(line.indexOf(' ') + 1)).toList();
    }

    @Test
    void aBrokenBlockDropsWhatItsLootTableGivesAndAnAtmOnlyToThePickaxe() {
        try (Game game = new Game()) {
            // Slot 0 holds two ATMs, slot 1 the vault and slot 2 the pickaxe; the ATMs go to 2 64
            // 2 and 4 64 4.
            game.run("join Alex", "give bankmod:atm 2", "give bankmod:bank_vault", "give minecraft:iron_pickaxe", "place 2 64 2", "place 4 64 4");
            // Broken with the pickaxe through its upper half, the ATM drops one item, centred over
            // its lower half at 2.50 64.50 2.50.
            assertEquals(List.of("minecraft:item ATM 2.50 64.50 2.50"), entities(game, "hold 2", "break 2 65 2", "entities"));
            ServerLevel level = game.server().m_129783_();
            assertTrue(level.m_8055_(LOWER).m_60795_() && level.m_8055_(UPPER).m_60795_());
            // With the empty slot 3 held, the second ATM drops nothing, while the vault broken by
            // hand drops itself; the first ATM item is still lying in the world.
            assertEquals(List.of("minecraft:item ATM 2.50 64.50 2.50", "minecraft:item Bank Vault 0.50 64.50 0.50"),
                    entities(game, "hold 3", "break 4 64 4", "hold 1", "place 0 64 0", "hold 3", "break 0 64 0", "entities"));
        }
    }

    @Test
    void aLoadedChunkGetsTheMissingUpperHalfOfARecordedAtmBack() {
        try (Game game = atm()) {
            // Removes the upper half straight from the level's block map, bypassing break
            // handling, so the ATM record survives and the restart must rebuild the half.
            game.server().m_129783_().getBlocks().remove(UPPER);
            game.run("restart");
            assertEquals(DoubleBlockHalf.UPPER, game.server().m_129783_().m_8055_(UPPER).m_61143_(Atm20Block.HALF));
        }
    }

    @Test
    void theAtmRefusesNoCardABlankBusinessCardSomeoneElsesCardAndABlockedCard() {
        try (Game game = atm()) {
            game.run("join Bob", "/bank card issue");
            // Bob's freshly issued card sits in his slot 0; a copy is taken so Alex can hold it.
            ItemStack bobsCard = game.player().m_150109_().m_8020_(0).m_41777_();
            game.run("as Alex", "give bankmod:business_bank_card");
            // Alex now has his card in slot 0, the blank business card in slot 1, Bob's card in
            // slot 2 and an empty slot 3.
            game.player().m_150109_().m_6836_(2, bobsCard);
            assertEquals(List.of("Alex: You need an activated bank card."), game.run("hold 3", "use 2 64 2"));
            assertEquals(List.of("Alex: This business card is not activated."), game.run("hold 1", "use 2 64 2"));
            assertEquals(List.of("Alex: This bank card does not belong to your account."), game.run("hold 2", "use 2 64 2"));
            // a new card version outdates the held card: it is blocked now and stays blocked
            account(game).issueNewCardVersion();
            // Both halves give the same refusal, and the held card is stamped with a Blocked tag
            // that stays true.
            assertEquals(List.of("Alex: This bank card is blocked.", "Alex: This bank card is blocked."), game.run("hold 0", "use 2 64 2", "use 2 65 2"));
            assertTrue(game.player().m_21205_().m_41783_().m_128471_("Blocked"));
            // None of the refused uses opened a screen.
            assertEquals(List.of("! screen: java.lang.IllegalStateException: no screen is open"), game.run("screen"));
        }
    }

    @Test
    void depositingAllBanknotesCreditsAccountAndAtmAndTheBalancePageShowsIt() {
        try (Game game = atm()) {
            List<String> out = game.run("give bankmod:euro_20 3", "give bankmod:cent_50 2", "use 2 65 2", "click Deposit cash  >",
                    "inv", "click Show balance  >", "screen");
            assertHas(out, "Alex: Deposited 60,00 EUR. ATM cash: 60,00 EUR", "2 2 bankmod:cent_50", "screen AtmScreen", "  | 20060,00 EUR",
                    "  | Account number: " + account(game).accountNumber(), "  | IBAN: " + account(game).iban());
            assertTrue(out.stream().noneMatch(line -> line.contains("euro_20")), out::toString);
            // 20,000 EUR plus 60 EUR is 2,006,000 cents, and the same 6,000 cents now sit in the
            // ATM.
            assertEquals(2006000, account(game).balance());
            assertEquals(6000, game.data().atms().iterator().next().cashValue());
        }
    }

    @Test
    void withdrawingAnAutomaticAmountAndChosenNotesPaysThemOut() {
        try (Game game = atm()) {
            // The four 50 EUR notes, 200 EUR, are deposited before the withdrawal page opens.
            game.run("give bankmod:euro_50 4", "use 2 64 2", "click Deposit cash  >", "click Withdraw cash  >");
            // Field 2 takes 45 EUR for the automatic split; field 17 and button 24 pick notes by
            // hand for a 25 EUR withdrawal confirmed afterwards.
            List<String> out = game.run("type 2 45", "click Automatic", "type 17 1", "click 24", "screen", "click Confirm withdrawal", "inv", "click Back", "screen");
            assertHas(out, "Alex: Withdrew 45,00 EUR: 2x 20,00 EUR, 1x 5,00 EUR", "  | 25,00 Euro",
                    "Alex: Manually withdrew 25,00 EUR: 1x 20,00 EUR, 1x 5,00 EUR", "1 3 bankmod:euro_20", "2 2 bankmod:euro_5", "  | 20130,00 EUR");
            // The ATM held 20,000 cents and paid out 4,500 plus 2,500.
            assertEquals(13000, game.data().atms().iterator().next().cashValue());
        }
    }

    @Test
    void transferringToAPlayerAndToAnIbanMovesTheMoney() {
        try (Game game = atm()) {
            game.run("join Bob", "/bank account create");
            BankAccount bob = account(game);
            // Bob is now the current player; "as Alex" switches back before the transfer page is
            // filled with Bob's name in field 2 and 10 EUR in field 3.
            game.run("as Alex", "use 2 64 2", "click Transfer  >", "type 2 Bob", "type 3 10");
            assertHas(game.run("click Send transfer"), "Alex: Transferred 10,00 EUR to Bob.");
            assertHas(game.run("click IBAN", "type 2 " + bob.iban(), "type 3 5,50", "click Send transfer"), "Alex: Transferred 5,50 EUR to Bob.");
            // Alex's own IBAN is refused as a target.
            assertHas(game.run("type 2 " + account(game).iban(), "click Send transfer"), "Alex: You cannot transfer money to your own account.");
            assertEquals(2001550, bob.balance());
            // Bob gained 10 plus 5.50 EUR; Alex has 20,000 - 15.50 = 19,984.50 EUR.
            assertHas(game.run("click Back", "screen"), "  | 19984,50 EUR");
        }
    }

    @Test
    void aBusinessCardWorksTheAtmOnItsBusinessAccount() {
        try (Game game = atm()) {
            // The business card comes into slot 1; its Iban tag identifies the business account it
            // is bound to.
            game.run("/bank business create Shop", "hold 1", "give bankmod:euro_50 2");
            BusinessAccount shop = game.data().getBusinessAccountByIban(game.player().m_21205_().m_41783_().m_128461_("Iban")).orElseThrow();
            List<String> out = game.run("use 2 64 2", "click Deposit business cash  >", "screen", "click Withdraw business cash  >", "type 2 30", "click Automatic",
                    "click Back", "click Business transfer  >", "type 2 Alex", "type 3 5", "click Send transfer", "click Back", "click Show business balance  >", "screen");
            assertHas(out, "Alex: Deposited 100,00 EUR into business account Shop.", "  | Business account", "  | 100,00 EUR",
                    "Alex: Withdrew 30,00 EUR from business account Shop: 1x 20,00 EUR, 1x 10,00 EUR",
                    "Alex: Transferred 5,00 EUR from Shop to Alex.", "  | Business balance", "  | 65,00 EUR");
            // 100 EUR in, 30 EUR out as 20 + 10, 5 EUR transferred to Alex, leaving 65 EUR.
            assertEquals(6500, shop.balance());
            assertEquals(500, account(game).balance());
            // The ATM received 10,000 cents and paid out 3,000.
            assertEquals(7000, game.data().atms().iterator().next().cashValue());
        }
    }

    @Test
    void aWithdrawalNeedsCashInTheAtmAndOnTheAccount() {
        try (Game game = atm()) {
            // Bob sends 19,990 EUR to Alex, keeping 10 EUR, and Alex loads the ATM with 200 EUR
            // before Bob is used again.
            game.run("join Bob", "/bank card issue", "/bank transfer player Alex 19990",
                    "as Alex", "give bankmod:euro_50 4", "use 2 64 2", "click Deposit cash  >", "close", "as Bob");
            // 250 EUR is more than the ATM's 200 EUR, so the ATM's cash is checked; 50 EUR fits
            // the ATM but not Bob's 10 EUR balance.
            assertHas(game.run("use 2 64 2", "click Withdraw cash  >", "type 2 250", "click Automatic"), "Bob: This ATM does not have enough cash.");
            assertHas(game.run("type 2 50", "click Automatic"), "Bob: Insufficient funds. Balance: 10,00 EUR");
            // Neither refusal moves cash: the ATM still has 200 EUR and Bob holds no notes.
            assertEquals(20000, game.data().atms().iterator().next().cashValue());
            assertTrue(game.run("inv").stream().noneMatch(line -> line.contains("euro_")));
        }
    }

    /** Alex with a bank zone "Stadtbank" around his spot, 0 64 0. */
    private static Game zone() {
        Game game = new Game();
        // pos1 and pos2 are both set at the player's spot, so the zone covers only 0 64 0.
        game.run("join Alex op", "/bankzone pos1", "/bankzone pos2", "/bankzone create Stadtbank");
        return game;
    }

    @Test
    void theCoinAtmReviewsConfirmsCountsAndDepositsTheCoins() {
        try (Game game = new Game()) {
            // Three 50 cent coins, two 2 EUR coins and a 5 EUR note; only the coins are counted.
            game.run("join Alex op", "give bankmod:coin_deposit_atm", "place 3 64 3", "/bank card issue",
                    "give bankmod:cent_50 3", "give bankmod:euro_coin_2 2", "give bankmod:euro_5", "use 3 64 3");
            // After 44 ticks the deposit has not finished, so no chat message has appeared yet.
            List<String> out = game.run("click Deposit coins", "screen", "click Deposit now", "screen", "click Confirm deposit", "tick 44");
            assertHas(out, "  | 50 cents", "  | x 3", "  | 2 euro", "  | x 2", "  | Total amount", "  | 5,50 EUR", "  | Confirm deposit");
            assertTrue(out.stream().noneMatch(line -> line.startsWith("Alex:")), out::toString);
            out = game.run("tick", "screen", "inv");
            // One more tick completes it: 1.50 + 4.00 = 5.50 EUR credited, and the 5 EUR note
            // stays in slot 3.
            assertHas(out, "Alex: Deposited 5,50 EUR in coins.", "  | Deposit successful", "  | 5,50 EUR has been deposited", "3 1 bankmod:euro_5");
            assertTrue(out.stream().noneMatch(line -> line.contains("cent_50") || line.contains("euro_coin")), out::toString);
            assertEquals(2000550, account(game).balance());
        }
    }

    @Test
    void theVaultTakesAndGivesCashThroughTheMoneyCase() {
        try (Game game = zone()) {
            game.run("give bankmod:bank_vault", "place 0 64 0", "give bankmod:money_case", "give bankmod:euro_50 2", "give bankmod:euro_20",
                    "sneak on", "useitem", "sneak off", "use 0 64 0");
            BankZone zone = game.data().zones().iterator().next();
            assertHas(game.run("type 0 50", "click Deposit", "screen"), "Alex: Deposited into the bank vault: 50,00 EUR",
                    "  | Bank: Stadtbank (BANK-0001)", "  | Vault cash: 50,00 EUR");
            // After 50 EUR the case has 70 EUR left, which is deposited whole; taking 25 EUR back
            // leaves 95 EUR in the vault and 25 EUR in the case.
            assertHas(game.run("click Deposit entire case", "type 0 25", "click Withdraw", "screen"), "Alex: Deposited into the bank vault: 70,00 EUR",
                    "Alex: Collected from the bank vault: 25,00 EUR", "  | Vault cash: 95,00 EUR");
            assertEquals(9500, zone.vaultCash());
            assertEquals(2500, MoneyCaseItem.getCash(game.player().m_21205_()).totalValue());
            // 100 EUR is more than the vault's 95 EUR.
            assertHas(game.run("type 0 100", "click Withdraw"), "Alex: There is not enough cash in the bank vault.");
        }
    }

    @Test
    void aVaultOutsideAnyBankZoneOpensNoScreen() {
        try (Game game = zone()) {
            assertEquals(List.of("Alex: This vault is not assigned to a bank. Use a bank zone or the assignment tool.",
                    "! screen: java.lang.IllegalStateException: no screen is open"),
                    game.run("give bankmod:bank_vault", "place 1 64 1", "use 1 64 1", "screen"));
        }
    }

    @Test
    void theBankComputerShowsTheOverviewTheAtmAndVaultPagesAndLogsOut() {
        try (Game game = zone()) {
            game.run("give bankmod:atm 2", "place 2 64 2", "place 4 64 4", "give bankmod:bank_computer", "place 5 64 5");
            // 12,345 cents are put in the zone's vault so the overview shows 123,45 EUR.
            game.data().zones().iterator().next().depositVault(12345);
            List<String> out = game.run("use 5 64 5", "screen");
            assertHas(out, "screen BankComputerScreen", "  | Welcome, Alex", "  | ATMs", "  | 2", "  | Online: 0", "  | Vaults", "  | 1", "  | Value: 123,45 EUR");
            // The click at 150 210 opens the ATM page, listing both ATMs with the zone's id in
            // lower case and each ATM's cash out of its 500,000 EUR capacity.
            assertHas(game.run("mouse 150 210", "screen"), "  | Registered ATMs and cash levels", "  | ATM-0001", "  | ATM-0002", "  | stadtbank",
                    "  | 0,00 EUR / 500000,00 EUR");
            assertHas(game.run("mouse 150 244", "screen"), "  | Bank zones and vault cash", "  | BANK-0001", "  | Stadtbank", "  | Vault: 123,45 EUR");
            // The click at 150 440 logs out, closing the screen.
            assertEquals(List.of("! screen: java.lang.IllegalStateException: no screen is open"), game.run("mouse 150 440", "screen"));
        }
    }

    /** The ATM ids on the open computer screen. */
    private static List<String> atmRows(Game game) {
        return rows(game, "  | ATM-");
    }

    private static List<String> rows(Game game, String prefix) {
        return game.run("screen").stream().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void theAtmPageScrollsToEachOfNineAtmsAndNoFurther() {
        try (Game game = new Game()) {
            game.run("join Alex op", "give bankmod:atm 9");
            // Nine ATMs are placed along z 20, two blocks apart at x 0 to 16.
            for (int x = 0; x < 18; x += 2) game.run("place " + x + " 64 20");
            game.run("give bankmod:bank_computer", "place 5 64 5", "use 5 64 5", "mouse 150 210");
            Set<String> shown = new HashSet<>(atmRows(game));
            List<String> rows = atmRows(game);
            // Four scroll steps down reveal all nine ATMs between them.
            for (int offset = 1; offset <= 4; offset++) {
                game.run("scroll 400 300 -1");
                rows = atmRows(game);
                shown.addAll(rows);
            }
            assertEquals(9, shown.size(), shown::toString);
            game.run("scroll 400 300 -1");
            // A fifth step changes nothing, so scrolling stops at the last ATM.
            assertEquals(rows, atmRows(game));
        }
    }

    @Test
    void theVaultPageShowsSevenZonesAndScrollsToTheOthers() {
        try (Game game = new Game()) {
            game.run("join Alex op", "/bankzone pos1", "/bankzone pos2");
            // Nine zones are created over the same spot, BANK-0001 to BANK-0009.
            for (int i = 1; i <= 9; i++) game.run("/bankzone create Bank" + i);
            game.run("give bankmod:bank_computer", "place 5 64 5", "use 5 64 5", "mouse 150 244");
            Set<String> shown = new HashSet<>(rows(game, "  | BANK-"));
            assertEquals(7, shown.size(), shown::toString);
            game.run("scroll 400 300 -1", "scroll 400 300 -1");
            List<String> rows = rows(game, "  | BANK-");
            shown.addAll(rows);
            assertEquals(9, shown.size(), shown::toString);
            game.run("scroll 400 300 -1");
            // A third step shows the same rows, so the list stops once the last zone is visible.
            assertEquals(rows, rows(game, "  | BANK-"));
        }
    }

    @Test
    void theAssignmentToolListsTheZonesAndSavesTheChosenOne() {
        try (Game game = new Game()) {
            // Slot 0 holds the tool, slot 1 the ATM and slot 2 two vaults; the ATM goes to 2 64 2
            // and a vault to 1 64 1, and the tool is used while sneaking.
            game.run("join Alex op", "give bankmod:bank_assignment_tool", "give bankmod:atm", "give bankmod:bank_vault 2",
                    "hold 1", "place 2 64 2", "hold 2", "place 1 64 1", "hold 0", "sneak on");
            assertEquals(List.of("Alex: First create banks using /bankzone pos1, /bankzone pos2 and /bankzone create."), game.run("use 2 64 2"));
            game.run("/bankzone pos1", "/bankzone pos2", "/bankzone create Stadtbank", "/bankzone create Nordbank");
            // The upper half opens the same ATM record; Nordbank, created second as BANK-0002, is
            // listed as button 0.
            assertHas(game.run("use 2 65 2", "screen"), "  | ATM", "  | Current: No direct assignment", "  [0] button \"Nordbank\"", "  [1] button \"Stadtbank\"");
            assertHas(game.run("click Nordbank"), "Alex: ATM assigned to bank BANK-0002.");
            assertEquals("BANK-0002", game.data().atms().iterator().next().bankId());
            game.run("use 1 64 1", "click Nordbank");
            assertHas(game.run("use 1 64 1", "screen"), "  | Bank Vault", "  | Current: Nordbank");
            // Without sneaking the vault opens its own screen, which now names its assigned bank.
            assertHas(game.run("close", "sneak off", "use 1 64 1", "screen"), "  | Bank: Nordbank (BANK-0002)");
            // breaking the vault drops its assignment
            game.run("close", "break 1 64 1", "hold 2", "place 1 64 1");
            // The replaced vault at 1 64 1 is outside the zone and lost its assignment with the
            // break.
            assertEquals(List.of("Alex: This vault is not assigned to a bank. Use a bank zone or the assignment tool."), game.run("use 1 64 1"));
            // a zone made later over an ATM assigned by hand leaves the assignment
            game.run("give bankmod:atm", "hold 1", "place 0 64 0", "hold 0", "sneak on", "use 0 64 0", "click Nordbank", "/bankzone create Third");
            // 0 64 0 lies in every zone, yet the hand-made assignment to BANK-0002 stays after the
            // zone Third is created there.
            assertEquals("BANK-0002", game.data().getOrCreateAtm(game.server().m_129783_(), new BlockPos(0, 64, 0)).bankId());
        }
    }

    @Test
    void thePrinterPrintsACardOrActivatesTheBlankOneHeld() {
        try (Game game = new Game()) {
            List<String> out = game.run("join Alex op", "give bankmod:bank_printer", "place 9 64 9", "use 9 64 9");
            // With nothing held, the printer prints a new card into slot 0, bound to the player's
            // IBAN.
            assertEquals(List.of("Alex: The bank card printer has issued your bank card."), out);
            ItemStack printed = game.player().m_150109_().m_8020_(0);
            assertTrue(BankCardItem.isCurrentActivatedFor(printed, game.player(), account(game)));
            assertEquals(account(game).iban(), printed.m_41783_().m_128461_("Iban"));
            game.run("give bankmod:bank_card", "hold 1", "use 9 64 9");
            assertEquals(account(game).iban(), game.player().m_150109_().m_8020_(1).m_41783_().m_128461_("Iban"));
            // Held in slot 1, the blank card gets the IBAN written into it, and no extra card
            // appears in slot 2.
            assertTrue(game.player().m_150109_().m_8020_(2).m_41619_());
        }
    }
}
