package com.jallato.citoptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

import shcm.shsupercm.fabric.citresewn.cit.ActiveCITs;
import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;
import shcm.shsupercm.fabric.citresewn.config.CITResewnConfig;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment;

class EnchantmentCITTest extends CITTestBase {
    private final class_1792 sword = new class_1792();
    private final TypeEnchantment.Container container = TypeEnchantment.CONTAINER;

    @Test
    void setContextAppliesTheStacksEnchantmentCITsAndKeepsThemForCacheMsUntilAReload() {
        CIT plain = cit(null, new TypeEnchantment(false), context -> true);
        CIT glint = cit(null, new TypeEnchantment(true), context -> context.stack.method_7947() == 1);
        ActiveCITs.reload(List.of(plain, glint));
        CITResewnConfig.INSTANCE.cache_ms = 60_000;
        CITContext context = worn(stack(sword, 1, 0, "a"));

        assertSame(container, container.setContext(context));
        assertEquals(List.of(plain, glint), container.appliedContext);
        assertTrue(container.defaultGlint);
        assertEquals(List.of(plain, glint), container.globalMergeMethod.applied);
        assertSame(context, container.globalMergeMethod.context);

        container.setContext(worn(stack(sword, 1, 0, "a")));
        assertEquals(List.of(plain, glint), container.appliedContext);
        container.setContext(worn(stack(sword, 2, 0, "a")));
        assertEquals(List.of(plain), container.appliedContext);
        assertFalse(container.defaultGlint);
        assertEquals(4, tests);

        ActiveCITs.reload(List.of(plain, glint));
        container.setContext(worn(stack(sword, 1, 0, "a")));
        assertEquals(6, tests);
    }

    @Test
    void setContextWithoutAStackOrAMatchingCITLeavesTheContainerCleared() {
        ActiveCITs.reload(List.of(cit(null, new TypeEnchantment(true), context -> context.stack.method_7947() == 1)));
        for (CITContext context : new CITContext[] {null, worn(null), worn(stack(sword, 2, 0, "a"))}) {
            container.setContext(worn(stack(sword, 1, 0, "a")));
            container.apply = true;
            container.globalMergeMethod.applied = null;
            assertSame(container, container.setContext(context));
            assertFalse(container.apply);
            assertFalse(container.defaultGlint);
            assertNull(container.appliedContext);
            assertNull(container.globalMergeMethod.applied);
        }
    }

    @Test
    void guiLookupsShareOneCacheOfAtLeast100MsPerStackAndWorldUntilAReload() {
        CIT glint = cit(null, new TypeEnchantment(true), context -> true);
        ActiveCITs.reload(List.of(glint));
        CITResewnConfig.INSTANCE.cache_ms = 0;
        class_1799 stack = stack(sword, 1, 0, "a");
        assertEquals(List.of(glint), container.getRealTimeCIT(inInventory(stack)));
        assertEquals(List.of(glint), container.getRealTimeCIT(inInventory(stack)));
        assertEquals(1, tests);

        container.getRealTimeCIT(new CITContext(stack, new Object(), null));
        container.getRealTimeCIT(worn(stack));
        container.getRealTimeCIT(worn(stack));
        assertEquals(4, tests);

        ActiveCITs.reload(List.of(glint));
        container.getRealTimeCIT(inInventory(stack));
        assertEquals(5, tests);
    }
}
