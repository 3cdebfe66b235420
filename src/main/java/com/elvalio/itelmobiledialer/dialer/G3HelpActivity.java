/*
 * Loads the help page bundled in the app's assets into a WebView with JavaScript and built-in zoom
 * controls enabled. Page loading goes through G3HelpWebViewClient.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.elvalio.hybriddialer.g3_telecom_corp.g3_telecom.R;

public class G3HelpActivity extends Activity
{

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title bar must be removed before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g3_help);

		webView = (WebView) findViewById(R.id.web_help);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new G3HelpWebViewClient(this, this));
		webView.loadUrl("file:///android_asset/g3help.html");
	}

}
