/*
 * Picks one shared ReflectionFactory when the class loads: the Kotlin JVM reflection
 * implementation if it can be loaded, instantiated and cast, else a plain ReflectionFactory.
 */
package app.reflect;

import app.types.ReflectionEntry;

public class FactoryHolder {
    public static final ReflectionFactory factory;
    static {
        ReflectionFactory reflectionFactoryImpl = null;
        try {
            Class<?> aClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            Object impl = aClass.newInstance();
            reflectionFactoryImpl = (ReflectionFactory) impl;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            //ignore
        }
        if (reflectionFactoryImpl == null) {
            reflectionFactoryImpl = new ReflectionFactory();
        }
        factory = reflectionFactoryImpl;
    }

    /**
     * A single zero-length array that can be reused wherever an empty ReflectionEntry array is
     * needed.
     */
    public static final ReflectionEntry[] EMPTY_ARRAY = new ReflectionEntry[]{};
}
