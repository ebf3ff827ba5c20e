// Stand-in for Minecraft's LoreComponent (class_9290): the lines under an item's name.
package net.minecraft;

import java.util.List;

public final class class_9290 {
    final List<class_2561> lines;

    public class_9290(List<class_2561> lines) {
        this.lines = List.copyOf(lines);
    }

    @Override public boolean equals(Object o) { return o instanceof class_9290 other && other.lines.equals(lines); }
    @Override public int hashCode()           { return lines.hashCode(); }
}
