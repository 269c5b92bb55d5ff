/*
 * Plain copy of the input through the none fragment shader; unlike the other effects it rereads
 * both assets on every construction instead of caching them.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

public final class NoneFilter extends EffectFilter {

    public NoneFilter(final Context context) {
        super();
        try {
            String vs = readAsset(context, "glsl/filter_vs.dat");
            String fs = readAsset(context, "glsl/filter_none_fs.dat");
            setVertexShader(vs);
            setFragmentShader(fs);
        } catch (Exception e) {
            /* ignore */
        }
    }
}
