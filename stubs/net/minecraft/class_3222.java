// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player joined to the stand-in server.
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 {
    public class_3222(class_3176 server, String name, UUID uuid) {
        super(server, name, uuid);
    }
}
