/*
 * Calls the static BankApi facade the way a companion mod would, against the server of a running
 * Game, covering personal accounts, personal loans with due days, business accounts and their
 * members, cash with change, the state treasury ledger and transaction listeners. Each call works
 * on whichever server is currently bound, so tests open a Game in try-with-resources and the last
 * test checks what happens once none is bound. record() keeps one listener registered only while a
 * block runs, then formats each captured event as type, source, amount and old>new balance and
 * empties the list. Amounts are cents unless the method name ends in Euros, where a string with a
 * comma decimal separator is parsed.
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.InventoryMenu;

/** BankApi as a companion mod calls it, against the host's server that the mod bound on start. */
class BankApiTest {
    /**
     * JUnit Jupiter makes a new test instance per test method by default, so this list starts
     * empty in each test.
     */
    private final List<BankTransactionEvent> events = new ArrayList<>();
    /**
     * The method reference is created once and kept, so register and unregister receive the very
     * same object, which the double registration test relies on.
     */
    private final BankEventListener listener = events::add;

    /** Alex and Bob join and open their accounts with 20,000 EUR each. */
    private static Game gameWithAlexAndBob() {
        Game game = new Game();
        // Bob joins first and Alex last, so game.player() refers to Alex afterwards; each account
        // starts with 20,000 EUR.
        game.run("join Bob", "/bank account create", "join Alex", "/bank account create");
        return game;
    }

    /** Alex's business account, and Alex holding that many 20 EUR notes. */
    private static UUID alexsShop(Game game, int twenties) {
        game.run("give bankmod:euro_20 " + twenties);
        // The business account is named Alex GmbH and owned by the current player, Alex.
        return BankApi.createBusinessAccount(game.player().m_20148_(), "Alex GmbH");
    }

    private static UUID id(Game game, String name) {
        return game.server().getPlayerByName(name).m_20148_();
    }

    private List<String> record(Runnable calls) {
        BankApi.registerListener(listener);
        try {
            calls.run();
        } finally {
            // Unregistering in finally keeps a failing assertion inside the block from leaving the
            // listener attached to BankApi.
            BankApi.unregisterListener(listener);
        }
        List<String> seen = new ArrayList<>();
        // One line per event, for example DEPOSIT OTHER 500 2000000>2000500 for a 5 EUR deposit
        // onto 20,000 EUR.
        for (BankTransactionEvent e : events) seen.add(e.type() + " " + e.source() + " " + e.amountCents() + " " + e.oldBalanceCents() + ">" + e.newBalanceCents());
        events.clear();
        return seen;
    }

    @Test
    void accountsBookWithTheSourcesBankApiPutsInForNull() {
        try (Game game = gameWithAlexAndBob()) {
            UUID alex = id(game, "Alex"), bob = id(game, "Bob");
            assertTrue(BankApi.accountExists(alex));
            assertFalse(BankApi.accountExists(UUID.randomUUID()));
            // 2,000,000 cents is exactly the 20,000 EUR balance; 20000,01 asks for one cent more
            // and is refused.
            assertTrue(BankApi.hasBalance(alex, 2_000_000) && BankApi.hasBalanceEuros(alex, "20000"));
            assertFalse(BankApi.hasBalanceEuros(alex, "20000,01"));
            List<String> seen = record(() -> {
                // A null source is booked as OTHER, and "1,5" is read as 1.50 EUR, 150 cents.
                assertTrue(BankApi.deposit(alex, 500, null) && BankApi.depositEuros(alex, "1,5"));
                assertTrue(BankApi.withdraw(alex, 200, null) && BankApi.withdrawEuros(alex, "1"));
                // Each transfer yields an OUT event for the sender followed by an IN event for the
                // receiver; a null source becomes TRANSFER, an explicit ATM stays ATM.
                assertTrue(BankApi.transfer(alex, bob, 100, null) && BankApi.transferEuros(alex, bob, "2", TransactionSource.ATM));
                // The refused withdrawal from Bob produces no event at all.
                assertFalse(BankApi.withdraw(bob, 3_000_000));
            });
            assertEquals(List.of("DEPOSIT OTHER 500 2000000>2000500", "DEPOSIT OTHER 150 2000500>2000650",
                    "WITHDRAW OTHER 200 2000650>2000450", "WITHDRAW OTHER 100 2000450>2000350",
                    "TRANSFER_OUT TRANSFER 100 2000350>2000250", "TRANSFER_IN TRANSFER 100 2000000>2000100",
                    "TRANSFER_OUT ATM 200 2000250>2000050", "TRANSFER_IN ATM 200 2000100>2000300"), seen);
            // Alex: 2,000,000 + 500 + 150 - 200 - 100 - 100 - 200 = 2,000,050 cents; Bob received
            // 100 + 200.
            assertEquals(2_000_050, BankApi.getBalance(alex));
            assertEquals(2_000_300, BankApi.getBalance(bob));
        }
    }

    @Test
    void personalLoansAreTakenAndRepaid() {
        try (Game game = gameWithAlexAndBob()) {
            UUID alex = id(game, "Alex");
            assertTrue(BankApi.takePersonalLoan(alex, 100_000) && BankApi.takePersonalLoanEuros(alex, "500"));
            assertEquals(2, BankApi.getPersonalLoans(alex).size());
            assertEquals(2, BankApi.getOpenPersonalLoanCount(alex));
            // The two payouts, 1,000 and 500 EUR, go straight onto the balance.
            assertEquals(2_150_000, BankApi.getBalance(alex));
            assertEquals(1_000, BankApi.repayPersonalLoan(alex, 1_000));
            // 105,000 + 52,500 owed with 5 % interest; asking for more pays only what is left
            assertEquals(156_500, BankApi.repayPersonalLoanEuros(alex, "2000"));
            assertEquals(0, BankApi.getOpenPersonalLoanCount(alex));
            // 1,000 plus 156,500 cents, all 157,500 owed, come off the balance.
            assertEquals(2_150_000 - 157_500, BankApi.getBalance(alex));
            // An unknown player gets an empty list, not null.
            assertEquals(List.of(), BankApi.getPersonalLoans(UUID.randomUUID()));
        }
    }

    @Test
    void aLoanTakenOnDayTenIsFirstDueOnDaySeventeen() {
        try (Game game = gameWithAlexAndBob()) {
            UUID alex = id(game, "Alex");
            // Day time is counted in 24,000-tick days, so this sets the world to day 10.
            game.server().m_129783_().setDayTime(10 * 24000);
            assertTrue(BankApi.takePersonalLoan(alex, 100_000));
            // The first instalment falls seven days after the day the loan is taken.
            assertEquals(17, BankApi.getPersonalLoans(alex).get(0).nextPaymentDay());
            game.run("tick");
            // One tick on day 10 takes no instalment; the balance is still 20,000 EUR plus the
            // 1,000 EUR loan.
            assertEquals(2_100_000, BankApi.getBalance(alex));
        }
    }

    @Test
    void businessAccountsHoldMoneyMembersAndAnOwner() {
        try (Game game = gameWithAlexAndBob()) {
            UUID alex = id(game, "Alex"), bob = id(game, "Bob"), bobsId = UUID.randomUUID();
            UUID shop = BankApi.createBusinessAccount(alex, "Alex GmbH");
            // The overload with an explicit id creates the account under that id and returns it.
            assertEquals(bobsId, BankApi.createBusinessAccount(bobsId, bob, "Bob AG"));
            // A name that differs from Alex GmbH only in case and spacing counts as taken, so null
            // is returned.
            assertNull(BankApi.createBusinessAccount(bob, " alex  gmbh"));
            assertTrue(BankApi.businessAccountExists(shop));
            assertEquals(shop, BankApi.getBusinessAccountForPlayer(alex));
            assertEquals("Alex GmbH", BankApi.getBusinessAccountName(shop));
            assertEquals(alex, BankApi.getBusinessAccountOwner(shop));
            assertTrue(BankApi.depositBusiness(shop, 1_000, null) && BankApi.depositBusinessEuros(shop, "5", null));
            assertTrue(BankApi.withdrawBusiness(shop, 100, null) && BankApi.withdrawBusinessEuros(shop, "1", null));
            assertTrue(BankApi.transferToBusiness(alex, shop, 300, null) && BankApi.transferToBusinessEuros(alex, shop, "1", null));
            assertTrue(BankApi.transferFromBusiness(shop, bob, 200, null) && BankApi.transferFromBusinessEuros(shop, bob, "1", null));
            assertTrue(BankApi.transferBusinessToBusiness(shop, bobsId, 100, null) && BankApi.transferBusinessToBusinessEuros(shop, bobsId, "1", null));
            assertFalse(BankApi.withdrawBusiness(bobsId, 201, null));
            // Shop: 1,000 + 500 - 100 - 100 + 300 + 100 - 200 - 100 - 100 - 100 = 1,200 cents; Bob
            // AG got 200, so withdrawing 201 fails.
            assertEquals(1_200, BankApi.getBusinessBalance(shop));
            assertEquals(200, BankApi.getBusinessBalance(bobsId));
            assertEquals(2_000_000 - 400, BankApi.getBalance(alex));
            assertEquals(2_000_000 + 300, BankApi.getBalance(bob));

            assertFalse(BankApi.isBusinessMember(shop, bob));
            assertTrue(BankApi.addBusinessMember(shop, bob) && BankApi.isBusinessMember(shop, bob));
            assertTrue(BankApi.removeBusinessMember(shop, bob) && !BankApi.isBusinessMember(shop, bob));
            // The owner cannot be removed as a member.
            assertFalse(BankApi.removeBusinessMember(shop, alex));
            assertTrue(BankApi.changeBusinessOwner(shop, bob));
            assertEquals(bob, BankApi.getBusinessAccountOwner(shop));
            // After the handover Bob owns the account and Alex remains a member.
            assertTrue(BankApi.isBusinessMember(shop, alex) && BankApi.isBusinessMember(shop, bob));
        }
    }

    @Test
    void cashIsTakenGivenAndPaidIntoABusinessWithChange() {
        try (Game game = gameWithAlexAndBob()) {
            ServerPlayer alex = game.player();
            UUID shop = alexsShop(game, 3);
            // Three 20 EUR notes are worth 6,000 cents.
            assertEquals(6_000, BankApi.getCashValue(alex));
            assertTrue(BankApi.takeCash(alex, 2_000));
            // After taking 20 EUR only two 20 EUR notes remain, and taking 5 EUR from them is
            // refused, as is an amount far beyond the cash held.
            assertFalse(BankApi.takeCashEuros(alex, "5"));
            assertFalse(BankApi.takeCash(alex, 2_000_000_000L));
            assertTrue(BankApi.giveCash(alex, 1_000) && BankApi.giveCashEuros(alex, "2,5"));
            assertEquals(List.of("0 2 bankmod:euro_20", "1 1 bankmod:euro_10", "2 1 bankmod:euro_coin_2", "3 1 bankmod:cent_50"), game.run("inv"));
            List<String> seen = record(() -> {
                // The shop balance starts at 0, and a null source on a cash deposit is booked as
                // CITYSHOP.
                assertTrue(BankApi.depositCashToBusiness(shop, alex, 1_200, null));
                assertTrue(BankApi.depositCashToBusinessEuros(shop, alex, "0,5", TransactionSource.ATM));
                CashPaymentResult paid = BankApi.payBusinessWithCashEuros(alex, shop, "7,77", null, "");
                assertTrue(paid.success());
                // The 7.77 EUR price is paid with a 20 EUR note: 2,000 cents handed over, 1,223
                // cents back as change.
                assertEquals(List.of(777L, 2_000L, 1_223L), List.of(paid.amountCents(), paid.paidCents(), paid.changeCents()));
            });
            assertEquals(List.of("DEPOSIT CITYSHOP 1200 0>1200", "DEPOSIT ATM 50 1200>1250", "DEPOSIT CITYSHOP 777 1250>2027"), seen);
            // Cash fell from 5,250 to 3,223 cents, a difference of 2,027 cents, the three amounts
            // credited to the shop.
            assertEquals(List.of("0 1 bankmod:euro_20", "1 1 bankmod:euro_10", "2 1 bankmod:euro_coin_2",
                    "3 1 bankmod:cent_20", "4 1 bankmod:cent_2", "5 1 bankmod:cent_1"), game.run("inv"));
            assertEquals(2_027, BankApi.getBusinessBalance(shop));
        }
    }

    @Test
    void theStateTreasuryCollectsAndPaysOut() {
        try (Game game = gameWithAlexAndBob()) {
            // The treasury's balance and bookings start empty in a new game, as the running totals
            // below show.
            UUID alex = id(game, "Alex"), bob = id(game, "Bob"), treasury = BankApi.getStateTreasuryOwnerId();
            assertEquals(BankData.STATE_TREASURY_OWNER_ID, treasury);
            assertEquals("MC43100500000920018963", BankApi.getStateTreasuryIban());
            assertTrue(BankApi.collectCityPoliceFine(alex, 1_000) && BankApi.collectCityPoliceFineEuros(alex, "1", "speeding"));
            assertTrue(BankApi.collectToStateTreasury(alex, 500, null, "tax") && BankApi.collectToStateTreasuryEuros(alex, "1", TransactionSource.CITYREGION, "plot"));
            // The admin deposit accepts a null player, which the booking list shows as "-".
            assertTrue(BankApi.depositToStateTreasury(bob, 10_000) && BankApi.depositToStateTreasuryEuros(null, "1", "gift"));
            assertFalse(BankApi.isStateTreasuryManager(bob));
            // Refused because Bob is not yet a treasury manager; no booking is made.
            assertFalse(BankApi.transferStateTreasuryToPlayer(bob, alex, 100));
            BankApi.setStateTreasuryManager(bob, true);
            assertTrue(BankApi.isStateTreasuryManager(bob));
            List<String> seen = record(() -> assertTrue(BankApi.transferStateTreasuryToPlayer(bob, alex, 100)
                    && BankApi.transferStateTreasuryToPlayerEuros(bob, alex, "1", "grant")));
            // The treasury holds 11,800 cents from the collections and deposits before the
            // payouts; both sides of each payout are booked with source STATE_TREASURY.
            assertEquals(List.of("TRANSFER_OUT STATE_TREASURY 100 11800>11700", "TRANSFER_IN STATE_TREASURY 100 1998300>1998400",
                    "TRANSFER_OUT STATE_TREASURY 100 11700>11600", "TRANSFER_IN STATE_TREASURY 100 1998400>1998500"), seen);
            assertTrue(BankApi.payFromStateTreasury(alex, 100, null, "aid") && BankApi.payFromStateTreasuryEuros(alex, "1", TransactionSource.CITYREGION, "aid"));
            // 1,000,000 cents is more than the treasury holds, so the payout is refused.
            assertFalse(BankApi.payFromStateTreasury(alex, 1_000_000, null, ""));
            // 11,800 minus four payouts of 100 cents leaves 11,400.
            assertEquals(11_400, BankApi.getStateTreasuryBalance());
            // Alex paid 1,000 + 100 + 500 + 100 cents and received four payouts of 100 cents.
            assertEquals(2_000_000 - 1_700 + 400, BankApi.getBalance(alex));
            List<String> bookings = new ArrayList<>();
            for (StateTreasuryBooking b : BankApi.getStateTreasuryBookings()) {
                // Each booking renders its player as Alex or "-" and its acting manager as Bob or
                // "-"; payouts carry negative amounts beside the running balance after each
                // booking.
                bookings.add(b.type() + " " + b.source() + " " + b.amountCents() + " " + b.balanceAfterCents() + " " + (alex.equals(b.playerId()) ? "Alex" : "-")
                        + " " + (bob.equals(b.actorId()) ? "Bob" : "-") + " " + b.note());
            }
            assertEquals(List.of("FINE_IN CITYPOLICE 1000 1000 Alex - ", "FINE_IN CITYPOLICE 100 1100 Alex - speeding",
                    "COLLECT_IN OTHER 500 1600 Alex - tax", "COLLECT_IN CITYREGION 100 1700 Alex - plot",
                    "ADMIN_DEPOSIT ADMIN 10000 11700 - Bob ", "ADMIN_DEPOSIT ADMIN 100 11800 - - gift",
                    "PAYOUT_TO_PLAYER STATE_TREASURY -100 11700 Alex Bob ", "PAYOUT_TO_PLAYER STATE_TREASURY -100 11600 Alex Bob grant",
                    "PAYOUT_TO_PLAYER STATE_TREASURY -100 11500 Alex - aid", "PAYOUT_TO_PLAYER CITYREGION -100 11400 Alex - aid"), bookings);
        }
    }

    @Test
    void listenersHearEachBookingOnceUntilUnregistered() {
        try (Game game = gameWithAlexAndBob()) {
            UUID alex = id(game, "Alex"), bob = id(game, "Bob");
            BankApi.registerListener(listener);
            // The second registration of the same listener is ignored: one transfer still yields
            // only two events.
            BankApi.registerListener(listener);
            BankApi.transfer(alex, bob, 700);
            BankApi.unregisterListener(listener);
            // Made after unregistering, so this deposit is not recorded.
            BankApi.deposit(alex, 100);
            assertEquals(2, events.size());
            BankTransactionEvent out = events.get(0), in = events.get(1);
            assertEquals(List.of(alex, bob, TransactionType.TRANSFER_OUT, 700L), List.of(out.playerId(), out.secondPlayerId(), out.type(), out.amountCents()));
            assertEquals(List.of(bob, alex, TransactionType.TRANSFER_IN, 700L), List.of(in.playerId(), in.secondPlayerId(), in.type(), in.amountCents()));
        }
    }

    @Test
    void withoutABoundServerCallsThrowButNonPositiveEuroAmountsAreRefusedFirst() {
        UUID someone = UUID.randomUUID();
        // The older Game is created first, then the newer one binds its own server.
        Game first = new Game();
        try (Game second = new Game()) {
            first.close();
            // stopping the older server leaves the newer one bound
            assertFalse(BankApi.accountExists(someone));
        }
        // With both servers closed nothing is bound and every call that reaches the server throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> BankApi.getBalance(someone));
        assertThrows(IllegalStateException.class, () -> BankApi.depositEuros(someone, "1"));
        assertThrows(IllegalStateException.class, () -> BankApi.getStateTreasuryBalance());
        // Zero, negative, non-numeric, three-decimal and null amounts are refused before any
        // server is needed, so none of these calls throws even though nothing is bound.
        for (String amount : new String[] {"0", "-5", "0,00", "abc", "1,234", null}) {
            assertFalse(BankApi.depositEuros(someone, amount) || BankApi.withdrawEuros(someone, amount) || BankApi.hasBalanceEuros(someone, amount)
                    || BankApi.transferEuros(someone, someone, amount) || BankApi.takePersonalLoanEuros(someone, amount)
                    || BankApi.collectCityPoliceFineEuros(someone, amount, "") || BankApi.payFromStateTreasuryEuros(someone, amount, null, ""), amount);
            assertEquals(0, BankApi.repayPersonalLoanEuros(someone, amount));
            CashPaymentResult refused = BankApi.payBusinessWithCashEuros(null, someone, amount, null, "");
            // The cash payment refuses such an amount with a zero amount and the message Betrag
            // ist ungültig.
            assertEquals(List.of(false, 0L, "Betrag ist ungültig."), List.of(refused.success(), refused.amountCents(), refused.message()));
        }
    }

    @Test
    void aBusinessThatCannotTakeTheAmountLeavesTheCashWithThePlayer() {
        try (Game game = gameWithAlexAndBob()) {
            ServerPlayer alex = game.player();
            UUID shop = alexsShop(game, 2);
            List<String> cash = game.run("inv");
            // The shop is filled to Long.MAX_VALUE - 100 cents, so 101 more would overflow and is
            // refused.
            assertTrue(BankApi.depositBusiness(shop, Long.MAX_VALUE - 100, null));
            assertFalse(BankApi.depositBusiness(shop, 101, null));
            CashPaymentResult full = BankApi.payBusinessWithCash(alex, shop, 150, null, "");
            // 150 cents cannot fit either, so the payment is refused before any cash is moved and
            // the inventory is unchanged.
            assertEquals("Firmenkonto kann den Betrag nicht aufnehmen.", full.message());
            assertEquals(cash, game.run("inv"));

            // the account fills up while the cash moves (the menu broadcast runs after the payment
            // is taken), so the credit fails and the change goes back for the payment
            assertTrue(BankApi.withdrawBusiness(shop, Long.MAX_VALUE - 100, null));
            // The anonymous menu overrides m_38946_ to refill the emptied shop, conditioned on a
            // zero balance so the deposit happens at most once.
            alex.f_36096_ = new InventoryMenu(alex.m_150109_()) {
                @Override
                public void m_38946_() {
                    if (BankApi.getBusinessBalance(shop) == 0) BankApi.depositBusiness(shop, Long.MAX_VALUE - 100, null);
                }
            };
            CashPaymentResult failed = BankApi.payBusinessWithCash(alex, shop, 150, null, "");
            // Restores the container field from f_36095_ so later commands use the player's usual
            // menu.
            alex.f_36096_ = alex.f_36095_;
            assertEquals("Firmenkonto konnte nicht gutgeschrieben werden.", failed.message());
            assertEquals(cash, game.run("inv"));
            // Only the hook's deposit is on the account; the 150 cents were never credited and the
            // cash went back.
            assertEquals(Long.MAX_VALUE - 100, BankApi.getBusinessBalance(shop));
        }
    }
}
