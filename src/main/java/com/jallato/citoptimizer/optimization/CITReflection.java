/*
 * Reads and calls into classes of the shcm.shsupercm.fabric.citresewn package by reflection. It
 * reads a context's stack, world and entity, the configured cache time and the active-CIT object,
 * runs a CIT's test, and invokes container and merge-method entry points. Each member is looked up
 * on first use and kept in static fields or identity maps. When a class or member cannot be found,
 * or a reflective call throws a caught exception, the method returns null, false or a default
 * instead of propagating it. Unsafe is obtained once at class load and used only to find and null
 * out stack fields whose type name starts with the CITCache class name.
 */
package com.jallato.citoptimizer.optimization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.class_1799;

import sun.misc.Unsafe;

public final class CITReflection {
    private static final String CONFIG_CLASS_NAME = "shcm.shsupercm.fabric.citresewn.config.CITResewnConfig";
    private static final String ACTIVE_CITS_CLASS_NAME = "shcm.shsupercm.fabric.citresewn.cit.ActiveCITs";
    private static final int DEFAULT_CACHE_MS = 50;

    /**
     * These three fields belong to one context class at a time. They are replaced together
     * whenever a different runtime class is seen.
     */
    private static Class<?> cachedContextClass;
    private static Field contextStackField;
    private static Field contextWorldField;
    private static Field contextEntityField;

    /**
     * Each flag is set before its lookup runs, so a failed lookup is attempted only once and later
     * calls fall back to defaults.
     */
    private static boolean configAccessInitialized;
    private static Field configInstanceField;
    private static Field configCacheMsField;

    private static boolean activeCitsAccessInitialized;
    private static Method getActiveCitsMethod;

    private CITReflection() {
    }

    /**
     * If theUnsafe cannot be read, this stays null and clearItemStackCITCacheFields returns
     * without doing anything.
     */
    private static final Unsafe THE_UNSAFE = acquireUnsafe();

    private static Unsafe acquireUnsafe() {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static class_1799 getContextStack(Object context) {
        Object stack = getContextField(context, "stack");
        return stack instanceof class_1799 itemStack ? itemStack : null;
    }

    public static Object getContextWorld(Object context) {
        return getContextField(context, "world");
    }

    public static Object getContextEntity(Object context) {
        return getContextField(context, "entity");
    }

    /**
     * A context also counts as GUI when its entity field cannot be resolved, because
     * getContextEntity then returns null.
     */
    public static boolean isGuiContext(Object context) {
        return context != null && getContextEntity(context) == null;
    }

    public static int getConfiguredCacheMs() {
        ensureConfigAccess();

        // If the config class is missing, or either field is absent, the 50 ms default is
        // returned.
        if (configInstanceField == null || configCacheMsField == null) {
            return DEFAULT_CACHE_MS;
        }

        try {
            Object instance = configInstanceField.get(null);
            if (instance == null) {
                return DEFAULT_CACHE_MS;
            }

            return configCacheMsField.getInt(instance);
        } catch (IllegalAccessException ignored) {
            return DEFAULT_CACHE_MS;
        }
    }

    public static Object getActiveCitsMarker() {
        ensureActiveCitsAccess();
        // Without the getActive method this returns null on every call. SharedGuiCitCache then
        // sees an unchanging marker and never clears on marker change.
        if (getActiveCitsMethod == null) {
            return null;
        }

        try {
            return getActiveCitsMethod.invoke(null);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return null;
        }
    }

    public static boolean testCit(Object cit, Object context) {
        if (cit == null || context == null) {
            return false;
        }

        // A missing test method, a non-Boolean result or any caught reflective failure all count
        // as a failed test.
        Method testMethod = resolveCitTestMethod(cit.getClass(), context.getClass());
        if (testMethod == null) {
            return false;
        }

        try {
            Object result = testMethod.invoke(cit, context);
            return result instanceof Boolean bool && bool;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return false;
        }
    }

    private static Object getContextField(Object context, String fieldName) {
        if (context == null) {
            return null;
        }

        Field field = resolveContextField(context.getClass(), fieldName);
        if (field == null) {
            return null;
        }

        try {
            return field.get(context);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    private static final Map<Class<?>, Method> citTestMethods = new java.util.IdentityHashMap<>();

    /**
     * The cache is keyed by CIT class only; the context class matters just for the first
     * successful lookup. Failed lookups are not stored, so they are retried on every call.
     */
    private static Method resolveCitTestMethod(Class<?> citClass, Class<?> contextClass) {
        Method m = citTestMethods.get(citClass);
        if (m != null) return m;
        try {
            m = citClass.getDeclaredMethod("test", contextClass);
            m.setAccessible(true);
            citTestMethods.put(citClass, m);
            return m;
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    private static Field resolveContextField(Class<?> runtimeContextClass, String fieldName) {
        if (runtimeContextClass == null) {
            return null;
        }

        // The field is picked by name: "stack" and "world" map to their own fields, and any other
        // name falls through to the entity field.
        ensureContextFields(runtimeContextClass);
        if ("stack".equals(fieldName)) {
            return contextStackField;
        }
        if ("world".equals(fieldName)) {
            return contextWorldField;
        }
        return contextEntityField;
    }

    private static void ensureContextFields(Class<?> runtimeContextClass) {
        // Re-resolution runs when the class changes or any of the three fields is null. A context
        // class without an entity field is therefore re-scanned on every call.
        if (cachedContextClass == runtimeContextClass
            && contextStackField != null
            && contextWorldField != null
            && contextEntityField != null) {
            return;
        }

        cachedContextClass = runtimeContextClass;
        contextStackField = resolveField(runtimeContextClass, "stack");
        contextWorldField = resolveField(runtimeContextClass, "world");
        contextEntityField = resolveField(runtimeContextClass, "entity");
    }

    private static void ensureConfigAccess() {
        if (configAccessInitialized) {
            return;
        }
        configAccessInitialized = true;

        try {
            Class<?> configClass = Class.forName(CONFIG_CLASS_NAME);
            configInstanceField = resolveField(configClass, "INSTANCE");
            configCacheMsField = resolveField(configClass, "cache_ms");
        } catch (ClassNotFoundException ignored) {
            configInstanceField = null;
            configCacheMsField = null;
        }
    }

    private static void ensureActiveCitsAccess() {
        if (activeCitsAccessInitialized) {
            return;
        }
        activeCitsAccessInitialized = true;

        try {
            Class<?> activeClass = Class.forName(ACTIVE_CITS_CLASS_NAME);
            getActiveCitsMethod = activeClass.getDeclaredMethod("getActive");
            getActiveCitsMethod.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {
            getActiveCitsMethod = null;
        }
    }

    /**
     * Methods are found per container class and cached. A class with no matching method is not
     * cached, so it is searched again on each call.
     */
    private static final Map<Class<?>, Method> realTimeCITMethods = new java.util.IdentityHashMap<>();

    public static Object invokeRealTimeCIT(Object container, Object context) {
        if (container == null || context == null) return null;
        Class<?> cls = container.getClass();
        Method m = realTimeCITMethods.get(cls);
        if (m == null) {
            // This takes the first public method named getRealTimeCIT with one parameter, in
            // getMethods order, without checking the parameter type.
            for (Method candidate : cls.getMethods()) {
                if ("getRealTimeCIT".equals(candidate.getName()) && candidate.getParameterCount() == 1) {
                    m = candidate;
                    break;
                }
            }
            if (m == null) return null;
            realTimeCITMethods.put(cls, m);
        }
        try {
            return m.invoke(container, context);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static Field cachedCitTypeField;
    private static Field cachedEnchantmentUseGlintField;
    private static Field cachedGlobalMergeMethodField;

    public static boolean getEnchantmentCitUseGlint(Object cit) {
        if (cit == null) return false;
        try {
            // Both fields are resolved from the first CIT and type instances seen and then reused
            // for every later argument, whatever its class.
            if (cachedCitTypeField == null) {
                Field f = resolveField(cit.getClass(), "type");
                if (f == null) return false;
                cachedCitTypeField = f;
            }
            Object type = cachedCitTypeField.get(cit);
            if (type == null) return false;

            if (cachedEnchantmentUseGlintField == null) {
                Field f = resolveField(type.getClass(), "useGlint");
                if (f == null) return false;
                cachedEnchantmentUseGlintField = f;
            }
            return cachedEnchantmentUseGlintField.getBoolean(type);
        } catch (IllegalAccessException ignored) {
            return false;
        }
    }

    private static final Map<Class<?>, Method> applyMethods = new java.util.IdentityHashMap<>();

    public static void invokeEnchantmentApplyMethod(Object container, java.util.List<?> cits, Object context) {
        if (container == null) return;
        try {
            // The globalMergeMethod field is resolved from the first container's class and reused
            // afterwards. The applyMethod lookup is cached per merge-method class and takes the
            // first public two-argument method with that name.
            if (cachedGlobalMergeMethodField == null) {
                Field f = resolveField(container.getClass(), "globalMergeMethod");
                if (f == null) return;
                cachedGlobalMergeMethodField = f;
            }
            Object mergeMethod = cachedGlobalMergeMethodField.get(container);
            if (mergeMethod == null) return;

            Method m = applyMethods.get(mergeMethod.getClass());
            if (m == null) {
                for (Method candidate : mergeMethod.getClass().getMethods()) {
                    if ("applyMethod".equals(candidate.getName()) && candidate.getParameterCount() == 2) {
                        candidate.setAccessible(true);
                        applyMethods.put(mergeMethod.getClass(), candidate);
                        m = candidate;
                        break;
                    }
                }
                if (m == null) return;
            }

            // The list and context are passed in that order, and any return value is discarded.
            m.invoke(mergeMethod, cits, context);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static volatile long[] itemStackCITFieldOffsets;

    public static void clearItemStackCITCacheFields(Object stack) {
        if (THE_UNSAFE == null) return;
        long[] offsets = itemStackCITFieldOffsets;
        // The offsets come from the class of the first stack passed and are reused for all later
        // calls. If two threads race here, both compute the array and the last write wins.
        if (offsets == null) {
            itemStackCITFieldOffsets = offsets = discoverItemStackCITFieldOffsets(stack.getClass());
        }
        for (long offset : offsets) {
            THE_UNSAFE.putObject(stack, offset, null);
        }
    }

    private static long[] discoverItemStackCITFieldOffsets(Class<?> cls) {
        java.util.List<Long> found = new java.util.ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            // Any declared field whose type name starts with this prefix is included, so the match
            // also covers types nested under CITCache or named with it as a prefix.
            if (f.getType().getName().startsWith("shcm.shsupercm.fabric.citresewn.cit.CITCache")) {
                found.add(THE_UNSAFE.objectFieldOffset(f));
            }
        }
        long[] result = new long[found.size()];
        for (int i = 0; i < found.size(); i++) result[i] = found.get(i);
        return result;
    }

    /**
     * The search walks from the given class up its superclasses, returning the first declared
     * field with that name, made accessible. It returns null once Object's superclass is reached.
     */
    private static Field resolveField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        return null;
    }
}
