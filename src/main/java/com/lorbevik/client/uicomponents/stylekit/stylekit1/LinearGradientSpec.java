/*
 * Keeps colour and stop arrays for a linear gradient and builds a CLAMP-mode LinearGradient
 * between two points from them. Two specs count as equal when both arrays have the same contents.
 */
package com.lorbevik.client.uicomponents.stylekit.stylekit1;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.Arrays;

class LinearGradientSpec {
    private int[] colors;
    private float[] stops;

    public LinearGradientSpec(int[] colors, float[] stops) {

        // Four colours give stops 0, 1/3, 2/3 and 1; a single colour divides 0 by 0.
        if (stops == null) {
            // Distribute them from 0 thru 1.
            final int n = colors.length;
            stops = new float[n];
            for (int i = 0; i < n; ++i) {
                stops[i] = (float)i / (n - 1);
            }
        }

        this.colors = colors;
        this.stops = stops;

    }

    public LinearGradient createLinearGradient(
        float x0,
        float y0,
        float x1,
        float y1
    ) {
        // CLAMP fills past the two points with the end colours instead of repeating the gradient.
        return new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LinearGradientSpec)) {
            return false;
        }

        LinearGradientSpec other = (LinearGradientSpec)obj;
        return Arrays.equals(colors, other.colors)
                && Arrays.equals(stops, other.stops);
    }

}
