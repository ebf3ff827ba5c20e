/*
 * Gives each test its own temporary game folder and a newly started server, plus helpers to run
 * commands, read what players were shown, and inspect inventory and screen slots. The mod keeps
 * its files in config/fitnamarket under that folder, so tests edit them between a stop and a start
 * to set up saved state.
 */
package cc.renmerex.market;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the mod in a temporary game folder, as a player would meet it. */
abstract class ServerTest {

    @TempDir
    Path dir;
    class_3176 server;

    @BeforeEach
    void start() {
        // Set before the server is built so that the mod's files go into the temporary folder.
        System.setProperty("fabric.gameDir", dir.toString());
        // Printed output is discarded; tests read messages from server.lines.
        server = new class_3176(new PrintStream(OutputStream.nullOutputStream()));
        server.start();
    }

    /** Stops (saving), writes config.json when given, and starts again; players must join anew. */
    void restart(String configJson) throws IOException {
        server.stop();
        // Written while the server is stopped, so the next start reads it.
        if (configJson != null) Files.writeString(data("config.json"), configJson);
        start();
    }

    Path data(String file)      { return dir.resolve("config/fitnamarket").resolve(file); }
    RenmerexMarket mod()        { return RenmerexMarket.getInstance(); }
    double balance(String name) { return mod().getEconomy().getBalance(server.player(name)); }
    int cmd(String name, String line) { return server.command(name, line); }

    void join(String... names) {
        for (String name : names) server.join(name);
    }

    boolean saw(String text) {
        // Matches substrings in every line since start or the last clear, so an older matching
        // line also passes.
        return server.lines.stream().anyMatch(line -> line.contains(text));
    }

    class_1799 slot(String name, int slot) {
        return server.player(name).method_31548().method_5438(slot);
    }

    class_1799 screen(String name, int slot) {
        // The player must have a screen open, and the cast requires it to be a class_1707.
        return ((class_1707) server.player(name).field_7512).method_7629().method_5438(slot);
    }

    static class_1792 item(String id) {
        // Takes ids with or without a namespace: tests pass both diamond and
        // fitnamarket:renmerex_coin, while id always returns the namespaced form.
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }

    static String id(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }
}
