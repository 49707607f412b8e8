/*
 * Handles a session-timeout response by asking the user to log in again. onSessionTimeout shows a
 * single lazily built dialog and calls LoginInformation.clearLogin; confirming starts the
 * activity's login flow, and cancelling calls clearAllRequest. A successful login broadcasts
 * ACTION_LOGIN_SUCCESS, and the receiver registered in the constructor catches it to dismiss the
 * dialog and call restartAllRequest. That receiver reacts no matter which component completed the
 * login, and release must be called to unregister it.
 */
package com.netease.cbg.network.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;

import org.json.JSONObject;

public class SessionTimeOutChecker extends BaseRequestChecker {
    /**
     * Built on the first timeout and reused afterwards; AlertDialog buttons dismiss it when
     * tapped, so it can be shown again on the next timeout.
     */
    private AlertDialog timeoutDialog;
    /**
     * As with the static thunder in each anonymous class below, when it is set and canDrop accepts
     * the call, dropVoid runs instead and the method returns at once.
     */
    public static Thunder thunder;

    public SessionTimeOutChecker(Activity activity) {
        super(activity);
        // loginSuccessReceiver is an instance field whose initializer runs right after
        // super(activity), so it is already non-null when registered here.
        BroadcastUtil.registerReceiver(mActivity, loginSuccessReceiver, CbgIntent.ACTION_LOGIN_SUCCESS);
    }

    @Override
    public void onSessionTimeout(CbgAsyncHttpResponseHandler httpHandler, JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1920)) {
                ThunderUtil.dropVoid(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1920);
                return;
            }
        }
        super.onSessionTimeout(httpHandler, jsonRet);
        // 弹出对话框提示需要重新登录
        if (timeoutDialog == null) {
            timeoutDialog = new AlertDialog.Builder(mActivity)
                    .setMessage("距离你上次登录过了很长时间了，请重新登录")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public static Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                                if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1917)) {
                                    ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1917);
                                    return;
                                }
                            }
                            // Tapping the button also dismisses the dialog; if the login that
                            // follows fails, nothing here shows it again or clears the requests.
                            relogin();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public static Thunder thunder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                                if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1916)) {
                                    ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1916);
                                    return;
                                }
                            }
                            // Cancelling calls clearAllRequest; clearLogin already ran when the
                            // dialog appeared.
                            clearAllRequest();
                        }
                    }).create();
        }
        // Only the change to shown calls clearLogin, so several timeouts arriving while the dialog
        // is up cause one clear and no second dialog.
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
            LoginInformation.getInstance().clearLogin();
        }
    }

    /**
     * Acts only when the host activity is a NewActivityBase; with any other activity the confirm
     * button just closes the dialog. The login passes the identifier SettingData currently
     * reports.
     */
    private void relogin() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1921)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1921);
                return;
            }
        }
        if (mActivity instanceof NewActivityBase) {
            ((NewActivityBase) mActivity).login(new CbgURSdkHelper.OnUrsLoginListener() {
                                                    public static Thunder thunder;

                                                    @Override
                                                    public void onLoginSuccess(String username) {
                                                        if (thunder != null) {
                                                            Class[] argTypes = new Class[]{String.class};
                                                            if (ThunderUtil.canDrop(new Object[]{username}, argTypes, this, thunder, false, 1918)) {
                                                                ThunderUtil.dropVoid(new Object[]{username}, argTypes, this, thunder, false, 1918);
                                                                return;
                                                            }
                                                        }
                                                        //登录成功
                                                        BroadcastUtil.sendBroadcast(mActivity, new Intent(CbgIntent.ACTION_LOGIN_SUCCESS));
                                                        // The broadcast also reaches this object's own
                                                        // receiver, which dismisses the dialog and calls
                                                        // restartAllRequest; this extra dismiss is wrapped
                                                        // so any exception is only printed.
                                                        try {
                                                            timeoutDialog.dismiss();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // A failed login leaves pending requests untouched
                                                    // and the dialog closed.
                                                    @Override
                                                    public void onLoginFail() {
                                                    }
                                                }, SettingData.getCurrentIdentifier()
            );
        }

    }

    /**
     * Fires on any login-success broadcast, including ones sent by other screens, so requests
     * blocked by a timeout resume even when the login did not go through this dialog.
     */
    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        public static Thunder thunder;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{Context.class, Intent.class};
                if (ThunderUtil.canDrop(new Object[]{context, intent}, argTypes, this, thunder, false, 1919)) {
                    ThunderUtil.dropVoid(new Object[]{context, intent}, argTypes, this, thunder, false, 1919);
                    return;
                }
            }
            // The dialog is null when no timeout has reached this checker yet; restartAllRequest
            // is called in either case.
            if (timeoutDialog != null) {
                timeoutDialog.dismiss();
            }
            restartAllRequest();
        }
    };

    @Override
    public void release() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1922)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1922);
                return;
            }
        }
        super.release();
        // Undoes the constructor's registration; without release the receiver stays registered for
        // the activity.
        BroadcastUtil.unregisterReceiver(mActivity, loginSuccessReceiver);
    }


}
