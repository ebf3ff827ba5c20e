// Stand-in for Minecraft's TypedActionResult (class_1271): the result of using an item.
package net.minecraft;

public final class class_1271<T> {
    final boolean success;
    final T value;

    private class_1271(boolean success, T value) {
        this.success = success;
        this.value = value;
    }

    public static <T> class_1271<T> method_22427(T value) { return new class_1271<>(true, value); }
    public static <T> class_1271<T> method_22430(T value) { return new class_1271<>(false, value); }
}
