// Stand-in for Minecraft's DynamicRegistryManager (class_5455) and its Immutable form (class_6890).
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    interface class_6890 extends class_5455 {
    }
}
