/*
 * Base for single-quad shader passes: subclasses set shader sources, init links them into a
 * program and caches attribute and uniform locations, and draw binds the input on unit 0 and draws
 * four vertices as a triangle strip. Work queued from any thread with queueTask runs at the start
 * of the next draw, after glUseProgram, so uniform writes reach this program. onPreDraw and
 * onPostDraw let subclasses bind extra textures or set uniforms around the draw call.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;
import xyz.obneza.film.tokyo.system.PrefixedXorInputStream;

public abstract class ShaderFilter {

    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Holds only found locations; createProgram clears it because locations belong to one program.
     */
    private final HashMap<String, Integer> locationCache = new HashMap<>();
    private String vertexShader, fragmentShader;
    private int program, positionHandle, textureHandle;
    private boolean initialized;

    protected static String readAsset(final Context context, final String name) throws IOException {
        return IOUtils.toString(new PrefixedXorInputStream(context.getAssets().open(name), PrefixedXorInputStream.jsHeader), "UTF-8");
    }

    public final void init() {
        createProgram();
        initialized = true;
    }

    /**
     * Queued tasks run even when the filter is not initialised or the texture is -1, so they are
     * never held back past the first draw.
     */
    public void draw(final int texture, final FloatBuffer buffer, final boolean oes) {
        //シェーダーを使う
        GLES20.glUseProgram(program);

        //保留中の処理を実行
        runPendingTasks();

        //初期化済みでテクスチャが存在するかチェック
        if (!initialized || texture == -1) {
            return;
        }

        final int target = (oes) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

        //xy属性を有効化
        buffer.position(0);
        // Two floats per vertex with stride 0, read from the start of the buffer after the rewind
        // above.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        //テクスチャを有効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(textureHandle, 0);

        //描画
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onPostDraw();

        //テクスチャを無効化
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, 0);

        //属性を無効化
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    protected void queueTask(Runnable task) {
        // Synchronized with runPendingTasks so setters can queue from another thread while the GL
        // thread drains the list.
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    protected void setVertexShader(final String source) {
        vertexShader = source;
    }

    public void createProgram() {
        //シェーダーからプログラムを作成
        program = GlHelper.createProgram(vertexShader, fragmentShader);

        //キャッシュの初期化
        locationCache.clear();

        //アトリビュートIDを取得
        positionHandle = getLocation("position");
        textureHandle = getLocation("texture");
    }

    protected void setFragmentShader(final String source) {
        fragmentShader = source;
    }

    protected int getLocation(final String name) {
        int location;
        if (locationCache.containsKey(name)) {
            location = locationCache.get(name);
        } else {
            //アトリビュートを取得
            location = GLES20.glGetAttribLocation(program, name);
            // Attributes are tried first, then uniforms; a name found as neither returns -1
            // without being cached, so it is queried again on each call.
            if (location == -1) {
                //ユニフォームを取得
                location = GLES20.glGetUniformLocation(program, name);
                if (location == -1) {
                    return -1;
                }
            }
            locationCache.put(name, location);
        }
        return location;
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    protected void onPreDraw() {
    }

    protected void onPostDraw() {
    }

    protected void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }
}
