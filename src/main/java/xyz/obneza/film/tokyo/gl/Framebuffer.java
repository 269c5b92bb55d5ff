/*
 * Owns one framebuffer object and a set of same-sized colour textures that can be swapped in as
 * its colour attachment, so one pass can read a texture an earlier pass wrote. setup must come
 * before bind, attachTexture or getTexture; release deletes everything and may be called
 * repeatedly.
 */
package xyz.obneza.film.tokyo.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public final class Framebuffer {

    /**
     * Empty rather than null before setup and after release, so release can test its length.
     */
    private int[] textures;
    private int framebuffer, width, height;

    public Framebuffer() {
        framebuffer = -1;
        textures = new int[0];
    }

    public int getTexture(final int index) {
        return textures[index];
    }

    public void release() {
        if (framebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
            framebuffer = -1;
        }
        if (textures.length > 0) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = new int[0];
        }
    }

    public void setup(int width, int height, int count, boolean oes) {
        // Frees any earlier framebuffer and textures so calling setup again does not leak them.
        release();

        this.width = width;
        this.height = height;

        //フレームバッファを作成
        int[] working = new int[1];
        GLES20.glGenFramebuffers(1, working, 0);
        framebuffer = working[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        //テクスチャターゲット
        final int target = (oes) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

        //内部的なテクスチャを作成
        textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);

        //テクスチャを初期化
        for (int i : textures) {
            GLES20.glBindTexture(target, i);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External OES textures get no storage here; 2D textures get an empty RGBA image of
            // the framebuffer's size to render into.
            if (target == GLES20.GL_TEXTURE_2D) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Index into the textures made by setup, such as 0 or 1 when count is 2; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public void attachTexture(final int texture) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[texture], 0);
    }

    public int getHeight() {
        return height;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
    }
}
