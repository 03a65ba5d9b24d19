// Stand-in for CIT Resewn's armor CIT type and its container.
package shcm.shsupercm.fabric.citresewn.defaults.cit.types;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;

import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;

public class TypeArmor {
    public static final Container CONTAINER = new Container();

    public static class Container {
        public Map<class_1792, Set<CIT>> loadedTyped = new HashMap<>();

        public void load(List<CIT> parsedCITs) {
            for (CIT cit : parsedCITs) {
                loadedTyped.computeIfAbsent(cit.item, item -> new LinkedHashSet<>()).add(cit);
            }
        }

        public void dispose() {
            loadedTyped.clear();
        }

        public CIT getCIT(CITContext context) {
            return getRealTimeCIT(context);
        }

        public CIT getRealTimeCIT(CITContext context) {
            Set<CIT> cits = loadedTyped.getOrDefault(context.stack.method_7909(), Set.of());
            return cits.stream().filter(cit -> cit.test(context)).findFirst().orElse(null);
        }
    }
}
