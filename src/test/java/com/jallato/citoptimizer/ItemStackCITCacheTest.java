package com.jallato.citoptimizer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

import shcm.shsupercm.fabric.citresewn.cit.CITCache;

class ItemStackCITCacheTest {
    @Test
    void firstGetItemOfAStackFreesItsCITResewnCachesOnce() {
        class_1799 stack = new class_1799(new class_1792(), 1, 0, null);
        stack.method_7909();
        assertNull(stack.citresewn$cache);

        stack.citresewn$cache = new CITCache();
        stack.method_7909();
        assertNotNull(stack.citresewn$cache);
    }
}
