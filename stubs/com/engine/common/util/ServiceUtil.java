package com.engine.common.util;

/**
 * 宿主平台的替身（stubs/）：取服务即新建该类的实例。
 */
public class ServiceUtil {

    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName(), e);
        }
    }
}
