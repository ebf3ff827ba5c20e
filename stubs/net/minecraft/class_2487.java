// Stand-in for Minecraft's NbtCompound (class_2487): named values, each a string, a number, a
// compound or a list.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10549(String key, double value) { values.put(key, value); }
    public void method_10544(String key, long value)   { values.put(key, value); }
    public void method_10575(String key, short value)  { values.put(key, value); }

    public class_2520 method_10566(String key, class_2520 element) {
        return values.put(key, element) instanceof class_2520 previous ? previous : null;
    }

    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }
    public double method_10574(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0; }
    public long method_10537(String key)   { return values.get(key) instanceof Number n ? n.longValue() : 0; }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** Type 10 asks for a list of compounds; any other content gives an empty list. */
    public class_2499 method_10554(String key, int type) {
        // Any list passes for types other than 10; Minecraft checks every requested type against
        // the list's held type.
        if (values.get(key) instanceof class_2499 list
                && (type != 10 || list.stream().allMatch(e -> e instanceof class_2487))) return list;
        return new class_2499();
    }

    /**
     * Nested lists are shared, not copied; Minecraft copies deeply.
     */
    class_2487 copy() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2487 c ? c.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 other && other.values.equals(values); }
    @Override public int hashCode()           { return values.hashCode(); }
}
