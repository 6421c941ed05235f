/*
 * Creates the mod's single packet channel and registers its three message types, one sent from
 * client to server and two sent from server to client.
 */
package de.obnevio.bankmod;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class BankNetwork {
    private static final String PROTOCOL = "6";
    /**
     * Client and server both accept only the PROTOCOL version, so peers with a different version
     * are refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("bankmod", "main"), () -> PROTOCOL, version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version));

    public static void register() {
        // The first two registrations increment id and the last uses it as is, so the ids are 0, 1
        // and 2 in this order; both sides must register in the same order, because the id tells a
        // receiver which decoder to use.
        int id = 0;
        CHANNEL.registerMessage(id++, AtmActionPacket.class, AtmActionPacket::encode, AtmActionPacket::decode, AtmActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AtmDataPacket.class, AtmDataPacket::encode, AtmDataPacket::decode, AtmDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id, BankAdvisorResultPacket.class, BankAdvisorResultPacket::encode, BankAdvisorResultPacket::decode, BankAdvisorResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
