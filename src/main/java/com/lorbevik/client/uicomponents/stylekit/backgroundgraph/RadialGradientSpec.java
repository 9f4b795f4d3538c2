/*
 * Holds gradient colours and stop positions and turns them into an Android RadialGradient, whose
 * single centre and radius stand in for a gradient between two circles.
 */
package com.lorbevik.client.uicomponents.stylekit.backgroundgraph;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

class RadialGradientSpec {
    private int[] colors;
    private float[] stops;

    /**
     * Without stops, colours are spread evenly, so three colours give 0, 0.5 and 1, while a single
     * colour divides 0 by 0 and gives NaN. The arrays are stored as passed, not copied.
     */
    public RadialGradientSpec(int[] colors, float[] stops) {

        if (stops == null) {
            final int n = colors.length;
            stops = new float[n];
            for (int i = 0; i < n; ++i) {
                stops[i] = (float)i / (n - 1);
            }
        }

        this.colors = colors;
        this.stops = stops;

    }

    public RadialGradient createGradient(
        float x0,
        float y0,
        float r0,
        float x1,
        float y1,
        float r1
    ) {

        final int n = colors.length;
        final int[] gradientColors;
        final float[] gradientStops;

        // When the first circle is larger, colours and stops are mirrored and drawn around the
        // second centre; for example, r0 100, r1 50 and stops {0, 1} give offset 0.5 and stops
        // {0.5, 1}.
        if (r0 > r1) {

            final float rOffset = (r1 / r0);

            gradientColors = new int[n];
            gradientStops = new float[n];
            for (int i = 0; i < n; ++i) {
                gradientColors[i] = colors[n - i - 1];
                gradientStops[i] = (1 - stops[n - i - 1]) * (1 - rOffset) + rOffset;
            }

            return new RadialGradient(x1, y1, r0, gradientColors, gradientStops, Shader.TileMode.CLAMP);

        }

        // Stops are squeezed into [r0/r1, 1] so that the inner circle holds the first colour: r0 0
        // leaves them as they are, while r0 50 with r1 100 turns {0, 0.65, 1} into {0.5, 0.825,
        // 1}.
        final float rOffset = (r0 / r1);

        gradientStops = new float[n];
        for (int i = 0; i < n; ++i) {
            gradientStops[i] = stops[i] * (1 - rOffset) + rOffset;
        }

        return new RadialGradient(x0, y0, r1, colors, gradientStops, Shader.TileMode.CLAMP);

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RadialGradientSpec)) {
            return false;
        }

        RadialGradientSpec other = (RadialGradientSpec)obj;
        return Arrays.equals(colors, other.colors)
                && Arrays.equals(stops, other.stops);
    }

}
