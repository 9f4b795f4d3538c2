// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase: a part of
// a chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /** The stand-in chart draws no such part, so nothing is kept. */
    public void setEnabled(boolean enabled) {
    }
}
