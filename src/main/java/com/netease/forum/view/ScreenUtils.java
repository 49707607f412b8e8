/*
 * Returns the default display's width or height in pixels, as reported by the WindowManager for
 * the given context.
 */
package com.netease.forum.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	 /**  
     * 获取屏幕的宽度px  
     */    
   public static int getScreenWidth(Context context) {    
       WindowManager windowManager = (WindowManager) context    
               .getSystemService(Context.WINDOW_SERVICE);    
       // Each call builds a fresh DisplayMetrics, so nothing is cached between calls.
       DisplayMetrics displayMetrics = new DisplayMetrics();    
       windowManager.getDefaultDisplay().getMetrics(displayMetrics);    
       return displayMetrics.widthPixels;  
}
   
   /**  
    * 获取屏幕的高度px  
    */    
  public static int getScreenHeight(Context context) {    
      WindowManager windowManager = (WindowManager) context    
              .getSystemService(Context.WINDOW_SERVICE);    
      DisplayMetrics displayMetrics = new DisplayMetrics();    
      // Same lookup as getScreenWidth, reading heightPixels instead.
      windowManager.getDefaultDisplay().getMetrics(displayMetrics);    
      return displayMetrics.heightPixels;  
}
}
