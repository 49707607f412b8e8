/* Stand-in for the closed game-account login SDK com.netease.mpay.app: one page of the SDK, driven
 * by MpayApiActivity through these lifecycle calls. Every call does nothing unless a page needs it. */
package com.netease.mpay.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public abstract class PageHandler {
    public Activity activity;
    public String title;

    protected PageHandler(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public boolean hasMenu() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    public void onDestroy() {
    }

    public void onFragmentCallback(int id, Bundle args) {
    }

    public void onNewIntent() {
    }

    public void onPause() {
    }

    public void onPostResume() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
