// Stand-in for Minecraft's Item (intermediary class_1792): each item gets the next raw id of the item registry.
package net.minecraft;

public class class_1792 {
    private static int nextRawId;

    private final int rawId = nextRawId++;

    public static int method_7880(class_1792 item) {
        return item.rawId;
    }
}
