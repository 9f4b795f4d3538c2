// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter: how values
// would be written; the stand-in chart writes none.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
}
