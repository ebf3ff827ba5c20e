// Stand-in for Minecraft's ServerWorld (class_3218): the server side of a world.
package net.minecraft;

public class class_3218 extends class_1937 {
    @Override
    public boolean method_8608() { return false; }
}
