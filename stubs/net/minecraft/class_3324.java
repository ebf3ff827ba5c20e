// Stand-in for Minecraft's PlayerManager (class_3324): the online players and broadcasts.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final class_3176 server;
    final Map<UUID, class_3222> players = new LinkedHashMap<>();

    class_3324(class_3176 server) {
        this.server = server;
    }

    public void method_43514(class_2561 message, boolean overlay) {
        // Prints once and ignores overlay, where Minecraft sends it to every online player.
        server.print("[all] " + message.getString());
    }

    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    public class_3222 method_14566(String name) {
        return players.values().stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
