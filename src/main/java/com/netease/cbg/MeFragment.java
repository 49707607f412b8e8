/*
 * Draws the "me" tab for one product: a header in that game's color and icon, login or logout
 * controls, a new-message count badge, update and sale markers, and shortcuts to other screens.
 * The product key comes from the fragment arguments and selects both the game info and the product
 * config used while the view is set up. Drawing is gated by the loaded flag: user-data updates and
 * ACTION_LOGIN_STATUS_INVALID broadcasts clear it, and refreshIfVisible redraws only while the
 * fragment is resumed and not hidden. Login and logout are handed to the host activity through the
 * listener cast in onAttach, and every click goes through the single onClick switch.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CbgBaseFragment;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ForumHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.OnNewMainFragmentListener;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.ProductConfig;
import com.netease.cbg.util.CbgGameCenterUpdateChecker;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbg.activities.MessageListActivity;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.activities.MobileServiceActivity;
import com.netease.cbg.activities.AppointedToMeActivity;
import com.netease.ps.gamecenter.GameCenterActivity;

public class MeFragment extends CbgBaseFragment implements View.OnClickListener, UserData.OnUserDataUpdateListener {

    private View topLayout;

    private TextView ursText;

    private Button loginButton;
    private TextView messageNumText;
    private View logoutLayout;
    private View selectGameOuterLayout;
    private View forumLayout;
    private ImageView myIcon;
    private ImageView currentGameIcon;
    private ImageView gameNewIcon;
    private ImageView mySaleNewIcon;
    private TextView currentGameText;
    private OnNewMainFragmentListener listener;
    private String product;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so it
     * listens for the fragment's whole life, not just while the view exists.
     */
    private LoginStatusReceiver loginStatusReceiver;

    public MeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, product stays null. gotoForum then does nothing, and the other
            // lookups below receive null as their key.
            product = getArguments().getString("product");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
        loginStatusReceiver = new LoginStatusReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                loginStatusReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginStatusReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A newly inflated view shows none of the state yet, so the flag is cleared to make the
        // next refreshIfVisible draw it.
        this.loaded = false;
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View savedInstanceState, @Nullable Bundle bundle) {
        super.onViewCreated(savedInstanceState, bundle);
        ursText = (TextView) findViewById(R.id.tv_urs);
        messageNumText = (TextView) findViewById(R.id.tv_message_num);
        topLayout = findViewById(R.id.layout_top);
        loginButton = (Button) findViewById(R.id.btn_login);
        logoutLayout = findViewById(R.id.layout_logout);
        gameNewIcon = (ImageView) findViewById(R.id.iv_game_new);
        forumLayout = findViewById(R.id.layout_forum);
        myIcon = (ImageView) findViewById(R.id.iv_my);
        currentGameIcon = (ImageView) findViewById(R.id.iv_current_game);
        currentGameText = (TextView) findViewById(R.id.tv_current_game);
        selectGameOuterLayout = findViewById(R.id.layout_select_game_outer);
        mySaleNewIcon = (ImageView) findViewById(R.id.iv_my_sale_new);


        GameInfo gameInfo = AutoConfig.get().getGameInfo(product);
        try {

            // The code prepends # to gameInfo.color, so 3f7fbf becomes #3f7fbf. A value that
            // parseColor rejects is only logged, and the layout keeps its own background.
            topLayout.setBackgroundColor(Color.parseColor("#"+gameInfo.color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentGameText.setText(gameInfo.name);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.layout_select_game).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.layout_my_message).setOnClickListener(this);
        findViewById(R.id.tv_my_like).setOnClickListener(this);
        findViewById(R.id.tv_phone_service).setOnClickListener(this);
        findViewById(R.id.layout_game_center).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.tv_forum).setOnClickListener(this);

        findViewById(R.id.tv_spirit).setOnClickListener(this);

        findViewById(R.id.layout_my_wallet).setOnClickListener(this);
        findViewById(R.id.layout_my_sale).setOnClickListener(this);

        findViewById(R.id.tv_recent).setOnClickListener(this);
        findViewById(R.id.tv_point_me).setOnClickListener(this);
        myIcon.setOnClickListener(this);

        ProductConfig productConfig = ProductFactory.getProduct(product).Config;
        // The forum entry needs both the product's share flag and a non-null forum short name. If
        // either is missing, the entry is hidden with GONE.
        if (productConfig.canShareToForum && productConfig.forumShortName != null) {
            forumLayout.setVisibility(View.VISIBLE);
        } else {
            forumLayout.setVisibility(View.GONE);
        }
        // The rounded app icon serves as both the loading placeholder and the failure image for
        // the game icon. It is used directly when the game has no icon URL.
        RoundedBitmapDrawable defaultIcon = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        if (!TextUtils.isEmpty(gameInfo.icon)) {
            ImageHelper.getInstance().displayCircle(currentGameIcon, gameInfo.icon, defaultIcon, defaultIcon, true);
        } else {
            currentGameIcon.setImageDrawable(defaultIcon);
        }
        // Only an app type value of 1 shows the game switcher; any other value hides its whole
        // outer layout.
        if(AppType.getInstance().getValue() != 1){
            selectGameOuterLayout.setVisibility(View.GONE);

        }else{
            selectGameOuterLayout.setVisibility(View.VISIBLE);
        }

        // Subscribed here and removed in onDestroyView, so the subscription matches the view's
        // lifetime and onUserDataUpdate runs only after these view fields have been set.
        UserData.get().addUserDataUpdateListener(this);
    }

    @Override
    public void onDestroyView() {
        UserData.get().removeUserDataUpdateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this fragment redraws only if something has cleared loaded since the last
        // draw.
        refreshIfVisible();
    }

    private void refreshIfVisible() {
        // When loaded is true the view already shows the latest state, so nothing is redrawn.
        // While the fragment is paused or hidden the flag stays false, and the draw waits for the
        // next onResume or visible hint.
        if (this.loaded) return;
        if (this.isResumed() && !isHidden()) {
            refreshView(UserData.get());
        }
    }

    private void refreshView(UserData userData) {
        // Login state is read from LoginInformation rather than from userData; userData supplies
        // only the counts below.
        if (LoginInformation.checkIsLogin()) {
            loginButton.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
            ursText.setVisibility(View.VISIBLE);
            ursText.setText(LoginInformation.getLoginUrs());
            myIcon.setImageResource(R.drawable.icon_me_my);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
            ursText.setVisibility(View.GONE);
            myIcon.setImageResource(R.drawable.icon_me_my_not_login);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so surrounding views don't shift
        // when it appears.
        gameNewIcon.setVisibility(CbgGameCenterUpdateChecker.mHasUpdate ? View.VISIBLE : View.INVISIBLE);
        if (userData.getNewMsgCount() > 0) {
            messageNumText.setVisibility(View.VISIBLE);
            // Counts above 99 show ... instead of digits: 7 shows 7, 99 shows 99, and 100 shows
            // .... A count of 0 or less hides the badge.
            if(userData.getNewMsgCount()>99){
                messageNumText.setText("...");
            }else{
                messageNumText.setText(String.valueOf(userData.getNewMsgCount()));
            }
        } else {
            messageNumText.setVisibility(View.GONE);
        }
        // The sale marker appears when the store equipment count is at least 1.
        mySaleNewIcon.setVisibility(userData.getStoreEquipCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        this.loaded = true;
    }

    /**
     * False means the view needs redrawing. onCreateView, onUserDataUpdate and the broadcast
     * receiver clear it; only refreshView sets it.
     */
    private boolean loaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A paging hint can arrive before the fragment is resumed. refreshIfVisible's isResumed
        // check makes such a call draw nothing and leaves the work to onResume.
        if(isVisibleToUser)refreshIfVisible();
    }

    private void login() {
        // The host activity runs the login flow; this call passes null as the first argument along
        // with this fragment's product.
        listener.onLogin(null,product);
    }

    private void showLogoutDialog() {
        CbgConfirmDialog dialog = new CbgConfirmDialog(getActivity(),"提示","确定要退出登录吗?","取消","确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                // The left button only closes the dialog; logout happens only after the user
                // confirms with the right button.
                MeFragment.this.logout();
            }
        });
        dialog.show();
    }

    private void logout() {
        listener.onLogout(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without OnNewMainFragmentListener fail as soon as the
            // fragment attaches, with the activity named in the rethrown message, instead of at
            // the first login click.
            listener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference taken in onAttach. login and logout call through this
        // field, so they depend on the fragment being attached.
        listener = null;
    }

    @Override
    public void onUserDataUpdate(UserData userData) {
        // Any user-data change first invalidates the drawn state. If the fragment is not visible
        // now, the redraw happens on its next onResume or visible hint.
        this.loaded = false;
        refreshIfVisible();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar starts login just as the login button does, whatever the current
            // login state.
            case R.id.iv_my:
            case R.id.btn_login:
                login();
                return;
            case R.id.btn_logout:
                showLogoutDialog();
                return;
            // The cases up to tv_forum open without a login check; only the default branch below
            // requires one.
            case R.id.tv_recent:
                startActivity(new Intent(getActivity(), LatestBrowsActivity.class));
                return;
            case R.id.btn_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                return;
            case R.id.layout_game_center:
                Intent intent = new Intent(getActivity(), GameCenterActivity.class);
                intent.putExtra("key_theme-color", AutoConfig.get().getThemeColor(product));
                intent.putExtra("key_update_url", GlobalConfig.getInstance().mString_GameCenterUrl.value());
                startActivity(intent);
                // Opening the game center clears the update flag and then broadcasts
                // ACTION_LOGIN_STATUS_INVALID. This fragment's own LoginStatusReceiver catches it
                // and, after its delay, redraws with the new-game marker hidden.
                if (CbgGameCenterUpdateChecker.mHasUpdate) {
                    CbgGameCenterUpdateChecker.mHasUpdate = false;
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
                }
                return;
            case R.id.tv_spirit:
                Intent spirtIntent = new Intent(getActivity(), SpriteActivity.class);
                // The sprite page URL is the configured spriteUrl with the current product's
                // identifier as the whole query string; for identifier xyz it becomes
                // spriteUrl?xyz.
                spirtIntent.putExtra("url", String.format("%s?%s", GlobalConfig.getInstance().mRootConfig.spriteUrl, ProductFactory.getCurrent().getIdentifier()));
                startActivity(spirtIntent);
                return;
            case R.id.layout_select_game:
                Intent selectGameIntent = new Intent(getActivity(), NewMainActivity.class);
                selectGameIntent.putExtra("switch",true);
                startActivity(selectGameIntent);
                return;
            case R.id.tv_forum:
                gotoForum();
                return;
            default:
                // Every id not matched above needs a logged-in user. When logged out, the tap
                // starts login instead of opening the screen.
                if (!LoginInformation.checkIsLogin()) {
                    login();
                    return;
                }

                switch (v.getId()) {
                    case R.id.layout_my_message:
                        // The message list is the only screen opened for a result, with request
                        // code 100.
                        startActivityForResult(new Intent(getActivity(), MessageListActivity.class), 100);
                        break;
                    case R.id.layout_my_wallet:
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                        break;
                    case R.id.tv_point_me:
                        startActivity(new Intent(getActivity(), AppointedToMeActivity.class));
                        break;
                    case R.id.tv_phone_service:
                        startActivity(new Intent(getActivity(), MobileServiceActivity.class));
                        break;
                    case R.id.tv_my_like:
                        startActivity(new Intent(getActivity(), MyFavorActivity.class));
                        break;
                    case R.id.layout_my_sale:
                        startActivity(new Intent(getActivity(), MyEquipActivity.class));
                        break;
                }
        }
    }

    private void gotoForum(){
        // Needs a product key from the arguments. The host activity must also be an
        // activities.NewActivityBase, or the cast throws ClassCastException.
        if(product!=null){
            ForumHelper.gotoForum((com.netease.cbg.activities.NewActivityBase) getActivity(),product);
        }
    }


    class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The refresh runs 1000 ms after the broadcast, on the UI handler. It clears loaded
            // itself, so the redraw happens even when nothing else invalidated the view.
            HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MeFragment.this.loaded = false;
                    refreshIfVisible();
                }
            }, 1000);
        }
    }
}
