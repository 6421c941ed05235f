// Stand-in for Forge's SimpleChannel (Forge is not available here): packets encoded to bytes, decoded
// and handled on the other side, in this one process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(id, encoder, decoder, handler, direction);
        if (byId.put(id, message) != null) throw new IllegalStateException("Duplicate packet id " + id + " on " + name);
        byType.put(type, message);
    }

    /** From the acting player's client to the server. */
    public <M> void sendToServer(M packet) {
        ServerPlayer sender = Minecraft.m_91087_().serverPlayer();
        deliver(packet, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** From the server to the target player's client. */
    public <M> void send(PacketDistributor.PacketTarget target, M packet) {
        // Forge queues the packet on the player's connection, so it arrives later; here the client
        // handler has run before send returns.
        Minecraft.runAs(target.player(), () -> deliver(packet, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null)));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M packet, NetworkEvent.Context context) {
        Message<M> message = (Message<M>) byType.get(packet.getClass());
        if (message == null) throw new IllegalArgumentException("Unregistered packet " + packet.getClass().getName() + " on " + name);
        if (message.direction.isPresent() && message.direction.get() != context.getDirection()) {
            throw new IllegalStateException("Packet " + packet.getClass().getSimpleName() + " sent the wrong way");
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.m_130130_(message.id);
        message.encoder.accept(packet, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Message<M> received = (Message<M>) byId.get(in.m_130242_());
        M decoded = received.decoder.apply(in);
        // The handler runs at once on the sending thread, whereas Forge calls it later on a
        // network thread, after the bytes cross the connection.
        received.handler.accept(decoded, () -> context);
    }

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }
}
