/*
 * Answers WebView file-chooser requests by launching a system picker for images and later
 * delivering the picked URI to the page. Each chooser call saves its callback in a field and
 * starts an activity with its own request code. onActivityResult, which the hosting Activity must
 * forward, matches that code, hands the result to the saved callback and clears it. Both paths
 * need an Activity from onActivityCreate.
 */
package com.netease.cbgbase.web.hook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class DefaultFileChooserHook extends SimpleWebHook {
    /**
     * Code 1 serves the single-Uri openFileChooser path and code 2 the Uri[] onShowFileChooser
     * path, so each result reaches the matching callback.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 1;
    public static final int REQUEST_CODE_FILE_CHOOSER_FOR_ANDROID_5 = 2;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackForAndroid5;

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        // Without an Activity it declines, leaving the request to later hooks.
        if (!isInActivity()) {
            return false;
        }
        fileCallback = uriValueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER);
        return true;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (!isInActivity()) {
            return false;
        }
        fileCallbackForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER_FOR_ANDROID_5);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (fileCallback == null) {
                return false;
            }
            // A cancelled or empty result yields null, which still completes the page's pending
            // request.
            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER_FOR_ANDROID_5) {
            if (fileCallbackForAndroid5 == null) {
                return false;
            }
            Uri[] results = null;
            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            // On this path a missing pick is sent as an empty array rather than null; a cancel
            // with RESULT_CANCELED gives new Uri[0].
            if (uri != null) {
                results = new Uri[]{uri};
                fileCallbackForAndroid5.onReceiveValue(results);
            } else {
                fileCallbackForAndroid5.onReceiveValue(new Uri[0]);
            }
            fileCallbackForAndroid5 = null;
        }
        // Returns the base class result, false in SimpleWebHook, so the dispatcher also offers the
        // result to later hooks.
        return super.onActivityResult(requestCode, resultCode, data);
    }
}
