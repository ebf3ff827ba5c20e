// Stand-in for Minecraft's PlayerInventory (class_1661): the 36 main slots, slot 0 being the main
// hand. Inserting fills stacks of the same item and components first, then empty slots.
package net.minecraft;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = new class_2371<>(36, class_1799.field_8037);

    @Override public int method_5439()                           { return field_7547.size(); }
    @Override public class_1799 method_5438(int slot)            { return field_7547.get(slot); }
    @Override public void method_5447(int slot, class_1799 stack) { field_7547.set(slot, stack); }

    /** Takes what fits out of the given stack; true when any of it was inserted. */
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 slot = field_7547.get(i);
            if (slot.method_7960() || slot.item != stack.item || !slot.components.equals(stack.components)) continue;
            int moved = Math.min(stack.count, slot.item.maxCount - slot.count);
            if (moved > 0) { slot.count += moved; stack.count -= moved; }
        }
        for (int slot = method_7376(); slot >= 0 && !stack.method_7960(); slot = method_7376()) {
            class_1799 placed = stack.method_7972();
            placed.count = Math.min(stack.count, stack.item.maxCount);
            stack.count -= placed.count;
            field_7547.set(slot, placed);
        }
        return stack.method_7947() < before;
    }

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++)
            if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    public void method_7381() {
    }
}
