// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter: turns a
// value into the text drawn on its slice.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
