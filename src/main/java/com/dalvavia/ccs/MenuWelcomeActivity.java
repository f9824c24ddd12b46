/*
 * Shows a welcome page in a WebView, requested with the device's language code, and opens the main
 * menu when the OK button is tapped. JavaScript and file access are switched off. A WebViewClient
 * keeps links to the four listed hosts inside the WebView and hands every other link to an
 * external viewer.
 */
package com.dalvavia.ccs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MenuWelcomeActivity extends CCSActivity {

    WebView myWebView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        checkUserRedirect(this);
		setContentView(R.layout.activity_menu_browser_without_bar);

        LinearLayout OkButton = findViewById(R.id.welcome_ok);
        OkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(MenuWelcomeActivity.this,MenuActivity.class);
            }
        });

        myWebView = findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {

                URL url = null;
                try {
                    url = new URL(s);
                    // Only these exact host names stay in the WebView; a malformed URL skips this
                    // check and falls through to the external intent below.
                    if (TextUtils.equals(url.getHost(), "www.tablegame.example") || TextUtils.equals(url.getHost(), "tablegame.example") || TextUtils.equals(url.getHost(), "translate.google.com") || TextUtils.equals(url.getHost(), "translate.googleusercontent.com")) {
                        view.loadUrl(s);
                        return false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Any other link is opened by whichever app handles ACTION_VIEW, and returning
                // true stops the WebView from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                startActivity(intent);
                return true;
            }
        });

        myWebView.loadUrl("https://www.tablegame.example/welcome.php?lang="+Locale.getDefault().getLanguage());

	}



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back always goes through goBack instead of the default handling, and the key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
