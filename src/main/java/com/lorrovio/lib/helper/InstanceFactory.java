/*
 * Returns the given object unchanged, or when it is null creates a new instance of the given class
 * through its no-argument constructor, turning any reflective failure into
 * IllegalArgumentException.
 */
package com.lorrovio.lib.helper;

public final class InstanceFactory {

    public static <T> T getOrNewInstance(T asset, Class<T> newClass) {
        try {
            return asset == null ? newClass.newInstance() : asset;
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("assetNull " + "InstantiationException: Class[" + newClass + "]");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("assetNull " + "IllegalAccessException: Class[" + newClass + "]");
        }
    }
}
