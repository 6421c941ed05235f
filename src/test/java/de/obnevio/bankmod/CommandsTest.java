/*
 * Drives the bank's chat commands through Game scripts and compares the messages they print. Each
 * run line is either a host step (join, as, give, tick, inv, stop, restart) or a slash command
 * typed by the player last joined or chosen with as. The result lists each message as the player's
 * name, a colon and the text. Players who only join start with 20000,00 EUR in these scripts, and
 * the expected balances build on that.
 */
package de.obnevio.bankmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** The chat commands, typed by players in the host, with the messages they print. */
class CommandsTest {
    /**
     * Throws when the player has no account, so a test fails at the lookup and not on a later
     * null.
     */
    private static BankAccount account(Game game, String name) {
        return game.data().getAccountByPlayerName(name).orElseThrow();
    }

    private static String balance(Game game, String name) {
        return MoneyUtil.format(account(game, name).balance());
    }

    @Test
    void ibanAndWhatALineThatDoesNotParseTells() {
        try (Game game = new Game()) {
            // Each line after iban hits a different parser reply: an unknown subcommand, a missing
            // amount, a comma amount whose command argument stops reading at 12 (although
            // MoneyUtil.parseEuroToCents accepts commas), a standing-order index below 1, and an
            // unknown player.
            List<String> out = game.run("join Alex", "/bank iban", "/bank foo", "/bank deposit", "/bank deposit 12,50",
                    "/bank dauerauftrag remove 0", "/bank business member add 0123456789 Nobody");
            BankAccount alex = account(game, "Alex");
            assertEquals(List.of("Alex: Your account number: " + alex.accountNumber(), "Alex: Your IBAN: " + alex.iban(),
                    "Alex: Incorrect argument for command at position 5: bank <--[HERE]",
                    "Alex: Unknown or incomplete command, see below for error at position 12: ...nk deposit<--[HERE]",
                    "Alex: Expected whitespace to end one argument, but found trailing data at position 15: ...deposit 12<--[HERE]",
                    "Alex: Integer must not be less than 1, found 0 at position 25: ...ag remove <--[HERE]",
                    "Alex: No player was found"), out);
        }
    }

    @Test
    void cashGoesIntoTheAccountAndComesBackOutAsItems() {
        try (Game game = new Game()) {
            game.run("join Alex", "give bankmod:euro_20 3", "give bankmod:cent_50 2");
            // The cash given is 3 × 20 EUR + 2 × 0,50 EUR = 61,00 EUR, so 100 EUR is refused and
            // 61 EUR takes it all, giving 20061,00 EUR.
            assertEquals(List.of("Alex: The amount must be greater than zero.",
                    "Alex: You only have 61,00 EUR in your inventory.",
                    "Alex: Deposited 61,00 EUR. New balance: 20061,00 EUR"),
                    game.run("/bank deposit 0", "/bank deposit 100", "/bank deposit 61"));
            assertEquals(0, CashUtil.getCashValue(game.player()));
            game.run("give bankmod:euro_20");
            // A single 20 EUR note cannot pay exactly 5 EUR. Withdrawing 7,35 EUR leaves 20053,65
            // EUR. The input 1.234 has three decimals and parses to zero, so it is refused as not
            // greater than zero.
            assertEquals(List.of("Alex: You do not have suitable cash for 5,00 EUR.",
                    "Alex: Withdrew 7,35 EUR. New balance: 20053,65 EUR",
                    "Alex: The amount must be greater than zero.",
                    "Alex: Insufficient funds. Balance: 20053,65 EUR"),
                    game.run("/bank deposit 5", "/bank withdraw 7.35", "/bank withdraw 1.234", "/bank withdraw 30000"));
            // That is 2000 cents for the note plus the 735 withdrawn, paid out as 5 + 2 + 0,20 +
            // 0,10 + 0,05 EUR with one item per slot, as inv lists.
            assertEquals(2735, CashUtil.getCashValue(game.player()));
            assertEquals(List.of("0 1 bankmod:euro_20", "1 1 bankmod:euro_5", "2 1 bankmod:euro_coin_2", "3 1 bankmod:cent_20",
                    "4 1 bankmod:cent_10", "5 1 bankmod:cent_5"), game.run("inv"));
            // 60 EUR from 50 + 20 + 20 + 20 EUR is paid with the three 20s
            assertEquals(List.of("Alex: Deposited 60,00 EUR. New balance: 20113,65 EUR"),
                    game.run("give bankmod:euro_50", "give bankmod:euro_20 2", "/bank deposit 60"));
            // 2735 + 5000 + 4000 - 6000 = 5735 cents, so the 50 EUR note is left over.
            assertEquals(5735, CashUtil.getCashValue(game.player()));
        }
    }

    @Test
    void transfersByPlayerNameIbanAndAccountNumber() {
        try (Game game = new Game()) {
            game.run("join Bob", "/bank account create", "join Alex");
            BankAccount bob = account(game, "Bob");
            // Bob is paid by name, by IBAN, and by account number through the iban branch. The
            // last five lines each meet one refusal: no account, unknown number, zero amount, own
            // account and too much.
            List<String> out = game.run("/bank transfer player Bob 5", "/bank transfer iban " + bob.iban() + " 2.50",
                    "/bank transfer iban " + bob.accountNumber() + " 1", "/bank transfer player Carl 5",
                    "/bank transfer iban MC00000000000000000000 5", "/bank transfer player Bob 0",
                    "/bank transfer player Alex 1", "/bank transfer player Bob 30000");
            assertEquals(List.of("Alex: Transferred 5,00 EUR to Bob.", "Alex: New balance: 19995,00 EUR",
                    "Alex: Transferred 2,50 EUR to Bob.", "Alex: New balance: 19992,50 EUR",
                    "Alex: Transferred 1,00 EUR to Bob.", "Alex: New balance: 19991,50 EUR",
                    "Alex: Player Carl does not have a bank account yet.",
                    "Alex: No account found for this IBAN or account number: MC00000000000000000000",
                    "Alex: The amount must be greater than zero.",
                    "Alex: You cannot transfer money to your own account.",
                    "Alex: Insufficient funds. Balance: 19991,50 EUR"), out);
            // 20000 + 5 + 2,50 + 1 = 20008,50 EUR; the refused lines moved nothing.
            assertEquals("20008,50 EUR", balance(game, "Bob"));
        }
    }

    @Test
    void aDailyStandingOrderMovesTheMoneyOnceADay() {
        try (Game game = new Game()) {
            game.run("join Alex", "/bank account create", "join Bob");
            // Bob orders payments to Alex. Only positive amounts with a daily or weekly interval
            // are accepted, and ids count up from 1. The list shows each order's next due day: day
            // 1 for daily and day 7 for weekly.
            List<String> out = game.run("/bank dauerauftrag add Alex 10 daily Rent for the flat",
                    "/bank dauerauftrag add Alex 0 daily x", "/bank dauerauftrag add Alex 5 monthly x",
                    "/bank dauerauftrag add Nobody 5 daily x", "/bank dauerauftrag add Alex 1 weekly Tip",
                    "/bank dauerauftrag list", "/bank dauerauftrag remove 2", "/bank dauerauftrag remove 9");
            assertEquals(List.of("Bob: Standing order 1 created: 10,00 EUR every 1 day(s).",
                    "Bob: Invalid amount or interval. Use daily or weekly.",
                    "Bob: Invalid amount or interval. Use daily or weekly.",
                    "Bob: Destination account not found.",
                    "Bob: Standing order 2 created: 1,00 EUR every 7 day(s).",
                    "Bob: 1: 10,00 EUR daily from day 1 (Rent for the flat)",
                    "Bob: 2: 1,00 EUR weekly from day 7 (Tip)",
                    "Bob: Standing order 2 deleted.",
                    "Bob: Standing order not found."), out);
            // Day 1 begins at tick 24000, so after 23999 ticks nothing has moved. The next tick
            // moves 10 EUR from Bob to Alex.
            game.run("tick 23999");
            assertEquals("20000,00 EUR", balance(game, "Bob"));
            game.run("tick");
            assertEquals("19990,00 EUR", balance(game, "Bob"));
            assertEquals("20010,00 EUR", balance(game, "Alex"));
            // A further 24000 ticks reach day 2 and pay again, so Bob has 19980,00 EUR and the
            // order's next day becomes 3.
            game.run("tick 24000");
            assertEquals(List.of("Bob: Balance: 19980,00 EUR", "Bob: 1: 10,00 EUR daily from day 3 (Rent for the flat)"),
                    game.run("/bank balance", "/bank dauerauftrag list"));
        }
    }

    @Test
    void aLoanInstalmentFallsDueAWeekAfterTheLoan() {
        try (Game game = new Game()) {
            game.run("join Alex", "/bank account create");
            // The loan of 100_000 cents adds 1000,00 EUR to the 20000,00 EUR start.
            assertTrue(game.data().takeLoan(game.player().m_20148_(), 100_000, 0));
            // Day time is set two ticks before 7 × 24000 = 168000. The first tick takes nothing
            // and the second takes an instalment of 250,00 EUR.
            game.server().m_129783_().setDayTime(7 * 24000 - 2);
            game.run("tick");
            assertEquals("21000,00 EUR", balance(game, "Alex"));
            game.run("tick");
            assertEquals("20750,00 EUR", balance(game, "Alex"));
        }
    }

    @Test
    void cardsAreIssuedAndRead() {
        try (Game game = new Game()) {
            // Card info is refused while no card is held; after issuing, the card is read back
            // with its owner, number and IBAN.
            List<String> out = game.run("join Alex", "/bank card info", "/bank card issue", "/bank card info");
            BankAccount alex = account(game, "Alex");
            assertEquals(List.of("Alex: Hold an activated bank card in your main hand.",
                    "Alex: Bank card issued for account number " + alex.accountNumber() + ".", "Alex: IBAN: " + alex.iban(),
                    "Alex: Bank card of Alex", "Alex: Account number: " + alex.accountNumber(), "Alex: IBAN: " + alex.iban()), out);
        }
    }

    @Test
    void businessAccountsTheirMembersCardsAndStandingOrders() {
        try (Game game = new Game()) {
            game.run("join Carl", "join Bob", "/bank account create", "join Alex");
            List<String> out = game.run("/bank business create Acme Corp");
            BusinessAccount acme = game.data().getBusinessAccountByCompanyName("Acme Corp").orElseThrow();
            String number = acme.accountNumber();
            assertEquals(List.of("Alex: Business account created: Acme Corp", "Alex: Account number: " + number,
                    "Alex: IBAN: " + acme.iban(), "Alex: Business card issued."), out);
            // Company names match regardless of case and need quotes when they contain spaces; the
            // account number works in their place. Bob, once added, gets his own card. Carl, not a
            // member, is refused each read and change, and only the owner or admins may manage
            // members.
            out = game.run("/bank business info acme corp", "/bank business info Nope",
                    "/bank business member add " + number + " Bob", "as Bob", "/bank business card Acme Corp",
                    "as Carl", "/bank business info " + number, "/bank business card " + number, "/bank business member remove " + number + " Bob",
                    "/bank business dauerauftrag list \"Acme Corp\"", "as Alex",
                    "/bank business dauerauftrag add \"Acme Corp\" Bob 3 weekly Salary",
                    "/bank business dauerauftrag add " + number + " Nobody 3 weekly Salary",
                    "/bank business dauerauftrag list " + number, "/bank business dauerauftrag remove \"Acme Corp\" 1",
                    "/bank business member remove " + number + " Bob", "/bank business create Other");
            assertEquals(List.of("Alex: Company: Acme Corp", "Alex: Account number: " + number, "Alex: IBAN: " + acme.iban(),
                    "Alex: Balance: 0,00 EUR", "Alex: Business account not found.", "Alex: Bob joined the company.",
                    "Bob: Business card issued for Acme Corp.",
                    "Carl: You are not a member of this business account.",
                    "Carl: You are not a member of this business account.",
                    "Carl: Only the company owner or admins can manage members.",
                    "Carl: Business account not found or access denied.",
                    "Alex: Business standing order 1 created: 3,00 EUR every 7 day(s).",
                    "Alex: Destination account not found.",
                    "Alex: 1: 3,00 EUR weekly from day 7 (Salary)", "Alex: Business standing order 1 deleted.",
                    "Alex: Bob was removed from the company.", "Alex: You already own a company."), out);
            // After these steps the owner's personal balance is 0,00 EUR, unlike the 20000,00 EUR
            // a joined player starts with. The business order was deleted before any tick ran.
            assertEquals("0,00 EUR", balance(game, "Alex"));
            assertFalse(acme.isMember(game.server().getPlayerByName("Bob").m_20148_()));
        }
    }

    @Test
    void theTreasuryNeedsLevelTwoAndAManagerToPayOut() {
        try (Game game = new Game()) {
            // Without op, Bob gets parse errors for /staatskasse and for the treasury branch of
            // /bank, so those nodes need permission level 2. Both commands reach the same
            // treasury, and a payout needs manager rights as well as enough funds.
            List<String> out = game.run("join Bob", "/staatskasse info", "/bank treasury deposit 5", "join Alex op",
                    "/staatskasse info", "/staatskasse deposit 0", "/staatskasse deposit 100", "/staatskasse payout Bob 10",
                    "/staatskasse manager add Alex", "/bank treasury payout Bob 10", "/bank treasury manager remove Alex",
                    "/bank treasury payout Bob 1", "/bank treasury info");
            assertEquals(List.of("Bob: Incorrect argument for command at position 12: ...aatskasse <--[HERE]",
                    "Bob: Incorrect argument for command at position 5: bank <--[HERE]",
                    "Alex: State treasury IBAN: MC43100500000920018963", "Alex: State treasury balance: 0,00 EUR",
                    "Alex: Saved transactions: 0", "Alex: The amount must be greater than zero.",
                    "Alex: Deposited 100,00 EUR into the state treasury. New balance: 100,00 EUR",
                    "Alex: Payment not possible: you are not a manager or the state treasury has insufficient funds.",
                    "Alex: Alex is now a state treasury manager.", "Alex: Paid 10,00 EUR from the state treasury to Bob.",
                    "Alex: Alex is no longer a state treasury manager.",
                    "Alex: Payment not possible: you are not a manager or the state treasury has insufficient funds.",
                    "Alex: State treasury IBAN: MC43100500000920018963", "Alex: State treasury balance: 90,00 EUR",
                    "Alex: Saved transactions: 2"), out);
            // The treasury takes in 100 and pays 10 to Bob, leaving 90,00 EUR with two saved
            // transactions, and Bob ends at 20010,00 EUR.
            assertEquals("20010,00 EUR", balance(game, "Bob"));
        }
    }

    @Test
    void bankZonesAreForLevelTwo() {
        try (Game game = new Game()) {
            // For Zoe, who is not op, the whole /bankzone command is unknown. Creating a zone
            // needs both corners set first; both report 0 64 0 here, and the first zone gets the
            // id BANK-0001.
            List<String> out = game.run("join Zoe", "/bankzone pos1", "join Zed op", "/bankzone list",
                    "/bankzone create Main Hall", "/bankzone pos1", "/bankzone pos2", "/bankzone create Main Hall", "/bankzone list");
            assertEquals(List.of("Zoe: Unknown or incomplete command, see below for error at position 0: <--[HERE]",
                    "Zed: No saved bank zones.", "Zed: Set /bankzone pos1 and /bankzone pos2 first.",
                    "Zed: Bank zone position 1 set: 0 64 0", "Zed: Bank zone position 2 set: 0 64 0",
                    "Zed: Bank zone created: BANK-0001 (Main Hall)", "Zed: BANK-0001 (Main Hall) - vault: 0,00 EUR"), out);
        }
    }

    @Test
    void theBankDataIsKeptOverARestart() {
        try (Game game = new Game()) {
            game.run("join Bob", "/bank business create Shop");
            BusinessAccount shop = game.data().getBusinessAccountByCompanyName("Shop").orElseThrow();
            // Each kind of bank data is touched before the restart: a standing order from Bob to
            // his own company, a transfer, a member added by company name, a treasury deposit and
            // manager, a zone, and a few ticks.
            game.run("/bank dauerauftrag add " + shop.accountNumber() + " 5 weekly Rent", "join Ada op", "/bank transfer player Bob 12.34", "/bank business member add Shop Ada", "/staatskasse deposit 7",
                    "/staatskasse manager add Bob", "/bankzone pos1", "/bankzone pos2", "/bankzone create Vault", "tick 5");
            BankData before = game.data();
            game.run("restart");
            BankData after = game.data();
            // The restart must load a new BankData from the saved file instead of keeping the old
            // object, so the lines below show what was saved.
            assertNotSame(before, after);
            // A treasury of 20007,00 EUR and Bob's 12,34 EUR show that Bob's 20000,00 EUR start
            // balance went to the treasury when the company was created; with the 7 EUR deposit,
            // that makes two transactions.
            assertEquals(List.of("Ada: Balance: 19987,66 EUR", "Ada: Company: Shop", "Ada: Account number: " + shop.accountNumber(),
                    "Ada: IBAN: " + shop.iban(), "Ada: Balance: 0,00 EUR", "Ada: BANK-0001 (Vault) - vault: 0,00 EUR",
                    "Ada: State treasury IBAN: MC43100500000920018963", "Ada: State treasury balance: 20007,00 EUR",
                    "Ada: Saved transactions: 2", "Ada: Business card issued for Shop."),
                    game.run("/bank balance", "/bank business info Shop", "/bankzone list", "/staatskasse info", "/bank business card Shop"));
            assertEquals(List.of("Bob: Balance: 12,34 EUR", "Bob: 1: 5,00 EUR weekly from day 7 (Rent)"),
                    game.run("as Bob", "/bank balance", "/bank dauerauftrag list"));
            // After the as line, game.player() is Bob, whose manager status must survive the
            // restart.
            assertTrue(after.isStateTreasuryManager(game.player().m_20148_()));
            assertTrue(after.getBusinessAccountByCompanyName("Shop").orElseThrow().isMember(game.server().getPlayerByName("Ada").m_20148_()));
        }
    }

    @Test
    void anOlderSaveInWholeEurosIsLoadedInCents() throws IOException {
        try (Game game = new Game()) {
            // Creating the company moves Bob's 20000 EUR to the treasury. Ada then sends Bob 100
            // EUR and puts 7 EUR into the treasury, and one daily run moves 30 EUR to the company.
            game.run("join Bob", "/bank business create Shop", "join Ada op", "/bank transfer player Bob 100", "/staatskasse deposit 7", "as Bob");
            String shop = game.data().getBusinessAccountByCompanyName("Shop").orElseThrow().accountNumber();
            game.run("/bank dauerauftrag add " + shop + " 30 daily Rent", "tick 24000", "stop");
            // The same save as one written before amounts were kept in cents.
            File file = new File(game.world, "data/bankmod_accounts.dat");
            CompoundTag root = NbtIo.read(file);
            // With SchemaVersion set to 2, the loader reads each stored amount as whole euros and
            // multiplies it by 100.
            root.m_128469_("data").m_128405_("SchemaVersion", 2);
            NbtIo.write(root, file);
            game.host.start();
            List<String> out = game.run("join Bob", "/bank balance", "/bank business info Shop", "/bank dauerauftrag list");
            assertEquals(List.of("Bob: Balance: 7000,00 EUR", "Bob: Balance: 3000,00 EUR", "Bob: 1: 3000,00 EUR daily from day 2 (Rent)"),
                    List.of(out.get(0), out.get(4), out.get(5)));
            List<StateTreasuryBooking> bookings = BankApi.getStateTreasuryBookings();
            StateTreasuryBooking booking = bookings.get(bookings.size() - 1);
            // The last booking is the 7 EUR deposit. Its 700 cents become 70_000, and the balance
            // after it, 2_000_700 cents, becomes 2_000_700_00.
            assertEquals(List.of(70_000L, 2_000_700_00L), List.of(booking.amountCents(), booking.balanceAfterCents()));
        }
    }

    @Test
    void amountsAreParsedAsEurosWithAtMostTwoDecimals() {
        // A comma or a point works as the decimal mark, and a trailing EUR is allowed. More than
        // two decimals, a thousands separator, a minus sign or no number give 0, which callers
        // refuse as not greater than zero.
        String[] inputs = {"12", "12,5", "12.05", "0.5", "5EUR", "1.234", "1.000,50", "-5", "abc", ""};
        long[] cents = {1200, 1250, 1205, 50, 500, 0, 0, 0, 0, 0};
        for (int i = 0; i < inputs.length; i++) {
            assertEquals(cents[i], MoneyUtil.parseEuroToCents(inputs[i]), inputs[i]);
        }
    }
}
