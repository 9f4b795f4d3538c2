/*
 * Memoises one RadialGradient: getShader returns the previous shader while the spec and all six
 * geometry values match the last call, and otherwise builds and stores a new one through
 * RadialGradientSpec.createGradient.
 */
package com.lorbevik.client.uicomponents.stylekit.backgroundgraph;

import android.graphics.RadialGradient;

class RadialGradientCache {
    private float x0;
    private float y0;
    private float r0;
    private float x1;
    private float y1;
    private float r1;
    private RadialGradient shader;
    private RadialGradientSpec spec;

    RadialGradient getShader(
        RadialGradientSpec spec,
        float x0,
        float y0,
        float r0,
        float x1,
        float y1,
        float r1
    ) {
        // shader == null is tested first, so this.spec, still null on the first call, is never
        // dereferenced; because float != is true for NaN, a NaN argument forces a rebuild every
        // time.
        if (shader == null
                || this.x0 != x0
                || this.y0 != y0
                || this.r0 != r0
                || this.x1 != x1
                || this.y1 != y1
                || this.r1 != r1
                || !this.spec.equals(spec)) {

            this.x0 = x0;
            this.y0 = y0;
            this.r0 = r0;
            this.x1 = x1;
            this.y1 = y1;
            this.r1 = r1;
            this.spec = spec;
            shader = spec.createGradient(x0, y0, r0, x1, y1, r1);
        }
        return shader;
    }
}
