/*
 * Base activity that gives its subclasses shared lifecycle work, a server picker in the options
 * menu, a fragment container and login helpers. onCreate binds the current ProductFactory and
 * creates a RequestCheckHelper, and onDestroy releases that helper. onResume and onPause pair
 * DATracker resume and close calls and rebind the notification tray to this activity's toolbar.
 * The showServerSelect flag decides whether onCreateOptionsMenu adds a server item; tapping it
 * opens AreaSelectActivity, and onActivityResult writes the chosen area and server back into that
 * product's session. Each method with a body first checks the static thunder hook: when
 * ThunderUtil.canDrop accepts the call, ThunderUtil handles it and the body is skipped.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.OnRequestCheckListener;
import com.netease.cbg.network.check.RequestCheckHelper;
import com.netease.cbg.util.CrashHandlerUtil;
import com.netease.cbgbase.app.AppNotificationManager;
import com.netease.cbgbase.app.AppNotificationViewHelper;
import com.netease.cbgbase.common.BaseActivity;
import com.netease.mobidroid.DATracker;

import org.json.JSONObject;

/**
 * Implements both listener interfaces, so fragments and network response handlers can call back
 * into whichever subclass is showing.
 */
public class NewActivityBase extends BaseActivity implements OnNewMainFragmentListener, OnRequestCheckListener {
    /**
     * Static hook read at the top of each method; while it is null, every method runs its own
     * body.
     */
    public static Thunder thunder;
    /**
     * Request codes for startActivityForResult; this class itself handles only
     * REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN and REQUEST_CODE_SELECT_SERVER in onActivityResult.
     */
    public static final int REQUEST_CODE_MPAY_LOGIN = 2;
    public static final int REQUEST_CODE_GOTO_PRODUCT = 3;
    public static final int REQUEST_CODE_CHOSE_ROLE = 4;
    public static final int REQUEST_CODE_FILTER_EQUIP_LIST = 5;
    public static final int REQUEST_CODE_PAY = 6;
    public static final int REQUEST_CODE_ADD_ORDER = 7;
    public static final int REQUEST_CODE_PUT_ONSALE = 8;
    public static final int REQUEST_CODE_QRCODE_SCAN_CONFIRM = 11;
    public static final int REQUEST_CODE_BIND_NEW_MOBILE = 12;
    public static final int REQUEST_CODE_BIND_NEW_MOBILE_CHOSE = 13;
    public static final int REQUEST_CODE_UNBIND_MOBILE = 14;
    public static final int REQUEST_CODE_LOST_MOBILE = 15;
    public static final int REQUEST_CODE_VERIFY_MOBILE = 16;
    public static final int REQUEST_CODE_SELECT_BUY_SERVER = 17;
    public static final int REQUEST_CODE_CONDITION_PERFORM = 18;
    public static final int REQUEST_CODE_START_ACTIVITY_HELPER = 19;
    public static final int REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN = 20;

    /**
     * Offsets the server picker's code to 257, well above the 2 to 20 range of the public codes,
     * so results cannot be confused.
     */
    private static final int REQUEST_CODE_BASE = 256;
    public static final int REQUEST_CODE_SELECT_SERVER = REQUEST_CODE_BASE + 1;
    /**
     * Read by onCreateOptionsMenu and onResume; changed only through showServerSelect and
     * hideServerSelect.
     */
    private boolean showServerSelect;

    /**
     * Values for the animation argument of selectGame; callers also pass a bare 1, which equals
     * GOTO_PRODUCT_ANIM_FROM_RIGHT.
     */
    public static final int GOTO_PRODUCT_ANIM_FROM_RIGHT = 1;
    public static final int GOTO_PRODUCT_ANIM_FROM_BOTTOM = 2;

    /**
     * Captured once in onCreate, so it stays on the product that was current then;
     * onOptionsItemSelected reads ProductFactory.getCurrent() afresh instead.
     */
    protected ProductFactory mProductFactory;
    /**
     * Exists only between onCreate and onDestroy; the three request-check callbacks delegate to
     * it.
     */
    private RequestCheckHelper mRequestCheckHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hook receives the arguments, their classes and this method's own number, and returns
        // before super.onCreate runs when it takes over.
        if (thunder != null) {
            Class[] argClasses = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 423)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 423);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        // getClass() gives the runtime subclass, so the crash scene reads for example
        // "NotifyMessageActivity.onCreate".
        CrashHandlerUtil.setUserScene(getClass().getSimpleName() + ".onCreate");
        mProductFactory = ProductFactory.getCurrent();
        mRequestCheckHelper = new RequestCheckHelper(this);
    }

    /**
     * 开启服务器选择按钮
     */
    protected void showServerSelect() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 424)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 424);
                return;
            }
        }

        showServerSelect = true;
        // Makes the system rebuild the menu through onCreateOptionsMenu, so the flag takes effect
        // at once instead of on the next menu build.
        invalidateOptionsMenu();
    }

    /**
     * 关闭服务器选择按钮
     */
    protected void hideServerSelect() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 425)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 425);
                return;
            }
        }

        showServerSelect = false;
        invalidateOptionsMenu();
    }

    /**
     * 加载Toolbar icon
     */
    @Override
    protected void setupToolbar() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 426)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 426);
                return;
            }
        }

        // The base call sets up mToolbar; it can stay null when the layout has none, hence the
        // check before changing the icon.
        super.setupToolbar();
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        }

    }

    @Override
    protected void onDestroy() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 427)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 427);
                return;
            }
        }

        super.onDestroy();
        CrashHandlerUtil.setUserScene(getClass().getSimpleName() + ".onDestroy");
        // Called after super.onDestroy, so the helper is dropped only when the activity is already
        // torn down.
        mRequestCheckHelper.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, argClasses, this, thunder, false, 428)) {
                return (boolean) ThunderUtil.drop(new Object[]{menu}, argClasses, this, thunder, false, 428);
            }
        }

        // The server item is added only while the flag is set; otherwise the menu holds just what
        // the base class adds.
        if (showServerSelect) {
            getMenuInflater().inflate(R.menu.menu_server, menu);

            MenuItem serverItem = menu.findItem(R.id.action_server);
            // The title is recomputed on every rebuild, which is how a newly saved server name
            // reaches the toolbar.
            String areaText = getSelectServerText();
            serverItem.setTitle(areaText);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, argClasses, this, thunder, false, 429)) {
                return (boolean) ThunderUtil.drop(new Object[]{item}, argClasses, this, thunder, false, 429);
            }
        }

        boolean handled;
        // Passes the product identifier and the session's selected servers as JSON; the picker's
        // answer comes back through onActivityResult with REQUEST_CODE_SELECT_SERVER.
        if (item.getItemId() == R.id.action_server) {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
            intent.putExtra("selected_servers", ProductFactory.getCurrent().Session.getServerItemsJson());

            startActivityForResult(intent, REQUEST_CODE_SELECT_SERVER);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private String getSelectServerText() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 430)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 430);
            }
        }

        // A server id of 0 means none chosen: id 0 shows the prompt text "选择服务器", any other id
        // shows the session's stored server name.
        int serverId = mProductFactory.Session.getServerId();

        String areaText = mProductFactory.Session.getServerName();
        if (serverId == 0) {
            areaText = "选择服务器";
        }
        return areaText;
    }

    @Override
    protected void onResume() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 431)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 431);
                return;
            }
        }

        super.onResume();
        // Paired with DATracker close in onPause, so tracking runs only while the activity is in
        // the foreground.
        DATracker.getInstance().resume();
        UserData.get().checkUpdate(this);

        // onActivityResult runs before onResume, so a server saved by the picker is already in the
        // session when the menu is rebuilt here.
        if (showServerSelect) {
            // 服务器区域变更后，刷新服务器文字显示
            invalidateOptionsMenu();
        }

        // 存在顶部ToolBar的情况下，进行通知托盘绑定
        if (mToolbar != null) {
            // The notification manager is a singleton, so each resumed activity rebinds it to its
            // own toolbar.
            AppNotificationManager.getInstance().setAppNotificationViewHelper(new AppNotificationViewHelper(mToolbar));
        } else {
            // 清除掉前面可能设置了的ToolBar
            AppNotificationManager.getInstance().setAppNotificationViewHelper(null);
        }
    }

    @Override
    protected void onPause() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 432)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 432);
                return;
            }
        }

        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, argClasses, this, thunder, false, 433)) {
                ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, argClasses, this, thunder, false, 433);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Both server-picking codes share one path and save only on RESULT_OK; a cancelled picker
        // leaves the session untouched.
        switch (requestCode) {
            // 保存选择的服务器区域
            case REQUEST_CODE_SELECT_SERVER_FOR_BUY_COIN:
            case REQUEST_CODE_SELECT_SERVER:
                if (resultCode == RESULT_OK) {
                    // The product extra picks which product's session is written, which need not
                    // be the current one; missing ids are stored as -1 and save() persists the
                    // chained values.
                    ProductFactory
                            .getProduct(data.getStringExtra("product"))
                            .Session
                            .setAreaId(data.getIntExtra("area_id", -1))
                            .setAreaName(data.getStringExtra("area_name"))
                            .setServerId(data.getIntExtra("server_id", -1))
                            .setServerName(data.getStringExtra("server_name"))
                            .save();
                }

                break;
            default:
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Fragment.class};
            if (ThunderUtil.canDrop(new Object[]{fragment}, argClasses, this, thunder, false, 434)) {
                ThunderUtil.dropVoid(new Object[]{fragment}, argClasses, this, thunder, false, 434);
                return;
            }
        }

        // Delegates with a null tag, so the fragment cannot be looked up by tag later.
        showFragment(fragment, null);
    }

    public void showFragment(Fragment fragment, String tag) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Fragment.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{fragment, tag}, argClasses, this, thunder, false, 435)) {
                ThunderUtil.dropVoid(new Object[]{fragment, tag}, argClasses, this, thunder, false, 435);
                return;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment sits in R.id.container rather than stacking on it; nothing is
        // added to the back stack.
        ft.replace(R.id.container, fragment, tag);
        // commitAllowingStateLoss lets this run even after state was saved, for example from a
        // network callback, at the risk of the change being lost on restore.
        ft.commitAllowingStateLoss();
    }

    private CbgURSdkHelper mUrSdkHelper;

    @Override
    public CbgURSdkHelper getCbgURSdkHelper() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 436)) {
                return (CbgURSdkHelper) ThunderUtil.drop(new Object[0], null, this, thunder, false, 436);
            }
        }

        // Rebuilds the helper when none exists or when it was made for another product than
        // mProductFactory, so login always targets the bound product.
        if (mUrSdkHelper == null ||
                !TextUtils.equals(mProductFactory.getIdentifier(), mUrSdkHelper.getProduct())) {
            mUrSdkHelper = new CbgURSdkHelper(this, mProductFactory.getIdentifier());
        }
        return mUrSdkHelper;
    }

    /**
     * Empty by default; subclasses that host a game list override it.
     */
    @Override
    public void onGameSelected(String identifier) {
    }

    public void login(CbgURSdkHelper.OnUrsLoginListener listener, String page) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{CbgURSdkHelper.OnUrsLoginListener.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{listener, page}, argClasses, this, thunder, false, 437)) {
                ThunderUtil.dropVoid(new Object[]{listener, page}, argClasses, this, thunder, false, 437);
                return;
            }
        }

        // Goes through getCbgURSdkHelper so the helper matches the current product before logging
        // in.
        getCbgURSdkHelper().login(listener);
    }

    public void logout(CbgURSdkHelper.OnUrsLogoutListener listener) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{CbgURSdkHelper.OnUrsLogoutListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, argClasses, this, thunder, false, 438)) {
                ThunderUtil.dropVoid(new Object[]{listener}, argClasses, this, thunder, false, 438);
                return;
            }
        }

        getCbgURSdkHelper().logout(listener);
    }

    @Override
    public void onNeedCheckOtp(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, argClasses, this, thunder, false, 439)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, argClasses, this, thunder, false, 439);
                return;
            }
        }

        // The three request-check callbacks hand the handler and server result straight to the
        // helper made in onCreate.
        mRequestCheckHelper.onNeedCheckOtp(handler, result);
    }

    @Override
    public void onNeedCaptcha(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, argClasses, this, thunder, false, 440)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, argClasses, this, thunder, false, 440);
                return;
            }
        }

        mRequestCheckHelper.onNeedCaptcha(handler, result);
    }

    @Override
    public void onSessionTimeout(CbgAsyncHttpResponseHandler handler, JSONObject result) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{handler, result}, argClasses, this, thunder, false, 441)) {
                ThunderUtil.dropVoid(new Object[]{handler, result}, argClasses, this, thunder, false, 441);
                return;
            }
        }

        mRequestCheckHelper.onSessionTimeout(handler, result);
    }

    /**
     * Callback-style contract for starting an activity and receiving only its result Intent; no
     * implementation appears here.
     */
    public interface IStartActivityForResultHelper {
        void startActivityForResult(OnStartActivityForResultCallback callback, Intent intent);
    }

    public interface OnStartActivityForResultCallback {
        void onActivityResult(Intent data);
    }
}
