// Stands in for android-all's EGL context, whose GL10 is native: EGL10 builds one for
// EGL_NO_CONTEXT and EGLImpl (the stand-in beside it) one per eglCreateContext. Like EGLImpl it
// takes the real one's place on the test class path. Its GL10 draws nothing, so glReadPixels
// leaves the caller's buffer as it is; the other GL10 members throw. Written from
// FilterProcessor's renderToBitmap. It computes no look.
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // Each call builds a new GL10; android-all's context returns the single GL it created in
        // its constructor.
        return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object gl, Method method, Object[] args) {
                if (method.getName().equals("glReadPixels")) {
                    return null;
                }
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
