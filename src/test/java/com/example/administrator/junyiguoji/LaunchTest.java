/*
 * Checks the state right after launch: shop home page loaded with JavaScript on, bridge attached,
 * cover image showing and guide hidden.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchLoadsTheShopWithTheBridge() {
        assertEquals("https://www.storefront.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_imgh).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_guide).getVisibility());
    }
}
