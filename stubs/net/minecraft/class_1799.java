// Stand-in for Minecraft's ItemStack (class_1799): an item, a mutable count and the data components
// the mod uses (custom name, lore, block-entity data). Encoding is the stand-in's own NBT layout:
// id, count and a "components" compound.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    final class_1792 item;
    int count;
    final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public boolean method_7960()  { return item == class_1802.AIR || count <= 0; }
    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }
    public int method_7947()      { return method_7960() ? 0 : count; }

    public void method_7939(int count) { this.count = count; }
    public void method_7934(int amount) { this.count -= amount; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    /** The custom name if one is set, else the item's name. */
    class_2561 name() {
        return components.get(class_9334.field_49631) instanceof class_2561 name ? name : method_7909().method_7848();
    }

    /**
     * Keeps only custom name, lore and block-entity data, with name and lore as plain strings that
     * lose any styling; Minecraft encodes every component and throws for an empty stack, which
     * this stub writes as air.
     */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10544("count", count);
        class_2487 data = new class_2487();
        if (components.get(class_9334.field_49631) instanceof class_2561 name)
            data.method_10582("custom_name", name.getString());
        if (components.get(class_9334.field_49632) instanceof class_9290 lore) {
            class_2487 lines = new class_2487();
            for (int i = 0; i < lore.lines.size(); i++) lines.method_10582(String.valueOf(i), lore.lines.get(i).getString());
            data.method_10566("lore", lines);
        }
        if (components.get(class_9334.field_49611) instanceof class_9279 blockEntity)
            data.method_10566("block_entity_data", blockEntity.nbt.copy());
        nbt.method_10566("components", data);
        return nbt;
    }

    /**
     * A missing count reads as 0, giving an empty stack, where Minecraft's decoder defaults it to
     * 1.
     */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 element) {
        if (!(element instanceof class_2487 nbt)) return Optional.empty();
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null) return Optional.empty();
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), (int) nbt.method_10537("count"));
        class_2487 data = nbt.method_10562("components");
        if (data.values.containsKey("custom_name"))
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(data.method_10558("custom_name")));
        if (data.values.containsKey("lore")) {
            List<class_2561> lines = new ArrayList<>();
            for (Object line : data.method_10562("lore").values.values()) lines.add(class_2561.method_43470((String) line));
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        if (data.values.containsKey("block_entity_data"))
            stack.method_57379(class_9334.field_49611, class_9279.method_57456(data.method_10562("block_entity_data")));
        return Optional.of(stack);
    }
}
