// Stand-in for Forge's NetworkEvent (Forge is not available here): only what the mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent a packet to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side's main thread, which here is this one. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { this.packetHandled = handled; }
    }
}
