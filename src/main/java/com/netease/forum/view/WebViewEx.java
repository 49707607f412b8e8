/*
 * WebView whose four constructors each remove the searchBoxJavaBridge_ JavaScript interface on API
 * levels 11 through 16, and whose addJavascriptInterface passes a call on only from API 17. Below
 * 17, adding an interface silently does nothing, so page scripts on those devices never see
 * objects registered through it.
 */
package com.netease.forum.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {

  @SuppressLint("NewApi")
  public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
    super(context, attrs, defStyle, privateBrowsing);
    removeSearchBoxBridge();
  }

  public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    removeSearchBoxBridge();
  }

  public WebViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
    removeSearchBoxBridge();
  }

  public WebViewEx(Context context) {
    super(context);
    removeSearchBoxBridge();
  }
  
  // Removes the JavaScript bridge the system WebView registers itself on API 11 to 16
  @SuppressLint("NewApi")
  private void removeSearchBoxBridge() {
	  // removeJavascriptInterface first exists at API 11, which sets the lower bound of this
	  // check.
	  if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17)  {
		  removeJavascriptInterface("searchBoxJavaBridge_");
	  }
  }
  
  // JavaScript interfaces are only added on API 17 and above
  @Override
  public void addJavascriptInterface(Object object, String name) {
	  if (Build.VERSION.SDK_INT >= 17)  {
		  super.addJavascriptInterface(object, name);
	  }
  }

}
