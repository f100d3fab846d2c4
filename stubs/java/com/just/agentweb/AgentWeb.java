// Stand-in for AgentWeb (not served by any registry here): just the chain that the app calls, over
// a plain WebView. The indicator, security type, other-page ways and unknown-URL settings change
// nothing here: the app's own WebViewClient decides every URL.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    public enum SecurityType {
        STRICT_CHECK
    }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public AgentWeb getAgentWebSettings() {
        return this;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {
        private final WebView webView;
        private WebViewClient webViewClient = new WebViewClient();
        private int errorLayout;

        Builder(Activity activity) {
            webView = new WebView(activity);
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            parent.addView(webView, index, params);
            return this;
        }

        /**
         * Both arguments are ignored and no progress bar is drawn, whereas AgentWeb's default
         * indicator shows page loading progress.
         */
        public Builder useDefaultIndicator(int color, int height) {
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        /**
         * clickId is ignored here, so no view in the error layout reloads the page, whereas
         * AgentWeb reloads when that view is clicked.
         */
        public Builder setMainFrameErrorView(int layout, int clickId) {
            errorLayout = layout;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webView.setWebChromeClient(client);
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder addJavascriptInterface(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }

        public AgentWeb createAgentWeb() {
            // Only shouldOverrideUrlLoading(WebView, String) of the app's client is forwarded and
            // its other callbacks are never called, whereas AgentWeb passes them on to the client
            // it is given.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return webViewClient.shouldOverrideUrlLoading(view, url);
                }

                // the main frame failed: the error layout takes the web view's place
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (errorLayout != 0 && parent != null) {
                        parent.addView(LayoutInflater.from(view.getContext()).inflate(errorLayout, parent, false), parent.indexOfChild(view));
                        view.setVisibility(View.GONE);
                    }
                }
            });
            return new AgentWeb(webView);
        }
    }
}
