/*
 * Shares GUI-context results across callers in one static LRU map of up to 16384 entries, guarded
 * by synchronizing on the map. Keys are built from the context's stack and world; non-GUI contexts
 * and stacks for which method_7960 returns true are never cached. Before each read or write, the
 * whole map is cleared if CITReflection reports a different active-CIT object than last seen.
 */
package com.jallato.citoptimizer.optimization;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;

public final class SharedGuiCitCache {
    public static final Object MISS = new Object();

    private static final Object NULL_SENTINEL = new Object();
    private static final int MAX_ENTRIES = 16384;

    private static final Map<Key, Entry> CACHE = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Entry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private static Object activeMarker;

    public enum Kind {
        ENCHANTMENT_LIST
    }

    /**
     * The key holds the raw item id, count, damage and hash values, not the stack, tag or world
     * objects themselves, so no references to them are retained.
     */
    private record Key(
        Kind kind,
        int itemRawId,
        int count,
        int damage,
        int nbtHash,
        int stackHash,
        int worldHash
    ) {}

    private record Entry(Object value, long expiresAt) {}

    private SharedGuiCitCache() {}

    public static Object getOrMiss(Kind kind, Object context) {
        Key key = buildKey(kind, context);
        if (key == null) {
            return MISS;
        }

        // This runs after the key is built and before the lookup, so a change of active CITs
        // empties the map before any stale hit can be returned.
        refreshIfActiveMarkerChanged();
        long now = System.currentTimeMillis();
        synchronized (CACHE) {
            Entry entry = CACHE.get(key);
            if (entry == null) {
                return MISS;
            }

            // Unlike CITContainerCache, an expired entry is removed when it is read.
            if (entry.expiresAt <= now) {
                CACHE.remove(key);
                return MISS;
            }

            return entry.value == NULL_SENTINEL ? null : entry.value;
        }
    }

    public static void put(Kind kind, Object context, Object value) {
        Key key = buildKey(kind, context);
        if (key == null) {
            return;
        }

        refreshIfActiveMarkerChanged();
        // The TTL never drops below 100 ms, whatever the configured cache time.
        int cacheMs = Math.max(CITReflection.getConfiguredCacheMs(), 100);
        // For example, with a configured cache time of 50 the TTL becomes 100. A put at 1000 then
        // expires at 1100, and getOrMiss at exactly 1100 returns MISS.
        long expiresAt = System.currentTimeMillis() + cacheMs;
        synchronized (CACHE) {
            CACHE.put(key, new Entry(value == null ? NULL_SENTINEL : value, expiresAt));
        }
    }

    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    private static Key buildKey(Kind kind, Object context) {
        if (context == null || !CITReflection.isGuiContext(context)) {
            return null;
        }

        class_1799 stack = CITReflection.getContextStack(context);
        if (stack == null || stack.method_7960()) {
            return null;
        }

        int itemRawId = net.minecraft.class_1792.method_7880(stack.method_7909());
        int count = stack.method_7947();
        int damage = stack.method_7919();
        int stackHash = stack.hashCode();
        net.minecraft.class_2487 nbt = stack.method_7969();
        int nbtHash = nbt == null ? 0 : nbt.hashCode();
        Object world = CITReflection.getContextWorld(context);
        // The world is identified by identity hash, and a null world gives 0.
        int worldHash = System.identityHashCode(world);

        return new Key(kind, itemRawId, count, damage, nbtHash, stackHash, worldHash);
    }

    private static void refreshIfActiveMarkerChanged() {
        Object marker = CITReflection.getActiveCitsMarker();
        if (marker == activeMarker) {
            return;
        }

        synchronized (CACHE) {
            // The second check under the lock stops two threads that saw the same change from both
            // clearing it. Only the first to enter clears the map and records the new marker.
            if (marker != activeMarker) {
                CACHE.clear();
                activeMarker = marker;
            }
        }
    }
}
