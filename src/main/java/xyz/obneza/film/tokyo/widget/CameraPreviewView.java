/*
 * GLSurfaceView that serves as its own renderer and as the frame listener of the camera
 * SurfaceTexture. onSurfaceCreated builds the transform pipeline and two framebuffers.
 * onSurfaceChanged then sizes them and wraps the source texture in a SurfaceTexture, which is
 * handed to the TextureListener. Each camera frame queues a flag and a render request on the GL
 * thread, and onDrawFrame runs the posted tasks before latching the frame. Filter creation goes
 * through pendingTasks, so it always runs on the GL thread.
 */
package xyz.obneza.film.tokyo.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.Toast;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xyz.obneza.film.tokyo.gl.AnalogBwFilter;
import xyz.obneza.film.tokyo.gl.AnalogFilter;
import xyz.obneza.film.tokyo.gl.AnalogHolgaFilter;
import xyz.obneza.film.tokyo.gl.BwFilter;
import xyz.obneza.film.tokyo.gl.CmFilter;
import xyz.obneza.film.tokyo.gl.EffectFilter;
import xyz.obneza.film.tokyo.gl.Framebuffer;
import xyz.obneza.film.tokyo.gl.GlHelper;
import xyz.obneza.film.tokyo.gl.LookupFilter;
import xyz.obneza.film.tokyo.gl.TransformFilter;
import xyz.obneza.film.tokyo.model.ThemeItem;

/**
 * Draws the camera SurfaceTexture with GL. With no effect filter (no theme, theme "None" or an
 * unknown type), frames go straight to the screen through the transform pipeline. Otherwise they
 * go into outputTarget and the effect filter draws that to the screen. It renders only on request.
 */
public final class CameraPreviewView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    /**
     * Tasks posted from any thread and run at the start of the next onDrawFrame, guarded by
     * locking the list. Posting does not request a render, so a task waits for the next draw.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private Framebuffer sourceTarget;
    private Framebuffer outputTarget;
    private TextureListener textureListener;
    private int viewWidth, viewHeight, rotation;
    private SurfaceTexture cameraTexture;
    private FloatBuffer vertexBuffer;
    /**
     * 4x4 texture transform read from the SurfaceTexture each time a frame is latched.
     */
    private float[] transformMatrix = new float[16];
    /**
     * Set by the event onFrameAvailable queues and cleared in onDrawFrame; both run on the GL
     * thread.
     */
    private boolean frameAvailable;
    private TransformFilter pipeline;
    private EffectFilter filter;
    /**
     * The last theme and intensity are kept so onSurfaceCreated can rebuild the filter after
     * onPause released it.
     */
    private ThemeItem filterInfo;
    private float intensity;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreviewView(Context context) {
        super(context);
        init();
    }

    private void init() {
        vertexBuffer = GlHelper.createQuadBuffer();
        // gl view setup
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, either for a new camera frame or
        // from onSurfaceChanged.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void postToGlThread(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(runnable);
        }
    }

    private void showToast(final String message) {
        // The view's handler carries the toast from the GL thread to the UI thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void runPendingTasks() {
        synchronized (pendingTasks) {
            // Tasks run while the lock is held, so a thread that posts during the drain waits
            // until the queue is empty.
            while (!pendingTasks.isEmpty()) {
                // run
                pendingTasks.removeFirst().run();
            }
        }
    }

    /**
     * The theme and intensity are stored at once, but the filter is built later on the GL thread.
     * A type outside the six checked leaves filter null, so frames go straight to the screen.
     */
    public void setFilter(final ThemeItem theme, final float intensity) {
        filterInfo = theme;
        this.intensity = intensity;
        postToGlThread(new Runnable() {
            @Override
            public void run() {
                // The old filter releases its GL resources before it is replaced, within the same
                // GL context.
                if (filter != null) {
                    // release prev
                    filter.release();
                    filter = null;
                }
                // create new
                if (theme.getType().equals("CM")) {
                    filter = new CmFilter(getContext());
                } else if (theme.getType().equals("BW")) {
                    filter = new BwFilter(getContext());
                } else if (theme.getType().equals("Standard3")) {
                    filter = new LookupFilter(getContext());
                } else if (theme.getType().equals("Analog")) {
                    filter = new AnalogFilter(getContext());
                } else if (theme.getType().equals("AnalogBW")) {
                    filter = new AnalogBwFilter(getContext());
                } else if (theme.getType().equals("AnalogHolga")) {
                    filter = new AnalogHolgaFilter(getContext());
                }
                if (filter != null) {
                    // setup
                    filter.init();
                    filter.setup(getContext(), theme, intensity);
                    filter.setTextureRatio(viewWidth, viewHeight);
                    filter.setRotation(rotation);
                }
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // clear
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Pending tasks run before drawing so that a filter swapped in now is used in this frame.
        runPendingTasks();
        if (frameAvailable) {
            // update previous frame
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(transformMatrix);
            frameAvailable = false;
            if (filter != null) {
                // set output to buffer
                outputTarget.bind();
                // The camera frame is rendered into outputTarget's texture, which the filter reads
                // afterwards.
                outputTarget.attachTexture(0);
            } else {
                // set screen
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
            }
            // draw camera frame
            pipeline.setTransform(transformMatrix);
            pipeline.draw(sourceTarget.getTexture(0), vertexBuffer, true);
        }
        // This runs even without a new camera frame, so the filter redraws the last output. A new
        // filter or intensity therefore shows on the next render.
        if (filter != null) {
            // set screen
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // draw filtered output to screen
            filter.draw(outputTarget.getTexture(0), vertexBuffer, false);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // request render
        queueEvent(new Runnable() {
            @Override
            public void run() {
                frameAvailable = true;
                requestRender();
            }
        });
    }

    @Override
    public void onPause() {
        // Queued to the GL thread because each release calls GL on objects owned by its context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // reset size so the next onSurfaceChanged sets up again
                viewWidth = viewHeight = 0;
                // release resources
                if (cameraTexture != null) {
                    cameraTexture.release();
                    cameraTexture = null;
                }
                if (pipeline != null) {
                    pipeline.release();
                    pipeline = null;
                }
                if (filter != null) {
                    filter.release();
                    filter = null;
                }
                if (sourceTarget != null) {
                    sourceTarget.release();
                    sourceTarget = null;
                }
                if (outputTarget != null) {
                    outputTarget.release();
                    outputTarget = null;
                }
            }
        });
        super.onPause();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // skip if view dim is the same
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            // setup
            if (sourceTarget.getWidth() != viewWidth || sourceTarget.getHeight() != viewHeight) {
                sourceTarget.setup(viewWidth, viewHeight, 1, true);
            }
            if (outputTarget.getWidth() != viewWidth || outputTarget.getHeight() != viewHeight) {
                outputTarget.setup(viewWidth, viewHeight, 1, false);
            }
            // keep prev to release later
            SurfaceTexture prevTexture = cameraTexture;
            // new camera texture and listen for frame
            cameraTexture = new SurfaceTexture(sourceTarget.getTexture(0));
            cameraTexture.setOnFrameAvailableListener(this);
            if (textureListener != null) {
                textureListener.onTextureAvailable(cameraTexture);
            }
            if (prevTexture != null) {
                prevTexture.release();
            }
            // render @ onDrawFrame
            requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            // setup vars
            pipeline = new TransformFilter(getContext());
            pipeline.init();
            // setFilter only queues a task, which runs in the first onDrawFrame after
            // onSurfaceChanged has stored the size it passes to setTextureRatio.
            if (filterInfo != null) {
                setFilter(filterInfo, intensity);
            }
            sourceTarget = new Framebuffer();
            outputTarget = new Framebuffer();
        } catch (Exception e) {
            // A failure is shown as a toast, and the framebuffers created after the failing step
            // stay null.
            showToast(e.getMessage());
        }
    }

    public void setCallback(TextureListener callback) {
        this.textureListener = callback;
    }

    /**
     * Applied to the current filter at once and kept for the filter onSurfaceCreated rebuilds.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (filter != null) {
            filter.setIntensity(intensity);
        }
    }

    /**
     * Stored so that a filter created later in setFilter's task receives it too.
     */
    public void setRotate(int rotation) {
        this.rotation = rotation;
        if (filter != null) {
            filter.setRotation(rotation);
        }
    }

    public interface TextureListener {
        void onTextureAvailable(SurfaceTexture surface);

    }

}
