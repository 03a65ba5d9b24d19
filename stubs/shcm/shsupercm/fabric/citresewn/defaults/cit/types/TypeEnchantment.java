// Stand-in for CIT Resewn's enchantment CIT type and its container; the glint that the game draws is the
// renderer's part, so the merge method only keeps what it was last given.
package shcm.shsupercm.fabric.citresewn.defaults.cit.types;

import java.util.ArrayList;
import java.util.List;

import shcm.shsupercm.fabric.citresewn.cit.CIT;
import shcm.shsupercm.fabric.citresewn.cit.CITContext;

public class TypeEnchantment {
    public static final Container CONTAINER = new Container();

    public final boolean useGlint;

    public TypeEnchantment(boolean useGlint) {
        this.useGlint = useGlint;
    }

    public static class Container {
        public List<CIT> appliedContext;
        public boolean apply;
        public boolean defaultGlint;
        public final MergeMethod globalMergeMethod = new MergeMethod();
        private final List<CIT> loaded = new ArrayList<>();

        public void load(List<CIT> parsedCITs) {
            loaded.addAll(parsedCITs);
        }

        public void dispose() {
            loaded.clear();
        }

        public Container setContext(CITContext context) {
            appliedContext = context == null ? null : getRealTimeCIT(context);
            return this;
        }

        public List<CIT> getRealTimeCIT(CITContext context) {
            return loaded.stream().filter(cit -> cit.test(context)).toList();
        }
    }

    public static class MergeMethod {
        public List<CIT> applied;
        public CITContext context;

        public void applyMethod(List<CIT> cits, CITContext context) {
            this.applied = cits;
            this.context = context;
        }
    }
}
