// Stand-in for Forge's NetworkDirection (Forge is not available here): which way a packet goes.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
