/*
 * Analog film effect that feeds the shader three textures besides the input: a lookup and a
 * material image decoded from theme assets through PrefixedXorInputStream, and a date stamp
 * rendered on demand. setup decodes the bitmaps on the calling thread but queues their uploads and
 * the intensity write, and ShaderFilter runs those tasks at the next draw, after glUseProgram.
 * init must come before that draw, because the tasks use the handles createProgram looks up.
 * onPreDraw binds the extra textures to units 3, 4 and 5, clear of the input on unit 0, and
 * onPostDraw unbinds them.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.InputStream;

import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.DateStampRenderer;
import xyz.obneza.film.tokyo.system.PrefixedXorInputStream;
import xyz.obneza.util.CommonsLog;
import org.apache.commons.io.IOUtils;

public class AnalogFilter extends EffectFilter {

    /**
     * Static, so each asset is read once per process and reused by later instances.
     */
    private static String vertexSource, analogFragmentSource;
    private int textureRatioHandle, rotateHandle, intensityHandle, lookupTextureHandle, materialTextureHandle, dateTextureHandle;
    /**
     * -1 means not created or already deleted; the upload tasks, release and onPreDraw test for
     * it.
     */
    private int lookupTexture = -1, materialTexture = -1, dateTexture = -1;

    public AnalogFilter(final Context context) {
        super();
        // initShaders is overridable, so AnalogBwFilter and AnalogHolgaFilter pick their own
        // fragment shader at this point.
        initShaders(context);
    }

    private void uploadLookup(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        queueTask(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bitmap may be recycled between queueing and the draw
                // that runs this task.
                if (!bitmap.isRecycled()) {
                    // A texture from an earlier setup is deleted and the field reset, so the old
                    // name is not handed to loadTexture.
                    if (lookupTexture != -1) {
                        GLES20.glDeleteTextures(1, new int[]{ lookupTexture }, 0);
                        lookupTexture = -1;
                    }
                    // Unit 3 matches the unit onPreDraw binds the lookup to.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTexture = GlHelper.loadTexture(bitmap, lookupTexture, true);
                }
            }
        });
    }

    private void uploadMaterial(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        queueTask(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    if (materialTexture != -1) {
                        GLES20.glDeleteTextures(1, new int[]{ materialTexture }, 0);
                        materialTexture = -1;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    materialTexture = GlHelper.loadTexture(bitmap, materialTexture, true);
                }
            }
        });
    }

    @Override
    public void setIntensity(final float intensity) {
        queueTask(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(intensityHandle, intensity);
            }
        });
    }

    @Override
    public void setRotation(final int rotation) {
        queueTask(new Runnable() {
            @Override
            public void run() {
                // The int becomes a float uniform, so 90 gives 90.0f; if the shader lacks the
                // uniform the handle is -1 and GL ignores the write.
                GLES20.glUniform1f(rotateHandle, rotation);
            }
        });
    }

    @Override
    public void setTextureRatio(final int width, final int height) {
        queueTask(new Runnable() {
            @Override
            public void run() {
                // Float division keeps the fraction: a 4000x3000 image gives about 1.333, where
                // int division would give 1.
                GLES20.glUniform1f(textureRatioHandle, (float)width / height);
            }
        });
    }

    protected void initShaders(final Context context) {
        try {
            //シェーダを初期化
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (analogFragmentSource == null) {
                analogFragmentSource = readAsset(context, "glsl/filter_analog_fs.dat");
            }
            setVertexShader(vertexSource);
            setFragmentShader(analogFragmentSource);
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    public void setup(final Context context, final ThemeItem theme, final float intensity) {
        // A null theme or the "None" type returns before any upload, leaving lookup and material
        // at -1 and the intensity uniform unset.
        if (theme == null || theme.getType().equals("None")) {
            return;
        }
        //ルックアップテクスチャを読み込み
        InputStream xorInput = null;
        try {
            xorInput = context.getResources().getAssets().open(theme.getLookup());
            xorInput = new PrefixedXorInputStream(xorInput);
            uploadLookup(BitmapFactory.decodeStream(xorInput));
            // Closed here since the variable is reassigned next; the finally block closes only the
            // stream it holds last.
            IOUtils.closeQuietly(xorInput);
            //マテリアルテクスチャを読み込み
            xorInput = context.getResources().getAssets().open(theme.getMaterial());
            xorInput = new PrefixedXorInputStream(xorInput);
            uploadMaterial(BitmapFactory.decodeStream(xorInput));
            //強度属性を初期化
            setIntensity(intensity);
        } catch (Exception e) {
            CommonsLog.logError(e);
        } finally {
            IOUtils.closeQuietly(xorInput);
        }
    }

    @Override
    public void createProgram() {
        super.createProgram();

        intensityHandle = getLocation("intensity");
        textureRatioHandle = getLocation("textureRatio");
        rotateHandle = getLocation("rotate");
        lookupTextureHandle = getLocation("lookupTexture");
        materialTextureHandle = getLocation("materialTexture");
        // The queued uniform tasks use these handles, so init must run before the first draw
        // executes them.
        dateTextureHandle = getLocation("dateTexture");
    }

    @Override
    public void release() {
        // Deletes run directly, not queued, so the GL context must still be current when release
        // is called.
        super.release();
        if (lookupTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{ lookupTexture }, 0);
            lookupTexture = -1;
        }
        if (materialTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{ materialTexture }, 0);
            materialTexture = -1;
        }
        if (dateTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{ dateTexture }, 0);
            dateTexture = -1;
        }
    }

    @Override
    protected void onPreDraw() {
        //必要なら日付を生成
        if (dateTexture == -1) {
            // Rendered on the first draw and kept until release resets the field to -1.
            Bitmap datebmp = DateStampRenderer.getInstance().renderStamp();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            dateTexture = GlHelper.loadTexture(datebmp, dateTexture, false);
        }

        //ルックアップテクスチャを有効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // The sampler uniform takes the unit number, 3, matching glActiveTexture above.
        GLES20.glUniform1i(lookupTextureHandle, 3);

        //マテリアルテクスチャを有効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, materialTexture);
        GLES20.glUniform1i(materialTextureHandle, 4);

        //日付テクスチャを有効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dateTexture);
        GLES20.glUniform1i(dateTextureHandle, 5);
    }

    @Override
    protected void onPostDraw() {
        //テクスチャを無効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Unbinding units 3 to 5 keeps these textures from staying bound into later draws.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
