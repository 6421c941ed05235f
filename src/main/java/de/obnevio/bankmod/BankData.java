/*
 * Holds the bank's saved state for one server: personal accounts, business accounts, the state
 * treasury account with its booking log and managers, ATMs, bank zones, manual block-to-bank
 * assignments and standing orders. Each money operation looks accounts up by UUID, rejects
 * non-positive amounts and sums that would pass Long.MAX_VALUE, moves cents through the account
 * objects, undoes the first leg if the second fails, calls m_77762_ and then fires one BankApi
 * event per account touched. Personal and business accounts are also indexed by normalized name,
 * account number and IBAN; new numbers and IBANs are checked against both kinds, so they share one
 * number space. m_7176_ writes everything with a schema version, and load rebuilds it, multiplying
 * money by 100 for older schemas and reissuing invalid or clashing numbers and IBANs. The money,
 * business, treasury and standing-order methods are synchronized on the instance; the ATM, zone
 * and personal lookup methods are not.
 */
package de.obnevio.bankmod;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class BankData extends SavedData {
  private static final String DATA_NAME = "bankmod_accounts";
  /**
   * Written as SchemaVersion on save; load treats any lower stored version as holding whole euros
   * that must be scaled to cents.
   */
  private static final int CURRENT_SCHEMA_VERSION = 3;
  /**
   * Factor applied to every stored money value of an older schema, so a legacy balance of 150
   * becomes 15000.
   */
  private static final long LEGACY_EURO_TO_CENTS = 100L;
  /**
   * Target cash given to every new ATM record, and also the virtual starting value of ATMs whose
   * block is not an Atm20Block.
   */
  private static final long DEFAULT_ATM_TARGET_CASH = 50000000L;
  /**
   * One shared generator for every random account number and IBAN suffix this class creates.
   */
  private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();

  public static final long BUSINESS_ACCOUNT_CREATION_FEE_CENTS = MoneyUtil.eurosToCents(20000);
  /**
   * A name-based UUID from fixed bytes, so the treasury gets the same owner id on every server and
   * every load and can live in accountsByOwner beside player accounts.
   */
  public static final UUID STATE_TREASURY_OWNER_ID = UUID.nameUUIDFromBytes(
      "bankmod:state_treasury".getBytes(StandardCharsets.UTF_8));
  public static final String STATE_TREASURY_OWNER_NAME = "Staatskasse";
  /**
   * Fixed treasury IBAN; ensureStateTreasuryAccount and load force the treasury account onto it
   * and onto the account number BankAccount.accountNumberFromIban derives from it.
   */
  public static final String STATE_TREASURY_IBAN = "MC43100500000920018963";

  /**
   * Primary store of personal accounts; the three maps below hold owner ids pointing back into it
   * and are filled together by addAccount.
   */
  private final Map<UUID, BankAccount> accountsByOwner = new HashMap<>();
  /**
   * Keyed by normalizeName of the owner name; two owners whose names normalize alike share one
   * key, and the later put wins.
   */
  private final Map<String, UUID> ownersByName = new HashMap<>();
  /**
   * Holds only ten-digit account numbers, because addAccount skips any other value.
   */
  private final Map<String, UUID> ownersByAccountNumber = new HashMap<>();
  /**
   * Keyed by normalizeIban, so lookups must normalize their input the same way.
   */
  private final Map<String, UUID> ownersByIban = new HashMap<>();
  /**
   * Keyed by atmKey, the dimension id and the position joined by a pipe.
   */
  private final Map<String, AtmRecord> atmsByKey = new HashMap<>();
  /**
   * Same key format as atmsByKey, mapping a single block to a zone id; a manual entry here beats
   * the zone search in assignedZone.
   */
  private final Map<String, String> bankAssignmentsByKey = new HashMap<>();
  private final Map<String, BankZone> zonesById = new HashMap<>();
  /**
   * Business accounts by their own random UUID; the next three maps index them the way the
   * personal maps above do.
   */
  private final Map<UUID, BusinessAccount> businessAccountsById = new HashMap<>();
  private final Map<String, UUID> businessAccountsByName = new HashMap<>();
  private final Map<String, UUID> businessAccountsByAccountNumber = new HashMap<>();
  private final Map<String, UUID> businessAccountsByIban = new HashMap<>();
  /**
   * Kept in insertion order, which is the order processStandingOrders runs due orders in.
   */
  private final List<StandingOrder> standingOrders = new ArrayList<>();
  /**
   * Append-only log; amounts into the treasury are positive and payouts are stored negative.
   */
  private final List<StateTreasuryBooking> stateTreasuryBookings = new ArrayList<>();
  /**
   * Only players in this set pass the check in transferStateTreasuryToPlayer.
   */
  private final Set<UUID> stateTreasuryManagers = new HashSet<>();
  private int nextAtmNumber = 1;
  private int nextBankNumber = 1;
  /**
   * Counters behind the ATM-, BANK- and standing order ids; load raises each to at least 1.
   */
  private int nextStandingOrderId = 1;
  /**
   * Last day handled by processStandingOrders; -1 means none yet, so any day from 0 on is
   * processed.
   */
  private long lastStandingOrderDay = -1;

  /**
   * Always resolves through the overworld, so every caller shares the one instance tied to that
   * level; it passes load for a stored tag, the no-argument constructor and DATA_NAME, and throws
   * IllegalStateException when the overworld is not available.
   */
  public static BankData get(MinecraftServer server) {
    ServerLevel overworld = server.m_129880_(Level.f_46428_);
    if (overworld == null) {
      throw new IllegalStateException("Overworld is not available");
    }

    return overworld.m_8895_().m_164861_(BankData::load, BankData::new, DATA_NAME);
  }

  public Optional<BankAccount> getAccount(UUID ownerId) {
    return Optional.ofNullable(accountsByOwner.get(ownerId));
  }

  public Optional<BankAccount> getAccountByPlayerName(String playerName) {
    // The name is normalized first, so "  Steve " and "steve" find the same owner.
    UUID ownerId = ownersByName.get(normalizeName(playerName));
    return ownerId == null ? Optional.empty() : getAccount(ownerId);
  }

  public Optional<BankAccount> getAccountByIban(String iban) {
    // Input that is exactly ten digits after normalizing is treated as an account number, so
    // "12345-67890" becomes "1234567890" and is looked up in ownersByAccountNumber instead of the
    // IBAN index.
    String normalizedIban = normalizeIban(iban);
    if (normalizedIban.matches("\\d{10}")) {
      return getAccountByAccountNumber(normalizedIban);
    }

    UUID ownerId = ownersByIban.get(normalizedIban);
    return ownerId == null ? Optional.empty() : getAccount(ownerId);
  }

  public Optional<BankAccount> getAccountByAccountNumber(String accountNumber) {
    UUID ownerId = ownersByAccountNumber.get(normalizeAccountNumber(accountNumber));
    return ownerId == null ? Optional.empty() : getAccount(ownerId);
  }

  /**
   * Not synchronized. For a known owner it only refreshes the name index; otherwise it draws a
   * fresh number and IBAN that no personal or business account holds and opens the account with
   * MoneyUtil.eurosToCents(20000) as starting balance.
   */
  public BankAccount getOrCreateAccount(UUID ownerId, String ownerName) {
    BankAccount existing = accountsByOwner.get(ownerId);
    if (existing != null) {
      updateOwnerIndexes(existing, ownerName);
      return existing;
    }

    String accountNumber = createUniqueAccountNumber();
    BankAccount created = new BankAccount(
        ownerId,
        ownerName,
        accountNumber,
        createUniqueIban(accountNumber),
        MoneyUtil.eurosToCents(20000)
    );
    addAccount(created);
    this.m_77762_();
    return created;
  }

  public synchronized boolean accountExists(UUID ownerId) {
    return accountsByOwner.containsKey(ownerId);
  }

  public synchronized long getBalance(UUID ownerId) {
    BankAccount account = accountsByOwner.get(ownerId);
    // An unknown owner reads as 0, the same as an existing empty account; use accountExists to
    // tell them apart.
    return account == null ? 0 : account.balance();
  }

  public synchronized boolean hasBalance(UUID ownerId, long amountCents) {
    // A negative amount is never covered, even though any balance is at least as large.
    if (amountCents < 0) {
      return false;
    }

    BankAccount account = accountsByOwner.get(ownerId);
    return account != null && account.balance() >= amountCents;
  }

  /**
   * Returns false without any event when the amount is not positive, the owner has no account or
   * BankAccount.deposit refuses; the source is passed to the event unchanged, even when null.
   */
  public synchronized boolean deposit(UUID ownerId, long amountCents, TransactionSource source) {
    if (amountCents <= 0) {
      return false;
    }

    BankAccount account = accountsByOwner.get(ownerId);
    if (account == null) {
      return false;
    }

    // Read before the change so the event can report both the old and the new balance.
    long oldBalance = account.balance();
    if (!account.deposit(amountCents)) {
      return false;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        ownerId,
        amountCents,
        oldBalance,
        account.balance(),
        TransactionType.DEPOSIT,
        source,
        null
    ));
    return true;
  }

  public synchronized boolean withdraw(UUID ownerId, long amountCents, TransactionSource source) {
    if (amountCents <= 0) {
      return false;
    }

    BankAccount account = accountsByOwner.get(ownerId);
    if (account == null) {
      return false;
    }

    long oldBalance = account.balance();
    // BankAccount.withdraw decides whether the balance covers the amount; on refusal nothing is
    // marked or fired.
    if (!account.withdraw(amountCents)) {
      return false;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        ownerId,
        amountCents,
        oldBalance,
        account.balance(),
        TransactionType.WITHDRAW,
        source,
        null
    ));
    return true;
  }

  public synchronized boolean transfer(UUID senderId, UUID receiverId, long amountCents, TransactionSource source) {
    // Sending to oneself is refused before any lookup, so a self-transfer never fires a pair of
    // events.
    if (amountCents <= 0 || senderId.equals(receiverId)) {
      return false;
    }

    BankAccount sender = accountsByOwner.get(senderId);
    BankAccount receiver = accountsByOwner.get(receiverId);
    // Checked before any money moves: with the receiver at Long.MAX_VALUE - 50, an amount of 100
    // fails here because only 50 fits, and the sender is never debited.
    if (sender == null || receiver == null || Long.MAX_VALUE - receiver.balance() < amountCents) {
      return false;
    }

    long senderOld = sender.balance();
    long receiverOld = receiver.balance();
    if (!sender.withdraw(amountCents)) {
      return false;
    }
    // If the receiver refuses after the sender was debited, the amount is paid back to the sender
    // and the call returns false with no event.
    if (!receiver.deposit(amountCents)) {
      sender.deposit(amountCents);
      return false;
    }

    this.m_77762_();
    // Two events are fired, the outgoing one first, each naming the other account as counterpart.
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        senderId,
        amountCents,
        senderOld,
        sender.balance(),
        TransactionType.TRANSFER_OUT,
        source,
        receiverId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        receiverId,
        amountCents,
        receiverOld,
        receiver.balance(),
        TransactionType.TRANSFER_IN,
        source,
        senderId
    ));
    return true;
  }

  public synchronized boolean takeLoan(UUID ownerId, long amountCents) {
    // Delegates with day 0 as the loan day.
    return takeLoan(ownerId, amountCents, 0);
  }

  /**
   * The day is handed to BankAccount.takeLoan; the event always carries TransactionSource.LOAN
   * whatever the caller's context.
   */
  public synchronized boolean takeLoan(UUID ownerId, long amountCents, long currentDay) {
    if (amountCents <= 0) {
      return false;
    }

    BankAccount account = accountsByOwner.get(ownerId);
    if (account == null) {
      return false;
    }

    long oldBalance = account.balance();
    if (!account.takeLoan(amountCents, currentDay)) {
      return false;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        ownerId,
        amountCents,
        oldBalance,
        account.balance(),
        TransactionType.LOAN_TAKEN,
        TransactionSource.LOAN,
        null
    ));
    return true;
  }

  /**
   * Returns the amount BankAccount.repayLoan reports as paid, which is also the event amount; 0
   * means nothing changed, whether from bad input, an unknown owner or nothing to repay.
   */
  public synchronized long repayLoan(UUID ownerId, long amountCents) {
    if (amountCents <= 0) {
      return 0;
    }

    BankAccount account = accountsByOwner.get(ownerId);
    if (account == null) {
      return 0;
    }

    long oldBalance = account.balance();
    long paid = account.repayLoan(amountCents);
    if (paid <= 0) {
      return 0;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        ownerId,
        paid,
        oldBalance,
        account.balance(),
        TransactionType.LOAN_REPAID,
        TransactionSource.LOAN,
        null
    ));
    return paid;
  }

  public Collection<BankAccount> accounts() {
    // Returns the map's live values view, not a copy, so it reflects later changes.
    return accountsByOwner.values();
  }

  public synchronized StandingOrder addStandingOrder(
      boolean businessSource,
      UUID sourceId,
      boolean businessTarget,
      UUID targetId,
      long amountCents,
      int intervalDays,
      long currentDay,
      String reason
  ) {
    // Returns null on any failed check; the boolean flags choose which map the source and target
    // must exist in.
    if (sourceId == null || targetId == null || amountCents <= 0 || intervalDays <= 0) {
      return null;
    }

    if (!businessSource && !accountsByOwner.containsKey(sourceId)) {
      return null;
    }

    if (businessSource && !businessAccountsById.containsKey(sourceId)) {
      return null;
    }

    if (!businessTarget && !accountsByOwner.containsKey(targetId)) {
      return null;
    }

    if (businessTarget && !businessAccountsById.containsKey(targetId)) {
      return null;
    }

    // The first run falls one interval after the creation day: created on day 10 with interval 7,
    // the order is first due on day 17.
    StandingOrder order = new StandingOrder(
        nextStandingOrderId++,
        businessSource,
        sourceId,
        businessTarget,
        targetId,
        amountCents,
        intervalDays,
        currentDay + intervalDays,
        reason
    );
    standingOrders.add(order);
    this.m_77762_();
    return order;
  }

  public synchronized List<StandingOrder> standingOrdersFor(boolean businessSource, UUID sourceId) {
    List<StandingOrder> result = new ArrayList<>();
    for (StandingOrder order : standingOrders) {
      // Matches on both the business flag and the id, so a personal and a business source never
      // see each other's orders; the result is an unmodifiable copy.
      if (order.businessSource() == businessSource && order.sourceId().equals(sourceId)) {
        result.add(order);
      }
    }
    return Collections.unmodifiableList(result);
  }

  public synchronized boolean removeStandingOrder(boolean businessSource, UUID sourceId, int orderId) {
    // The order must belong to the given source, so a known order id alone does not remove another
    // account's order.
    boolean removed = standingOrders.removeIf(order ->
        order.id() == orderId && order.businessSource() == businessSource && order.sourceId().equals(sourceId)
    );
    if (removed) {
      this.m_77762_();
    }
    return removed;
  }

  public synchronized void processStandingOrders(long currentDay) {
    // Runs at most once per day: a repeated or earlier day returns at once, so orders and loan
    // payments are not charged twice.
    if (currentDay <= lastStandingOrderDay) {
      return;
    }
    lastStandingOrderDay = currentDay;

    for (StandingOrder order : standingOrders) {
      // Every order whose run day is today or earlier runs once; the transfer's result is not
      // checked, so the order is rescheduled whether or not money moved.
      if (order.nextRunDay() <= currentDay) {
        runStandingOrder(order);
        order.scheduleNext(currentDay);
        this.m_77762_();
      }
    }

    // Loan payments follow all of the day's standing orders.
    processLoanPayments(currentDay);
  }

  private void processLoanPayments(long currentDay) {
    for (BankAccount account : accountsByOwner.values()) {
      // Checked before processing, so m_77762_ is called for a due loan even when nothing could be
      // paid; an event fires only when some amount was paid.
      boolean hadDueLoan = account.hasDueLoanPayment(currentDay);
      long oldBalance = account.balance();
      long paid = account.processDueLoanPayments(currentDay);
      if (hadDueLoan) {
        this.m_77762_();
      }
      if (paid > 0) {
        BankApi.fireTransactionEvent(new BankTransactionEvent(
            account.ownerId(),
            paid,
            oldBalance,
            account.balance(),
            TransactionType.LOAN_REPAID,
            TransactionSource.LOAN,
            null
        ));
      }
    }
  }

  /**
   * Picks one of the four transfer methods from the two business flags, all tagged as
   * STANDING_ORDER.
   */
  private void runStandingOrder(StandingOrder order) {
    if (order.businessSource()) {
      if (order.businessTarget()) {
        transferBusinessToBusiness(order.sourceId(), order.targetId(), order.amountCents(), TransactionSource.STANDING_ORDER);
      } else {
        transferFromBusiness(order.sourceId(), order.targetId(), order.amountCents(), TransactionSource.STANDING_ORDER);
      }
      return;
    }
    if (order.businessTarget()) {
      transferToBusiness(order.sourceId(), order.targetId(), order.amountCents(), TransactionSource.STANDING_ORDER);
    } else {
      transfer(order.sourceId(), order.targetId(), order.amountCents(), TransactionSource.STANDING_ORDER);
    }
  }

  public synchronized UUID createBusinessAccount(UUID ownerId, String companyName) {
    // Draws a random UUID as the new business account id.
    return createBusinessAccount(UUID.randomUUID(), ownerId, companyName);
  }

  public synchronized UUID createBusinessAccount(UUID accountId, UUID ownerId, String companyName) {
    if (accountId == null || ownerId == null || companyName == null || companyName.isBlank()) {
      return null;
    }

    // Repeating a known account id returns that id unchanged, even if the owner or company name
    // given differ from the stored ones.
    BusinessAccount existing = businessAccountsById.get(accountId);
    if (existing != null) {
      return existing.accountId();
    }

    // Company names are unique after normalizeName, so "Big Corp" and " big   corp" clash and the
    // call returns null.
    UUID existingNameId = businessAccountsByName.get(normalizeName(companyName));
    if (existingNameId != null) {
      return null;
    }

    // A player may own only one business account; being a member of other accounts does not block
    // creation.
    if (getOwnedBusinessAccountForPlayer(ownerId) != null) {
      return null;
    }

    String accountNumber = createUniqueAccountNumber();
    // The stored name is trimmed, and a new business account always starts at balance 0.
    BusinessAccount account = new BusinessAccount(
        accountId,
        ownerId,
        companyName.trim(),
        accountNumber,
        createUniqueIban(accountNumber),
        0
    );
    addBusinessAccount(account);
    this.m_77762_();
    return account.accountId();
  }

  public synchronized Optional<BusinessAccount> getBusinessAccount(UUID accountId) {
    return Optional.ofNullable(businessAccountsById.get(accountId));
  }

  public synchronized Optional<BusinessAccount> getBusinessAccountByCompanyName(String companyName) {
    if (companyName == null || companyName.isBlank()) {
      return Optional.empty();
    }
    UUID accountId = businessAccountsByName.get(normalizeName(companyName));
    return accountId == null ? Optional.empty() : getBusinessAccount(accountId);
  }

  public synchronized Optional<BusinessAccount> getBusinessAccountByAccountNumber(String accountNumber) {
    UUID accountId = businessAccountsByAccountNumber.get(normalizeAccountNumber(accountNumber));
    return accountId == null ? Optional.empty() : getBusinessAccount(accountId);
  }

  public synchronized Optional<BusinessAccount> getBusinessAccountByIban(String iban) {
    String normalizedIban = normalizeIban(iban);
    // Same ten-digit fallback as getAccountByIban, here against the business account number index.
    if (normalizedIban.matches("\\d{10}")) {
      return getBusinessAccountByAccountNumber(normalizedIban);
    }

    UUID accountId = businessAccountsByIban.get(normalizedIban);
    return accountId == null ? Optional.empty() : getBusinessAccount(accountId);
  }

  public synchronized boolean businessAccountExists(UUID accountId) {
    return businessAccountsById.containsKey(accountId);
  }

  public synchronized long getBusinessBalance(UUID accountId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    return account == null ? 0 : account.balance();
  }

  /**
   * Prefers an owned account over a membership; among several, earlierBusinessAccount keeps the
   * one with the smallest normalized name, then the smallest UUID, so the result does not depend
   * on HashMap order. A member of "Zeta" and "alpha" gets "alpha".
   */
  public synchronized UUID getBusinessAccountForPlayer(UUID playerId) {
    if (playerId == null) {
      return null;
    }

    BusinessAccount owned = null;
    BusinessAccount member = null;
    for (BusinessAccount account : businessAccountsById.values()) {
      // The else-if means an account the player owns is never also counted as a membership.
      if (playerId.equals(account.ownerId())) {
        owned = earlierBusinessAccount(owned, account);
      } else if (account.isMember(playerId)) {
        member = earlierBusinessAccount(member, account);
      }
    }

    BusinessAccount selected = owned != null ? owned : member;
    return selected == null ? null : selected.accountId();
  }

  public synchronized UUID getOwnedBusinessAccountForPlayer(UUID playerId) {
    if (playerId == null) {
      return null;
    }

    BusinessAccount owned = null;
    for (BusinessAccount account : businessAccountsById.values()) {
      if (playerId.equals(account.ownerId())) {
        owned = earlierBusinessAccount(owned, account);
      }
    }
    return owned == null ? null : owned.accountId();
  }

  public synchronized String getBusinessAccountName(UUID accountId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    return account == null ? null : account.companyName();
  }

  public synchronized UUID getBusinessAccountOwner(UUID accountId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    return account == null ? null : account.ownerId();
  }

  public synchronized boolean isBusinessMember(UUID accountId, UUID playerId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    return account != null && account.isMember(playerId);
  }

  /**
   * Asks the account to issue a new card version and marks the change; false only for an unknown
   * account.
   */
  public synchronized boolean issueNewBusinessCardVersion(UUID accountId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    if (account == null) {
      return false;
    }
    account.issueNewCardVersion();
    this.m_77762_();
    return true;
  }

  /**
   * A null source becomes OTHER in the event; the event's account field is the business account
   * id, not a player id.
   */
  public synchronized boolean depositBusiness(UUID accountId, long amountCents, TransactionSource source) {
    if (amountCents <= 0) {
      return false;
    }

    BusinessAccount account = businessAccountsById.get(accountId);
    if (account == null) {
      return false;
    }

    long oldBalance = account.balance();
    if (!account.deposit(amountCents)) {
      return false;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        account.accountId(),
        amountCents,
        oldBalance,
        account.balance(),
        TransactionType.DEPOSIT,
        source == null ? TransactionSource.OTHER : source,
        null
    ));
    return true;
  }

  public synchronized boolean withdrawBusiness(UUID accountId, long amountCents, TransactionSource source) {
    if (amountCents <= 0) {
      return false;
    }

    BusinessAccount account = businessAccountsById.get(accountId);
    if (account == null) {
      return false;
    }

    long oldBalance = account.balance();
    if (!account.withdraw(amountCents)) {
      return false;
    }

    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        account.accountId(),
        amountCents,
        oldBalance,
        account.balance(),
        TransactionType.WITHDRAW,
        source == null ? TransactionSource.OTHER : source,
        null
    ));
    return true;
  }

  /**
   * Player to business account; the overflow check runs on the business side and a null source
   * becomes TRANSFER.
   */
  public synchronized boolean transferToBusiness(UUID playerId, UUID accountId, long amountCents, TransactionSource source) {
    if (playerId == null || accountId == null || amountCents <= 0) {
      return false;
    }

    BankAccount player = accountsByOwner.get(playerId);
    BusinessAccount business = businessAccountsById.get(accountId);
    if (player == null || business == null || Long.MAX_VALUE - business.balance() < amountCents) {
      return false;
    }

    long playerOld = player.balance();
    long businessOld = business.balance();
    if (!player.withdraw(amountCents)) {
      return false;
    }
    // Refused deposit: the player's money is restored and no event fires.
    if (!business.deposit(amountCents)) {
      player.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.TRANSFER : source;
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        playerId,
        amountCents,
        playerOld,
        player.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        accountId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        accountId,
        amountCents,
        businessOld,
        business.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        playerId
    ));
    return true;
  }

  /**
   * Business account to player, with the overflow check on the player's balance and the same
   * rollback if the deposit is refused.
   */
  public synchronized boolean transferFromBusiness(UUID accountId, UUID playerId, long amountCents, TransactionSource source) {
    if (playerId == null || accountId == null || amountCents <= 0) {
      return false;
    }

    BusinessAccount business = businessAccountsById.get(accountId);
    BankAccount player = accountsByOwner.get(playerId);
    if (business == null || player == null || Long.MAX_VALUE - player.balance() < amountCents) {
      return false;
    }

    long businessOld = business.balance();
    long playerOld = player.balance();
    if (!business.withdraw(amountCents)) {
      return false;
    }
    if (!player.deposit(amountCents)) {
      business.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.TRANSFER : source;
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        accountId,
        amountCents,
        businessOld,
        business.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        playerId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        playerId,
        amountCents,
        playerOld,
        player.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        accountId
    ));
    return true;
  }

  /**
   * Both ids must be business accounts and differ; the same account on both sides is refused
   * before any lookup.
   */
  public synchronized boolean transferBusinessToBusiness(UUID fromAccountId, UUID toAccountId, long amountCents, TransactionSource source) {
    if (fromAccountId == null || toAccountId == null || fromAccountId.equals(toAccountId) || amountCents <= 0) {
      return false;
    }

    BusinessAccount sender = businessAccountsById.get(fromAccountId);
    BusinessAccount receiver = businessAccountsById.get(toAccountId);
    if (sender == null || receiver == null || Long.MAX_VALUE - receiver.balance() < amountCents) {
      return false;
    }

    long senderOld = sender.balance();
    long receiverOld = receiver.balance();
    if (!sender.withdraw(amountCents)) {
      return false;
    }
    if (!receiver.deposit(amountCents)) {
      sender.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.TRANSFER : source;
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        fromAccountId,
        amountCents,
        senderOld,
        sender.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        toAccountId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        toAccountId,
        amountCents,
        receiverOld,
        receiver.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        fromAccountId
    ));
    return true;
  }

  /**
   * m_77762_ is called only when the account reports that its member set changed; an unknown
   * account or an existing member gives false.
   */
  public synchronized boolean addBusinessMember(UUID accountId, UUID playerId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    if (account != null && account.addMember(playerId)) {
      this.m_77762_();
      return true;
    }
    return false;
  }

  public synchronized boolean removeBusinessMember(UUID accountId, UUID playerId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    if (account != null && account.removeMember(playerId)) {
      this.m_77762_();
      return true;
    }
    return false;
  }

  public synchronized boolean changeBusinessOwner(UUID accountId, UUID newOwnerId) {
    BusinessAccount account = businessAccountsById.get(accountId);
    // Succeeds only if BusinessAccount.changeOwner reports a change.
    if (account != null && account.changeOwner(newOwnerId)) {
      this.m_77762_();
      return true;
    }
    return false;
  }

  /**
   * Each treasury getter goes through ensureStateTreasuryAccount, so even a read can create or
   * relabel the treasury account and call m_77762_.
   */
  public synchronized BankAccount getStateTreasuryAccount() {
    return ensureStateTreasuryAccount();
  }

  public synchronized String stateTreasuryIban() {
    return ensureStateTreasuryAccount().iban();
  }

  public synchronized long stateTreasuryBalance() {
    return ensureStateTreasuryAccount().balance();
  }

  public synchronized List<StateTreasuryBooking> stateTreasuryBookings() {
    // A copy wrapped as unmodifiable, so callers see a snapshot that later bookings do not change.
    return Collections.unmodifiableList(new ArrayList<>(stateTreasuryBookings));
  }

  public synchronized boolean isStateTreasuryManager(UUID managerId) {
    return managerId != null && stateTreasuryManagers.contains(managerId);
  }

  public synchronized void setStateTreasuryManager(UUID managerId, boolean allowed) {
    if (managerId == null) {
      return;
    }
    // Adding an existing manager or removing an absent one changes nothing and does not call
    // m_77762_.
    boolean changed = allowed ? stateTreasuryManagers.add(managerId) : stateTreasuryManagers.remove(managerId);
    if (changed) {
      this.m_77762_();
    }
  }

  /**
   * Strafe eines Spielerkontos zugunsten der Staatskasse.
   */
  public synchronized boolean finePlayerToStateTreasury(UUID playerId, long amountCents, TransactionSource source, String note) {
    // The treasury cannot fine itself; the treasury account is created first if needed, then the
    // player's balance must cover the full amount.
    if (playerId == null || amountCents <= 0 || STATE_TREASURY_OWNER_ID.equals(playerId)) {
      return false;
    }

    BankAccount treasury = ensureStateTreasuryAccount();
    BankAccount player = accountsByOwner.get(playerId);
    if (player == null || Long.MAX_VALUE - treasury.balance() < amountCents) {
      return false;
    }

    long playerOld = player.balance();
    long treasuryOld = treasury.balance();
    if (!player.withdraw(amountCents)) {
      return false;
    }
    if (!treasury.deposit(amountCents)) {
      player.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.CITYPOLICE : source;
    // The booking records the treasury balance after the deposit and the player as playerId, with
    // no actor; a null source defaults to CITYPOLICE.
    stateTreasuryBookings.add(StateTreasuryBooking.create(amountCents, treasury.balance(), "FINE_IN", actualSource, playerId, null, note));
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        playerId,
        amountCents,
        playerOld,
        player.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        STATE_TREASURY_OWNER_ID
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        STATE_TREASURY_OWNER_ID,
        amountCents,
        treasuryOld,
        treasury.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        playerId
    ));
    return true;
  }

  /**
   * Zieht den vollen Betrag vom Spielerkonto in die Staatskasse ein; reicht das
   * Guthaben nicht, wird nichts gebucht.
   */
  public synchronized boolean collectToStateTreasury(UUID playerId, long amountCents, TransactionSource source, String note) {
    // Same flow and checks as the fine, but booked as COLLECT_IN, with OTHER as the default
    // source.
    if (playerId == null || amountCents <= 0 || STATE_TREASURY_OWNER_ID.equals(playerId)) {
      return false;
    }

    BankAccount treasury = ensureStateTreasuryAccount();
    BankAccount player = accountsByOwner.get(playerId);
    if (player == null || Long.MAX_VALUE - treasury.balance() < amountCents) {
      return false;
    }

    long playerOld = player.balance();
    long treasuryOld = treasury.balance();
    if (!player.withdraw(amountCents)) {
      return false;
    }
    if (!treasury.deposit(amountCents)) {
      player.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.OTHER : source;
    stateTreasuryBookings.add(StateTreasuryBooking.create(amountCents, treasury.balance(), "COLLECT_IN", actualSource, playerId, null, note));
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        playerId,
        amountCents,
        playerOld,
        player.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        STATE_TREASURY_OWNER_ID
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        STATE_TREASURY_OWNER_ID,
        amountCents,
        treasuryOld,
        treasury.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        playerId
    ));
    return true;
  }

  /**
   * Adds money to the treasury without debiting any account; actorId may be null and is stored as
   * the booking's actor and the event's counterpart, and a null source defaults to ADMIN.
   */
  public synchronized boolean depositToStateTreasury(UUID actorId, long amountCents, TransactionSource source, String note) {
    if (amountCents <= 0) {
      return false;
    }

    BankAccount treasury = ensureStateTreasuryAccount();
    long treasuryOld = treasury.balance();
    if (!treasury.deposit(amountCents)) {
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.ADMIN : source;
    stateTreasuryBookings.add(StateTreasuryBooking.create(amountCents, treasury.balance(), "ADMIN_DEPOSIT", actualSource, null, actorId, note));
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        STATE_TREASURY_OWNER_ID,
        amountCents,
        treasuryOld,
        treasury.balance(),
        TransactionType.DEPOSIT,
        actualSource,
        actorId
    ));
    return true;
  }

  public synchronized boolean transferStateTreasuryToPlayer(UUID managerId, UUID receiverId, long amountCents, TransactionSource source, String note) {
    // The manager check comes first, so a caller not in stateTreasuryManagers gets false before
    // any lookup; paying the treasury itself is refused.
    if (!isStateTreasuryManager(managerId) || receiverId == null || amountCents <= 0 || STATE_TREASURY_OWNER_ID.equals(receiverId)) {
      return false;
    }

    BankAccount treasury = ensureStateTreasuryAccount();
    BankAccount receiver = accountsByOwner.get(receiverId);
    if (receiver == null || Long.MAX_VALUE - receiver.balance() < amountCents) {
      return false;
    }

    long treasuryOld = treasury.balance();
    long receiverOld = receiver.balance();
    // The treasury's own withdraw decides whether it holds enough; if the receiver then refuses,
    // the treasury is refunded.
    if (!treasury.withdraw(amountCents)) {
      return false;
    }
    if (!receiver.deposit(amountCents)) {
      treasury.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.STATE_TREASURY : source;
    // The booking stores the payout as negative, so paying out 500 logs -500 with the treasury's
    // new balance and the manager as actor.
    stateTreasuryBookings.add(StateTreasuryBooking.create(-amountCents, treasury.balance(), "PAYOUT_TO_PLAYER", actualSource, receiverId, managerId, note));
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        STATE_TREASURY_OWNER_ID,
        amountCents,
        treasuryOld,
        treasury.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        receiverId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        receiverId,
        amountCents,
        receiverOld,
        receiver.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        STATE_TREASURY_OWNER_ID
    ));
    return true;
  }

  /**
   * Same payout as transferStateTreasuryToPlayer without the manager check; the booking has no
   * actor.
   */
  public synchronized boolean payFromStateTreasury(UUID receiverId, long amountCents, TransactionSource source, String note) {
    if (receiverId == null || amountCents <= 0 || STATE_TREASURY_OWNER_ID.equals(receiverId)) {
      return false;
    }

    BankAccount treasury = ensureStateTreasuryAccount();
    BankAccount receiver = accountsByOwner.get(receiverId);
    if (receiver == null || Long.MAX_VALUE - receiver.balance() < amountCents) {
      return false;
    }

    long treasuryOld = treasury.balance();
    long receiverOld = receiver.balance();
    if (!treasury.withdraw(amountCents)) {
      return false;
    }
    if (!receiver.deposit(amountCents)) {
      treasury.deposit(amountCents);
      return false;
    }

    TransactionSource actualSource = source == null ? TransactionSource.STATE_TREASURY : source;
    stateTreasuryBookings.add(StateTreasuryBooking.create(-amountCents, treasury.balance(), "PAYOUT_TO_PLAYER", actualSource, receiverId, null, note));
    this.m_77762_();
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        STATE_TREASURY_OWNER_ID,
        amountCents,
        treasuryOld,
        treasury.balance(),
        TransactionType.TRANSFER_OUT,
        actualSource,
        receiverId
    ));
    BankApi.fireTransactionEvent(new BankTransactionEvent(
        receiverId,
        amountCents,
        receiverOld,
        receiver.balance(),
        TransactionType.TRANSFER_IN,
        actualSource,
        STATE_TREASURY_OWNER_ID
    ));
    return true;
  }

  public Collection<AtmRecord> atms() {
    // Live values view of the ATM map, not a copy.
    return atmsByKey.values();
  }

  public AtmRecord getOrCreateAtm(ServerLevel level, BlockPos pos) {
    // The position is replaced by what Atm20Block.masterPos returns for the block state there, so
    // every position mapping to the same master shares one record.
    pos = Atm20Block.masterPos(level.m_8055_(pos), pos);
    String dimension = level.m_46472_().m_135782_().toString();
    String key = atmKey(dimension, pos);
    AtmRecord existing = atmsByKey.get(key);
    if (existing != null) {
      return existing;
    }

    CashBundle startingCash = new CashBundle();
    // The check looks at the block at the master position; an Atm20Block keeps the bundle as
    // constructed, any other block gets a virtual value equal to the target cash.
    if (!(level.m_8055_(pos).m_60734_() instanceof Atm20Block)) {
      startingCash.setVirtualValue(DEFAULT_ATM_TARGET_CASH);
    }
    // Ids come from the counter, so the seventh ATM created is "ATM-0007".
    AtmRecord created = new AtmRecord(nextAtmId(), dimension, pos, DEFAULT_ATM_TARGET_CASH, startingCash);
    // The ATM takes the bank of a manual assignment at its position, else the first zone that
    // contains it. With overlapping zones, the choice follows HashMap order.
    assignedZone(level, pos).ifPresent(zone -> created.setBankId(zone.id()));
    atmsByKey.put(key, created);
    this.m_77762_();
    return created;
  }

  /**
   * Any manual assignment at the same key is dropped first, whether or not an ATM record exists
   * there; false means no ATM record was at that key.
   */
  public boolean removeAtm(ServerLevel level, BlockPos pos) {
    String dimension = level.m_46472_().m_135782_().toString();
    String key = atmKey(dimension, pos);
    bankAssignmentsByKey.remove(key);
    AtmRecord removed = atmsByKey.remove(key);
    if (removed == null) {
      return false;
    }

    this.m_77762_();
    return true;
  }

  /** Speichert eine manuelle Bankzuordnung fuer einen einzelnen Block. */
  public boolean assignBlockToBank(ServerLevel level, BlockPos pos, String bankId) {
    // The bank id must name an existing zone, otherwise nothing is stored and the call returns
    // false.
    BankZone zone = zonesById.get(bankId);
    if (zone == null) {
      return false;
    }

    String dimension = level.m_46472_().m_135782_().toString();
    String key = atmKey(dimension, pos);
    bankAssignmentsByKey.put(key, zone.id());

    // An ATM at exactly this key takes the bank at once; other records are not touched.
    AtmRecord atm = atmsByKey.get(key);
    if (atm != null) {
      atm.setBankId(zone.id());
    }

    this.m_77762_();
    return true;
  }

  /**
   * Only the manual entry is dropped; an ATM at that block keeps the bank id it already holds
   * until something sets it again.
   */
  public boolean removeBankAssignment(ServerLevel level, BlockPos pos) {
    String dimension = level.m_46472_().m_135782_().toString();
    if (bankAssignmentsByKey.remove(atmKey(dimension, pos)) == null) {
      return false;
    }

    this.m_77762_();
    return true;
  }

  public Optional<BankZone> assignedZone(ServerLevel level, BlockPos pos) {
    String dimension = level.m_46472_().m_135782_().toString();
    String bankId = bankAssignmentsByKey.get(atmKey(dimension, pos));
    // A manual assignment wins; if it names a zone no longer in zonesById the result is empty
    // rather than a fallback to the zone search.
    return bankId == null ? findZone(dimension, pos) : getZone(bankId);
  }

  /** Tabellarische Daten: Ziel, aktuelle Bank, alle Banken. */
  public String assignmentReport(ServerLevel level, BlockPos pos, String targetLabel) {
    // Without a direct assignment the id part is empty and the name falls back to the fixed text,
    // giving for example "TARGET;label;;Keine direkte Zuordnung" followed by "#BANKS" and one
    // "id;name" line per zone in map order.
    String currentId = bankAssignmentsByKey.getOrDefault(atmKey(level.m_46472_().m_135782_().toString(), pos), "");
    String currentName = getZone(currentId).map(BankZone::name).orElse("Keine direkte Zuordnung");
    StringBuilder builder = new StringBuilder()
        .append("TARGET;")
        .append(targetLabel)
        .append(";")
        .append(currentId)
        .append(";")
        .append(currentName)
        .append("\n#BANKS\n");
    for (BankZone zone : zonesById.values()) {
      builder.append(zone.id()).append(";").append(zone.name()).append("\n");
    }
    return builder.toString();
  }

  /**
   * Returns how many ATM records were dropped; manual assignments at those keys stay in place.
   */
  public int removeMissingAtms(MinecraftServer server) {
    int removed = 0;
    Iterator<Map.Entry<String, AtmRecord>> iterator = atmsByKey.entrySet().iterator();
    while (iterator.hasNext()) {
      AtmRecord atm = iterator.next().getValue();
      ServerLevel level = levelFor(server, atm.dimension());
      // An ATM is skipped when its level cannot be resolved or level.m_46805_ is false for its
      // position, so only positions that pass this check can be removed.
      if (level == null || !level.m_46805_(atm.pos())) {
        continue;
      }
      // The check is against AtmBlock, so a record is dropped only when its block is not one.
      if (!(level.m_8055_(atm.pos()).m_60734_() instanceof AtmBlock)) {
        iterator.remove();
        removed++;
      }
    }
    if (removed > 0) {
      this.m_77762_();
    }
    return removed;
  }

  public Optional<AtmRecord> getAtm(String id) {
    // Linear scan over all ATMs comparing record ids, not map keys.
    return atmsByKey.values().stream()
        .filter(atm -> atm.id().equals(id))
        .findFirst();
  }

  public Collection<BankZone> zones() {
    return zonesById.values();
  }

  public BankZone createZone(String name, String dimension, BlockPos pos1, BlockPos pos2) {
    // The zone id comes from the counter, for example "BANK-0003" for the third zone.
    BankZone zone = new BankZone(nextBankId(), name, dimension, pos1, pos2, 0);
    zonesById.put(zone.id(), zone);

    // A new zone takes over every existing ATM inside it, replacing the bank id of those that have
    // no manual assignment, which takes precedence as in assignedZone.
    for (AtmRecord atm : atmsByKey.values()) {
      if (zone.contains(atm.dimension(), atm.pos()) && !bankAssignmentsByKey.containsKey(atmKey(atm.dimension(), atm.pos()))) {
        atm.setBankId(zone.id());
      }
    }

    this.m_77762_();
    return zone;
  }

  public Optional<BankZone> findZone(String dimension, BlockPos pos) {
    // With overlapping zones the first match in HashMap order wins, not the smallest or newest
    // zone.
    return zonesById.values().stream()
        .filter(zone -> zone.contains(dimension, pos))
        .findFirst();
  }

  public Optional<BankZone> getZone(String id) {
    return Optional.ofNullable(zonesById.get(id));
  }

  /**
   * Puts the account into every personal index, overwriting any entry with the same key; an
   * account number that is not ten digits is left out of the number index.
   */
  private void addAccount(BankAccount account) {
    accountsByOwner.put(account.ownerId(), account);
    ownersByName.put(account.normalizedOwnerName(), account.ownerId());
    if (isValidAccountNumber(account.accountNumber())) {
      ownersByAccountNumber.put(account.accountNumber(), account.ownerId());
    }
    ownersByIban.put(normalizeIban(account.iban()), account.ownerId());
  }

  private void addBusinessAccount(BusinessAccount account) {
    businessAccountsById.put(account.accountId(), account);
    businessAccountsByName.put(account.normalizedCompanyName(), account.accountId());
    if (isValidAccountNumber(account.accountNumber())) {
      businessAccountsByAccountNumber.put(account.accountNumber(), account.accountId());
    }
    businessAccountsByIban.put(normalizeIban(account.iban()), account.accountId());
  }

  /**
   * Returns whichever of the two sorts first by normalized company name, then by UUID; "alpha"
   * beats "beta", and two equal names keep the smaller UUID.
   */
  private static BusinessAccount earlierBusinessAccount(BusinessAccount current, BusinessAccount candidate) {
    if (current == null) {
      return candidate;
    }
    int byName = candidate.normalizedCompanyName().compareTo(current.normalizedCompanyName());
    if (byName < 0) {
      return candidate;
    }
    if (byName == 0 && candidate.accountId().compareTo(current.accountId()) < 0) {
      return candidate;
    }
    return current;
  }

  private BankAccount ensureStateTreasuryAccount() {
    BankAccount existing = accountsByOwner.get(STATE_TREASURY_OWNER_ID);
    if (existing != null) {
      // Relabels the treasury when its IBAN or account number differs from the fixed ones: old
      // index entries are removed, the account object is replaced by a copy carrying the fixed
      // identity, and the copy is indexed again.
      if (!STATE_TREASURY_IBAN.equals(normalizeIban(existing.iban()))
          || !BankAccount.accountNumberFromIban(STATE_TREASURY_IBAN).equals(existing.accountNumber())) {
        ownersByIban.remove(normalizeIban(existing.iban()));
        if (isValidAccountNumber(existing.accountNumber())) {
          ownersByAccountNumber.remove(existing.accountNumber());
        }
        // Balances, loans and card version carry over through copyAccountWithIdentity; the name
        // index needs no change because owner name and id stay the same.
        existing = copyAccountWithIdentity(existing, BankAccount.accountNumberFromIban(STATE_TREASURY_IBAN), STATE_TREASURY_IBAN);
        accountsByOwner.put(existing.ownerId(), existing);
        ownersByAccountNumber.put(existing.accountNumber(), existing.ownerId());
        ownersByIban.put(normalizeIban(existing.iban()), existing.ownerId());
        this.m_77762_();
      }
      return existing;
    }

    // A missing treasury is created with balance 0 and indexed like any personal account.
    BankAccount created = new BankAccount(
        STATE_TREASURY_OWNER_ID,
        STATE_TREASURY_OWNER_NAME,
        BankAccount.accountNumberFromIban(STATE_TREASURY_IBAN),
        STATE_TREASURY_IBAN,
        0
    );
    addAccount(created);
    this.m_77762_();
    return created;
  }

  private void updateOwnerIndexes(BankAccount account, String newOwnerName) {
    // Uses exact equality, so a change only in letter case still updates the stored name; the old
    // normalized key is removed before the new one is put.
    if (!account.ownerName().equals(newOwnerName)) {
      ownersByName.remove(account.normalizedOwnerName());
      account.setOwnerName(newOwnerName);
      ownersByName.put(account.normalizedOwnerName(), account.ownerId());
      this.m_77762_();
    }
  }

  private String createUniqueAccountNumber() {
    String candidate;
    do {
      // A random value below 10,000,000,000 padded to ten digits, so 42 becomes "0000000042"; it
      // is redrawn until neither the personal nor the business index holds it.
      candidate = tenDigitString(ACCOUNT_RANDOM.nextLong(10_000_000_000L));
    } while (ownersByAccountNumber.containsKey(candidate) || businessAccountsByAccountNumber.containsKey(candidate));
    return candidate;
  }

  private String createUniqueIban(String accountNumber) {
    String normalizedAccountNumber = normalizeAccountNumber(accountNumber);
    String candidate;
    do {
      // Built as "MC" plus the account number plus ten random digits, so number "0000000042" and
      // suffix 7 give "MC00000000420000000007"; redrawn while either IBAN index holds it.
      candidate = "MC" + normalizedAccountNumber + tenDigitString(ACCOUNT_RANDOM.nextLong(10_000_000_000L));
    } while (ownersByIban.containsKey(normalizeIban(candidate)) || businessAccountsByIban.containsKey(normalizeIban(candidate)));
    return candidate;
  }

  /**
   * Trims, collapses runs of whitespace to one space and lowercases with Locale.ROOT, so "  Big
   * Corp " becomes "big corp".
   */
  private static String normalizeName(String value) {
    return value.trim()
        .replaceAll("\\s+", " ")
        .toLowerCase(Locale.ROOT);
  }

  /**
   * Removes plain spaces and hyphens only and uppercases, so "mc12-34 56" becomes "MC123456".
   */
  public static String normalizeIban(String value) {
    return value
        .replace(" ", "")
        .replace("-", "")
        .toUpperCase(Locale.ROOT);
  }

  private static String normalizeAccountNumber(String value) {
    // A null number becomes the empty string here instead of failing.
    return value == null ? "" : value.replace(" ", "").replace("-", "");
  }

  private static boolean isValidAccountNumber(String accountNumber) {
    return accountNumber != null && accountNumber.matches("\\d{10}");
  }

  private static boolean isCurrentMcIban(String iban) {
    // Requires "MC" followed by exactly 20 digits and a ten-digit number from
    // BankAccount.accountNumberFromIban.
    String normalized = normalizeIban(iban);
    return normalized.matches("MC\\d{20}") && isValidAccountNumber(BankAccount.accountNumberFromIban(normalized));
  }

  /**
   * True only for a well-formed IBAN whose derived account number equals the one stored on the
   * account; load reissues both when this fails.
   */
  private static boolean ibanContainsAccountNumber(BankAccount account) {
    return isCurrentMcIban(account.iban())
        && account.accountNumber().equals(BankAccount.accountNumberFromIban(account.iban()));
  }

  private static String createMcIban(String accountNumber, long suffix) {
    return "MC" + accountNumber + tenDigitString(suffix);
  }

  private static String tenDigitString(long value) {
    // floorMod keeps the value between 0 and 9,999,999,999 even for negative input, so -1 becomes
    // "9999999999".
    return String.format(Locale.ROOT, "%010d", Math.floorMod(value, 10_000_000_000L));
  }

  /**
   * Builds a new account object with the same owner, name, balance, loan totals and card version,
   * plus copyLoansFrom; only the account number and IBAN change.
   */
  private static BankAccount copyAccountWithIdentity(BankAccount account, String accountNumber, String iban) {
    BankAccount migrated = new BankAccount(
        account.ownerId(),
        account.ownerName(),
        accountNumber,
        iban,
        account.balance(),
        account.openLoan(),
        account.totalLoanTaken(),
        account.cardVersion()
    );
    migrated.copyLoansFrom(account);
    return migrated;
  }

  /**
   * Copies id, owner, company name and balance into a new object with the given number and IBAN,
   * then re-adds every member.
   */
  private static BusinessAccount copyBusinessAccountWithIdentity(BusinessAccount account, String accountNumber, String iban) {
    BusinessAccount migrated = new BusinessAccount(
        account.accountId(),
        account.ownerId(),
        account.companyName(),
        accountNumber,
        iban,
        account.balance()
    );
    for (UUID memberId : account.members()) {
      migrated.addMember(memberId);
    }
    return migrated;
  }

  private String nextAtmId() {
    // Four-digit padding is a minimum, so after 9999 the ids simply grow, as in "ATM-12345".
    return "ATM-" + String.format(Locale.ROOT, "%04d", nextAtmNumber++);
  }

  private String nextBankId() {
    return "BANK-" + String.format(Locale.ROOT, "%04d", nextBankNumber++);
  }

  private static String atmKey(String dimension, BlockPos pos) {
    // m_7176_ splits this key at the first pipe and parses the rest as a long, so the position
    // part must stay a decimal number.
    return dimension + "|" + pos.m_121878_();
  }

  private static ServerLevel levelFor(MinecraftServer server, String dimension) {
    // Any RuntimeException while building the key, such as from text ResourceLocation rejects,
    // gives null, and callers skip that ATM.
    try {
      return server.m_129880_(ResourceKey.m_135785_(
          Registries.f_256858_,
          new ResourceLocation(dimension)
      ));
    } catch (RuntimeException exception) {
      return null;
    }
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    // Always writes the current version, so the next load performs no euro-to-cents migration.
    tag.m_128405_("SchemaVersion", CURRENT_SCHEMA_VERSION);

    ListTag accounts = new ListTag();
    for (BankAccount account : accountsByOwner.values()) {
      accounts.add(account.save());
    }
    tag.m_128365_("Accounts", accounts);
    tag.m_128405_("NextAtmNumber", nextAtmNumber);
    tag.m_128405_("NextBankNumber", nextBankNumber);

    ListTag atms = new ListTag();
    for (AtmRecord atm : atmsByKey.values()) {
      atms.add(atm.save());
    }
    tag.m_128365_("Atms", atms);

    ListTag zones = new ListTag();
    for (BankZone zone : zonesById.values()) {
      zones.add(zone.save());
    }
    tag.m_128365_("Zones", zones);

    ListTag assignments = new ListTag();
    for (Map.Entry<String, String> entry : bankAssignmentsByKey.entrySet()) {
      CompoundTag assignment = new CompoundTag();
      // The limit of 2 splits only at the first pipe; keys that do not split into two parts or
      // whose position part is not a number are left out of the save.
      String[] parts = entry.getKey().split("\\|", 2);
      if (parts.length != 2) {
        continue;
      }
      assignment.m_128359_("Dimension", parts[0]);
      try {
        assignment.m_128356_("Pos", Long.parseLong(parts[1]));
      } catch (NumberFormatException ignored) {
        continue;
      }
      assignment.m_128359_("BankId", entry.getValue());
      assignments.add(assignment);
    }
    tag.m_128365_("BankAssignments", assignments);

    ListTag businessAccounts = new ListTag();
    for (BusinessAccount account : businessAccountsById.values()) {
      businessAccounts.add(account.save());
    }
    tag.m_128365_("BusinessAccounts", businessAccounts);

    ListTag standingOrderTags = new ListTag();
    for (StandingOrder order : standingOrders) {
      standingOrderTags.add(order.save());
    }
    tag.m_128365_("StandingOrders", standingOrderTags);
    tag.m_128405_("NextStandingOrderId", nextStandingOrderId);
    // Stored so that a day already processed is not processed again after a restart.
    tag.m_128356_("LastStandingOrderDay", lastStandingOrderDay);

    ListTag treasuryBookings = new ListTag();
    for (StateTreasuryBooking booking : stateTreasuryBookings) {
      treasuryBookings.add(booking.save());
    }
    tag.m_128365_("StateTreasuryBookings", treasuryBookings);

    ListTag treasuryManagers = new ListTag();
    for (UUID managerId : stateTreasuryManagers) {
      CompoundTag manager = new CompoundTag();
      // Each manager is wrapped in its own compound under "Id"; load reads the same shape back.
      manager.m_128362_("Id", managerId);
      treasuryManagers.add(manager);
    }
    tag.m_128365_("StateTreasuryManagers", treasuryManagers);
    return tag;
  }

  public static BankData load(CompoundTag tag) {
    BankData data = new BankData();
    // A missing SchemaVersion counts as version 1, so data written before versioning gets
    // migrated.
    int schemaVersion = tag.m_128425_("SchemaVersion", 3) ? tag.m_128451_("SchemaVersion") : 1;
    // Any version below the current one is migrated: balance 150 saved under version 2 loads as
    // 15000.
    boolean migrateEuroToCents = schemaVersion < CURRENT_SCHEMA_VERSION;

    ListTag accounts = tag.m_128437_("Accounts", 10);
    boolean migratedIbans = false;
    // Each account is checked only against those loaded before it, so of two accounts sharing a
    // number or IBAN the one read later gets new ones; the order comes from the map order at save
    // time.
    for (int i = 0; i < accounts.size(); i++) {
      BankAccount account = BankAccount.load(accounts.m_128728_(i));
      if (migrateEuroToCents) {
        account.multiplyMoneyForMigration(LEGACY_EURO_TO_CENTS);
      }
      // The treasury is always copied onto the fixed identity, but migratedIbans is set only when
      // its stored IBAN or number differed.
      if (STATE_TREASURY_OWNER_ID.equals(account.ownerId())) {
        String treasuryAccountNumber = BankAccount.accountNumberFromIban(STATE_TREASURY_IBAN);
        migratedIbans |= !STATE_TREASURY_IBAN.equals(normalizeIban(account.iban()))
            || !treasuryAccountNumber.equals(account.accountNumber());
        account = copyAccountWithIdentity(account, treasuryAccountNumber, STATE_TREASURY_IBAN);
      } else if (!isValidAccountNumber(account.accountNumber())
          || !isCurrentMcIban(account.iban())
          || !ibanContainsAccountNumber(account)
          || data.ownersByAccountNumber.containsKey(account.accountNumber())
          || data.ownersByIban.containsKey(normalizeIban(account.iban()))) {
        migratedIbans = true;
        String accountNumber = data.createUniqueAccountNumber();
        account = copyAccountWithIdentity(account, accountNumber, data.createUniqueIban(accountNumber));
      }
      data.addAccount(account);
    }
    // Computed before ensureStateTreasuryAccount runs, so a save without a treasury is marked for
    // rewriting below.
    boolean createdStateTreasury = !data.accountsByOwner.containsKey(STATE_TREASURY_OWNER_ID);
    data.ensureStateTreasuryAccount();

    // Clamped to at least 1, so an absent or non-positive value never yields an id such as
    // "ATM-0000".
    data.nextAtmNumber = Math.max(1, tag.m_128451_("NextAtmNumber"));
    data.nextBankNumber = Math.max(1, tag.m_128451_("NextBankNumber"));
    data.nextStandingOrderId = Math.max(1, tag.m_128451_("NextStandingOrderId"));
    // A missing value restores -1, so the next processStandingOrders call always runs.
    data.lastStandingOrderDay = tag.m_128425_("LastStandingOrderDay", 4) ? tag.m_128454_("LastStandingOrderDay") : -1;

    ListTag atms = tag.m_128437_("Atms", 10);
    for (int i = 0; i < atms.size(); i++) {
      // The migration flag is passed on so each record scales its own money values.
      AtmRecord atm = AtmRecord.load(atms.m_128728_(i), migrateEuroToCents);
      data.atmsByKey.put(atmKey(atm.dimension(), atm.pos()), atm);
    }

    ListTag zones = tag.m_128437_("Zones", 10);
    for (int i = 0; i < zones.size(); i++) {
      BankZone zone = BankZone.load(zones.m_128728_(i), migrateEuroToCents);
      data.zonesById.put(zone.id(), zone);
    }

    ListTag assignments = tag.m_128437_("BankAssignments", 10);
    for (int i = 0; i < assignments.size(); i++) {
      CompoundTag assignment = assignments.m_128728_(i);
      // Rebuilds the same pipe key that atmKey produces, so saved assignments line up with ATM
      // records again.
      data.bankAssignmentsByKey.put(atmKey(
          assignment.m_128461_("Dimension"),
          BlockPos.m_122022_(assignment.m_128454_("Pos"))
      ), assignment.m_128461_("BankId"));
    }

    ListTag businessAccounts = tag.m_128437_("BusinessAccounts", 10);
    for (int i = 0; i < businessAccounts.size(); i++) {
      BusinessAccount businessAccount = BusinessAccount.load(businessAccounts.m_128728_(i));
      if (migrateEuroToCents) {
        businessAccount.multiplyMoneyForMigration(LEGACY_EURO_TO_CENTS);
      }
      // Business accounts are checked against personal indexes too; since personal accounts load
      // first, a business account clashing with one of them is the one renumbered.
      if (!isValidAccountNumber(businessAccount.accountNumber())
          || !isCurrentMcIban(businessAccount.iban())
          || !businessAccount.accountNumber().equals(BankAccount.accountNumberFromIban(businessAccount.iban()))
          || data.ownersByAccountNumber.containsKey(businessAccount.accountNumber())
          || data.businessAccountsByAccountNumber.containsKey(businessAccount.accountNumber())
          || data.ownersByIban.containsKey(normalizeIban(businessAccount.iban()))
          || data.businessAccountsByIban.containsKey(normalizeIban(businessAccount.iban()))) {
        migratedIbans = true;
        String accountNumber = data.createUniqueAccountNumber();
        businessAccount = copyBusinessAccountWithIdentity(businessAccount, accountNumber, data.createUniqueIban(accountNumber));
      }
      data.addBusinessAccount(businessAccount);
    }

    ListTag standingOrderTags = tag.m_128437_("StandingOrders", 10);
    for (int i = 0; i < standingOrderTags.size(); i++) {
      StandingOrder order = StandingOrder.load(standingOrderTags.m_128728_(i), migrateEuroToCents);
      data.standingOrders.add(order);
      // Raised past the highest loaded id, so a stored counter of 3 with an order of id 7 present
      // becomes 8.
      data.nextStandingOrderId = Math.max(data.nextStandingOrderId, order.id() + 1);
    }

    ListTag treasuryBookings = tag.m_128437_("StateTreasuryBookings", 10);
    for (int i = 0; i < treasuryBookings.size(); i++) {
      StateTreasuryBooking booking = StateTreasuryBooking.load(treasuryBookings.m_128728_(i));
      // Old bookings are rebuilt with amount and balance-after passed through
      // MoneyUtil.eurosToCents; every other field is copied unchanged.
      data.stateTreasuryBookings.add(!migrateEuroToCents ? booking : new StateTreasuryBooking(booking.id(), booking.timestamp(),
          MoneyUtil.eurosToCents(booking.amountCents()), MoneyUtil.eurosToCents(booking.balanceAfterCents()), booking.type(),
          booking.source(), booking.playerId(), booking.actorId(), booking.note()));
    }

    ListTag treasuryManagers = tag.m_128437_("StateTreasuryManagers", 10);
    for (int i = 0; i < treasuryManagers.size(); i++) {
      CompoundTag manager = treasuryManagers.m_128728_(i);
      // Manager entries are read only when manager.m_128403_("Id") holds.
      if (manager.m_128403_("Id")) {
        data.stateTreasuryManagers.add(manager.m_128342_("Id"));
      }
    }

    // Any migration, a newly created treasury or a reissued number calls m_77762_, so the
    // converted state is written back on the next save.
    if (migrateEuroToCents || createdStateTreasury || migratedIbans) {
      data.m_77762_();
    }

    return data;
  }
}
