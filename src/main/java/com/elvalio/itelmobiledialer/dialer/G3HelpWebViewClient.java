package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class G3HelpWebViewClient extends WebViewClient
{
  final G3HelpActivity activity;
  private final Activity activity2;

  G3HelpWebViewClient(G3HelpActivity paramG3HelpActivity1, Activity paramActivity)
  {
    this.activity = paramG3HelpActivity1;
    this.activity2 = paramActivity;
  }

  public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    Toast.makeText(this.activity2, paramString1, 0).show();
  }
}
