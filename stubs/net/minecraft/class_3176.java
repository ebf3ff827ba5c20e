// Stand-in for Minecraft's dedicated server (class_3176), started the way Fabric Loader starts a
// mod: the "main" entrypoints of fabric.mod.json, then command registration and SERVER_STARTED.
// Its Java API (join, op, give, command, chat, click, use, inv, kill, tick, stop) plays the part
// of the players and the operator; main() turns console lines into those calls (see README).
// Every line it prints, § codes left out, is also kept in lines.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class class_3176 extends MinecraftServer {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): (.*)");

    public final List<String> lines = new ArrayList<>();
    private final PrintStream out;
    private final class_3324 playerManager = new class_3324(this);
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    private final class_3218 world = new class_3218();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private CommandDispatcher<class_2168> dispatcher;

    public class_3176(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        class_3176 server = new class_3176(System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.console(line.trim());
            } catch (RuntimeException e) {
                server.print("[console error] " + e);
            }
        }
        server.stop();
    }

    /** One console line, as described in the README. */
    public void console(String line) {
        Matcher player = PLAYER_LINE.matcher(line);
        if (player.matches()) {
            if (player.group(2).startsWith("/")) command(player.group(1), player.group(2));
            else chat(player.group(1), player.group(2));
            return;
        }
        if (line.startsWith("/")) { command(null, line); return; }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "join" -> join(w[1]);
            case "op" -> op(w[1]);
            case "give" -> give(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "click" -> click(w[1], Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
            case "use" -> use(w[1]);
            case "inv" -> inv(w[1]);
            case "kill" -> kill(w[1], w[2]);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            default -> print("[console error] Unknown console line: " + line);
        }
    }

    // ── Start and stop ───────────────────────────────────────────────────────

    public void start() {
        EventFactory.clearAll();
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class))
            mod.onInitialize();
        dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, class_2170.class_5364.field_25420);
        // This stub fires SERVER_STARTED without the SERVER_STARTING event that Fabric fires
        // before it on a real server.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        runTasks();
    }

    public void stop() {
        // Only SERVER_STOPPING fires here; on a real server Fabric also fires SERVER_STOPPED once
        // shutdown ends, which this stub never does.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

    // ── What players and the operator do ────────────────────────────────────

    /** Joins with the offline-mode UUID of the name, an empty inventory and permission level 0. */
    public class_3222 join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, name, uuid);
        // No connection event fires here, unlike a real server, where Fabric runs
        // ServerPlayConnectionEvents.JOIN for each joining player.
        playerManager.players.put(uuid, player);
        return player;
    }

    public class_3222 player(String name) {
        class_3222 player = playerManager.method_14566(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    public void op(String name) {
        player(name).permissionLevel = 4;
    }

    public void give(String name, String itemId, int count) {
        class_2960 id = class_2960.method_12829(itemId);
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (id == null || !class_7923.field_41178.method_10221(item).equals(id))
            throw new IllegalArgumentException("Unknown item " + itemId);
        player(name).inventory.method_7394(new class_1799(item, count));
    }

    /** Runs a command line as the named player, or as the console (level 4) when name is null. */
    public int command(String name, String line) {
        class_3222 player = name == null ? null : player(name);
        class_2168 source = new class_2168(this, player, player == null ? 4 : player.permissionLevel);
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("Command failed: " + e));
            e.printStackTrace();
        } finally {
            runTasks();
        }
        return 0;
    }

    public void chat(String name, String text) {
        class_3222 player = player(name);
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(
                new class_7471(class_2561.method_43470(text)), player, new class_2556.class_7602()))
            playerManager.method_43514(class_2561.method_43470("<" + name + "> " + text), false);
        runTasks();
    }

    /** A click on a slot of the open menu: button 0 is left, 1 is right. */
    public void click(String name, int slot, int button) {
        class_3222 player = player(name);
        if (player.field_7512 == null) throw new IllegalStateException(name + " has no open screen");
        player.field_7512.method_7593(slot, button, class_1713.field_7790, player);
        if (player.field_7512 != null) printScreen(player);
        runTasks();
    }

    /** A right click with the main-hand item. */
    public void use(String name) {
        class_3222 player = player(name);
        player.method_6047().method_7909().method_7836(world, player, class_1268.field_5808);
        runTasks();
    }

    public void inv(String name) {
        printSlots("[" + name + " inventory]", player(name).inventory);
    }

    public void kill(String killer, String victim) {
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(world, player(killer), player(victim));
        runTasks();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only END_SERVER_TICK fires; a real server also fires START_SERVER_TICK at the start
            // of each tick.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
            runTasks();
        }
    }

    // ── MinecraftServer ──────────────────────────────────────────────────────

    @Override public class_3324 method_3760()          { return playerManager; }
    @Override public class_5455.class_6890 method_30611() { return registries; }
    /**
     * Every task is queued here and runs only at the next runTasks, after an action, command or
     * tick, while Minecraft's server runs its tasks on its own server thread.
     */
    @Override public void execute(Runnable task)        { tasks.add(task); }

    private void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    // ── Output ───────────────────────────────────────────────────────────────

    void print(String line) {
        String plain = line.replaceAll("§.", "");
        lines.add(plain);
        out.println(plain);
    }

    void printScreen(class_1657 player) {
        printSlots("[" + player.name + " screen] " + player.screenTitle.getString(),
                ((class_1707) player.field_7512).method_7629());
    }

    /** The header, then one line per filled slot. */
    private void printSlots(String header, class_1263 inventory) {
        print(header);
        for (int i = 0; i < inventory.method_5439(); i++)
            if (!inventory.method_5438(i).method_7960()) print(describe(i, inventory.method_5438(i)));
    }

    /** "  SLOT item_id xCOUNT "Name" | tooltip line | …": lore, then the item's own tooltip. */
    private String describe(int slot, class_1799 stack) {
        StringBuilder line = new StringBuilder("  " + slot + " " + class_7923.field_41178.method_10221(stack.item)
                + " x" + stack.count + " \"" + stack.name().getString() + "\"");
        List<class_2561> tooltip = new ArrayList<>();
        if (stack.components.get(class_9334.field_49632) instanceof class_9290 lore) tooltip.addAll(lore.lines);
        stack.item.method_7851(stack, class_1792.class_9635.field_51353, tooltip, class_1836.field_41070);
        for (class_2561 text : tooltip) line.append(" | ").append(text.getString());
        return line.toString();
    }
}
