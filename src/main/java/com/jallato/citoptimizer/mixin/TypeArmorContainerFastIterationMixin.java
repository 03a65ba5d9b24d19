/*
 * Replaces the armor CIT container's getRealTimeCIT with a scan over a cached array snapshot of
 * the CITs loaded for the stack's armor item. It returns the first candidate that
 * CITReflection.testCit accepts, or null when none does. Snapshots are kept per item in an
 * identity map and are dropped after load returns and before dispose runs. Only a missing stack
 * falls through to the original method; every other path cancels it.
 */
package com.jallato.citoptimizer.mixin;

import com.jallato.citoptimizer.optimization.CITReflection;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1738;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeArmor$Container")
public abstract class TypeArmorContainerFastIterationMixin {
    /**
     * Shadow of the container's map from item to its loaded CITs; this mixin only reads it.
     */
    @Shadow(remap = false)
    public Map<Object, Set<Object>> loadedTyped;

    @Unique
    private final IdentityHashMap<Object, Object[]> htp$cachedCandidates =
            new IdentityHashMap<>();

    @Inject(
            method = "load",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void htp$clearIterationCacheOnLoad(List<?> parsedCITs, CallbackInfo ci) {
        htp$cachedCandidates.clear();
    }

    @Inject(
            method = "dispose",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private void htp$clearIterationCacheOnDispose(CallbackInfo ci) {
        htp$cachedCandidates.clear();
    }

    @Inject(
            method = "getRealTimeCIT",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void htp$fastIterateRealTimeCits(
            @Coerce Object context,
            CallbackInfoReturnable<Object> cir
    ) {
        class_1799 stack = CITReflection.getContextStack(context);
        // Without a stack the original method runs unchanged.
        if (stack == null) {
            return;
        }

        // A stack whose item is not an armor item gets null without any scan; the pattern variable
        // becomes the lookup key.
        if (!(stack.method_7909() instanceof class_1738 armorItem)) {
            cir.setReturnValue(null);
            return;
        }

        Set<Object> loadedForItemType = loadedTyped.get(armorItem);

        // No CITs loaded for this item: null, and nothing is cached.
        if (loadedForItemType == null) {
            cir.setReturnValue(null);
            return;
        }

        Object[] candidates = htp$cachedCandidates.get(armorItem);

        // Rebuild the snapshot when missing or when the loaded set changed size
        if (
                candidates == null
                        || candidates.length != loadedForItemType.size()
        ) {
            // Example: a set now holding 3 CITs against a stored array of length 2 triggers a
            // rebuild into a fresh 3-element array that replaces the old one.
            candidates = loadedForItemType.toArray();
            htp$cachedCandidates.put(armorItem, candidates);
        }

        // Order is the set's iteration order when the snapshot was taken; the first passing
        // candidate wins and null entries are skipped.
        for (Object candidate : candidates) {
            if (
                    candidate != null
                            && CITReflection.testCit(candidate, context)
            ) {
                cir.setReturnValue(candidate);
                return;
            }
        }

        cir.setReturnValue(null);
    }
}
