package web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.AppState;

/**
 * A screen that shows one page of the scoring server the app is registered with, served over HTTP
 * on port 8000 as the screen configuration is.
 */
public abstract class BaseWebView extends Activity {

	public abstract int getViewId();

	public abstract int getLayoutId();

	/**
	 * The page's path on the server.
	 */
	public abstract String getUrl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		WebView webView = findViewById(getViewId());
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl("http://" + AppState.session.configuration.getAddress().getHostAddress() + ":8000" + getUrl());
	}
}
