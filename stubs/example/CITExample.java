// Example for the loader stand-in, playing the game's part: a resource reload with a few CITs of each type,
// then a few stacks, in the inventory and worn, drawn over three frames through CIT Resewn's four type
// containers, printing what each stack got and how many CIT conditions each frame tested.
package example;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import shcm.shsupercm.fabric.citresewn.cit.ActiveCITs;
import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeArmor;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeElytra;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeItem;

public class CITExample {
    private static final Map<Object, String> NAMES = new IdentityHashMap<>();
    private static int tests;

    public static void main(String[] args) {
        class_1792 sword = named("diamond_sword", new class_1792());
        class_1792 elytra = named("elytra", new class_1792());
        class_1738 helmet = named("iron_helmet", new class_1738());
        class_2487 fireAspect = new class_2487();
        fireAspect.put("Enchantments", "fire_aspect");

        ActiveCITs.reload(List.of(
                cit("flame_sword", sword, new TypeItem(), context -> context.stack.method_7969() != null),
                cit("worn_sword", sword, new TypeItem(), context -> context.stack.method_7919() > 100),
                cit("knight_helmet", helmet, new TypeArmor(), context -> true),
                cit("torn_elytra", elytra, new TypeElytra(), context -> context.stack.method_7919() > 400),
                cit("flame_glint", null, new TypeEnchantment(true), context -> context.stack.method_7969() != null),
                cit("pile_glint", null, new TypeEnchantment(false), context -> context.stack.method_7947() > 1)));

        Object world = new Object();
        Object player = new Object();
        List<CITContext> drawn = List.of(
                new CITContext(new class_1799(sword, 1, 0, fireAspect), world, null),
                new CITContext(new class_1799(sword, 2, 120, null), world, null),
                new CITContext(new class_1799(helmet, 1, 0, null), world, player),
                new CITContext(new class_1799(elytra, 1, 420, null), world, player));

        for (int frame = 1; frame <= 3; frame++) {
            tests = 0;
            for (CITContext context : drawn) {
                String item = name(TypeItem.CONTAINER.getCIT(context, 0));
                String armor = name(TypeArmor.CONTAINER.getCIT(context));
                String wings = name(TypeElytra.CONTAINER.getCIT(context));
                List<CIT> glints = TypeEnchantment.CONTAINER.setContext(context).appliedContext;
                System.out.printf("frame %d: %s %s -> item %s, armor %s, elytra %s, enchantment %s%n",
                        frame, NAMES.get(context.stack.method_7909()), context.entity == null ? "in the inventory" : "worn",
                        item, armor, wings, glints == null ? "none" : glints.stream().map(NAMES::get).toList());
            }
            System.out.printf("frame %d: %d CIT conditions tested%n", frame, tests);
        }
    }

    private static CIT cit(String name, class_1792 item, Object type, Predicate<CITContext> condition) {
        return named(name, new CIT(item, type, context -> {
            tests++;
            return condition.test(context);
        }));
    }

    private static <T> T named(String name, T thing) {
        NAMES.put(thing, name);
        return thing;
    }

    private static String name(CIT cit) {
        return cit == null ? "none" : NAMES.get(cit);
    }
}
