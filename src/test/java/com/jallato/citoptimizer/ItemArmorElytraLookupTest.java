package com.jallato.citoptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1738;
import net.minecraft.class_1792;

import org.junit.jupiter.api.Test;

import shcm.shsupercm.fabric.citresewn.cit.ActiveCITs;
import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;
import shcm.shsupercm.fabric.citresewn.config.CITResewnConfig;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeArmor;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeElytra;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeItem;

class ItemArmorElytraLookupTest extends CITTestBase {
    private final class_1792 sword = new class_1792();
    private final class_1738 helmet = new class_1738();
    private final class_1792 elytra = new class_1792();

    @Test
    void getCITKeepsEachAnswerPerItemDamageCountAndNbtForCacheMsUntilAReload() {
        assertCached(sword, new TypeItem(), context -> TypeItem.CONTAINER.getCIT(context, 0));
        assertCached(helmet, new TypeArmor(), TypeArmor.CONTAINER::getCIT);
        assertCached(elytra, new TypeElytra(), TypeElytra.CONTAINER::getCIT);
    }

    private void assertCached(class_1792 item, Object type, Function<CITContext, CIT> getCIT) {
        CIT single = cit(item, type, context -> context.stack.method_7947() == 1);
        ActiveCITs.reload(List.of(single));
        CITResewnConfig.INSTANCE.cache_ms = 60_000;
        tests = 0;
        assertSame(single, getCIT.apply(worn(stack(item, 1, 0, "Aa"))));
        assertSame(single, getCIT.apply(worn(stack(item, 1, 0, "Aa"))));
        assertNull(getCIT.apply(worn(stack(item, 2, 0, "Aa"))));
        assertNull(getCIT.apply(worn(stack(item, 2, 0, "Aa"))));
        assertEquals(2, tests);

        getCIT.apply(worn(stack(item, 1, 5, "Aa")));
        getCIT.apply(worn(stack(item, 1, 0, "BB"))); // NBT with the same hash code as "Aa"'s
        assertEquals(4, tests);

        ActiveCITs.reload(List.of(single));
        assertSame(single, getCIT.apply(worn(stack(item, 1, 0, "Aa"))));
        CITResewnConfig.INSTANCE.cache_ms = 0;
        assertSame(single, getCIT.apply(worn(stack(item, 1, 0, "Aa"))));
        assertEquals(6, tests);
    }

    @Test
    void withoutCITResewnsConfigAnswersAreKeptFor50Ms() {
        CITResewnConfig.INSTANCE = null;
        ActiveCITs.reload(List.of(cit(sword, new TypeItem(), context -> true)));
        TypeItem.CONTAINER.getCIT(worn(stack(sword, 1, 0, "a")), 0);
        TypeItem.CONTAINER.getCIT(worn(stack(sword, 1, 0, "a")), 0);
        assertEquals(1, tests);
    }

    @Test
    void realTimeLookupTestsOnlyTheStacksItemsCITsInLoadOrderUntilTheFirstPasses() {
        CIT first = cit(sword, new TypeItem(), context -> true);
        CIT armor = cit(helmet, new TypeArmor(), context -> true);
        ActiveCITs.reload(List.of(cit(sword, new TypeItem(), context -> false), first,
                cit(sword, new TypeItem(), context -> true), cit(elytra, new TypeItem(), context -> true), armor));
        assertSame(first, TypeItem.CONTAINER.getRealTimeCIT(worn(stack(sword, 1, 0, "a"))));
        assertNull(TypeItem.CONTAINER.getRealTimeCIT(worn(stack(new class_1792(), 1, 0, "a"))));
        assertSame(armor, TypeArmor.CONTAINER.getRealTimeCIT(worn(stack(helmet, 1, 0, "a"))));
        assertEquals(3, tests);

        CIT reloaded = cit(sword, new TypeItem(), context -> true);
        ActiveCITs.reload(List.of(reloaded));
        assertSame(reloaded, TypeItem.CONTAINER.getRealTimeCIT(worn(stack(sword, 1, 0, "a"))));
    }

    @Test
    void armorLookupOfAStackThatIsNoArmorGivesNoneWithoutTesting() {
        ActiveCITs.reload(List.of(cit(sword, new TypeArmor(), context -> true)));
        assertNull(TypeArmor.CONTAINER.getRealTimeCIT(worn(stack(sword, 1, 0, "a"))));
        assertEquals(0, tests);
    }
}
