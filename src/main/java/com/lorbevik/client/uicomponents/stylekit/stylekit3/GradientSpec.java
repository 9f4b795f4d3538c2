package com.lorbevik.client.uicomponents.stylekit.stylekit3;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.Arrays;

class GradientSpec {
    private int[] colors;
    private float[] positions;

    /**
     * Creates a Gradient definition specifying the gradient color stops.
     * <p>
     * If positions is not given we calculate evenly spaced stop positions for the
     * colors given.
     *
     * @param colors    colors at discrete positions
     * @param positions relative offsets dictating where each color should appear
     */
    public GradientSpec(int[] colors, float[] positions) {
        // Spaces the stops evenly, so 3 colors give 0, 0.5 and 1. With a single color the divisor
        // is zero and the stop becomes NaN.
        if (positions == null) {
            positions = new float[colors.length];
            for (int i = 0; i < colors.length; ++i) {
                positions[i] = (float) i / (colors.length - 1);
            }
        }
        // The arrays are stored as given. A caller changing them afterwards changes this spec and
        // what it equals.
        this.colors = colors;
        this.positions = positions;
    }

    /**
     * Creates a linear Gradient by orientating the given colors with the stops.
     *
     * @param x1 x1 start of the gradient
     * @param y1 y1 range of the gradient
     * @param x2 x2 end of the gradient
     * @param y2 y2 range of the gradient
     * @return A LinearGradient.
     */
    public LinearGradient createGradient(float x1, float y1, float x2, float y2) {
        return new LinearGradient(x1, y1, x2, y2, colors, positions, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean equals(Object obj) {
        // Also false for null. Specs built from arrays with equal contents compare equal.
        if (!(obj instanceof GradientSpec)) {
            // Not the same object type
            return false;
        }
        GradientSpec gradientSpec = (GradientSpec) obj;
        return Arrays.equals(this.colors, gradientSpec.colors)
                && Arrays.equals(this.positions, gradientSpec.positions);
    }
}
