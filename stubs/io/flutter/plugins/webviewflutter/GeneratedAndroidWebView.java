// Stand-in for the webview_flutter plugin's generated API (not served): only the member this project calls.
package io.flutter.plugins.webviewflutter;

public class GeneratedAndroidWebView {
  public static class WebViewClientFlutterApi {
    public interface Reply<T> {
      void reply(T reply);
    }
  }
}
