/*
 * Remembers the last LinearGradient it built and the inputs it came from, returning the same
 * shader while the endpoints and the gradient's contents stay unchanged.
 */
package com.lorbevik.client.uicomponents.stylekit.backgrounddetail;

import android.graphics.LinearGradient;

class GradientCache {
    private LinearGradient shader;
    private float x0, y0, x1, y1;
    private ColorGradient gradient;

    GradientCache() {
    }

    LinearGradient shaderFor(ColorGradient gradient,
                             float x0,
                             float y0,
                             float x1,
                             float y1) {
        // shader == null is tested first, so on the first call this.gradient, still null, is never
        // dereferenced. The endpoints are compared exactly as floats, so any change builds a new
        // shader.
        if (shader == null ||
                this.x0 != x0 ||
                this.y0 != y0 ||
                this.x1 != x1 ||
                this.y1 != y1 ||
                !this.gradient.equals(gradient)) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.gradient = gradient;
            this.shader = gradient.createShader(x0, y0, x1, y1);
        }
        return shader;
    }
}
