/*
 * Caches per-stack lookup results in one instance, with a caller-supplied time window. A caller
 * tries get and, on MISS, computes the value and calls put. A null result is stored as a private
 * marker so that it comes back from get as null, distinct from MISS.
 */
package com.jallato.citoptimizer.optimization;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;

/**
 * 按 (item, damage, count, nbt) 缓存解析结果，
 * 条目存在时间达到 cacheMs 毫秒即视为过期并重新解析。
 */
public final class CITContainerCache {

    public static final Object MISS = new Object();
    private static final Object NULL_RESULT = new Object();

    private record Key(net.minecraft.class_1792 item, int damage, int count, net.minecraft.class_2487 nbt) {
        static Key of(class_1799 stack) {
            return new Key(stack.method_7909(), stack.method_7919(), stack.method_7947(), stack.method_7969());
        }

        Key copy() {
            return new Key(item, damage, count, nbt == null ? null : nbt.method_10553());
        }
    }

    private record Entry(Object value, long stamp) {}

    private static final int CAPACITY = 512;

    /**
     * The true flag keeps access order, so every get moves its entry to the tail. Once a put
     * brings the size to 513, the least recently read or written entry is dropped.
     */
    private final Map<Key, Entry> map = new LinkedHashMap<Key, Entry>(CAPACITY, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<Key, Entry> eldest) {
            return size() > CAPACITY;
        }
    };

    public Object get(class_1799 stack, int cacheMs) {
        Entry entry = this.map.get(Key.of(stack));
        if (entry == null) {
            return MISS;
        }
        long now = System.currentTimeMillis();
        // An entry stamped at 1000 with cacheMs 50 is a hit at 1049 and a MISS at 1050. A stale
        // entry is left in the map until a put replaces it or eviction removes it.
        if (now - entry.stamp() >= cacheMs) {
            return MISS;
        }
        Object cached = entry.value();
        return cached == NULL_RESULT ? null : cached;
    }

    public void put(class_1799 stack, Object value) {
        // The stored key comes from copy(), which swaps nbt for the result of method_10553.
        // Lookups in get use the stack's own nbt reference and rely on record equality to match
        // it.
        this.map.put(Key.of(stack).copy(), new Entry(value == null ? NULL_RESULT : value, System.currentTimeMillis()));
    }

    public void clear() {
        this.map.clear();
    }
}
