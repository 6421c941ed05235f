/*
 * A mutable record of a company account, holding owner, name, account number, IBAN, balance, card
 * version and member set, with NBT save and load. The constructors chain down to the full one,
 * which clamps balance and card version to zero or more and adds the owner as a member. The owner
 * stays a member after construction, changeOwner and load. Money operations return false rather
 * than throwing, except the migration scaler.
 */
package de.obnevio.bankmod;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class BusinessAccount {
    private final UUID accountId;
    private UUID ownerId;
    private String companyName;
    private final String accountNumber;
    private final String iban;
    private long balance;
    private int cardVersion;
    /**
     * Member ids. The constructor, changeOwner and load all put the current owner in this set, and
     * removeMember refuses to drop the owner.
     */
    private final Set<UUID> members = new HashSet<>();

    public BusinessAccount(UUID accountId, UUID ownerId, String companyName, String iban, long balance) {
        // Derives the account number from the IBAN through BankAccount.
        this(accountId, ownerId, companyName, BankAccount.accountNumberFromIban(iban), iban, balance);
    }

    public BusinessAccount(UUID accountId, UUID ownerId, String companyName, String accountNumber, String iban, long balance) {
        this(accountId, ownerId, companyName, accountNumber, iban, balance, 0);
    }

    public BusinessAccount(UUID accountId, UUID ownerId, String companyName, String accountNumber, String iban, long balance, int cardVersion) {
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.companyName = companyName;
        // A null account number is stored as an empty string, so save never writes null here.
        this.accountNumber = accountNumber == null ? "" : accountNumber;
        this.iban = iban;
        this.balance = Math.max(0, balance);
        this.cardVersion = Math.max(0, cardVersion);
        this.members.add(ownerId);
    }

    public UUID accountId() { return accountId; }
    public UUID ownerId() { return ownerId; }
    public String companyName() { return companyName; }
    public String normalizedCompanyName() {
        // Trims the name, collapses runs of whitespace to one space and lowercases it with the
        // root locale. For example, "  Acme   Mining " becomes "acme mining".
        return companyName.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
    public String accountNumber() { return accountNumber; }
    public String iban() { return iban; }
    public long balance() { return balance; }
    public int cardVersion() { return cardVersion; }
    /**
     * Returns a read-only view, so membership changes only through addMember, removeMember and
     * changeOwner.
     */
    public Set<UUID> members() { return Collections.unmodifiableSet(members); }
    public boolean isMember(UUID playerId) { return playerId != null && members.contains(playerId); }

    public boolean deposit(long amount) {
        // Rejects non-positive amounts and any deposit that would exceed Long.MAX_VALUE. The check
        // is written as a subtraction so that the check itself cannot overflow.
        if (amount <= 0 || Long.MAX_VALUE - balance < amount) return false;
        balance += amount;
        return true;
    }

    public boolean withdraw(long amount) {
        // A withdrawal larger than the balance fails and leaves the balance unchanged, so the
        // balance cannot go below zero.
        if (amount <= 0 || balance < amount) return false;
        balance -= amount;
        return true;
    }

    public boolean addMember(UUID playerId) {
        // Returns false for null or for a player already in the set.
        return playerId != null && members.add(playerId);
    }

    public boolean removeMember(UUID playerId) {
        if (playerId == null || ownerId.equals(playerId)) return false;
        return members.remove(playerId);
    }

    public boolean changeOwner(UUID newOwnerId) {
        if (newOwnerId == null) return false;
        // The previous owner stays in the member set; only the new owner is added.
        ownerId = newOwnerId;
        members.add(newOwnerId);
        return true;
    }

    /**
     * Scales the balance by factor for saves that held whole euros. Throws ArithmeticException on
     * overflow.
     */
    void multiplyMoneyForMigration(long factor) {
        balance = Math.multiplyExact(balance, factor);
    }

    public int issueNewCardVersion() {
        // Stops at Integer.MAX_VALUE instead of wrapping to a negative value, so the returned
        // version never decreases.
        if (cardVersion < Integer.MAX_VALUE) cardVersion++;
        return cardVersion;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("AccountId", accountId);
        tag.m_128362_("OwnerId", ownerId);
        tag.m_128359_("CompanyName", companyName);
        tag.m_128359_("AccountNumber", accountNumber);
        tag.m_128359_("Iban", iban);
        tag.m_128356_("Balance", balance);
        tag.m_128405_("CardVersion", cardVersion);
        ListTag memberList = new ListTag();
        for (UUID memberId : members) {
            CompoundTag member = new CompoundTag();
            member.m_128362_("Id", memberId);
            memberList.add(member);
        }
        tag.m_128365_("Members", memberList);
        return tag;
    }

    public static BusinessAccount load(CompoundTag tag) {
        BusinessAccount account = new BusinessAccount(
                tag.m_128342_("AccountId"),
                tag.m_128342_("OwnerId"),
                tag.m_128461_("CompanyName"),
                tag.m_128441_("AccountNumber") ? tag.m_128461_("AccountNumber") : "",
                tag.m_128461_("Iban"),
                tag.m_128454_("Balance"),
                tag.m_128451_("CardVersion")
        );
        // The constructor has already added the owner. Clearing first lets the saved list decide
        // membership before the owner is added back.
        account.members.clear();
        // 10 = compound tag type
        ListTag memberList = tag.m_128437_("Members", 10);
        for (int i = 0; i < memberList.size(); i++) {
            CompoundTag member = memberList.m_128728_(i);
            // List entries without an Id key are skipped.
            if (member.m_128403_("Id")) account.members.add(member.m_128342_("Id"));
        }
        account.members.add(account.ownerId);
        return account;
    }
}
