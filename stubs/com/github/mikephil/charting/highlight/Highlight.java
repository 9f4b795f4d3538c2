// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight: names a
// highlighted entry (its index and its data set).
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }
}
