// Stand-in for Minecraft's Registry (class_2378): ids to values, iterable in registration order.
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_7922<V>) registry).add(id, entry);
        return entry;
    }
}
