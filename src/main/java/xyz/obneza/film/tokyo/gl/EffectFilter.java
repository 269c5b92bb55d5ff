/*
 * Gives every effect the same setup, intensity, texture-ratio and rotation calls as no-ops, so
 * FilterProcessor can drive any filter type while each subclass overrides only what its shader
 * uses.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

import xyz.obneza.film.tokyo.model.ThemeItem;

public class EffectFilter extends ShaderFilter {
    public EffectFilter() {
        super();
    }

    public void setIntensity(final float intensity) {
    }

    public void setTextureRatio(final int width, final int height) {
    }

    public void setRotation(final int rotation) {
    }

    public void setup(final Context context, final ThemeItem theme, final float intensity) {
    }
}
