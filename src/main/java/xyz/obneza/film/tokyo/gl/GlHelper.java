/*
 * Sets up the GL objects the filters draw with: a vertex buffer for a full-screen quad, textures
 * filled from bitmaps, and linked shader programs. loadTexture leaves the texture it returns
 * bound, so later texture calls on that unit act on it. createProgram compiles each source through
 * loadShader before linking.
 */
package xyz.obneza.film.tokyo.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import xyz.obneza.util.CommonsLog;

/**
 * GL helpers shared by the filters. Every call needs a GL context current on the calling thread.
 */
public final class GlHelper {

    /**
     * The whole clip space as a triangle strip: bottom left, bottom right, top left, top right.
     */
    private static final float[] quad = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

    /**
     * Eight floats at four bytes each make a 32-byte direct buffer in native byte order, the form
     * GL reads vertex data from. Each call makes a new buffer.
     */
    public static FloatBuffer createQuadBuffer() {
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // vertex.
        buffer.put(quad).position(0);
        return buffer;
    }

    /**
     * Uploads the bitmap into texture on the active texture unit, into a new texture when texture
     * is -1, and returns the texture. The bitmap is recycled afterwards only when recycle is set.
     */
    public static int loadTexture(Bitmap bitmap, int texture, boolean recycle) {
        // -1 asks for a new texture name; any other value is reused, and its image is replaced.
        if (texture == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
        }
        // The parameters and the image below apply to whatever texture is bound, so the bind must
        // come first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples non-power-of-two textures only when they clamp and have no mipmaps, so
        // bitmaps of any size work here.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            // By this point texImage2D has copied the pixels into GL, so the bitmap is no longer
            // needed for drawing.
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Compiles both sources and links them. A compile or link failure is logged with GL's own
     * message; the program is returned either way and then draws nothing.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CommonsLog.logError(new IllegalStateException(GLES20.glGetProgramInfoLog(program)));
        }
        // Flagged for deletion; they are freed together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * type is GL_VERTEX_SHADER or GL_FRAGMENT_SHADER, as createProgram passes it. The shader id is
     * returned even when compiling fails.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CommonsLog.logError(new IllegalStateException(GLES20.glGetShaderInfoLog(shader)));
        }
        return shader;
    }
}
