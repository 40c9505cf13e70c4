/*
 * Shows one of two bundled HTML pages, the user agreement or the privacy page, from the app's
 * assets in a WebView, chosen by the "webName" intent extra, with a title to match. JavaScript,
 * DOM storage and zoom are enabled, links open inside the same view, and the back icon finishes
 * the activity.
 */
package com.norratix.earbuds.hearclarity.tuning;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;

public class WebViewActivity extends BaseActivity
{
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        myWebView = findViewById(R.id.mWebView);

        initWebView();
    }

    private void initWebView()
    {
        // Mixed content mode can only be set from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        WebSettings webSettings = myWebView.getSettings();
        // Wide viewport plus overview mode scales the page to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);

        webSettings.setAllowFileAccess(true);
        // Asset pages may load, but script in a file URL can reach neither other file URLs nor
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        };
        myWebView.setWebViewClient(webViewClient);
        String webName = getIntent().getStringExtra("webName");
        // "user" selects the user agreement; any other value shows the privacy page.
        if (webName.equals("user"))
        {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_agreement);
            myWebView.loadUrl("file:///android_asset/web/user.html");
        } else
        {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_agreement);
            myWebView.loadUrl("file:///android_asset/web/private.html");
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

}
