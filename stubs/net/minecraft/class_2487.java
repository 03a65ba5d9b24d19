// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named values; equal contents, equal hashCode.
package net.minecraft;

import java.util.HashMap;

public class class_2487 extends HashMap<String, Object> {
}
