/*
 * Builds the display-only item stacks that the market menus place in their slots, plus two text
 * helpers. makeItem creates a stack of the given item, sets its name, and sets lore only when
 * lines are given, running every string through colorize so '&' codes become '§' formatting codes.
 * The two border helpers are makeItem calls with a single-space name, giving filler with a blank
 * title.
 */
package cc.renmerex.market.gui;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class GuiUtil {
    public static class_1799 makeItem(class_1792 item, String name, String... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(colorize(name)));
        // An empty lore array leaves the stack without any lore entry rather than an empty list.
        if (lore.length > 0) {
            List<class_2561> loreList = Arrays.stream(lore)
                    .map(l -> (class_2561) class_2561.method_43470(colorize(l)))
                    .toList();
            stack.method_57379(class_9334.field_49632,
                    new class_9290(loreList));
        }
        return stack;
    }

    public static class_1799 makeBorder() {
        return makeItem(class_1802.field_8739, " ");
    }

    public static class_1799 makeBlackBorder() {
        return makeItem(class_1802.field_8157, " ");
    }

    public static String colorize(String s) {
        return s.replace('&', '§');
    }

    /**
     * Splits the item's registry id on underscores and capitalises each part, so diamond_sword
     * becomes Diamond Sword.
     */
    public static String formatItemName(class_1792 item) {
        String key = class_7923.field_41178.method_10221(item).method_12832();
        String[] parts = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!sb.isEmpty())
                sb.append(" ");
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }
}
