/*
 * Drives a host game through text commands to test the bank advisor villager: placing it with the
 * spawn egg on a vault, removing it, keeping it across ticks and a restart, and using its screen
 * for loans, bank cards and business accounts. Most tests start from placed(), which replays PLACE
 * on a fresh Game that the test closes with try-with-resources. advisor() finds the live advisor
 * and useAdvisor() opens its screen before sending the follow-up clicks. account() reads the same
 * BankAccount the screen books against, so balances and loans asserted after clicks show the
 * server-side bookings, compared in cents via euros().
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

class BankAdvisorTest {
    /** Alex places a vault, uses the spawn egg on it (sneaking, so the vault's own use is skipped) and keeps an empty hand. */
    private static final String[] PLACE = {"join Alex op", "give bankmod:bank_vault", "place 3 64 3", "give bankmod:bank_npc_spawn_egg",
            "sneak on", "use 3 64 3", "sneak off", "hold 2"};

    /**
     * The returned Game is still open; every caller wraps it in try-with-resources so the server
     * is closed after the test.
     */
    private static Game placed() {
        Game game = new Game();
        game.run(PLACE);
        return game;
    }

    /**
     * Takes the first BankNpcEntity that is not flagged removed, or null when there is none, so a
     * second advisor is found even while the first removed one is still listed.
     */
    private static BankNpcEntity advisor(Game game) {
        return (BankNpcEntity) game.server().m_129783_().getEntities().stream()
                .filter(e -> e instanceof BankNpcEntity && !e.isRemoved()).findFirst().orElse(null);
    }

    /** Id, name, position and yaw. */
    private static List<Object> where(BankNpcEntity npc) {
        // Two snapshots are equal only when id, name, the three coordinates and the yaw all match,
        // which is how the tests prove the advisor neither moved, turned nor was replaced by a
        // differently named one.
        return List.of(npc.m_20148_(), npc.m_5446_().getString(), npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_());
    }

    /**
     * The output of the interaction itself is dropped; only the lines produced by the follow-up
     * commands are returned, so assertions see just the screen's reactions.
     */
    private static List<String> useAdvisor(Game game, String... then) {
        game.run("useentity " + advisor(game).getId());
        return game.run(then);
    }

    /**
     * Keyed by the player Game currently acts as, which is Bob after "join Bob"; the account is
     * created if missing, so the call never returns an empty result for a joined player.
     */
    private static BankAccount account(Game game) {
        return game.data().getOrCreateAccount(game.player().m_20148_(), game.player().m_36316_().getName());
    }

    private static long euros(long euros) {
        return MoneyUtil.eurosToCents(euros);
    }

    private static ItemStack slot(Game game, int slot) {
        return game.player().m_150109_().m_8020_(slot);
    }

    @Test
    void theSpawnEggPlacesANamedAdvisorAndTheRemoverTakesItAway() {
        try (Game game = new Game()) {
            // The placement confirmation comes out as a chat line prefixed with the player's name.
            assertTrue(game.run(PLACE).contains("Alex: Bankberater platziert."));
            BankNpcEntity npc = advisor(game);
            // The clicked vault is at 3 64 3, so the advisor stands centred on top of it at 3.5,
            // 65.0, 3.5.
            assertEquals(List.of(3.5, 65.0, 3.5), List.of(npc.m_20185_(), npc.m_20186_(), npc.m_20189_()));
            String name = npc.m_5446_().getString();
            assertTrue(npc.m_8077_() && !name.isBlank());
            assertTrue(slot(game, 0).m_41619_(), "the egg is used up");

            // The removal message carries the advisor's own generated name, unlike the direct call
            // further down.
            assertEquals(List.of("Alex: " + name + " entfernt."), game.run("give bankmod:bank_npc_remover", "hold 0", "useentity " + npc.getId()));
            assertTrue(npc.isRemoved());
            // An empty entity listing shows the advisor is gone from the level, not just flagged.
            assertEquals(List.of(), game.run("entities"));

            // The remover's own path, taken where an entity leaves the click to the held item.
            game.run("give bankmod:bank_npc_spawn_egg", "hold 1", "sneak on", "use 3 64 3", "sneak off", "hold 0");
            BankNpcEntity second = advisor(game);
            // Output lines are counted first so only the messages produced by the direct call are
            // compared.
            int from = game.out.size();
            // Calls the remover item's entity-use method directly with the main hand, bypassing
            // the entity's own click handling.
            BankMod.BANK_NPC_REMOVER.get().m_6880_(slot(game, 0), game.player(), second, InteractionHand.MAIN_HAND);
            assertTrue(second.isRemoved());
            // This path reports the fixed word Bankberater rather than the advisor's name.
            assertEquals(List.of("Alex: Bankberater entfernt."), game.out.subList(from, game.out.size()));
        }
    }

    @Test
    void theAdvisorStaysWhereItStandsAndIsBackAfterARestart() {
        try (Game game = placed()) {
            BankNpcEntity npc = advisor(game);
            List<Object> before = where(npc);
            // A yaw of 180 is taken from the player's facing at the moment of placement.
            assertEquals(180.0F, npc.m_146908_(), "turned as the player was");
            game.run("tick 40");
            // f_19797_ reaching 40 after 40 ticks shows the advisor is ticked, while the unchanged
            // snapshot below shows it stayed put.
            assertEquals(40, npc.f_19797_);
            assertEquals(before, where(npc));

            // After the restart a new object is loaded, so f_19797_ counts again from zero and
            // reads 5, while id, name, position and yaw come back from the save.
            game.run("restart", "tick 5");
            BankNpcEntity loaded = advisor(game);
            assertEquals(5, loaded.f_19797_);
            assertEquals(before, where(loaded));
        }
    }

    @Test
    void rightClickingTheAdvisorOpensItsScreenWithTheAccountAndTheCardReport() {
        try (Game game = placed()) {
            BankAccount account = account(game);
            // A 1,000 EUR loan is taken first so the open loan and the loan rate sent to the menu
            // are non-zero and worth comparing.
            game.data().takeLoan(account.ownerId(), euros(1000));
            useAdvisor(game);
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof BankAdvisorScreen);
            AtmMenu menu = (AtmMenu) Minecraft.m_91087_().f_91074_.f_36096_;
            assertTrue(menu.isAdvisor());
            // The menu must mirror the account's fields exactly; the report string encodes whether
            // a card exists, 0 before any card is issued.
            assertEquals(List.of(account.iban(), account.balance(), account.openLoan(), account.currentLoanRate(), "ADVISOR_CARD=0"),
                    List.of(menu.iban(), menu.balance(), menu.openLoan(), menu.currentLoanRate(), menu.computerReport()));
            assertTrue(menu.currentLoanRate() > 0L);

            // The screen is closed before the command issues a card; reopening it sends a fresh
            // report that now reads ADVISOR_CARD=1.
            game.run("close", "/bank card issue");
            useAdvisor(game);
            assertEquals("ADVISOR_CARD=1", ((AtmMenu) Minecraft.m_91087_().f_91074_.f_36096_).computerReport());
        }
    }

    @Test
    void aLoanIsTakenAndRepaidAtTheAdvisor() {
        try (Game game = placed()) {
            BankAccount account = account(game);
            long start = account.balance();
            // Loans page, take a loan, preset 5,000 EUR, apply.
            List<String> out = useAdvisor(game, "click 1", "click 0", "click 0", "click 6", "screen");
            assertTrue(out.contains("Alex: Loan paid out: 5000,00 EUR"));
            assertTrue(out.contains("  | Loan details updated."));
            // Field 5 takes a typed amount instead of a preset; 1,000 EUR is paid out on its own
            // line.
            out = game.run("click Back", "click 0", "type 5 1000", "click 6");
            assertEquals(List.of("Alex: Loan paid out: 1000,00 EUR"), out);
            // Both payouts raise the balance by 6,000 EUR, while the debt grows by 5 % on each,
            // 5,250 plus 1,050 EUR.
            assertEquals(start + euros(6000), account.balance());
            assertEquals(euros(5250 + 1050), account.openLoan());

            // Repay page: the agreed instalment shown (525 + 250 EUR), then a typed 100 EUR.
            out = game.run("click Back", "click 2", "click 0", "type 1 100", "click 2", "screen");
            assertTrue(out.containsAll(List.of("  | 775,00 EUR", "Alex: Loan instalment paid: 775,00 EUR", "Alex: Loan instalment paid: 100,00 EUR",
                    "  | " + MoneyUtil.format(euros(5425)), "  | Repayment processed.")), out::toString);
            // 6,300 EUR owed minus 775 and 100 EUR paid leaves 5,425 EUR, and the balance drops by
            // the same 875 EUR.
            assertEquals(euros(5425), account.openLoan());
            assertEquals(start + euros(6000 - 875), account.balance());
        }
    }

    @Test
    void aNewCardAndAReplacementCardAreIssuedAtTheAdvisor() {
        try (Game game = placed()) {
            BankAccount account = account(game);
            // Bank card page, new card, apply.
            List<String> out = useAdvisor(game, "click 0", "click 0", "click 0", "screen");
            assertTrue(out.contains("  | Bank card created"));
            // The new card lands in slot 0 and must be activated for this player's current
            // account.
            assertTrue(BankCardItem.isCurrentActivatedFor(slot(game, 0), game.player(), account));

            out = game.run("click Done", "click 1", "click 0", "screen");
            // A replacement blocks the old card in slot 0 and puts the new one in slot 1.
            assertTrue(out.contains("  | Replacement card created"));
            assertTrue(BankCardItem.isBlocked(slot(game, 0)));
            assertTrue(BankCardItem.isCurrentActivatedFor(slot(game, 1), game.player(), account));
        }
    }

    @Test
    void aBusinessAccountIsCreatedAndItsCardReplacedAndBlockedAtTheAdvisor() {
        try (Game game = placed()) {
            BankAccount account = account(game);
            long start = account.balance();
            // More services, business account, name, next, confirm.
            List<String> out = useAdvisor(game, "click 3", "click 0", "type 0 Acme", "click Next", "click Confirm");
            assertTrue(out.contains("Alex: Business account created: Acme"));
            BusinessAccount business = game.data().getBusinessAccountByCompanyName("Acme").orElseThrow();
            // The balance drops by exactly the creation fee, and the business card given out lands
            // in the empty slot 0.
            assertEquals(start - BankData.BUSINESS_ACCOUNT_CREATION_FEE_CENTS, account.balance());
            assertTrue(BusinessBankCardItem.isActivatedFor(slot(game, 0), business));

            // Manage business card: replacement, then block.
            out = game.run("click 2", "click Replacement card", "screen");
            assertTrue(out.contains("  | New business card issued."));
            assertTrue(BusinessBankCardItem.isBlocked(slot(game, 0)));
            assertTrue(BusinessBankCardItem.isActivatedFor(slot(game, 1), business));
            out = game.run("click Block", "screen");
            assertTrue(out.contains("  | Business card blocked."));
            assertTrue(BusinessBankCardItem.isBlocked(slot(game, 1)));
        }
    }

    @Test
    void aLoanPastTheLimitAndARepaymentPastTheBalanceAreRefused() {
        try (Game game = placed()) {
            BankAccount account = account(game);
            // 10,000 EUR owes 10,500 EUR, past the 10,000 EUR limit; 5,000 EUR owes 5,250 EUR.
            List<String> out = useAdvisor(game, "click 1", "click 0", "click 1", "click 6");
            assertEquals(List.of("Alex: Loan limit reached. Maximum outstanding: 10000,00 EUR"), out);
            assertEquals(0L, account.openLoan());
            game.run("click 0", "click 6");
            assertEquals(euros(5250), account.openLoan());

            // Withdraws everything above 4,000 EUR so the full repayment below is certain to
            // exceed the balance.
            game.data().withdraw(account.ownerId(), account.balance() - euros(4000), TransactionSource.OTHER);
            // Repay in full: 5,250 EUR with 4,000 EUR on the account.
            out = game.run("click Back", "click 2", "click 3", "screen");
            assertEquals("Alex: Repayment not possible. Balance: 4000,00 EUR", out.get(0));
            assertTrue(out.contains("  | Repayment not possible. Balance: 4000,00 EUR") && !out.contains("  | Repayment processed."), out::toString);
            // A refused repayment leaves both the debt and the balance exactly as they were.
            assertEquals(List.of(euros(5250), euros(4000)), List.of(account.openLoan(), account.balance()));
        }
    }

    @Test
    void aTakenCompanyNameAndASecondNewCardAreRefused() {
        try (Game game = placed()) {
            // Alex creates Acme and closes the screen; after "join Bob" every helper call acts as
            // Bob.
            useAdvisor(game, "click 3", "click 0", "type 0 Acme", "click Next", "click Confirm", "close", "join Bob");
            BankAccount bob = account(game);
            long start = bob.balance();
            List<String> out = useAdvisor(game, "click 3", "click 0", "type 0 Acme", "click Next", "click Confirm", "screen");
            assertTrue(out.containsAll(List.of("Bob: This company already exists: Acme", "  | This company already exists.")));
            // The refused creation charges no fee and leaves Bob without any business account.
            assertEquals(start, bob.balance());
            assertNull(game.data().getBusinessAccountForPlayer(bob.ownerId()));

            // The new-card page still offers a card when one came from elsewhere meanwhile.
            game.run("close");
            // The card is issued by command while the new-card page is already open, so the page's
            // apply button is pressed after the player already holds an active card.
            useAdvisor(game, "click 0", "click 0", "/bank card issue");
            out = game.run("click 0", "screen");
            assertTrue(out.contains("  | You already have an active bank card."));
            // The card from the command sits in slot 0; slot 1 stays empty because the page
            // refuses to issue another.
            assertTrue(slot(game, 1).m_41619_(), "no second card");
        }
    }
}
