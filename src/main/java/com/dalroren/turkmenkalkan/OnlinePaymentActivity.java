/*
 * Opens the "paymentUrl" extra in a JavaScript-enabled WebView and stays until the page navigates
 * to a URL that starts with RETURN_URL. At that point it finishes with RESULT_OK instead of
 * loading that URL.
 */
package com.dalroren.turkmenkalkan;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class OnlinePaymentActivity extends AppCompatActivity {
    // The return URL that OrderActivity gives the gateway: the page goes there when the payment ends.
    static final String RETURN_URL = "http://shop.example/api/paid.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, so the WebView loads it itself.
                if (!url.startsWith(RETURN_URL))
                    return false;
                // RESULT_OK says only that the return URL was reached; in the tests the caller
                // still asks the gateway whether the payment went through.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("paymentUrl"));
        setContentView(webView);
    }
}
