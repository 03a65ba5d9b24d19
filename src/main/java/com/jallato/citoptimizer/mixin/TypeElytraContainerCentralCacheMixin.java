/*
 * Caches the elytra CIT container's getCIT result per stack inside each container. On a hit the
 * stored value is returned and the original is cancelled. On a miss the value comes from
 * CITReflection.invokeRealTimeCIT, is stored, and is returned in place of the original. Loading
 * new CITs or disposing the container empties the cache, so entries never outlive the CIT set they
 * came from.
 */
package com.jallato.citoptimizer.mixin;

import com.jallato.citoptimizer.optimization.CITContainerCache;
import com.jallato.citoptimizer.optimization.CITReflection;

import java.util.List;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeElytra$Container")
public class TypeElytraContainerCentralCacheMixin {
    /**
     * One cache per container instance; it is not shared with the other container types.
     */
    @Unique
    private final CITContainerCache htp$cache = new CITContainerCache();

    @Inject(
            method = "getCIT",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void htp$centralizedCache(@Coerce Object context, CallbackInfoReturnable<Object> cir) {
        class_1799 stack = CITReflection.getContextStack(context);

        // Without a stack the original getCIT runs and nothing is cached.
        if (stack == null) {
            return;
        }

        // The age limit comes from CITReflection's configured value on every call; MISS is
        // compared by identity, so a stored null still counts as a hit.
        Object cached = htp$cache.get(stack, CITReflection.getConfiguredCacheMs());

        if (cached != CITContainerCache.MISS) {
            cir.setReturnValue(cached);
            return;
        }

        // The original getCIT body never runs on this path; a null result is cached too.
        Object result = CITReflection.invokeRealTimeCIT(this, context);
        htp$cache.put(stack, result);

        cir.setReturnValue(result);
    }

    @Inject(
            method = "load",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void htp$clearCacheOnLoad(List<?> parsedCITs, CallbackInfo ci) {
        // Cleared at RETURN so the cache is empty once the new CITs are in place.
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
}
