// Stand-in for CIT Resewn's CIT: a custom texture for an item, its type, and the condition a stack must meet.
package shcm.shsupercm.fabric.citresewn.cit;

import java.util.function.Predicate;

import net.minecraft.class_1792;

public class CIT {
    public final class_1792 item;
    public final Object type;
    private final Predicate<CITContext> condition;

    public CIT(class_1792 item, Object type, Predicate<CITContext> condition) {
        this.item = item;
        this.type = type;
        this.condition = condition;
    }

    public boolean test(CITContext context) {
        return condition.test(context);
    }
}
