// Stand-in for Minecraft's DefaultedRegistry (class_7922): an unknown id gives the default value,
// an unregistered value gives the default id.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final class_2960 defaultId;

    class_7922(class_2960 defaultId) { this.defaultId = defaultId; }

    void add(class_2960 id, T value) {
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }
    @Override public T method_10223(class_2960 id)    { return byId.getOrDefault(id, byId.get(defaultId)); }
    @Override public Iterator<T> iterator()           { return byId.values().iterator(); }
}
