// Stand-in for android-maps-utils' com.google.maps.android.ui.IconGenerator: the app only makes
// one and draws no icon with it, so it holds nothing.
package com.google.maps.android.ui;

import android.content.Context;

public class IconGenerator {

    public IconGenerator(Context context) {
    }
}
