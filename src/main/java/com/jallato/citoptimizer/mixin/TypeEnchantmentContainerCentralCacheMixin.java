/*
 * Takes over the enchantment CIT container's setContext. It resets the shadowed apply,
 * defaultGlint and appliedContext fields, then gets the stack's list of enchantment CITs from a
 * per-container cache or computes it through CITReflection.invokeRealTimeCIT. A non-empty list is
 * applied and the container is returned. Every call cancels the original setContext, including for
 * a null context or a missing stack. Lists are stored as List.of() or List.copyOf copies, and the
 * cache is emptied after load and before dispose.
 */
package com.jallato.citoptimizer.mixin;

import com.jallato.citoptimizer.optimization.CITContainerCache;
import com.jallato.citoptimizer.optimization.CITReflection;

import java.util.List;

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
@Mixin(targets = "shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment$Container")
public class TypeEnchantmentContainerCentralCacheMixin {
    @Shadow(remap = false)
    private List<Object> appliedContext;

    @Shadow(remap = false)
    private boolean apply;

    @Shadow(remap = false)
    private boolean defaultGlint;

    @Unique
    private final CITContainerCache htp$cache = new CITContainerCache();

    @Inject(
            method = "setContext",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void htp$centralizedCache(@Coerce Object context, CallbackInfoReturnable<Object> cir) {
        // Reset first so a null context, a missing stack or an empty list leaves nothing applied
        // from the previous call.
        apply = false;
        defaultGlint = false;
        appliedContext = null;

        // Unlike the other containers, a null context still cancels the original and returns this
        // container with nothing applied.
        if (context == null) {
            cir.setReturnValue(this);
            return;
        }

        class_1799 stack = CITReflection.getContextStack(context);

        if (stack == null) {
            cir.setReturnValue(this);
            return;
        }

        List<Object> cits;
        Object cached = htp$cache.get(stack, CITReflection.getConfiguredCacheMs());

        if (cached != CITContainerCache.MISS) {
            // A hit holds a list stored by the miss branch below, either List.of() or a
            // List.copyOf copy.
            cits = castList(cached);
        } else {
            Object result = CITReflection.invokeRealTimeCIT(this, context);

            // A non-list or empty result becomes List.of(), so a stack with no matches is cached
            // as empty and the real-time lookup is skipped on later hits.
            if (result instanceof List<?> rawList && !rawList.isEmpty()) {
                // List.copyOf gives an unmodifiable copy, and it throws NullPointerException if
                // the list holds a null element.
                cits = List.copyOf(castList(rawList));
            } else {
                cits = List.of();
            }

            htp$cache.put(stack, cits);
        }

        if (!cits.isEmpty()) {
            appliedContext = cits;

            // defaultGlint becomes true if any CIT in the list reports glint; the loop does not
            // stop at the first one.
            for (Object cit : cits) {
                if (CITReflection.getEnchantmentCitUseGlint(cit)) {
                    defaultGlint = true;
                }
            }

            // Applying is done by the container's own method, called through CITReflection with
            // the list and the context.
            CITReflection.invokeEnchantmentApplyMethod(this, cits, context);
        }

        cir.setReturnValue(this);
    }

    @Inject(
            method = "load",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void htp$clearCacheOnLoad(List<?> parsedCITs, CallbackInfo ci) {
        htp$cache.clear();
    }

    @Inject(
            method = "dispose",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private void htp$clearCacheOnDispose(CallbackInfo ci) {
        htp$cache.clear();
    }

    /**
     * Unchecked cast; element types are not checked at runtime.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> castList(Object o) {
        return (List<T>) o;
    }
}
