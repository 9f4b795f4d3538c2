// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet: the
// entries of one data set, their colours and how their values are written.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<E> {

    int getEntryCount();

    E getEntryForIndex(int index);

    int getColor(int index);

    boolean isDrawValuesEnabled();

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    void setValueTextSize(float size);

    float getValueTextSize();

    void setValueTextColor(int color);

    int getValueTextColor();
}
