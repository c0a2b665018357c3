/*
 * Shows the terms-of-use document in a WebView: the policy SDK builder produces an HTML string
 * with a white background and black text, which is loaded as inline data rather than from a URL.
 * The toolbar's navigation icon is tinted black and acts as back. When the window detaches, the
 * WebView is taken out of its parent, stopped, cleared and destroyed.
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
 * 用户协议页
 */
public class TermsActivity extends AppCompatActivity{

    /**
     * 对WebView做资源释放
     */
    private void releaseWebView() {
        // Looked up again by id rather than kept in a field; if the lookup returns null, nothing
        // is done.
        WebView mWebView = findViewById(R.id.web_view);
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // The view is already out of the hierarchy here; destroy comes last because the
            // WebView cannot be used after it.
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // 初始化toolbar
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.term_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable drawable = getResources().getDrawable(com.teldarix.learn_to_draw.res.R.drawable.ic_clear_black);
        // 这方法是给所有icon都加上了这个颜色
        drawable.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // The navigation icon runs the normal back handling.
        toolbar.setNavigationOnClickListener((view -> {
            onBackClicked(view);
        }));

        // The builder returns the full page as an HTML string in the given colours.
        String infoStr = EwPolicySDK.newPrivacyBuilder(this)
                .setBgColor(Color.WHITE)
                .setForeColor(Color.BLACK)
                .setDocumentType(2)
                .setAccount(EwPolicySDK.PolicyAccount.GP_CREATIVE_APPS)
                .build();
        WebView webView = findViewById(R.id.web_view);
        // With a null base URL and history URL, the HTML is loaded as inline data in UTF-8.
        webView.loadDataWithBaseURL(null, infoStr, "text/html", "UTF-8", null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The release runs after the superclass handling, once the window holding the WebView is
        // detached.
        releaseWebView();
    }
}
