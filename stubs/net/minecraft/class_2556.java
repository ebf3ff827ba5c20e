// Stand-in for Minecraft's MessageType (class_2556) and its Parameters (class_7602).
package net.minecraft;

public final class class_2556 {
    private class_2556() {}

    public static final class class_7602 {
    }
}
