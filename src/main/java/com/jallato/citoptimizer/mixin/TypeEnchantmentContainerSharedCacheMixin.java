/*
 * Wraps the enchantment container's getRealTimeCIT with the static SharedGuiCitCache under the
 * ENCHANTMENT_LIST kind, keyed by the context object. At the start, a cached list for the context
 * is returned and the original is cancelled. When the original does run, its result is stored on
 * return, so a later call with the same context can be answered from the cache.
 */
package com.jallato.citoptimizer.mixin;

import com.jallato.citoptimizer.optimization.SharedGuiCitCache;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "shcm.shsupercm.fabric.citresewn.defaults.cit.types.TypeEnchantment$Container")
public class TypeEnchantmentContainerSharedCacheMixin {
    @Inject(
            method = "getRealTimeCIT",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void htp$getFromSharedCache(@Coerce Object context, CallbackInfoReturnable<List<Object>> cir) {
        Object cached = SharedGuiCitCache.getOrMiss(
                SharedGuiCitCache.Kind.ENCHANTMENT_LIST,
                context
        );

        // Only a list value that is not MISS cuts the call short; anything else lets the original
        // run.
        if (cached != SharedGuiCitCache.MISS && cached instanceof List<?> list) {
            cir.setReturnValue(castList(list));
        }
    }

    @Inject(
            method = "getRealTimeCIT",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private void htp$storeInSharedCache(@Coerce Object context, CallbackInfoReturnable<List<Object>> cir) {
        List<Object> result = cir.getReturnValue();

        // Null results are not stored, so they are computed again on every call.
        if (result == null) {
            return;
        }

        // Empty results are stored as List.of() rather than as a copy of the returned list.
        if (result.isEmpty()) {
            SharedGuiCitCache.put(SharedGuiCitCache.Kind.ENCHANTMENT_LIST, context, List.of());
            return;
        }

        // List.copyOf stores an unmodifiable copy, so later changes to the returned list do not
        // reach the cache; it throws NullPointerException on a null element.
        SharedGuiCitCache.put(SharedGuiCitCache.Kind.ENCHANTMENT_LIST, context, List.copyOf(result));
    }

    /**
     * Unchecked cast to match the callback's return type.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> castList(List<?> list) {
        return (List<Object>) list;
    }
}
