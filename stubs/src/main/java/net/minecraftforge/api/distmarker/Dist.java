// Stand-in for Forge's Dist (Forge is not available here): which side runs.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
