// Stand-in for CIT Resewn's elytra CIT type and its container.
package shcm.shsupercm.fabric.citresewn.defaults.cit.types;

import java.util.ArrayList;
import java.util.List;

import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;

public class TypeElytra {
    public static final Container CONTAINER = new Container();

    public static class Container {
        private final List<CIT> loaded = new ArrayList<>();

        public void load(List<CIT> parsedCITs) {
            loaded.addAll(parsedCITs);
        }

        public void dispose() {
            loaded.clear();
        }

        public CIT getCIT(CITContext context) {
            return getRealTimeCIT(context);
        }

        public CIT getRealTimeCIT(CITContext context) {
            return loaded.stream().filter(cit -> cit.test(context)).findFirst().orElse(null);
        }
    }
}
