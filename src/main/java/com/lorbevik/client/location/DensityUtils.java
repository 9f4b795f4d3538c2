/*
 * Converts density-independent pixels to pixels for the current screen.
 */
package com.lorbevik.client.location;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static float dpToPx(final float dp, final Context context){
        // The float cast keeps fractional ratios: at 240 dpi, 10 dp gives 15 px, where integer
        // division would give 10.
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT );
    }

}
