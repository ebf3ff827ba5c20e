// Stand-in for Minecraft's TooltipType (class_1836).
package net.minecraft;

public interface class_1836 {
    class_1837 field_41070 = new class_1837();

    final class class_1837 implements class_1836 {
    }
}
