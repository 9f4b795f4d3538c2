/*
 * Lays out the home screen and checks every view of the uicomponents package and every
 * RobotoTextView in its tree. collect walks the decor view depth first, and the test expects five
 * matches. Each match must have a non-zero size. RobotoTextViews must use the Roboto Thin asset,
 * and the other views must draw at least one path on a canvas.
 */
package com.lorbevik.client.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.utils.RobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiComponentsTest {

    private static void collect(View view, List<View> out) {
        // The package name must match exactly, so views in subpackages are not collected;
        // RobotoTextView lives elsewhere and is added by type.
        if (view.getClass().getPackage().getName().equals("com.lorbevik.client.uicomponents") || view instanceof RobotoTextView) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void homeLaysOutAndDrawsItsCustomViews() {
        AppDriver.backend();
        List<View> views = new ArrayList<>();
        collect(AppDriver.home().getWindow().getDecorView(), views);
        assertEquals(5, views.size()); // the three section buttons, the footer and the name
        for (View view : views) {
            assertTrue(view + " laid out", view.getWidth() > 0 && view.getHeight() > 0);
            if (view instanceof RobotoTextView) {
                // Robolectric's legacy typeface shadow records the asset path the font was created
                // from as its family name.
                ShadowLegacyTypeface font = Shadow.extract(((RobotoTextView) view).getTypeface());
                assertEquals("fonts/Roboto-Thin.ttf", font.getFontDescription().getFamilyName());
            } else {
                // A bitmap the size of the view backs the canvas. The legacy canvas shadow records
                // drawing calls, so hasDrawnPath is true only if draw issued at least one path.
                Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
                view.draw(canvas);
                assertTrue(view + " drawn", ((ShadowLegacyCanvas) Shadow.extract(canvas)).hasDrawnPath());
            }
        }
    }
}
