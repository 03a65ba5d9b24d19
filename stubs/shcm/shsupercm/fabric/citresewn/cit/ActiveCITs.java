// Stand-in for CIT Resewn's ActiveCITs: the CITs active since the last resource reload.
package shcm.shsupercm.fabric.citresewn.cit;

import java.util.List;

import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeArmor;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeElytra;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment;
import shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeItem;

public class ActiveCITs {
    private static ActiveCITs active;

    public static ActiveCITs getActive() {
        return active;
    }

    /** A resource reload: each type's container is disposed, then loaded with the CITs of its type. */
    public static void reload(List<CIT> cits) {
        TypeItem.CONTAINER.dispose();
        TypeItem.CONTAINER.load(ofType(cits, TypeItem.class));
        TypeArmor.CONTAINER.dispose();
        TypeArmor.CONTAINER.load(ofType(cits, TypeArmor.class));
        TypeElytra.CONTAINER.dispose();
        TypeElytra.CONTAINER.load(ofType(cits, TypeElytra.class));
        TypeEnchantment.CONTAINER.dispose();
        TypeEnchantment.CONTAINER.load(ofType(cits, TypeEnchantment.class));
        active = new ActiveCITs();
    }

    private static List<CIT> ofType(List<CIT> cits, Class<?> type) {
        return cits.stream().filter(cit -> type.isInstance(cit.type)).toList();
    }
}
