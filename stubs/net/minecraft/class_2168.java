// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (a player, or the
// console when there is none) and at which permission level; feedback goes back to it.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_3176 server;
    private final class_3222 player;
    private final int level;

    class_2168(class_3176 server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    String label() { return player == null ? "console" : player.name; }

    public class_3222 method_44023()             { return player; }
    public boolean method_9259(int level)        { return this.level >= level; }
    public MinecraftServer method_9211()         { return server; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        server.print("[" + label() + "] " + feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        server.print("[" + label() + " error] " + message.getString());
    }
}
