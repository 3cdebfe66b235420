/*
 * Web view client for the help screen that reports each page-load error by showing the error
 * description as a short toast on the given activity context.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class G3HelpWebViewClient extends WebViewClient
{
  final G3HelpActivity activity;
  private final Activity context;

  G3HelpWebViewClient(G3HelpActivity activity, Activity context)
  {
    this.activity = activity;
    this.context = context;
  }

  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    Toast.makeText(this.context, description, Toast.LENGTH_SHORT).show();
  }
}
