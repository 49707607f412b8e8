/*
 * Shows the account's phone-binding state and lets the user act on it. onCreate reads the
 * only_bind flag and finds three layouts. loadBindStatus then hides all three and fetches
 * mobile/info, and its bind_status picks showDefaultMobile, showBoundMobile or showLostMobile,
 * each of which fills one layout, wires its buttons and reveals it. Button actions either post a
 * request and reload on success, or open another activity for a result, after which
 * onActivityResult reloads or finishes depending on the request code and result. Every method
 * first checks the static thunder field and, when ThunderUtil.canDrop accepts the call, hands it
 * to ThunderUtil and skips its own body.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbg.LostMobile;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileServiceActivity extends NewActivityBase {
    /**
     * Static hook checked at the top of every method of this class; while it is null, each method
     * runs its own body unchanged.
     */
    public static Thunder thunder;
    /**
     * Intent extra read in onCreate and forwarded to BindNewMobile; when true, a successful bind
     * from the first-time path broadcasts success and closes this screen.
     */
    public static final String KEY_ONLY_BIND = "only_bind";

    /**
     * The three state layouts; at most one is made visible per load, matching bind_status 0, 1 or
     * 2.
     */
    private View bindDefaultLayout;
    private View mobileLayout;
    private View lostLayout;

    /**
     * Values of bind_status in the mobile/info response; any other value matches no branch and
     * leaves all three layouts hidden.
     */
    public static final int MOBILE_BIND_NO = 0;
    public static final int MOBILE_BIND_VALID = 1;
    public static final int MOBILE_BIND_LOST = 2;
    private boolean onlyBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{Bundle.class};
            // canDrop decides whether the call is taken over; dropVoid then runs in its place and
            // onCreate returns before any setup is done.
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 392)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 392);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_service);
        setupToolbar();
        setTitle("手机服务");

        // Defaults to false when the extra is absent, so a normal entry keeps this screen open
        // after a bind.
        onlyBind = getIntent().getBooleanExtra(KEY_ONLY_BIND, false);

        bindDefaultLayout = findViewById(R.id.layout_bind_default);
        mobileLayout = findViewById(R.id.layout_mobile);
        lostLayout = findViewById(R.id.layout_lost);

        // Needs the three layout fields assigned above, because loadBindStatus hides them before
        // it sends the request.
        loadBindStatus();
    }

    private void loadBindStatus() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 393)) {
            // Hiding all three first means a reload after a bind, unbind or report shows only the
            // layout for the new status, with nothing left over from the previous one.
            bindDefaultLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            lostLayout.setVisibility(View.GONE);

            // The handler gets this activity and a progress message; only the success path is
            // overridden here.
            GlobalConfig.getInstance().mRootHttp.get("mobile/info", null, new CbgAsyncHttpResponseHandler(this, "加载中...") {
                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArr = new Class[]{JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArr, this, thunder, false, 384)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArr, this, thunder, false, 384);
                            return;
                        }
                    }
                    int status;
                    try {
                        // getInt throws when bind_status is missing or not numeric; the user then
                        // sees a toast and every layout stays hidden.
                        status = data.getInt("bind_status");
                    } catch (JSONException e) {
                        ToastUtils.show(MobileServiceActivity.this, "获取手机绑定状态错误");
                        return;
                    }

                    // Example: status 2 with mobile and report_new_mobile present reveals the lost
                    // layout with both numbers, while status 5 matches no branch and nothing is
                    // shown.
                    if (status == MOBILE_BIND_NO) {
                        // Passing null as the fallback lets showDefaultMobile tell an absent
                        // default_mobile apart from a present one.
                        showDefaultMobile(data.optString("default_mobile", null));
                    } else if (status == MOBILE_BIND_VALID) {
                        showBoundMobile(data.optString("mobile"));
                    } else if (status == MOBILE_BIND_LOST) {
                        showLostMobile(data.optString("mobile"), data.optString("report_new_mobile"));
                    }
                }
            });
        }
    }

    private void showDefaultMobile(final String mobile) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{mobile}, clsArr, this, thunder, false, 394)) {
                ThunderUtil.dropVoid(new Object[]{mobile}, clsArr, this, thunder, false, 394);
                return;
            }
        }
        // With no earlier number to offer, the user goes straight to binding a new one; cancelling
        // there also finishes this activity through onActivityResult.
        if (mobile == null) {
            Intent intent = new Intent(this, BindNewMobile.class);
            intent.putExtra(KEY_ONLY_BIND, onlyBind);
            startActivityForResult(intent, REQUEST_CODE_BIND_NEW_MOBILE);
        } else {
            // An earlier number exists, so the user is asked whether to reuse it: one button binds
            // it on the server, the other opens BindNewMobile under a separate request code.
            String txt = "您曾经在藏宝阁绑定过手机号码" + mobile + ",是否继续使用此号码?";
            ((TextView) findViewById(R.id.txt_default_mobile)).setText(txt);
            ((Button) findViewById(R.id.btn_bind_default_mobile)).setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] clsArr = new Class[]{View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 385)) {
                            ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 385);
                            return;
                        }
                    }
                    bindDefaultMobile();
                }
            });
            ((Button) findViewById(R.id.btn_bind_new_mobile)).setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] clsArr = new Class[]{View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 386)) {
                            ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 386);
                            return;
                        }
                    }
                    Intent intent = new Intent(MobileServiceActivity.this, BindNewMobile.class);
                    intent.putExtra(KEY_ONLY_BIND, onlyBind);
                    // Under this request code onActivityResult only reloads on success, so backing
                    // out of BindNewMobile returns to this choice instead of finishing the
                    // activity.
                    startActivityForResult(intent, REQUEST_CODE_BIND_NEW_MOBILE_CHOSE);
                }
            });
            bindDefaultLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showBoundMobile(final String mobile) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{mobile}, clsArr, this, thunder, false, 395)) {
                ThunderUtil.dropVoid(new Object[]{mobile}, clsArr, this, thunder, false, 395);
                return;
            }
        }
        ((TextView) findViewById(R.id.txt_urs)).setText(LoginInformation.getLoginUrs());
        ((TextView) findViewById(R.id.txt_mobile)).setText(mobile);
        // mobile is captured by both listeners and passed as the mobile extra to the unbind and
        // lost-report screens.
        findViewById(R.id.item_unbind_mobile).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] clsArr = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 387)) {
                        ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 387);
                        return;
                    }
                }
                Intent intent = new Intent(MobileServiceActivity.this, UnBindMobile.class);
                intent.putExtra("mobile", mobile);
                // A RESULT_OK from either screen triggers loadBindStatus, which switches the view
                // to whatever state the server then reports.
                startActivityForResult(intent, REQUEST_CODE_UNBIND_MOBILE);
            }
        });
        findViewById(R.id.item_lost_mobile).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] clsArr = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 388)) {
                        ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 388);
                        return;
                    }
                }
                Intent intent = new Intent(MobileServiceActivity.this, LostMobile.class);
                intent.putExtra("mobile", mobile);
                startActivityForResult(intent, REQUEST_CODE_LOST_MOBILE);
            }
        });
        mobileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * mobile is the reported number and lostMobile the replacement taken from report_new_mobile;
     * optString gives an empty string when either key is absent.
     */
    private void showLostMobile(final String mobile, String lostMobile) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{mobile, lostMobile}, clsArr, this, thunder, false, 396)) {
                ThunderUtil.dropVoid(new Object[]{mobile, lostMobile}, clsArr, this, thunder, false, 396);
                return;
            }
        }
        ((TextView) findViewById(R.id.txt_lost_mobile)).setText("您挂失的手机号为 " + mobile);
        ((TextView) findViewById(R.id.txt_lost_new_mobile)).setText("您的新手机号为 " + lostMobile);
        ((Button) findViewById(R.id.btn_cancel_lost_mobile)).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] clsArr = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 389)) {
                        ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 389);
                        return;
                    }
                }
                cancelReportLost();
            }
        });
        lostLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts with no parameters; on success it shows a toast and reloads the status, so the view
     * follows whatever state the server returns.
     */
    private void bindDefaultMobile() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 397)) {
            GlobalConfig.getInstance().mRootHttp.post("mobile/bind_default", null, new CbgAsyncHttpResponseHandler(this, "绑定中...") {
                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArr = new Class[]{JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArr, this, thunder, false, 390)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArr, this, thunder, false, 390);
                            return;
                        }
                    }
                    ToastUtils.show(MobileServiceActivity.this, "绑定成功");
                    loadBindStatus();
                }
            });
        }
    }

    /**
     * Same flow as bindDefaultMobile, but against cancel_report_lost; the reload afterwards
     * replaces the lost layout with whatever state follows.
     */
    private void cancelReportLost() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 398)) {
            GlobalConfig.getInstance().mRootHttp.post("mobile/cancel_report_lost", null, new CbgAsyncHttpResponseHandler(this, "取消中...") {
                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject data) {
                    if (thunder != null) {
                        Class[] clsArr = new Class[]{JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{data}, clsArr, this, thunder, false, 391)) {
                            ThunderUtil.dropVoid(new Object[]{data}, clsArr, this, thunder, false, 391);
                            return;
                        }
                    }
                    ToastUtils.show(MobileServiceActivity.this, "取消成功");
                    loadBindStatus();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{Integer.TYPE, Integer.TYPE, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, clsArr, this, thunder, false, 399)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, clsArr, this, thunder, false, 399);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code maps to one of the screens launched above.
        switch (requestCode) {
            case REQUEST_CODE_BIND_NEW_MOBILE:
                // Cancelling the first-time bind closes this activity too, because in that state
                // there is no bound or default number to show.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    loadBindStatus();
                    // In only-bind mode the caller gets ACTION_BIND_PHONE_SUCCESS as a broadcast,
                    // and this screen closes right after starting the reload.
                    if (onlyBind) {
                        Intent intent = new Intent(CbgIntent.ACTION_BIND_PHONE_SUCCESS);
                        BroadcastUtil.sendBroadcast(getContext(), intent);
                        finish();
                    }
                }
                break;
            case REQUEST_CODE_BIND_NEW_MOBILE_CHOSE:
            case REQUEST_CODE_UNBIND_MOBILE:
            case REQUEST_CODE_LOST_MOBILE:
                // Any other result from these screens leaves the current view as it is.
                if (resultCode == RESULT_OK) {
                    loadBindStatus();
                }
                break;
        }
    }
}
