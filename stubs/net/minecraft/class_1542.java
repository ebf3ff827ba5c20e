// Stand-in for Minecraft's ItemEntity (class_1542): the stand-in world keeps no dropped items.
package net.minecraft;

public class class_1542 {
}
