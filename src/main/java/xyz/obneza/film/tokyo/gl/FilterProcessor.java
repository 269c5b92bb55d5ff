/*
 * Applies a theme's effect to a bitmap off-screen: process builds a pbuffer EGL context sized to
 * the image, creates a pass-through filter and the theme's filter, then renders in three passes
 * through a two-texture framebuffer and reads the result back. All GL objects live for one process
 * call only and are released before the EGL context is torn down. The fields hold this per-call
 * state so renderToBitmap and the release steps can reach it.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import xyz.obneza.film.tokyo.filter.ImageFilter;
import xyz.obneza.film.tokyo.model.ThemeItem;

public final class FilterProcessor implements ImageFilter {

    private FlipVerticalFilter passThroughFilter;
    private EffectFilter filter;
    private Framebuffer framebuffer;
    private GL10 gl;

    private EGL10 egl;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;

    private ThemeItem settings;
    /**
     * Built once in the constructor and shared by all three draws; each draw rewinds it to
     * position 0.
     */
    private FloatBuffer vertexBuffer;

    public FilterProcessor(final ThemeItem settings) {
        super();
        this.settings = settings;
        this.vertexBuffer = GlHelper.createQuadBuffer();
    }

    @Override
    public void release() {
    }

    @Override
    public Bitmap process(final Context context, final Bitmap input, final float intensity) {
        //入力された画像のサイズ
        final int width = input.getWidth();
        final int height = input.getHeight();

        //サイズの分のEGLを構築
        initEgl(width, height);

        //全面が入力画像となるフィルタを初期化
        passThroughFilter = new FlipVerticalFilter(context);
        // init compiles the program, which needs the EGL context made current by initEgl just
        // above.
        passThroughFilter.init();

        //テーマに応じたフィルタを初期化
        filter = createFilter(context, settings, width, height, intensity);

        //フレームバッファを準備
        framebuffer = new Framebuffer();
        // Two colour textures of the image's size: texture 0 receives the input, texture 1 the
        // filtered result.
        framebuffer.setup(width, height, 2, false);

        //レンダリング
        try {
            return renderToBitmap(input, width, height);
        } finally {
            //開放処理
            framebuffer.release();
            filter.release();
            passThroughFilter.release();
            // EGL is torn down last because the deletes above need its context current; the
            // finally block runs these even when rendering throws.
            releaseEgl();
        }
    }

    private Bitmap renderToBitmap(final Bitmap input, final int width, final int height) {

        //テクスチャを取得
        final int texture = GlHelper.loadTexture(input, -1, false);

        //フレームバッファをクリア
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //フレームバッファに指定
        framebuffer.bind();
        // bind also sets the viewport to the framebuffer size, here the same as the image.
        framebuffer.attachTexture(0);

        //描画
        passThroughFilter.draw(texture, vertexBuffer, false);

        //フィルターを適用して変換
        framebuffer.attachTexture(1);
        // The filter reads texture 0 while writing texture 1; reading and writing one texture in
        // the same pass is undefined in GL, hence the two attachments.
        filter.draw(framebuffer.getTexture(0), vertexBuffer, false);

        //ビットマップを取得
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Binding 0 targets the pbuffer surface again, and the viewport is reset to cover it.
        GLES20.glViewport(0, 0, width, height);
        passThroughFilter.draw(framebuffer.getTexture(1), vertexBuffer, false);

        // One int per RGBA pixel, so a 1000x800 image needs 800,000 ints, about 3.2 MB.
        IntBuffer buffer  = IntBuffer.allocate(width * height);
        // Reads the pbuffer just drawn; glReadPixels starts at the surface's bottom row, so that
        // row becomes bitmap row 0.
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        // The RGBA bytes as read match the in-memory byte order of ARGB_8888 bitmaps, so the
        // buffer copies in without reordering.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }

    /**
     * An unknown type gets the "None" filter, so the image passes through unfiltered. init builds
     * the program and locations, while setup and setTextureRatio only queue uniform writes that run
     * on the first draw.
     */
    private EffectFilter createFilter(final Context context, final ThemeItem settings, final int width, final int height, final float intensity) {
        EffectFilter filter = null;
        final String type = settings.getType();
        // A null type throws a NullPointerException here, since a switch on a String calls
        // hashCode.
        switch (type) {
            case "None":
            default:
                filter = new NoneFilter(context);
                break;
            case "CM":
                filter = new CmFilter(context);
                break;
            case "BW":
                filter = new BwFilter(context);
                break;
            case "Standard3":
                filter = new LookupFilter(context);
                break;
            case "Analog":
                filter = new AnalogFilter(context);
                break;
            case "AnalogBW":
                filter = new AnalogBwFilter(context);
                break;
            case "AnalogHolga":
                filter = new AnalogHolgaFilter(context);
                break;
        }

        if (filter != null) {
            filter.init();
            filter.setup(context, settings, intensity);
            filter.setTextureRatio(width, height);
        }

        return filter;
    }

    private void initEgl(final int width, final int height) {

        // Requests an OpenGL ES 2.0 context, matching the ES2 renderable bit asked for in
        // chooseEglConfig.
        int contextClientVersion = 2;
        int[] version = new int[2];

        //EGLの作成
        egl = (EGL10)EGLContext.getEGL();

        //ディスプレイの取得
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        //ディスプレイの初期化
        egl.eglInitialize(eglDisplay, version);

        //EGL構成を設定
        EGLConfig eglConfig = chooseEglConfig();

        //EGLコンテキストを作成
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig,
                                        EGL10.EGL_NO_CONTEXT,
                                        new int[] {
                                            EGL14.EGL_CONTEXT_CLIENT_VERSION, contextClientVersion,
                                            EGL10.EGL_NONE
                                        });

        //EGLサーフェスを作成
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig,
                                                new int[] {
                                                    EGL10.EGL_WIDTH, width,
                                                    EGL10.EGL_HEIGHT, height,
                                                    EGL10.EGL_NONE
                                                });

        //EGLのコンテキストを現在に指定
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        // The GL10 wrapper is kept only for glReadPixels; the other calls go through GLES20 to the
        // same current context.
        gl = (GL10)eglContext.getGL();
    }

    private void releaseEgl() {
        // The context is released from the thread before the surface and context are destroyed.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    private EGLConfig chooseEglConfig() {
        //EGLの構成を設定
        int[] configAttr = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        int[] numConfig = new int[1];
        // The first call passes no array and only counts matching configs; the second fills an
        // array of that size.
        egl.eglChooseConfig(eglDisplay, configAttr, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglChooseConfig(eglDisplay, configAttr, configs, numConfig[0], numConfig);

        // If no config matches, the array is empty and this index throws
        // ArrayIndexOutOfBoundsException.
        return configs[0];
    }
}
