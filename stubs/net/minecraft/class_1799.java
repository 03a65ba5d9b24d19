// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item with a count, a damage and NBT.
package net.minecraft;

import shcm.shsupercm.fabric.citresewn.cit.CITCache;

public class class_1799 {
    private final class_1792 item;
    private final int count;
    private final int damage;
    private final class_2487 nbt;

    /** The per-stack cache that CIT Resewn attaches to every ItemStack. */
    public CITCache citresewn$cache = new CITCache();

    public class_1799(class_1792 item, int count, int damage, class_2487 nbt) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.nbt = nbt;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public int method_7919() {
        return damage;
    }

    public class_2487 method_7969() {
        return nbt;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }
}
