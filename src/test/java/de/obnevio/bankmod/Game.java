package de.obnevio.bankmod;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A world in a fresh folder, run by the host as the start command runs it: the mod is loaded once
 * for all tests, a server starts on the folder, and each action line's output is returned.
 */
final class Game implements AutoCloseable {
    static {
        Host.loadMod(new File("target/classes"), Game.class.getClassLoader());
    }

    final File world;
    final List<String> out = new ArrayList<>();
    final Host host;

    Game() {
        try {
            world = Files.createTempDirectory("bankmod-world").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host = new Host(world, out::add);
        host.start();
    }

    /** Runs the action lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) host.run(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    MinecraftServer server() {
        return host.server();
    }

    ServerPlayer player() {
        return host.acting();
    }

    BankData data() {
        return BankData.get(server());
    }

    @Override
    public void close() {
        if (host.isRunning()) host.run("stop");
    }
}
