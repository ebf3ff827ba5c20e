// Stand-in for Minecraft's Entity (class_1297): a UUID, a name, its server and a permission level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    final class_3176 server;
    final String name;
    final UUID uuid;
    int permissionLevel;

    protected class_1297(class_3176 server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    public UUID method_5667()              { return uuid; }
    public class_2561 method_5477()        { return class_2561.method_43470(name); }
    public MinecraftServer method_5682()   { return server; }
    public boolean method_5687(int level)  { return permissionLevel >= level; }
}
