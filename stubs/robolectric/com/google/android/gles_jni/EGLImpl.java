// Stands in for android-all's EGL10 implementation, which EGLContext.getEGL() builds and which
// needs the native EGL that Robolectric lacks. javax.microedition.khronos.egl is loaded outside
// Robolectric's sandbox, so no shadow reaches it: this class takes the real one's place on the
// test class path. There is no GPU: display, config, pbuffer surface and context are plain
// objects, one config matches any request, and the context's GL10 draws and reads nothing.
// Written from FilterProcessor's initEgl/renderToBitmap/releaseEgl; the other EGL10 members throw.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplay() {};
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            // Always reports EGL 1.0, whereas the native call fills in the version the device's
            // EGL actually supports.
            version[0] = 1;
            version[1] = 0;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = new EGLConfig() {};
        }
        count[0] = 1;
        return true;
    }

    /**
     * The share context and attributes are ignored, so a requested client version is never
     * checked, and no call ever returns EGL_NO_CONTEXT for a failure.
     */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return new EGLSurface() {};
    }

    /**
     * Binds nothing and always returns true; the native call returns false when it cannot make the
     * context current.
     */
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw new UnsupportedOperationException(); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw new UnsupportedOperationException(); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw new UnsupportedOperationException(); }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { throw new UnsupportedOperationException(); }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw new UnsupportedOperationException(); }
    public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
    public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
    public EGLSurface eglGetCurrentSurface(int which) { throw new UnsupportedOperationException(); }
    public int eglGetError() { throw new UnsupportedOperationException(); }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw new UnsupportedOperationException(); }
    public String eglQueryString(EGLDisplay d, int name) { throw new UnsupportedOperationException(); }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw new UnsupportedOperationException(); }
    public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
    public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
    public boolean eglWaitNative(int engine, Object target) { throw new UnsupportedOperationException(); }
}
