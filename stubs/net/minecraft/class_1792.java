// Stand-in for Minecraft's Item (class_1792): its name derives from its id (oak_log gives Oak Log),
// and right-clicking does nothing unless a subclass says otherwise.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    @Override
    public class_1792 method_8389() { return this; }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /**
     * Builds literal title-cased text from the id; Minecraft returns translatable text from the
     * item's translation key.
     */
    public class_2561 method_7848() {
        StringBuilder name = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(this).method_12832().split("_"))
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return class_2561.method_43470(name.toString());
    }

    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
