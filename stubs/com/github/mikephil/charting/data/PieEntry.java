// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry: one slice's value
// (its label and attached data are not drawn, so not kept).
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;

    public PieEntry(float value, String label, Object data) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
