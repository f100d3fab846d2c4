/*
 * Drives the two in-page guides through the bridge and the guide's tap area. Each page's picture
 * and spacer height are checked, and the guide must hide after the third tap, or at once on skip.
 * The last test also shows that a guide is never shown twice, even after launch builds a fresh
 * activity.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class GuideTest extends AppTestBase {
    /** Checks the page the guide shows: its picture and the spacer's height (a share of the screen height). */
    private void assertPage(int picture, int numerator, int denominator) {
        View guide = activity.findViewById(R.id.ll_guide);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(picture, shadowOf(activity.findViewById(R.id.iv_1).getBackground()).getCreatedFromResId());
        // Multiplying before dividing keeps precision: on a 1000-pixel screen, 11/50 expects 220
        // and 9/100 expects 90.
        assertEquals(height * numerator / denominator, activity.findViewById(R.id.viewheigh).getLayoutParams().height);
    }

    private void next() {
        activity.findViewById(R.id.ll_guide_below).performClick();
    }

    private int guideVisibility() {
        return activity.findViewById(R.id.ll_guide).getVisibility();
    }

    @Test
    public void aiGuideWalksThreePages() {
        bridge.aiGuidePage();
        // The AI guide's spacer is 11/50 of the screen on page one and 22/100 on pages two and
        // three.
        assertPage(R.mipmap.aizyy11, 11, 50);
        next();
        assertPage(R.mipmap.aizyy21, 22, 100);
        next();
        assertPage(R.mipmap.aizyy31, 22, 100);
        next();
        assertEquals(View.GONE, guideVisibility());
    }

    @Test
    public void registrationGuideWalksThreePages() {
        bridge.guidePage();
        // The registration guide uses 9/50, then 9/100, then 54/100.
        assertPage(R.mipmap.zc11, 9, 50);
        next();
        assertPage(R.mipmap.zc21, 9, 100);
        next();
        assertPage(R.mipmap.zc31, 54, 100);
        next();
        assertEquals(View.GONE, guideVisibility());
    }

    @Test
    public void skipHidesAtOnceAndEachGuideShowsOnlyOnce() {
        bridge.aiGuidePage();
        activity.findViewById(R.id.iv_hint_guide).performClick();
        assertEquals(View.GONE, guideVisibility());
        bridge.guidePage();
        // Three taps walk the registration guide to its end, so it counts as shown too.
        next();
        next();
        next();

        bridge.aiGuidePage();
        bridge.guidePage();
        assertEquals(View.GONE, guideVisibility());
        // Even in a rebuilt activity, calling either guide leaves the guide hidden.
        launch();
        bridge.aiGuidePage();
        bridge.guidePage();
        assertEquals(View.GONE, guideVisibility());
    }
}
