/*
 * Lookup-table colour effect with a single extra texture and an intensity uniform. setup decodes
 * the theme's lookup bitmap on the calling thread and queues its upload and the intensity write;
 * ShaderFilter runs them inside the next draw, after the program is in use, so init must come
 * first to fill the handles. onPreDraw binds the lookup to unit 3, clear of the input on unit 0.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.InputStream;

import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.PrefixedXorInputStream;
import xyz.obneza.util.CommonsLog;
import org.apache.commons.io.IOUtils;

public class CmFilter extends EffectFilter {

    private static String vertexSource, cmFragmentSource;
    private int intensityHandle, lookupTextureHandle;
    /**
     * -1 means no texture yet or already deleted.
     */
    private int lookupTexture = -1;

    public CmFilter(final Context context) {
        super();
        initShaders(context);
    }

    private void uploadLookup(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The upload is queued so the GL calls run inside draw on the rendering context; recycling
        // is checked again when the task runs, since the bitmap may be recycled meanwhile.
        queueTask(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    // A texture from an earlier setup is deleted first so repeated setups do not
                    // leave the old name allocated.
                    if (lookupTexture != -1) {
                        GLES20.glDeleteTextures(1, new int[]{ lookupTexture }, 0);
                        lookupTexture = -1;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTexture = GlHelper.loadTexture(bitmap, lookupTexture, true);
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

    protected void initShaders(final Context context) {
        try {
            //シェーダを初期化
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (cmFragmentSource == null) {
                cmFragmentSource = readAsset(context, "glsl/filter_cm_fs.dat");
            }
            setVertexShader(vertexSource);
            setFragmentShader(cmFragmentSource);
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    public void setup(final Context context, final ThemeItem theme, final float intensity) {
        // A null theme or the "None" type leaves the lookup at -1 and the intensity uniform unset.
        if (theme == null || theme.getType().equals("None")) {
            return;
        }
        //ルックアップテクスチャを読み込み
        InputStream xorInput = null;
        try {
            xorInput = context.getResources().getAssets().open(theme.getLookup());
            xorInput = new PrefixedXorInputStream(xorInput);
            // decodeStream returns null for undecodable data, which uploadLookup simply drops.
            uploadLookup(BitmapFactory.decodeStream(xorInput));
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
        lookupTextureHandle = getLocation("lookupTexture");
    }

    @Override
    public void release() {
        // Deletes run directly, not queued, so the GL context must still be current.
        super.release();
        if (lookupTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{ lookupTexture }, 0);
            lookupTexture = -1;
        }
    }

    @Override
    protected void onPreDraw() {
        //ルックアップテクスチャを有効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // The sampler uniform gets the unit number 3, matching glActiveTexture above.
        GLES20.glUniform1i(lookupTextureHandle, 3);
    }

    @Override
    protected void onPostDraw() {
        //テクスチャを無効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
