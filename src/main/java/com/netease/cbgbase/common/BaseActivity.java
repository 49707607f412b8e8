/*
 * Base activity offering two handlers: one on the main looper that forwards to onUIMessage, and
 * one on its own HandlerThread that forwards to onWorkMessage. Subclasses override those hooks and
 * post through getUIHandler and getWorkHandler. It also wires the toolbar's home button to back
 * navigation, hides the soft keyboard, and runs DestroyHelper items before the activity is
 * destroyed. In every onResume it hands the notification manager a view helper built on whatever
 * mToolbar holds at that moment, so setupToolbar has to run before resume for that helper to get a
 * toolbar.
 */
package com.netease.cbgbase.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.cbgbase.R;
import com.netease.cbgbase.app.AppNotificationManager;
import com.netease.cbgbase.app.AppNotificationViewHelper;
import com.netease.cbgbase.utils.Singleton;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    /**
     * Cleanup items registered here run in onDestroy with this activity as the target.
     */
    protected DestroyHelper mDestroyHelper = new DestroyHelper(this);

    /**
     * The UI handler is built in init() of the Singleton wrapper, and getUIHandler returns it
     * through get().
     */
    private Singleton<Handler> ui = new Singleton<Handler>() {

        @Override
        protected Handler init() {
            return createUIHandler();
        }

        protected Handler createUIHandler() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onUIMessage(msg);
                }
            };
        }
    };

    private Singleton<Handler> work = new Singleton<Handler>() {

        @Override
        protected Handler init() {
            return createWorkHandler();
        }

        protected Handler createWorkHandler() {
            // The thread must be started before getLooper, because getLooper returns null for a
            // thread that was never started. The thread is named after this class.
            HandlerThread t = new HandlerThread(BaseActivity.class.getSimpleName());
            t.start();
            return new Handler(t.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onWorkMessage(msg);
                }
            };
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //初始化AppNotificationViewHelper 每次都需要重新初始化，因为弹窗需要依赖当前Activity的Toobar
         AppNotificationManager.getInstance().setAppNotificationViewHelper(new AppNotificationViewHelper(mToolbar));
    }

    /**
     * 关闭软键盘
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } else {
            // With no focused view there is no focus token, so the decor view's window token is
            // used so the keyboard can still be closed.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // This requires the layout to contain R.id.toolbar; setSupportActionBar then gives a
        // non-null support action bar whose up arrow is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit: if the item is home and onHomeActionPressed returns true, the super call
        // is skipped; any other item, or a false result, falls through to the framework.
        return ((item.getItemId() == android.R.id.home && onHomeActionPressed())
                || super.onOptionsItemSelected(item));
    }

    protected boolean onHomeActionPressed() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        mDestroyHelper.onDestroy();
        super.onDestroy();
        // Quitting the looper ends the work thread and drops any messages still queued for it.
        work.get().getLooper().quit();
    }

    protected Context getContext() {
        return this;
    }

    protected void onUIMessage(Message msg) {
    }

    protected void onWorkMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        try {
            // Any Exception thrown by the default back handling is printed rather than propagated.
            super.onBackPressed();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected Handler getWorkHandler() {
        return work.get();
    }

    protected Handler getUIHandler() {
        return ui.get();
    }
}
