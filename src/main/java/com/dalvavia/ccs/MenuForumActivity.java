/*
 * Opens the forum in a WebView through a redirect page whose query carries the locale language,
 * the username and the saved password option. Only the game site hosts stay in the view; other
 * links, and URLs that fail to parse, go to an outside app through an ACTION_VIEW intent. The back
 * key walks the page history until the forum index is showing, then leaves the screen.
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
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MenuForumActivity extends CCSActivity {
	
	WebView myWebView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkUserRedirect(this);
		
		//basic layout
		setContentView(R.layout.activity_menu_browser);
		
		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.forum));
		
		//help text
		findViewById(R.id.HelpForoText).setVisibility(View.VISIBLE);
		
		//settings
		myWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		
		myWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	try {
					URL newUrl = new URL(url);
					// Unlike the league and help pages, this one keeps no translation hosts in the
					// view.
					if(TextUtils.equals(newUrl.getHost(), "www.gamesite.example")
					|| TextUtils.equals(newUrl.getHost(), "gamesite.example")) {
						view.loadUrl(url);
						return false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
		    	
		    	Intent i = new Intent(Intent.ACTION_VIEW);
		    	i.setData(Uri.parse(url));
		    	startActivity(i);
		    	return true;
		    }
		});
		
		//load url
		myWebView.loadUrl("http://www.gamesite.example/forum-redirect.php?lang=" + Locale.getDefault().getLanguage() + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(d.getOption("online_password_clean")));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Only an exact match with the forum index URL leaves the screen. For example, the
			// same page with another style value steps back in WebView history instead.
			if(TextUtils.equals(myWebView.getUrl().toString(), "http://www.gamesite.example/foro/index.php?style=2")
			) {
				goBack();
			} else {
				myWebView.goBack();
			}
			
			return true;
		} else return super.onKeyDown(keyCode, event);
	}
}
