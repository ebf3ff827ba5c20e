// Stand-in for Minecraft's PlayerEntity (class_1657): its inventory (slot 0 is the main hand, the
// off hand stays empty), its open menu, and the messages it is sent, printed by the stand-in host.
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    final class_1661 inventory = new class_1661();
    public class_1703 field_7512;
    class_2561 screenTitle;
    private int syncId;

    protected class_1657(class_3176 server, String name, UUID uuid) {
        super(server, name, uuid);
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_5438(0) : class_1799.field_8037;
    }

    public class_1661 method_31548() { return inventory; }

    public void method_7353(class_2561 message, boolean overlay) {
        server.print("[" + name + (overlay ? " actionbar] " : "] ") + message.getString());
    }

    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        field_7512 = factory.createMenu(++syncId, inventory, this);
        screenTitle = factory.method_5476();
        server.printScreen(this);
        return OptionalInt.of(syncId);
    }

    public void method_7346() {
        if (field_7512 == null) return;
        field_7512 = null;
        server.print("[" + name + " screen] closed");
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        return null;
    }
}
