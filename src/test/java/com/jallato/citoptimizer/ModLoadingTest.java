package com.jallato.citoptimizer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeArmor;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeElytra;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeItem;

class ModLoadingTest {
    @Test
    void loaderCallsTheClientEntrypointAndWeavesEveryMixinOfTheModsConfig() throws Exception {
        assertTrue(Files.readString(Path.of("target/mod.log")).contains("HTP-CITOptimizer initialized"));
        assertWoven(class_1799.class, "htp$clearCITCachesOnce");
        assertWoven(TypeItem.Container.class, "htp$centralizedCache", "htp$fastIterateRealTimeCits");
        assertWoven(TypeArmor.Container.class, "htp$centralizedCache", "htp$fastIterateRealTimeCits");
        assertWoven(TypeElytra.Container.class, "htp$centralizedCache");
        assertWoven(TypeEnchantment.Container.class, "htp$centralizedCache", "htp$getFromSharedCache");
    }

    private static void assertWoven(Class<?> target, String... handlers) {
        String methods = Arrays.toString(target.getDeclaredMethods());
        for (String handler : handlers) {
            assertTrue(methods.contains(handler), target + " lacks " + handler);
        }
    }
}
