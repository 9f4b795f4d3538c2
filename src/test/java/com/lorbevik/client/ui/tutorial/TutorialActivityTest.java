/*
 * Walks the tutorial that a first login opens: three pages, a dot per page coloured for the
 * current one, and a parallax shift on the picture of the page coming in. Each tap on the skip
 * control moves one page, and on the last page it stores that this user has seen the tutorial and
 * opens home. tap wraps each click in one-second idles, pictureShift reads a page fragment's
 * picture offset, and dotColour reads an indicator's text colour.
 */
package com.lorbevik.client.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;
import com.lorbevik.client.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() {
        // The backend must be up before AppDriver.login signs in, even though this test never
        // reads it.
        AppDriver.backend();
    }

    /** A tap a second after the last (the screens drop taps closer than 0.7 s). */
    private static void tap(Activity activity, int id) {
        // Idling first moves past the throttle; idling after lets tasks the click posted on the
        // main looper run before the assertions read the pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static float pictureShift(TutorialActivity tutorial, Class<? extends Fragment> page) {
        // Takes the first attached fragment of the given class; a page that is not currently
        // attached raises the AssertionError below.
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.requireView().findViewById(R.id.imageView2).getTranslationX();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private static int dotColour(TutorialActivity tutorial, int page) {
        // Dot i is child i of the dots container, a TextView whose text colour marks whether its
        // page is current.
        return ((TextView) ((ViewGroup) tutorial.findViewById(R.id.viewPagerCountDots)).getChildAt(page)).getCurrentTextColor();
    }

    @Test
    public void aFirstLoginWalksTheThreePagesThenStoresTheFlagAndOpensHome() {
        TutorialActivity tutorial = AppDriver.login(AppDriver.MARIO, "Password1");
        ViewPager pager = tutorial.findViewById(R.id.container);
        // The colour the current page's dot must show.
        int current = tutorial.getResources().getColor(android.R.color.holo_blue_dark);
        assertEquals(3, ((ViewGroup) tutorial.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(current, dotColour(tutorial, 0));
        // Parallax: the picture of the page coming in from the right is pushed further right.
        assertEquals(0f, pictureShift(tutorial, WelcomeTutorialFragment.class), 0f);
        // The second page sits just right of the pager, and its picture is offset by more than a
        // whole pager width.
        assertTrue(pictureShift(tutorial, SettingsTutorialFragment.class) > pager.getWidth());
        tap(tutorial, R.id.skip);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(current, dotColour(tutorial, 1));
        tap(tutorial, R.id.skip);
        assertEquals(2, pager.getCurrentItem());
        // On the last page the control's label reads the skip string.
        assertEquals(tutorial.getString(R.string.skip), ((TextView) tutorial.findViewById(R.id.skip_tv)).getText().toString());
        tap(tutorial, R.id.skip);
        // The flag lives in the preference file named by R.string.preference, under the first_time
        // string followed by the email. The default true makes the assertion fail if the flag was
        // never written.
        assertFalse(tutorial.getSharedPreferences(tutorial.getString(R.string.preference), Context.MODE_PRIVATE)
                .getBoolean(tutorial.getString(R.string.first_time) + AppDriver.MARIO, true));
        assertTrue(AppDriver.next() instanceof HomeActivity);
    }
}
