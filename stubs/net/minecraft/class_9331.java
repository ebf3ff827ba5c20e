// Stand-in for Minecraft's ComponentType (class_9331): the key of one data component of a stack.
package net.minecraft;

public interface class_9331<T> {
}
