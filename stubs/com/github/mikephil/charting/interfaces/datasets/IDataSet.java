// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet: the
// entries of one data set and their colours; the value settings are taken but not drawn.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<E> {

    int getEntryCount();

    E getEntryForIndex(int index);

    int getColor(int index);

    void setValueFormatter(ValueFormatter formatter);

    void setValueTextSize(float size);

    void setValueTextColor(int color);
}
