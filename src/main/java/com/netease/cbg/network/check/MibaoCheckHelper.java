/*
 * Handles a server demand for a second-factor check on a request. onNeedCheckOtp records the
 * current product and passes the response JSON to dispatchMibaoCheck, which reads mbtype and opens
 * a coordinate-code dialog (1), an MKey dialog (2), or shows a toast for anything else. Each
 * dialog's confirm button sends the typed code to login.py with act=check_mibao. Success calls
 * restartAllRequest, an invalid result toasts the server message and reopens the same dialog, and
 * the cancel button calls clearAllRequest. Both dialogs are built lazily and then reused, so at
 * most one of each exists per helper.
 */
package com.netease.cbg.network.check;

import android.app.Activity;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.MKeyDialog;
import com.netease.cbg.widget.MiBaoDialog;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MibaoCheckHelper extends BaseRequestChecker {
    /**
     * Coordinate-code dialog, null until the first mbtype 1 prompt, then kept and reused for later
     * prompts.
     */
    private MiBaoDialog miBaoDialog = null;
    /**
     * Set on each onNeedCheckOtp call and read by both verify methods to send the check, so
     * verification depends on a prompt having been opened from onNeedCheckOtp first.
     */
    public ProductFactory mProductFactory;
    /**
     * MKey dialog, null until the first mbtype 2 prompt, then reused; unlike the coordinate dialog
     * it is never cleared between prompts.
     */
    private MKeyDialog mKeyDialog;
    public Activity mActivity;
    /**
     * Every method here and in the anonymous classes checks its own static thunder first: when it
     * is set and ThunderUtil.canDrop accepts the call, ThunderUtil.dropVoid runs instead and the
     * method body is skipped.
     */
    public static Thunder thunder;

    public MibaoCheckHelper(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onNeedCheckOtp(CbgAsyncHttpResponseHandler httpHandler, JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{CbgAsyncHttpResponseHandler.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1911)) {
                ThunderUtil.dropVoid(new Object[]{httpHandler, jsonRet}, argTypes, this, thunder, false, 1911);
                return;
            }
        }
        super.onNeedCheckOtp(httpHandler, jsonRet);
        // the product whose login.py checks the code: the one the request went to
        mProductFactory = ProductFactory.getCurrent();
        // jsonRet is the blocked response itself; its mbtype and ppc_coordinate fields choose and
        // fill the dialog.
        dispatchMibaoCheck(jsonRet);
    }

    private void dispatchMibaoCheck(JSONObject jsonRet) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonRet}, argTypes, this, thunder, false, 1906)) {
                ThunderUtil.dropVoid(new Object[]{jsonRet}, argTypes, this, thunder, false, 1906);
                return;
            }
        }
        // While either dialog is on screen, any further check demand returns here, so two prompts
        // never stack.
        if (null != miBaoDialog && miBaoDialog.isShowing() ||
                (null != mKeyDialog && mKeyDialog.isShowing())) {
            return;
        }
        // A missing or non-numeric mbtype reads as 0 and falls to the generic toast, as does any
        // value other than 1 or 2.
        int mbtype = jsonRet.optInt("mbtype", 0);
        if (mbtype == 1) {
            try {
                // getString throws when ppc_coordinate is absent, so mbtype 1 without a coordinate
                // gets the same toast as an unknown type instead of a dialog.
                String coordinate = jsonRet.getString("ppc_coordinate");
                showMibaoDialog(coordinate);
            } catch (JSONException e) {
                ToastUtils.show(mActivity, "需要验证密保");
            }
        } else if (mbtype == 2) {
            showMKeyDialog();
        } else {
            ToastUtils.show(mActivity, "需要验证密保");
        }
    }

    /**
     * Sends the coordinate code to the current product's login.py; the handler's two callbacks
     * decide whether requests are restarted or the dialog comes back.
     */
    private void verifyMibaoCode(String mibaoCode) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{mibaoCode}, argTypes, this, thunder, false, 1907)) {
                ThunderUtil.dropVoid(new Object[]{mibaoCode}, argTypes, this, thunder, false, 1907);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_mibao");
        params.put("mibao_code", mibaoCode);
        CbgAsyncHttpResponseHandler httpResponseHandler = new CbgAsyncHttpResponseHandler(mActivity, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject o) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{o}, argTypes, this, thunder, false, 1898)) {
                        ThunderUtil.dropVoid(new Object[]{o}, argTypes, this, thunder, false, 1898);
                        return;
                    }
                }
                // A correct code calls restartAllRequest on this helper and does not reopen the
                // dialog, which ends the prompt.
                MibaoCheckHelper.this.restartAllRequest();
            }

            @Override
            public void onInvalidResult(JSONObject o) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{o}, argTypes, this, thunder, false, 1899)) {
                        ThunderUtil.dropVoid(new Object[]{o}, argTypes, this, thunder, false, 1899);
                        return;
                    }
                }
                String msg;
                try {
                    // A response without msg throws here, shows the busy toast and returns before
                    // the dialog is reopened, so retrying then needs a new check demand.
                    msg = (String) o.get("msg");
                } catch (JSONException exception) {
                    ToastUtils.show(mActivity, "服务繁忙，请稍候重试");
                    return;
                }
                ToastUtils.show(mActivity, msg);
                // The dialog is shown again as it was; clear() is not called here, unlike in
                // showMibaoDialog.
                miBaoDialog.show();
            }
        };
        mProductFactory.Http.get("login.py", params, httpResponseHandler);

    }

    private void showMibaoDialog(String coordinate) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{coordinate}, argTypes, this, thunder, false, 1908)) {
                ThunderUtil.dropVoid(new Object[]{coordinate}, argTypes, this, thunder, false, 1908);
                return;
            }
        }
        // The first prompt builds the dialog with a listener wired to verify and cancel. Later
        // prompts reuse it, set the new coordinate and call clear() so the previous attempt does
        // not carry over.
        if (miBaoDialog == null) {
            MiBaoDialog.MiBaoDialogListener listener = new MiBaoDialog.MiBaoDialogListener() {
                public static Thunder thunder;

                @Override
                public void onMiBaoDialogPositiveClick(String mibaoCode) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{String.class};
                        if (ThunderUtil.canDrop(new Object[]{mibaoCode}, argTypes, this, thunder, false, 1900)) {
                            ThunderUtil.dropVoid(new Object[]{mibaoCode}, argTypes, this, thunder, false, 1900);
                            return;
                        }
                    }
                    verifyMibaoCode(mibaoCode);
                }

                @Override
                public void onMiBaoDialogNegativeClick() {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1901)) {
                            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1901);
                            return;
                        }
                    }
                    // Cancelling calls clearAllRequest and sends no check to the server.
                    clearAllRequest();
                }
            };
            miBaoDialog = new MiBaoDialog(mActivity, listener, coordinate);

        } else {
            miBaoDialog.setCoordinate(coordinate);
            miBaoDialog.clear();

        }
        miBaoDialog.show();
    }

    /**
     * Sends the MKey code with the same act and the same mibao_code parameter as the coordinate
     * path. The only difference is which dialog is reopened on an invalid result.
     */
    private void verifyMKeyCode(String mkeyCode) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{mkeyCode}, argTypes, this, thunder, false, 1909)) {
                ThunderUtil.dropVoid(new Object[]{mkeyCode}, argTypes, this, thunder, false, 1909);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("act", "check_mibao");
        params.put("mibao_code", mkeyCode);
        CbgAsyncHttpResponseHandler httpResponseHandler = new CbgAsyncHttpResponseHandler(mActivity, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject o) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{o}, argTypes, this, thunder, false, 1902)) {
                        ThunderUtil.dropVoid(new Object[]{o}, argTypes, this, thunder, false, 1902);
                        return;
                    }
                }
                MibaoCheckHelper.this.restartAllRequest();
            }

            @Override
            public void onInvalidResult(JSONObject o) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{o}, argTypes, this, thunder, false, 1903)) {
                        ThunderUtil.dropVoid(new Object[]{o}, argTypes, this, thunder, false, 1903);
                        return;
                    }
                }
                String msg;
                try {
                    msg = (String) o.get("msg");
                } catch (JSONException exception) {
                    ToastUtils.show(mActivity, "服务繁忙，请稍候重试");
                    return;
                }
                ToastUtils.show(mActivity, msg);
                mKeyDialog.show();
            }
        };
        mProductFactory.Http.get("login.py", params, httpResponseHandler);

    }

    private void showMKeyDialog() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1910)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1910);
                return;
            }
        }
        // Built once; a later mbtype 2 prompt shows the existing dialog without resetting it.
        if (mKeyDialog == null) {
            mKeyDialog = new MKeyDialog(mActivity, new MKeyDialog.MKeyDialogListener() {
                public static Thunder thunder;

                @Override
                public void onMKeyDialogPositiveClick(String mkeyCode) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{String.class};
                        if (ThunderUtil.canDrop(new Object[]{mkeyCode}, argTypes, this, thunder, false, 1904)) {
                            ThunderUtil.dropVoid(new Object[]{mkeyCode}, argTypes, this, thunder, false, 1904);
                            return;
                        }
                    }
                    verifyMKeyCode(mkeyCode);
                }

                @Override
                public void onMKeyDialogNegativeClick() {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 1905)) {
                            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 1905);
                            return;
                        }
                    }
                    clearAllRequest();
                }
            });
        }
        mKeyDialog.show();
    }
}
