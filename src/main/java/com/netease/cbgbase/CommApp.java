/*
 * Application base class. On creation it keeps a static application context, sets up crash
 * reporting with the app version, registers activity lifecycle tracking and records version
 * changes across upgrades. onCreate calls onInit, which subclasses can extend. init is static, so
 * other code can set up the same context and crash reporting without a CommApp. isDebug and
 * preLoadClass are hooks for subclasses; here the debug flag is false and the preload list is a
 * fixed set of widget classes.
 */
package com.netease.cbgbase;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;

import com.netease.cbgbase.common.ActivityLifecycleHandler;
import com.netease.cbgbase.setting.CommSetting;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.web.CustomWebView;
import com.netease.cbgbase.widget.CircleImageView;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.ExpandGridView;
import com.netease.cbgbase.widget.ExpandListView;
import com.netease.cbgbase.widget.FlowLayout;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;

import java.util.HashSet;
import java.util.Set;

public class CommApp extends Application {
  private static Context appContext;

  /**
   * Returns null until init has run.
   */
  public static Context getContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    onInit();
  }

  protected void onInit() {
    init(this);
    // Activity lifecycle callbacks exist from API 14 (Ice Cream Sandwich) on, so older devices
    // skip the registration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      registerActivityLifecycleCallbacks(ActivityLifecycleHandler.getInstance());
    }
    updateVersionInfo();

    // 预加载class
    try {
      // Putting class literals into the set makes the runtime load those classes now rather than
      // on first use; the set itself is not kept.
      Set<Class<? extends Object>> preloadClassSet = new HashSet<Class<? extends Object>>();
      preLoadClass(preloadClassSet);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void preLoadClass(Set<Class<? extends Object>> preloadClassSet) {
    preloadClassSet.add(CustomWebView.class);
    preloadClassSet.add(CountDownTextView.class);
    preloadClassSet.add(FlowLayout.class);
    preloadClassSet.add(CircleImageView.class);
    preloadClassSet.add(ExpandListView.class);
    preloadClassSet.add(ExpandGridView.class);
    preloadClassSet.add(Toolbar.class);
  }

  public static void init(Context context) {
    appContext = context;

    UserStrategy userStrategy = new UserStrategy(context);
    // Only a CommApp can supply a version suffix; any other context keeps the strategy's default.
    if (context instanceof CommApp) {
      userStrategy.setVersionSuffix(((CommApp) context).getVersionSuffix());
    }
    CrashHandler.init(context, userStrategy);
    // Recorded as a string, so version code 120 is stored as "120".
    CrashHandler.addUserParam("versionCode", "" + AppUtil.getVersionCode(context));
  }

  private void updateVersionInfo() {
    // Runs only when the stored version code differs from the installed one. For a stored 120 and
    // an installed 121, the old code and name become 120's, then the current ones become 121's;
    // the old values must be copied before current is overwritten.
    if (CommSetting.get().mCurrentVersionCode.value() != AppUtil.getVersionCode(this)) {
      CommSetting.get().mOldVersionCode.setValue(CommSetting.get().mCurrentVersionCode.value());
      CommSetting.get().mOldVersionName.setValue(CommSetting.get().mCurrentVersionName.value());
      CommSetting.get().mCurrentVersionCode.setValue(AppUtil.getVersionCode(this));
      CommSetting.get().mCurrentVersionName.setValue(AppUtil.getVersionName(this));
    }
  }

  public String getVersionSuffix() {
    // Release builds get an empty suffix; subclasses whose isDebug returns true get "debug".
    return isDebug() ? "debug" : "";
  }

  public boolean isDebug() {
    return false;
  }
}
