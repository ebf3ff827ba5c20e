// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_3176 server, String name, UUID uuid) {
        super(server, name, uuid);
    }

    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }

    public abstract class_1799 method_5998(class_1268 hand);
}
