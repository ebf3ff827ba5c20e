// Stand-in for Minecraft's NbtIo (class_2507): writes and reads a compound, gzipped, in a format of
// the stand-in's own (a type byte, then the name and the value of each entry).
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The bytes are not Minecraft's NBT format: the type ids differ, no root tag is written and each
 * list element carries its own type, so neither side can read the other's files.
 */
public final class class_2507 {
    private static final int END = 0, STRING = 1, DOUBLE = 2, LONG = 3, SHORT = 4, COMPOUND = 5, LIST = 6;

    private class_2507() {}

    public static void method_10634(class_2487 nbt, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(stream))) {
            writeCompound(nbt, out);
        }
    }

    /**
     * The tracker is ignored, so no size or depth limit applies, unlike Minecraft.
     */
    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(stream))) {
            return readCompound(in);
        }
    }

    private static void writeCompound(class_2487 nbt, DataOutputStream out) throws IOException {
        for (Map.Entry<String, Object> entry : nbt.values.entrySet()) {
            out.writeByte(typeOf(entry.getValue()));
            out.writeUTF(entry.getKey());
            writeValue(entry.getValue(), out);
        }
        out.writeByte(END);
    }

    private static int typeOf(Object value) {
        if (value instanceof String) return STRING;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof Long) return LONG;
        if (value instanceof Short) return SHORT;
        return value instanceof class_2487 ? COMPOUND : LIST;
    }

    private static void writeValue(Object value, DataOutputStream out) throws IOException {
        if (value instanceof String s) out.writeUTF(s);
        else if (value instanceof Double d) out.writeDouble(d);
        else if (value instanceof Long l) out.writeLong(l);
        else if (value instanceof Short s) out.writeShort(s);
        else if (value instanceof class_2487 c) writeCompound(c, out);
        else {
            class_2499 list = (class_2499) value;
            out.writeInt(list.size());
            for (class_2520 element : list) {
                out.writeByte(typeOf(element));
                writeValue(element, out);
            }
        }
    }

    private static class_2487 readCompound(DataInputStream in) throws IOException {
        class_2487 nbt = new class_2487();
        for (int type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            nbt.values.put(key, readValue(type, in));
        }
        return nbt;
    }

    private static Object readValue(int type, DataInputStream in) throws IOException {
        switch (type) {
            case STRING: return in.readUTF();
            case DOUBLE: return in.readDouble();
            case LONG: return in.readLong();
            case SHORT: return in.readShort();
            case COMPOUND: return readCompound(in);
            case LIST:
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) list.add((class_2520) readValue(in.readByte(), in));
                return list;
            default: throw new IOException("Unknown NBT entry type " + type);
        }
    }
}
