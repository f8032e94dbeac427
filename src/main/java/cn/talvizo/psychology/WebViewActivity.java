/*
 * Loads the address from the "linkUrl" extra into a WebView with JavaScript enabled, and keeps
 * every followed link inside that same view. A TalvizoJS object is exposed to page scripts as
 * "talvizoJS" on API 17 and above.
 */
package cn.talvizo.psychology;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talvizo.psychology.base.BaseActivity;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class WebViewActivity extends BaseActivity {

    @InjectView(R.id.web_view)
    WebView webView;

    @InjectExtra("linkUrl")
    String linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TalvizoWebViewClient());
        // The JavaScript interface is added only on API 17 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new TalvizoJS(), "talvizoJS");
        }
        // Posting defers the load to the view's message queue, after onCreate has finished setting
        // it up.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(linkUrl);
            }
        });
    }

    class TalvizoChromeClient extends WebChromeClient {

    }

    class TalvizoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link itself and returns true, so navigation stays in this WebView instead
            // of opening another app.
            view.loadUrl(url);
            return true;
        }
    }

    class TalvizoJS {

    }
}
