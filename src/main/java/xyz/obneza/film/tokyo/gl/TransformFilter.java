/*
 * Draws the input through the copy shaders with a 4x4 matrix uniform; onPreDraw uploads the matrix
 * on every draw, so setTransform must come first.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;
import android.opengl.GLES20;

public final class TransformFilter extends ShaderFilter {

    private float[] transform;
    private int transformHandle;

    public TransformFilter(final Context context) {
        super();
        try {
            String vs = readAsset(context, "glsl/copy_vs.dat");
            String fs = readAsset(context, "glsl/copy_fs.dat");
            setVertexShader(vs);
            setFragmentShader(fs);
        } catch (Exception e) {
            /* ignore */
        }
    }

    public void setTransform(final float[] transform) {
        // Kept by reference, so later changes to the caller's array show in the next draw.
        this.transform = transform;
    }

    @Override
    public void createProgram() {
        super.createProgram();
        transformHandle = getLocation("transform");
    }

    /**
     * Reads 16 floats from offset 0, untransposed, so the array must be column-major.
     */
    @Override
    protected void onPreDraw() {
        //変換行列を設定
        GLES20.glUniformMatrix4fv(transformHandle, 1, false, transform, 0);
    }
}
