/*
 * Shows a three-page tutorial in a ViewPager with a parallax image, dot indicators and a skip
 * button whose label and action change with the selected page. On pages 0 and 1 the button moves
 * to the next page. On page 2 it stores a false first-time flag keyed by the cached user's email
 * in shared preferences, then opens home. The adapter's count sizes the dot array and bounds the
 * page-selection switch, so these must change together. An intent extra "isfirst" set to false
 * hides the skip controls.
 */
package com.lorbevik.client.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.model.UserProfile;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;

public class TutorialActivity extends BaseActivity {

    private Button skipButton;
    private TextView skipText;
    private ViewPager pager;
    private TutorialPagerAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, TutorialActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        adapter = new TutorialPagerAdapter(getSupportFragmentManager());

        skipButton = findViewById(R.id.skip);
        skipText = findViewById(R.id.skip_tv);
        skipText.setText(R.string.skip_continue);
        // This mirrors case 0 of onPageSelected so page 0 works before any swipe. It reads pager,
        // which is assigned below, but only when clicked after onCreate has finished.
        skipButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                pager.setCurrentItem(1);
            }
        });

        // Set up the ViewPager with the sections adapter.
         pager = findViewById(R.id.container);
        pager.setAdapter(adapter);
        ParallaxPageTransformer ppt = new ParallaxPageTransformer();
        // For the image, the start factor -0.65 applies while its page is at or left of centre.
        // The sentinel end factor keeps the image still while the page is right of centre.
        ppt.addRule(new ParallaxPageTransformer.ParallaxRule(R.id.imageView2,-0.65f, -101.1986f));

        // The true argument makes ViewPager draw its pages in reverse order.
        pager.setPageTransformer(true,ppt);




        // ------- This part of code is for showing the indicator dots
        final TextView[] dots;

        LinearLayout dotsLayout = findViewById(R.id.viewPagerCountDots);
        // The count is final so the page-change listener can capture it, and it is 3 while
        // getCount returns 3.
        final int tutorialPages = adapter.getCount();
        dots = new TextView[tutorialPages];

        for (int i = 0; i < tutorialPages; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
            dotsLayout.addView(dots[i]);
        }
        // The first dot is highlighted because the pager starts on page 0.
        dots[0].setTextColor(getResources().getColor(android.R.color.holo_blue_dark));

        // Adding the OnPageChangeListener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Update the skip label and its action for the selected page
                switch (position) {
                    case 0:
                        skipText.setText(R.string.skip_continue);
                        skipButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                pager.setCurrentItem(1);
                            }
                        });
                        break;
                    case 1:
                        skipText.setText(R.string.skip_continue);
                        skipButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                pager.setCurrentItem(2);
                            }
                        });
                        break;
                    // Only the last page shows the other label and ends the tutorial.
                    case 2:
                        skipText.setText(R.string.skip);
                        skipButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                // The cache must hold a UserProfile under "user" before this runs.
                                // commit writes synchronously, so the flag is stored before home
                                // opens.
                                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference), MODE_PRIVATE).edit();
                                UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");
                                editor.putBoolean(getString(R.string.first_time) + userProfile.getEmail(), false);
                                editor.commit();
                                ActivityNavigator.openHome(TutorialActivity.this,true);
                            }
                        });
                        break;
                    // This is reached only if getCount grows past 3. It keeps the finish action
                    // and leaves the label unchanged.
                    default:
                        skipButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference), MODE_PRIVATE).edit();
                                UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");
                                editor.putBoolean(getString(R.string.first_time) + userProfile.getEmail(), false);
                                editor.commit();
                                ActivityNavigator.openHome(TutorialActivity.this,true);
                            }
                        });
                        break;
                }

                // All dots are reset before the selected one is coloured. dots[position] requires
                // position to be below tutorialPages.
                for (int i = 0; i < tutorialPages; i++) {
                    dots[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
                }
                dots[position].setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ------- End of dots
        boolean isFirst = getIntent().getBooleanExtra("isfirst",true);
        //if the tutorial is not displayed for the first time, hide the skip option
        if(!isFirst){
            // INVISIBLE keeps the controls' layout space, so the surrounding layout does not
            // shift.
            skipButton.setVisibility(View.INVISIBLE);
            skipText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up/home acts like back, and the item is still passed to super afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager. It calls getItem only
     * for positions whose fragment does not yet exist there.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new WelcomeTutorialFragment();
                case 1:
                    return new SettingsTutorialFragment();
                case 2:
                    return new ClientsTutorialFragment();
                default:
                    // The adapter only requests positions 0 to getCount() - 1, so this branch
                    // needs a larger count to be reached.
                    return new WelcomeTutorialFragment();
            }
        }

        @Override
        public int getCount() {
            // Changing this requires matching cases in getItem, getPageTitle and the activity's
            // onPageSelected switch.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Welcome";
                case 1:
                    return "Settings";
                case 2:
                    return "Clients";
            }
            // Positions outside 0 to 2 have no title.
            return null;
        }
    }
}
