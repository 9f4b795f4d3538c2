package com.lorbevik.client.uicomponents.stylekit.stylekit2;

import android.graphics.LinearGradient;

/**
 * Holds a single gradient. Asking for a different spec or different endpoints replaces it.
 */
class GradientCache {

    private GradientSpec spec;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private LinearGradient gradient;

    /**
     * Returns a Gradient that represents the given GradientSpec, and matches the given Gradient orientation (specified in points)
     * <p>
     * The cached Gradient instance specified by this GradientCache is cleared and recreated if different criterion is given
     *
     * @param gradientSpec GradientSpec specifying the color and stops of the Gradient
     * @param x1           x1 orientation of the gradient
     * @param y1           y1 orientation of the gradient
     * @param x2           x2 orientation of the gradient
     * @param y2           y2 orientation of the gradient
     * @return A Linear Gradient.
     */
    LinearGradient getOrCreate(GradientSpec gradientSpec, float x1, float y1, float x2, float y2) {
        // gradient stays null until the first build, so spec is set whenever equals runs.
        // Endpoints are compared exactly, so any float difference forces a rebuild.
        if (gradient == null
                || startX != x1 || startY != y1
                || endX != x2 || endY != y2
                || !spec.equals(gradientSpec)) {
            this.startX = x1;
            this.startY = y1;
            this.endX = x2;
            this.endY = y2;
            this.spec = gradientSpec;
            gradient = gradientSpec.createGradient(x1, y1, x2, y2);
        }
        return this.gradient;
    }

}
