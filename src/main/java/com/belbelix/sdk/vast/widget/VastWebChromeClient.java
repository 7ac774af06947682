package com.belbelix.sdk.vast.widget;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbelix.sdk.vast.util.VASTLog;

/**
 * The creative's console goes to the VAST log, and its alerts are not shown.
 */
public class VastWebChromeClient extends WebChromeClient {

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    VASTLog.d("WebView", consoleMessage.message());
    return true;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    result.cancel();
    return true;
  }
}
