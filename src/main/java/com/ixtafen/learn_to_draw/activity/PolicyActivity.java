/*
 * Shows the privacy policy in a WebView, using HTML that EwPolicySDK builds locally rather than
 * loading a URL. The toolbar's close icon works like back. The WebView is detached and destroyed
 * once the window is detached.
 */
package com.ixtafen.learn_to_draw.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.policy.EwPolicySDK;

/**
 * 隐私协议
 */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.policy_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // SRC_IN tints the icon's shape solid black, whatever its original colours.
        Drawable drawable = getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_clear_black);
        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // A tap on the toolbar icon goes through onBackPressed, the same as the system back key.
        toolbar.setNavigationOnClickListener(this::onNavigateUp);

        // White background, black text and style 1 are passed to the builder, which returns the
        // full HTML string.
        String html = EwPolicySDK.newPrivacyBuilder(this)
                .setBgColor(Color.WHITE)
                .setForeColor(Color.BLACK)
                .setDocumentType(1)
                .setAccount(EwPolicySDK.PolicyAccount.GP_CREATIVE_APPS)
                .build();
        WebView webView = findViewById(R.id.web_view);
        // There is no base URL, so the page is loaded as inline UTF-8 data.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The view is removed from its parent before it is stopped, cleared and destroyed. An
     * exception from destroy is only printed, so teardown never crashes the activity.
     */
    private void releaseWebView() {
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onNavigateUp(View view) {
        onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseWebView();
    }
}
