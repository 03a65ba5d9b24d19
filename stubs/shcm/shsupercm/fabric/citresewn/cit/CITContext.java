// Stand-in for CIT Resewn's CITContext: the stack being drawn, its world, and the entity holding it
// (none when the stack is drawn in an inventory).
package shcm.shsupercm.fabric.citresewn.cit;

import net.minecraft.class_1799;

public class CITContext {
    public final class_1799 stack;
    public final Object world;
    public final Object entity;

    public CITContext(class_1799 stack, Object world, Object entity) {
        this.stack = stack;
        this.world = world;
        this.entity = entity;
    }
}
