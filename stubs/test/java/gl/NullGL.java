// Stand-in for the GPU (a device, not rebuilt): a GL10 that answers every call with nothing.
package gl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class NullGL {

    private NullGL() {
    }

    public static GL10 create() {
        // Each GL call draws nothing; queries answer 0, false or null, unlike a real context.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (type == boolean.class) return false;
                    if (type == int.class) return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
                    if (type == String.class) return method.getName().equals("toString") ? "NullGL" : null;
                    return null;
                });
    }
}
