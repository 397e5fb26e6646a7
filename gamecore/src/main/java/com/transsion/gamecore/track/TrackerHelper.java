/*
 * Fans tracker calls out to registered observers through one java.lang.reflect.Proxy per
 * interface. The observer list is copy-on-write and holds no duplicates, so each call iterates
 * over a snapshot of it. Observers added later still receive calls made through proxies that were
 * built earlier. Each call on a proxy invokes the same method on every observer that implements
 * the method's declaring interface. It then returns a fixed default value.
 */
package com.transsion.gamecore.track;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers register once; getTracker(T) returns a T that hands each call to every observer
 * implementing T (never null, so callers need no check).
 */
public class TrackerHelper {
    private static final List<Object> observers = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Object> trackers = new ConcurrentHashMap<>();

    public static void addObserver(Object observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTracker(final Class<T> type) {
        Object tracker = trackers.get(type);
        if (tracker == null) {
            tracker = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // equals, hashCode and toString run on the handler itself and never reach the
                    // observers.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    for (Object observer : observers) {
                        // The test is on the declaring interface. An observer that implements only
                        // TrackerAccount therefore still receives onLoginResult through a
                        // GameCoreTracker proxy.
                        if (method.getDeclaringClass().isInstance(observer)) {
                            // If an observer throws, the loop stops there, and the remaining
                            // observers miss that call.
                            method.invoke(observer, args);
                        }
                    }
                    return defaultValue(method.getReturnType());
                }
            });
            trackers.put(type, tracker);
        }
        return (T) tracker;
    }

    private static Object defaultValue(Class<?> type) {
        // The proxy returns false for boolean and '\0' for char. It returns null for void and for
        // object return types.
        if (type == boolean.class) {
            return false;
        }
        if (type == void.class || !type.isPrimitive()) {
            return null;
        }
        return type == char.class ? (Object) '\0' : (Object) 0;
    }
}
