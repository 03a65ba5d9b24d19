/*
 * Hooks the start of an item stack's method_7909 getter and, the first time it runs on each stack
 * instance, passes that stack to CITReflection.clearItemStackCITCacheFields.
 */
package com.jallato.citoptimizer.mixin;

import com.jallato.citoptimizer.optimization.CITReflection;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_1799.class, priority = 1001)
public class ItemStackCITCacheMixin {
    /**
     * Per-stack-instance flag; it is set before the clearing call, so later getter calls on the
     * same stack skip it even if that call throws.
     */
    @Unique
    private boolean htp$citCachesCleared = false;

    /**
     * require = 0 lets the mixin apply without error if this target method is not found.
     */
    @Inject(
            method = "method_7909()Lnet/minecraft/class_1792;",
            at = @At("HEAD"),
            require = 0
    )
    private void htp$clearCITCachesOnce(CallbackInfoReturnable<?> cir) {
        if (!htp$citCachesCleared) {
            htp$citCachesCleared = true;
            CITReflection.clearItemStackCITCacheFields(this);
        }
    }
}
