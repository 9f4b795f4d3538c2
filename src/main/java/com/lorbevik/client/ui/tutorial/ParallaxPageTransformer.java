/*
 * Moves chosen child views of each ViewPager page sideways during a swipe, so they slide at a
 * different speed from the page itself. Rules are added with addRule, and transformPage applies
 * every rule to each page whose position lies in [-1, 1]. Pages farther away only get their alpha
 * set to 1. For each rule, the sign of the position picks the start or end factor that divides the
 * page width, and the sentinel value pins that side at zero translation.
 */
package com.lorbevik.client.ui.tutorial;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    public static class ParallaxRule {

        int viewId = -1;

        float startFactor = 1f;

        float endFactor = 1f;

        public ParallaxRule(int viewId, float startFactor, float endFactor) {
            this.viewId = viewId;
            this.startFactor = startFactor;
            this.endFactor = endFactor;
        }

        // -101.1986f marks a side on which the view is not translated
        public boolean isStartFixed() {
            return startFactor == -101.1986f;
        }

        public boolean isEndFixed() {
            return endFactor == -101.1986f;
        }

        public boolean isValid() {
            // A zero factor is rejected because it would be a divisor in applyRule, and -1 is the
            // unset view id.
            return startFactor != 0f && endFactor != 0f && viewId != -1;
        }
    }

    private List<ParallaxRule> rules = new ArrayList<ParallaxRule>();

    private void applyRule(View page, float position, int pageWidth, ParallaxRule rule, boolean stateStart) {

        // A rule whose view is absent from this page is skipped, so one transformer can serve
        // pages with different layouts.
        if (!rule.isValid() || page.findViewById(rule.viewId) == null)
            return;

        if (stateStart && !rule.isStartFixed()) {
            // Example: pageWidth 1000, startFactor -0.65, position -0.5 gives -(-0.5) * (1000 /
            // -0.65) ≈ -769 px.
            page.findViewById(rule.viewId).setTranslationX(-position * (pageWidth / rule.startFactor));
        } else if (!stateStart && !rule.isEndFixed()) {
            page.findViewById(rule.viewId).setTranslationX(-position * (pageWidth / rule.endFactor));
        } else {
            page.findViewById(rule.viewId).setTranslationX(0);
        }
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {// [-Infinity,-1)
            // This page is off-screen to the left
            page.setAlpha(1);
        } else if (position <= 1 && rules != null) { // [-1,1]

            for (ParallaxRule r : rules) {
                // Positive positions (page right of centre) use the end factor, while zero and
                // negative positions use the start factor.
                applyRule(page, position, pageWidth, r, position > 0);
            }
        } else { // (1,+Infinity]
            // This page is off-screen to the right.
            page.setAlpha(1);
        }
    }

    public ParallaxPageTransformer addRule(ParallaxRule rule) {
        if (rules != null)
            rules.add(rule);
        return this;
    }

}
