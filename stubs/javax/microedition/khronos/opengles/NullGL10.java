package javax.microedition.khronos.opengles;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * Stand-in for a device's OpenGL ES 1.x: a GL10 that takes every call and draws nothing (the
 * renderer is not rebuilt). Calls that return a value give 0, false or null.
 */
public final class NullGL10 {
    private NullGL10() {
    }

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }
}
