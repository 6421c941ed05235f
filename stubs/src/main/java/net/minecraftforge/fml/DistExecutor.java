// Stand-in for Forge's DistExecutor (Forge is not available here): runs code only on the given side.
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** The side this process runs: the host plays single-player, so it is the client. */
    private static final Dist CURRENT = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (CURRENT == dist) toRun.get().run();
    }

    public interface SafeRunnable extends Runnable, Serializable {
    }
}
