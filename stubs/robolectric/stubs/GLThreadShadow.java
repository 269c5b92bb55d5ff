// Stands in for the GL thread of android.opengl.GLSurfaceView, which Robolectric never starts:
// a thread of its own that runs the renderer's callbacks (surface created and changed with the
// view's size once it is attached and laid out, a frame on each request) and queued events.
// Robolectric has no EGL, so the renderer gets null for its GL10 and EGLConfig. Registered for
// every test in src/test/resources/robolectric.properties (shadows=).
package stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GLThreadShadow extends ShadowGLSurfaceView {
    private static final List<HandlerThread> threads = new ArrayList<>();
    private static Object process;

    @RealObject private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private HandlerThread thread;
    private Handler glHandler;
    // Size of the surface the view holds, kept on the UI thread (0 while it holds none).
    private int surfaceWidth, surfaceHeight;
    // State of the GL thread, touched on that thread only.
    private boolean paused, hasSurface, haveContext, sizeChanged, renderRequested;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        startThread();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (thread == null) {
                    startThread();
                }
                surface(v.getWidth(), v.getHeight());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The surface goes with the window, and the GL thread ends with its context.
                end(thread);
                thread = null;
                surfaceWidth = surfaceHeight = 0;
                hasSurface = haveContext = false;
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v.isAttachedToWindow()) {
                    // The surface size here follows the view's layout bounds, whereas a real
                    // GLSurfaceView takes it from its SurfaceHolder's surfaceChanged callback.
                    surface(r - l, b - t);
                }
            }
        });
    }

    /** Only drawing on request is played; nothing here renders continuously. */
    @Implementation
    protected void setRenderMode(int renderMode) {
        // A real GLSurfaceView starts in RENDERMODE_CONTINUOUSLY and redraws on its own; this stub
        // draws only on a request, a surface change or a resume, even when no mode was ever set.
        if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            throw new UnsupportedOperationException("only RENDERMODE_WHEN_DIRTY is played");
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        // A null event is queued here and fails only on the GL thread, then surfaces later on the
        // main thread wrapped in a RuntimeException, while the real view throws
        // IllegalArgumentException at once.
        onGlThread(r);
    }

    @Implementation
    protected void requestRender() {
        onGlThread(new Runnable() {
            @Override
            public void run() {
                renderRequested = true;
                step();
            }
        });
    }

    /** Returns once the GL thread has paused; events queued before run first. */
    @Override
    @Implementation
    protected void onPause() {
        onGlThreadAndWait(new Runnable() {
            @Override
            public void run() {
                paused = true;
                if (!view.getPreserveEGLContextOnPause()) {
                    haveContext = false;
                }
            }
        });
    }

    /** Returns once the GL thread has resumed; it then draws a frame. */
    @Override
    @Implementation
    protected void onResume() {
        onGlThreadAndWait(new Runnable() {
            @Override
            public void run() {
                paused = false;
            }
        });
        requestRender();
    }

    private void startThread() {
        // Threads of an earlier run of the app (an earlier test) end when a new one starts.
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            for (HandlerThread t : threads) {
                end(t);
            }
            threads.clear();
        }
        thread = new HandlerThread("GLThread");
        thread.start();
        threads.add(thread);
        glHandler = new Handler(thread.getLooper());
    }

    /** Ends a GL thread and waits for it, dropping what it has not run yet. */
    private static void end(HandlerThread t) {
        t.quit();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void surface(final int w, final int h) {
        if (w <= 0 || h <= 0 || (w == surfaceWidth && h == surfaceHeight)) {
            return;
        }
        surfaceWidth = w;
        surfaceHeight = h;
        onGlThread(new Runnable() {
            @Override
            public void run() {
                hasSurface = true;
                if (w != width || h != height) {
                    width = w;
                    height = h;
                    sizeChanged = true;
                }
                step();
            }
        });
    }

    /** One turn of the GL thread's loop. */
    private void step() {
        if (paused || !hasSurface) {
            return;
        }
        if (!haveContext) {
            haveContext = true;
            sizeChanged = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (sizeChanged) {
            sizeChanged = false;
            renderRequested = true;
            renderer.onSurfaceChanged(null, width, height);
        }
        if (renderRequested) {
            renderRequested = false;
            renderer.onDrawFrame(null);
        }
    }

    /** What throws on the GL thread is thrown again on the main thread, as a crash would be. */
    private boolean onGlThread(final Runnable job) {
        return glHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (final RuntimeException | Error e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException("on the GL thread", e);
                        }
                    });
                }
            }
        });
    }

    /** Does not wait for a GL thread that has ended. */
    private void onGlThreadAndWait(final Runnable job) {
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = onGlThread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (posted) {
                done.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
