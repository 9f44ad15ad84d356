// Stand-in for the Embrace SDK's web-view hook (not served), which its build plugin injects: it records nothing here.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {
  private WebViewClientSwazzledHooks() {
  }

  public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
  }
}
