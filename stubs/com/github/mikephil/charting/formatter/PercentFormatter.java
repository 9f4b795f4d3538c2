// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter: values as
// percents; the stand-in chart writes none.
package com.github.mikephil.charting.formatter;

public class PercentFormatter extends ValueFormatter {
}
