// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named values, equal when their contents are.
package net.minecraft;

import java.util.HashMap;

public class class_2487 extends HashMap<String, Object> {
    public class_2487 method_10553() {
        return (class_2487) clone();
    }
}
