/*
 * Holds the colors and stop positions of one gradient and turns them into a clamped LinearGradient
 * on demand. It compares by array content, which is how GradientCache decides whether a gradient
 * changed.
 */
package com.lorbevik.client.uicomponents.stylekit.backgrounddetail;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.Arrays;

class ColorGradient {
    private int[] colors;
    private float[] positions;

    public ColorGradient(int[] colors, float[] positions) {
        // Without positions, the stops are spread evenly: three colors give 0, 0.5 and 1. A single
        // color gives 0f/0, which is NaN.
        if (positions == null) {
            int size = colors.length;
            positions = new float[size];
            for(int i = 0; i < size; i++) {
                positions[i] = (float)i / (size-1);
            }
        }
        // The arrays are stored without copying, so changing them later changes this gradient and
        // any shader built from it afterwards.
        this.colors = colors;
        this.positions = positions;
    }

    public LinearGradient createShader(float x0,
                                       float y0,
                                       float x1,
                                       float y1) {
        // CLAMP paints points that project before 0 or past 1 with the first or last color.
        return new LinearGradient(x0, y0, x1, y1, this.colors, this.positions, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorGradient)) {
            return false;
        }
        ColorGradient g = (ColorGradient) o;
        // Content comparison, so two separately built gradients with identical arrays count as
        // equal.
        return Arrays.equals(colors, g.colors) && Arrays.equals(positions, g.positions);
    }
}
