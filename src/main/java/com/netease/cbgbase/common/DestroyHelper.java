/*
 * Collects cleanup callbacks for a target object and runs them on onDestroy in the order they were
 * added, each receiving the target, then empties the list. All list access is synchronized on the
 * list. WebViewdestoryItem destroys one WebView.
 */
package com.netease.cbgbase.common;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class DestroyHelper {

    protected Object mTarget;

    public DestroyHelper(Object target) {
        mTarget = target;
    }

    private List<DestroyItem> destroyItems = new ArrayList<>();

    public void onDestroy() {
        synchronized (destroyItems) {
            for (DestroyItem item : destroyItems) {
                item.onDestroy(mTarget);
            }
            // Clearing after the loop means each item runs only once per registration.
            destroyItems.clear();
        }
    }

    public void addDestroyItem(DestroyItem item) {
        synchronized (destroyItems) {
            // contains uses equals, so an item equal to one already held is ignored.
            if (!destroyItems.contains(item)) {
                destroyItems.add(item);
            }
        }
    }

    public void removeDestroyItem(DestroyItem item) {
        synchronized (destroyItems) {
            destroyItems.remove(item);
        }
    }

    public static interface DestroyItem {
        void onDestroy(Object target);
    }

    public static class WebViewdestoryItem implements DestroyHelper.DestroyItem {
        private WebView webView;

        public WebViewdestoryItem(WebView view) {
            this.webView = view;
        }


        @Override
        public void onDestroy(Object target) {
            try {
                // The target is not used; any exception from destroy is printed and the remaining
                // items still run.
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
