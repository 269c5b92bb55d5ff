/*
 * Gives AnalogFilter the Holga fragment shader while inheriting its lookup, material and
 * date-stamp textures and uniforms; this override runs from AnalogFilter's constructor and
 * replaces the parent's shader choice.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

public final class AnalogHolgaFilter extends AnalogFilter {

    /**
     * Static, so both assets are read once and shared by all instances.
     */
    private static String vertexSource, holgaFragmentSource;

    public AnalogHolgaFilter(final Context context) {
        super(context);
    }

    @Override
    protected void initShaders(final Context context) {
        try {
            //シェーダーを初期化
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (holgaFragmentSource == null) {
                holgaFragmentSource = readAsset(context, "glsl/filter_analog_holga_fs.dat");
            }
            setVertexShader(vertexSource);
            setFragmentShader(holgaFragmentSource);
        } catch (final Exception e) {
            /* ignore */
        }
    }
}
