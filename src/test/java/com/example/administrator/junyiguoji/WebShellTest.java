/*
 * Checks the activity's web shell. It covers which URLs the web view client loads, hands to other
 * apps or drops, back-key handling, the loading cover and the error page. It also covers the
 * bridge calls for new pages, dialling, PDF viewing, clipboard, app version and sharing.
 */
package com.example.administrator.junyiguoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.administrator.junyiguoji.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebShellTest extends AppTestBase {
    @Test
    public void shopLinksLoadInPlaceOthersOpenOutsideWeChatPayOpensAndOtherSchemesAreSwallowed() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An https link on the shop's host loads in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.storefront.example/cart"));
        assertEquals("https://www.storefront.example/cart", shadowOf(webView).getLastLoadedUrl());

        // Another host, or the shop's host over plain http, goes to an outside ACTION_VIEW and
        // leaves the web view's last URL unchanged.
        for (String outside : new String[]{"https://elsewhere.example/login", "http://www.storefront.example/cart"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            assertEquals("https://www.storefront.example/cart", shadowOf(webView).getLastLoadedUrl());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(outside, browser.getDataString());
        }

        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=7"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=7", pay.getDataString());

        // Any other scheme is consumed: nothing loads and nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("https://www.storefront.example/cart", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyGoesBackInThePageThenLeavesItToTheActivity() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back one page and the activity stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // Without history, onKeyDown adds no goBack call, and onBackPressed then finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coverHidesWhenThePageHasLoaded() {
        View cover = activity.findViewById(R.id.iv_imgh);
        // At 80 percent the cover stays; only 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 80);
        assertEquals(View.VISIBLE, cover.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void failedMainPageShowsTheErrorPage() {
        ViewGroup parent = activity.findViewById(R.id.webView1);
        // An error on the main page URL hides the web view and puts a TextView at index 0 of the
        // container.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.storefront.example");
        assertEquals(View.GONE, webView.getVisibility());
        TextView error = (TextView) parent.getChildAt(0);
        assertEquals("页面加载失败", error.getText().toString());
    }

    @Test
    public void urlJumpOpensTheNewPageScreen() {
        bridge.urlJump("https://www.storefront.example/news/1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());

        // Building WebviewActivity with the very intent urlJump started checks the url extra end
        // to end.
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // WebviewActivity's FrameLayout is the content view's first child, and the web view is
        // that layout's first child.
        ViewGroup parent = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) parent.getChildAt(0);
        assertEquals("https://www.storefront.example/news/1", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void dialStartsTheDialerAndDialPhoneAsksForCallPermissionFirst() {
        // dial starts a tel: intent at once.
        bridge.dial("4008001234");
        assertEquals("tel:4008001234", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge.dialPhone("4008001234");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the prompt so the next assertion can see that no dialer has started yet.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        assertNull(shadowOf(activity).getNextStartedActivity());
        grant(Manifest.permission.CALL_PHONE);
        // Once CALL_PHONE is granted, dialPhone starts ACTION_DIAL with the tel: URI.
        bridge.dialPhone("4008001234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void pdfDownloadPasteAndAppVersion() {
        bridge.pdfDownload("http://www.storefront.example/a.pdf");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.storefront.example/a.pdf", view.getDataString());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard and a clip holding only a URI both paste as an empty string; only
        // text comes through.
        assertEquals("", bridge.paste());
        clipboard.setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://media/external/images/1")));
        assertEquals("", bridge.paste());
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "SHOP-2026"));
        assertEquals("SHOP-2026", bridge.paste());
        assertTrue(bridge.appVersion());
    }

    @Test
    public void shareStoresTheCookieAndCircleAsksForStorage() {
        // The fourth argument is stored under "cookie". A null cookie is stored as an empty string
        // rather than removed, since the "none" default is not returned.
        bridge.weChatShareFriends("t", "d", "l", "PHPSESSID=42");
        assertEquals("PHPSESSID=42", SharedPreferencesUtils.getParam(activity, "cookie", "none"));
        bridge.weChatShareFriends("t", "d", "l", null);
        assertEquals("", SharedPreferencesUtils.getParam(activity, "cookie", "none"));

        // Sharing to the circle asks for write storage first.
        bridge.weChatShareCircle("t", "l");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
