// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight: a highlighted
// entry; the app only clears the highlights, so none is made.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
