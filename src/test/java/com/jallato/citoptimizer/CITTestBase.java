package com.jallato.citoptimizer;

import java.util.function.Predicate;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.junit.jupiter.api.BeforeEach;

import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;
import shcm.shsupercm.fabric.citresewn.config.CITResewnConfig;

/** CITs whose conditions count how often CIT Resewn tests them, and stacks drawn in a world. */
abstract class CITTestBase {
    static final Object WORLD = new Object();
    static final Object PLAYER = new Object();

    int tests;

    @BeforeEach
    void resetConfig() {
        CITResewnConfig.INSTANCE = new CITResewnConfig();
    }

    CIT cit(class_1792 item, Object type, Predicate<CITContext> condition) {
        return new CIT(item, type, context -> {
            tests++;
            return condition.test(context);
        });
    }

    static class_1799 stack(class_1792 item, int count, int damage, String name) {
        class_2487 nbt = new class_2487();
        nbt.put("Name", name);
        return new class_1799(item, count, damage, nbt);
    }

    static CITContext worn(class_1799 stack) {
        return new CITContext(stack, WORLD, PLAYER);
    }

    static CITContext inInventory(class_1799 stack) {
        return new CITContext(stack, WORLD, null);
    }
}
