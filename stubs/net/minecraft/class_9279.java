// Stand-in for Minecraft's NbtComponent (class_9279): an NBT compound kept as a stack component.
package net.minecraft;

public final class class_9279 {
    final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.copy());
    }

    @Override public boolean equals(Object o) { return o instanceof class_9279 other && other.nbt.equals(nbt); }
    @Override public int hashCode()           { return nbt.hashCode(); }
}
