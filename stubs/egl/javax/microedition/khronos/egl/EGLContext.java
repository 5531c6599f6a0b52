/*
 * Test stand-in for the device's EGL, which Robolectric does not run: it sits on the test class
 * path ahead of android-all. getEGL() answers an EGL10 on which every call succeeds with plain
 * objects: eglChooseConfig finds one config, eglGetConfigAttrib answers the sizes that were asked
 * for, and eglGetError is EGL_SUCCESS.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final Map<Integer, Integer> requested = new HashMap<>();

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        int[] spec = (int[]) args[1];
                        for (int i = 0; i + 1 < spec.length; i += 2)
                            requested.put(spec[i], spec[i + 1]);
                        if (args[2] != null && (Integer) args[3] > 0)
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        ((int[]) args[3])[0] = requested.getOrDefault((Integer) args[2], 0);
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "eglGetDisplay":
                        return new EGLDisplay() {};
                    case "eglCreateContext":
                        return new EGLContextImpl(1);
                    case "eglCreateWindowSurface":
                        return new EGLSurface() {};
                    default:
                        return method.getReturnType() == boolean.class ? true : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
