/*
 * Carries ATM view data to a client: the account IBAN, balance, loan figures and overdue count,
 * plus the ATM's id, cash and target cash. encode and decode must handle the nine fields in the
 * same order, and decoding goes through the full constructor, so its clamping also applies to
 * received values. handle queues the update as work for the receiving side and runs
 * BankClient.handleAtmData only on a client.
 */
package de.obnevio.bankmod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AtmDataPacket {
    private final String iban;
    private final long balance;
    private final long openLoan;
    private final long totalLoanTaken;
    private final long currentLoanRate;
    private final int overdueLoanCount;
    private final String atmId;
    private final long atmCash;
    private final long atmTargetCash;

    public AtmDataPacket(String iban, long balance) {
        // The shorter constructors fill missing fields with 0 and an empty ATM id, so a caller
        // that knows only the balance sends zero loans.
        this(iban, balance, 0L, 0L);
    }

    public AtmDataPacket(String iban, long balance, long openLoan, long totalLoanTaken) {
        this(iban, balance, openLoan, totalLoanTaken, 0L, 0, "", 0L, 0L);
    }

    public AtmDataPacket(String iban, long balance, long openLoan, long totalLoanTaken,
                         String atmId, long atmCash, long atmTargetCash) {
        this(iban, balance, openLoan, totalLoanTaken, 0L, 0, atmId, atmCash, atmTargetCash);
    }

    public AtmDataPacket(String iban, long balance, long openLoan, long totalLoanTaken, long currentLoanRate,
                         int overdueLoanCount, String atmId, long atmCash, long atmTargetCash) {
        this.iban = iban;
        this.balance = balance;
        this.openLoan = openLoan;
        this.totalLoanTaken = totalLoanTaken;
        this.currentLoanRate = currentLoanRate;
        // Clamping turns a count of -3 into 0, and the null check below means encode never writes
        // null text.
        this.overdueLoanCount = Math.max(0, overdueLoanCount);
        this.atmId = atmId == null ? "" : atmId;
        this.atmCash = atmCash;
        this.atmTargetCash = atmTargetCash;
    }

    public static void encode(AtmDataPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.iban);
        buffer.m_130103_(packet.balance);
        buffer.m_130103_(packet.openLoan);
        buffer.m_130103_(packet.totalLoanTaken);
        buffer.m_130103_(packet.currentLoanRate);
        buffer.m_130130_(packet.overdueLoanCount);
        buffer.m_130070_(packet.atmId);
        buffer.m_130103_(packet.atmCash);
        buffer.m_130103_(packet.atmTargetCash);
    }

    public static AtmDataPacket decode(FriendlyByteBuf buffer) {
        // Reads in encode's order: text, four longs, an int, text, two longs. Unlike the menu
        // extra data written by AtmBlock, there is no mode field and no final account id.
        return new AtmDataPacket(buffer.m_130277_(), buffer.m_130258_(), buffer.m_130258_(), buffer.m_130258_(),
                buffer.m_130258_(), buffer.m_130242_(), buffer.m_130277_(), buffer.m_130258_(), buffer.m_130258_());
    }

    public static void handle(AtmDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The handler runs only on a client, but the packet is marked handled on either side so it
        // is not reported as unhandled.
        context.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> BankClient.handleAtmData(packet)));
        context.setPacketHandled(true);
    }

    public String iban() {
        return this.iban;
    }

    public long balance() {
        return this.balance;
    }

    public long openLoan() {
        return this.openLoan;
    }

    public long totalLoanTaken() {
        return this.totalLoanTaken;
    }

    public long currentLoanRate() {
        return this.currentLoanRate;
    }

    public int overdueLoanCount() {
        return this.overdueLoanCount;
    }

    public String atmId() {
        return this.atmId;
    }

    public long atmCash() {
        return this.atmCash;
    }

    public long atmTargetCash() {
        return this.atmTargetCash;
    }
}
