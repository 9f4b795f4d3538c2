/*
 * Memoises one LinearGradient: getGradient returns the previous gradient while the spec equals the
 * last one and the four endpoint values are unchanged, and otherwise creates and stores a new one.
 */
package com.lorbevik.client.uicomponents.stylekit.stylekit1;

import android.graphics.LinearGradient;

class LinearGradientCache {
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    private LinearGradient gradient;
    private LinearGradientSpec spec;

    LinearGradient getGradient(
        LinearGradientSpec spec,
        float x0,
        float y0,
        float x1,
        float y1
    ) {
        // The null check on gradient comes first, so this.spec is not read before the first store.
        if (gradient == null
                || this.x0 != x0
                || this.y0 != y0
                || this.x1 != x1
                || this.y1 != y1
                || !this.spec.equals(spec)) {

            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.spec = spec;
            gradient = spec.createLinearGradient(x0, y0, x1, y1);
        }
        return gradient;
    }
}
