/*
 * Gives AnalogFilter a black-and-white fragment shader while inheriting all of its lookup,
 * material and date-stamp texture handling; AnalogFilter's constructor calls this initShaders
 * override, so the parent's own shader choice never applies.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

public final class AnalogBwFilter extends AnalogFilter {

    /**
     * Static caches, so each asset is read once per process.
     */
    private static String vertexSource, bwFragmentSource;

    public AnalogBwFilter(final Context context) {
        super(context);
    }

    @Override
    protected void initShaders(final Context context) {
        try {
            //シェーダを初期化
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (bwFragmentSource == null) {
                bwFragmentSource = readAsset(context, "glsl/filter_analog_bw_fs.dat");
            }
            setVertexShader(vertexSource);
            setFragmentShader(bwFragmentSource);
        } catch (final Exception e) {
            /* ignore */
        }
    }
}
