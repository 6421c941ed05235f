/*
 * Carries a bank advisor's outcome to the client: a success flag, whether the player holds an
 * active card, and a message. encode writes the two booleans and then the message, and decode
 * reads them back in that order. handle queues the work on the network context, passes the packet
 * to BankClient.handleAdvisorResult only on the client side and marks it handled.
 */
package de.obnevio.bankmod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class BankAdvisorResultPacket {
	private final boolean success;
	private final boolean hasActiveCard;
	private final Component message;

	/**
	 * Plain text is wrapped as a literal component, with null treated as empty.
	 */
	public BankAdvisorResultPacket(boolean success, boolean hasActiveCard, String message) {
		this(success, hasActiveCard, Component.m_237113_(message == null ? "" : message));
	}

	public BankAdvisorResultPacket(boolean success, boolean hasActiveCard, Component message) {
		this.success = success;
		this.hasActiveCard = hasActiveCard;
		// A null message becomes an empty component, so encode always has one to write.
		this.message = message == null ? Component.m_237119_() : message;
	}

	public static void encode(BankAdvisorResultPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBoolean(packet.success);
		buffer.writeBoolean(packet.hasActiveCard);
		buffer.m_130083_(packet.message);
	}

	public static BankAdvisorResultPacket decode(FriendlyByteBuf buffer) {
		return new BankAdvisorResultPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.m_130238_());
	}

	public static void handle(BankAdvisorResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> BankClient.handleAdvisorResult(packet)));
		context.setPacketHandled(true);
	}

	public boolean success() {
		return success;
	}

	public boolean hasActiveCard() {
		return hasActiveCard;
	}

	/**
	 * Flattens the component to its displayed string.
	 */
	public String message() {
		return message.getString();
	}

	public Component messageComponent() {
		return message;
	}
}
