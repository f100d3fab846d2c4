/*
 * Shows the URL from the starting intent's "url" extra in a full-screen AgentWeb view built inside
 * a bare FrameLayout. JavaScript is switched on once the load has started, and key presses go to
 * the web view first.
 */
package com.example.administrator.junyiguoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;

/**
 * 页面里 urlJump 打开的新页面
 */
public class WebviewActivity extends Activity {
    private AgentWeb mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout parent = new FrameLayout(this);
        setContentView(parent);
        mWebView = AgentWeb.with(this)
                .setAgentWebParent(parent, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("url"));
        mWebView.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result means the web view consumed the key, so the activity's default key
        // handling is skipped.
        if (mWebView.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
