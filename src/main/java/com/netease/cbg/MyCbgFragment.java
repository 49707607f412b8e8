/*
 * Builds the account screen for the current role. onCreateView inflates the scroll layout, links
 * each row to its screen, hides rows according to the appointment setting, and installs a static
 * handler that other code can message to change the unread count. On each resume, loadRoleInfo
 * fills in the role details from the shared user info. The fragment then either starts a
 * RoleLoadTask or redraws the badges from the cached counts. A role switch comes back through
 * onActivityResult with request code 10, which flags other screens for refresh and resets the
 * count through the handler.
 */
package com.netease.cbg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.cbg.api.CbgAsyncTask;
import com.netease.cbg.api.CbgRequest;
import com.netease.cbg.api.EpayRequest;
import com.netease.cbg.api.ImageUrlUtil;
import com.netease.cbg.api.MyCbgInfoRequest;
import com.netease.cbg.common.BaseFragment;
import com.netease.cbg.common.Config;
import com.netease.cbg.activities.MessageListActivity;
import com.netease.cbg.activities.AppointedToMeActivity;
import com.netease.cbg.activities.ChoseRoleActivity;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.tx2cbg.R;

import java.util.Map;

public class MyCbgFragment extends BaseFragment {
    /**
     * Set in onCreateView, and every view lookup in this class goes through it, so loadRoleInfo
     * and updateCounts must not run before the view exists.
     */
    ScrollView rootView = null;

    /**
     * -1 marks a count as not yet loaded. onResume treats msgCount -1 as a reason to reload, and
     * updateCounts hides the badge for any value of 0 or below.
     */
    int msgCount = -1;
    int equipCount = -1;

    /**
     * Static, so it is shared by every instance; while true, onResume reloads even when msgCount
     * is already known.
     */
    public static boolean needReload = true;


    /**
     * Looks up the role map by the current role id as a string, so roleId 123 reads key "123"
     * inside role_info. If either map is absent, the casts yield null and the next get throws, so
     * CbgApp.userInfo must already hold this role.
     */
    private void loadRoleInfo(){
        Map role_info_obj = (Map)CbgApp.userInfo.get("role_info");
        Map role_info = (Map)role_info_obj.get(String.valueOf(CbgApp.roleId));

        ImageView roleIcon = (ImageView)rootView.findViewById(R.id.role_icon);

        String iconImgUrl = (String)role_info.get("icon_img");
        iconImgUrl = ImageUrlUtil.getImageUrl(iconImgUrl);

        ImageHelper.getInstance().display(roleIcon, iconImgUrl);

        TextView nickname = (TextView)rootView.findViewById(R.id.nickname);
        nickname.setText((String)role_info.get("nickname"));

        TextView roleidRacename = (TextView)rootView.findViewById(R.id.roleid_racename);
        roleidRacename.setText((String)role_info.get("racename"));

        TextView areaServer = (TextView)rootView.findViewById(R.id.area_server);
        areaServer.setText(String.format("%s -- %s", CbgApp.areaName, CbgApp.serverName));

        TextView urs = (TextView)rootView.findViewById(R.id.urs);
        // Shows the display form of the account name when present, otherwise the raw urs value.
        if(CbgApp.userInfo.get("urs_to_display") != null){
            urs.setText((String) CbgApp.userInfo.get("urs_to_display"));
        }else{
            urs.setText((String)CbgApp.userInfo.get("urs"));
        }
    }

    /**
     * A badge is shown only for a positive count. Both 0 and the -1 marker set it INVISIBLE, which
     * keeps its layout space, unlike GONE.
     */
    final void updateCounts(){
        TextView tvMsgCount = (TextView) rootView.findViewById(R.id.msg_count);
        if(msgCount > 0){
            tvMsgCount.setVisibility(View.VISIBLE);
            tvMsgCount.setText(String.valueOf(msgCount));
        } else {
            tvMsgCount.setVisibility(View.INVISIBLE);
        }

        TextView tvEquipCount = (TextView) rootView.findViewById(R.id.equip_count);
        if(equipCount > 0){
            tvEquipCount.setVisibility(View.VISIBLE);
            tvEquipCount.setText(String.valueOf(equipCount));
        } else {
            tvEquipCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static so other screens can post to it. It is replaced in each onCreateView and cleared in
     * onDestroyView, so senders must check for null, as onActivityResult does.
     */
    public static CbgHandler handler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitleText("我的藏宝阁");

        // Inflated with a null parent, so no layout params from the container are applied; the
        // ScrollView returned here becomes the fragment's view.
        rootView = (ScrollView) inflater.inflate(R.layout.activity_my_cbg, null);

        final View messageView = rootView.findViewById(R.id.msg);
        final View paidView = rootView.findViewById(R.id.paid);
        final View crossServerOrderView = rootView.findViewById(R.id.cross_server_order);
        final View equipView = rootView.findViewById(R.id.equip);
        final View favoriteView = rootView.findViewById(R.id.collect);
        final View tomeView = rootView.findViewById(R.id.tome);

        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MessageListActivity.class);
                startActivity(intent);
            }
        });

        paidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PaidOrderActivity.class);
                startActivity(intent);
            }
        });

        equipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyEquipActivity.class);
                startActivity(intent);
            }
        });

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyFavorActivity.class);
                startActivity(intent);
            }
        });

        // With appointments off, the favourites row is the last visible row, so it takes the
        // rounded bottom background and loses its divider; otherwise it uses the plain list item
        // background.
        if(!Config.appointEnabled){
            favoriteView.setBackgroundResource(R.drawable.bottom_corner);
            rootView.findViewById(R.id.collect_divider).setVisibility(View.GONE);
        } else {
            favoriteView.setBackgroundResource(R.drawable.list_item);
        }

        // The cross-server order row and the divider above the appointed-to-me row are hidden
        // regardless of the appointment setting.
        crossServerOrderView.setVisibility(View.GONE);
        rootView.findViewById(R.id.tome_divider).setVisibility(View.GONE);

        if(Config.appointEnabled){
            tomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AppointedToMeActivity.class);
                    // Started through the host activity rather than the fragment, so the result
                    // for request code 0 is delivered to the activity, not to this fragment's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 0);
                }
            });
            tomeView.setBackgroundResource(R.drawable.bottom_corner);
        } else {
            tomeView.setVisibility(View.GONE);
        }

        // 1: one message fewer, 2: counts must be reloaded
        MyCbgFragment.handler = new CbgHandler(){
            @Override
            public void handleMessage(Message msg) {
                // Only the cached field changes here; the badge is redrawn at the next
                // updateCounts, and what 2 sets -1 so the next onResume reloads.
                switch (msg.what) {
                    case 1:
                        msgCount--;
                        break;
                    case 2:
                        msgCount = -1;
                        break;
                }
            }
        };



        View tvSwitchRole = rootView.findViewById(R.id.switch_role);
        tvSwitchRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChoseRoleActivity.class);
                intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
                intent.putExtra("use_left_btn", true);
                intent.putExtra("choose_role_use_type", "2");
                // Request code 10 is the code onActivityResult checks for a finished role switch.
                // The up_in animation here pairs with the down_out animation applied there.
                startActivityForResult(intent, 10);
                activity.overridePendingTransition(R.anim.up_in, R.anim.no_anim);
            }
        });

        View my_epay = rootView.findViewById(R.id.my_epay);
        my_epay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet screen opens only after the request succeeds. The session cookie is
                // attached only when a session id exists.
                CbgAsyncTask cbgAsyncTask = new CbgAsyncTask(activity) {
                    @Override
                    protected void onSuccess(Map bean) {
                        Intent intent = new Intent(activity, MyEpayActivity.class);
                        activity.startActivity(intent);
                    }
                };
                CbgRequest request = new EpayRequest();
                if(CbgApp.sessionId != null){
                    request.addCookie("NTES_SESS", CbgApp.sessionId);
                }
                cbgAsyncTask.setProgressMessage("处理中...", false);
                cbgAsyncTask.execute(request);
            }
        });

        Button logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the negative button calls logout; the positive button just closes the
                // dialog.
                new AlertDialog.Builder(activity).setMessage("下次使用，需要重新登录")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.logout(activity);
                            }
                        }).show();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful role choice runs this chain: the cart is flagged for refresh,
        // MainActivity is told of the change, the unread count is reset through the handler if one
        // exists, and MainActivity is started again.
        if(requestCode == 10 && resultCode == activity.RESULT_OK){
            CartFragment.needRefresh = true;
            MainActivity.onRoleChanged();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }
            startActivity(new Intent(activity, MainActivity.class));
        }

        // Runs for every result, not only request code 10, so any returning screen closes with the
        // down_out animation.
        activity.overridePendingTransition(0, R.anim.down_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Role details are redrawn on every resume, since the role may have changed while the
        // fragment was paused.
        loadRoleInfo();

        if(msgCount == -1 || needReload) {
            // Reloads when the counts were never loaded, were reset by message 2, or needReload is
            // set; the task is given this fragment.
            RoleLoadTask task = new RoleLoadTask(this, activity);
            task.execute(new MyCbgInfoRequest());
        }else{
            updateCounts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static handler stops messages reaching a fragment whose views are gone;
        // onActivityResult then skips the reset message.
        handler = null;
    }
}
