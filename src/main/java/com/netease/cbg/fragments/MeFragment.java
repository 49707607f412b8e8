/*
 * Builds the user's "Me" tab: it shows the login state, an unread-message badge, a store-items
 * dot, a badge for newly registered items, and rows that open other screens. onCreate reads the
 * product key. onViewCreated finds the views, sets per-product row visibility, binds this fragment
 * as every click listener, and subscribes to UserData updates. refreshUserData redraws the user
 * section once after each reset of dataLoaded. It is reached from onResume, the visibility hint, a
 * delayed login-invalid broadcast and UserData callbacks. Clicks go to two switches, one gated by
 * a login check, and scrolling snaps the top toolbar between hidden and shown.
 */
package com.netease.cbg.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.AppointedToMeActivity;
import com.netease.cbg.activities.DebugActivity;
import com.netease.cbg.activities.LatestBrowsActivity;
import com.netease.cbg.activities.MessageListActivity;
import com.netease.cbg.activities.MobileServiceActivity;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.activities.MyFavorActivity;
import com.netease.cbg.activities.MyRegisterActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.activities.NewMainActivity;
import com.netease.cbg.activities.SettingActivity;
import com.netease.cbg.activities.WalletActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.BuildCheck;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ForumHelper;
import com.netease.cbg.common.GameCenterHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.common.UserData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.ProductConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.statis.ClickAction;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.widget.HorizontalItem;
import com.netease.cbg.widget.ScrollViewCompat;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.widget.RatioFrameLayout;
import com.netease.ps.gamecenter.GameCenterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts both as the click listener for every bound row and as a UserData update listener. The forum
 * entry needs the host activity to be a NewActivityBase.
 */
public class MeFragment extends BaseReceiverFragment implements View.OnClickListener, UserData.OnUserDataUpdateListener {
    /**
     * When non-null, every method first asks ThunderUtil.canDrop with its arguments, their types,
     * the receiver and a number of its own. If that returns true, the call goes to
     * ThunderUtil.drop or dropVoid, that result is returned, and the normal body is skipped. When
     * null, only the normal bodies run.
     */
    public static Thunder thunder;
    /**
     * A scroll distance of 150dp, converted to pixels once at class load with the application
     * context. updateTitleAlpha clamps scrollY to it and divides by it.
     */
    private static final int maxScrollHeight = DimenUtil.dip2px(CbgApp.getContext(), 150.0F);
    /**
     * Product key read from the fragment arguments in onCreate. It stays null when there are no
     * arguments, and then gotoForum does nothing.
     */
    private String product;

    private Button loginButton;
    private ImageView gameNewImage;

    private ImageView coverImage;
    private HorizontalItem selectGameItem;
    private HorizontalItem debugToolsItem;


    private ScrollViewCompat scrollView;
    private View forumItem;
    private TextView centerTitleText;
    private TextView messageNumText;
    private TextView ursText;
    private ImageView myIcon;
    private View logoutLayout;
    private View selectGameLayout;
    private ImageView mySaleNewImage;
    private View statusBarView;
    private View toolbarView;
    private View settingButton2;
    private View settingButton;
    private HorizontalItem pointMeItem;
    private HorizontalItem myRegisterItem;

    /**
     * Set true at the end of updateUserInfo. It is reset to false by onCreateView, the
     * login-invalid broadcast and onUserDataUpdate. While it is true, refreshUserData skips
     * redrawing, so a plain onResume after a load shows the same data.
     */
    private boolean dataLoaded = false;
    /**
     * True while the red register badge is showing. The register row click reads it to decide
     * whether to clear the badge and save the current agent id list as seen.
     */
    private boolean hasNewRegisterProduct = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1610)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1610);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without a bundle, and product then
        // stays null.
        if (getArguments() != null) {
            product = getArguments().getString("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1611)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, argTypes, this, thunder, false, 1611);
            }
        }
        // A freshly inflated view has none of the user fields filled, so the flag is cleared and
        // the next refreshUserData draws them.
        dataLoaded = false;
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1612)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, argTypes, this, thunder, false, 1612);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindListeners uses the settingButton, settingButton2,
        // debugToolsItem, myIcon and scrollView fields that it assigns.
        initViews();
        bindListeners();
        // Paired with the removal in onDestroyView, so each created view is subscribed exactly
        // once. Every later data change arrives in onUserDataUpdate.
        UserData.get().addUserDataUpdateListener(this);
    }

    @Override
    protected void setupActions(List<String> actions) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{List.class};
            if (ThunderUtil.canDrop(new Object[]{actions}, argTypes, this, thunder, false, 1613)) {
                ThunderUtil.dropVoid(new Object[]{actions}, argTypes, this, thunder, false, 1613);
                return;
            }
        }
        // Adding the login-invalid action to the list supplied by the base class is what makes
        // handleBroadcast receive it.
        actions.add(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
    }

    @Override
    protected void handleBroadcast(String action, Intent intent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{action, intent}, argTypes, this, thunder, false, 1614)) {
                ThunderUtil.dropVoid(new Object[]{action, intent}, argTypes, this, thunder, false, 1614);
                return;
            }
        }
        if (TextUtils.equals(action, CbgIntent.ACTION_LOGIN_STATUS_INVALID)) {
            // The refresh is posted to the UI handler with a 1000 ms delay instead of running at
            // once. The runnable clears dataLoaded to force a redraw, but refreshUserData still
            // draws only if the fragment is resumed and not hidden when the delay ends.
            HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Inside the runnable, this is the anonymous Runnable, so canDrop gets the
                    // Runnable rather than the fragment as the receiver.
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1607)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1607);
                        return;
                    }
                    dataLoaded = false;
                    refreshUserData();
                }
            }, 1000);
        }
    }

    private void initViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1615)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1615);
            return;
        }

        messageNumText = (TextView) findViewById(R.id.tv_message_num);
        loginButton = (Button) findViewById(R.id.btn_login);
        logoutLayout = findViewById(R.id.layout_logout);
        gameNewImage = (ImageView) findViewById(R.id.iv_game_new);
        forumItem = findViewById(R.id.item_forum);
        centerTitleText = (TextView) findViewById(R.id.tv_center_title);
        selectGameItem = (HorizontalItem) findViewById(R.id.item_select_game);
        scrollView = (ScrollViewCompat) findViewById(R.id.scroll_view);
        coverImage = (ImageView) findViewById(R.id.iv_cover);



        // The game row icon is resized to 36dp square by editing its existing layout params in
        // place, before the view is first laid out.
        ViewGroup.LayoutParams layoutParams = selectGameItem.getIconView().getLayoutParams();
        layoutParams.width = DimenUtil.dip2px(getContext(), 36);
        layoutParams.height = DimenUtil.dip2px(getContext(), 36);
        ursText = (TextView) findViewById(R.id.tv_urs);
        myIcon = (ImageView) findViewById(R.id.iv_my);
        selectGameLayout = findViewById(R.id.layout_select_game_outer);
        mySaleNewImage = (ImageView) findViewById(R.id.iv_my_sale_new);
        statusBarView = findViewById(R.id.status_bar_view);
        toolbarView = findViewById(R.id.view_me_toolbar);
        settingButton2 = findViewById(R.id.btn_setting_2);
        settingButton = findViewById(R.id.btn_setting);
        debugToolsItem = (HorizontalItem) findViewById(R.id.item_debug_tools);
        pointMeItem = (HorizontalItem) findViewById(R.id.item_point_me);

        // The game name and icon come from the AutoConfig entry for product. Forum visibility
        // comes from the product config looked up with the same key.
        GameInfo gameInfo = AutoConfig.get().getGameInfo(product);
        selectGameItem.setText(gameInfo.name);
        ProductConfig config = ProductFactory.getProduct(product).Config;
        forumItem.setVisibility(config.showForum ? View.VISIBLE : View.GONE);
        // The app icon, wrapped as a rounded drawable, is the loading and error placeholder for
        // the remote game icon. It is also the icon itself when the game has no icon URL.
        RoundedBitmapDrawable placeHolder = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        if (!TextUtils.isEmpty(gameInfo.icon)) {
            ImageHelper.getInstance().displayCircle(selectGameItem.getIconView(), gameInfo.icon, placeHolder, placeHolder, true);
        } else {
            selectGameItem.getIconView().setImageDrawable(placeHolder);
        }

        // The whole game-switch block is visible only when the AppType value equals 1, and gone
        // for any other value.
        if (AppType.getInstance().getValue() != 1) {
            selectGameLayout.setVisibility(View.GONE);
        } else {
            selectGameLayout.setVisibility(View.VISIBLE);
        }

        // The cover image is a locally stored static file whose path is configured on the current
        // mProductFactory.
        File staticFile = StaticFileManager.getInstance().getStaticFile(mProductFactory.Config.mString_CoverPath.value());
        ImageHelper.getInstance().display(coverImage, staticFile);

        myRegisterItem = (HorizontalItem) findViewById(R.id.item_my_register);
        myRegisterItem.setVisibility(mProductFactory.Config.mBoolean_SupportRegister.isTrue()
                ? View.VISIBLE : View.GONE);

        // The debug tools row is hidden whenever BuildCheck.isOnline() returns true.
        debugToolsItem.setVisibility(BuildCheck.isOnline() ? View.GONE : View.VISIBLE);
        pointMeItem.setVisibility(mProductFactory.Config.canAppointedRole ? View.VISIBLE : View.GONE);
        // Collect row visibility reads ProductFactory.getCurrent(), not the product from the
        // arguments.
        findViewById(R.id.item_my_collect).setVisibility(
                ProductFactory.getCurrent().Config.showCollect ? View.VISIBLE : View.GONE);
        CbgViewUtil.fixGameThemCover((RatioFrameLayout) findViewById(R.id.layout_ratio_cover));
    }

    private void bindListeners() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1616)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1616);
            return;
        }

        // The sprite and help-center rows get their visibility from mProductFactory flags here,
        // before their listeners are bound.
        findViewById(R.id.item_spirit).setVisibility(mProductFactory.Config.mBoolean_ShowSprite.isTrue() ?
                View.VISIBLE : View.GONE);
        findViewById(R.id.item_help_center).setVisibility(mProductFactory.Config.mBoolean_ShowHelpCenter.isTrue() ?
                View.VISIBLE : View.GONE);

        // Every listener is this fragment, so all taps funnel through onClick and its two
        // switches.
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.item_help_center).setOnClickListener(this);
        findViewById(R.id.item_select_game).setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);

        findViewById(R.id.item_message).setOnClickListener(this);
        findViewById(R.id.item_my_collect).setOnClickListener(this);

        findViewById(R.id.item_phone_service).setOnClickListener(this);
        findViewById(R.id.item_game_center).setOnClickListener(this);

        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.item_forum).setOnClickListener(this);
        findViewById(R.id.item_spirit).setOnClickListener(this);
        findViewById(R.id.layout_my_wallet).setOnClickListener(this);
        findViewById(R.id.layout_my_sale).setOnClickListener(this);
        findViewById(R.id.item_recent).setOnClickListener(this);
        findViewById(R.id.item_point_me).setOnClickListener(this);
        findViewById(R.id.item_my_register).setOnClickListener(this);

        settingButton.setOnClickListener(this);
        settingButton2.setOnClickListener(this);
        debugToolsItem.setOnClickListener(this);
        myIcon.setOnClickListener(this);

        // Each scroll passes the new vertical offset to updateTitleAlpha. Horizontal and old
        // offsets are ignored.
        scrollView.setCompatOnScrollChangeListener(new ScrollViewCompat.CompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class, int.class, int.class, int.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{v, new Integer(scrollX), new Integer(scrollY), new Integer(oldScrollX), new Integer(oldScrollY)}, argTypes, this, thunder, false, 1608)) {
                        ThunderUtil.dropVoid(new Object[]{v, new Integer(scrollX), new Integer(scrollY), new Integer(oldScrollX), new Integer(oldScrollY)}, argTypes, this, thunder, false, 1608);
                        return;
                    }
                }
                updateTitleAlpha(scrollY);
            }
        });
    }

    private void updateTitleAlpha(int scrollY) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(scrollY)}, argTypes, this, thunder, false, 1617)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(scrollY)}, argTypes, this, thunder, false, 1617);
                return;
            }
        }
        // Offsets past maxScrollHeight are clamped, so the ratio below never exceeds 1.
        if (scrollY > maxScrollHeight) {
            scrollY = maxScrollHeight;
        }
        // Nothing changes until the toolbar has been measured with a nonzero height.
        if (toolbarView.getHeight() > 0) {
            // Math.round snaps the ratio to 0 or 1 instead of fading gradually. With
            // maxScrollHeight at 450 px, scrollY 200 gives 0.44, which rounds to 0. scrollY 225
            // gives 0.5, which rounds to 1.
            float alpha = Math.round(scrollY * 1.0f / maxScrollHeight);
            CbgViewUtil.setViewAlpha(alpha, toolbarView, settingButton2, statusBarView, centerTitleText);
            // The first settings button gets the opposite value, |1 - alpha|: fully shown at alpha
            // 0 and hidden at alpha 1. So only one of the two settings buttons is visible at a
            // time.
            settingButton.setAlpha(Math.abs(1 - alpha));
        }
    }

    @Override
    public void onDestroyView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1618)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1618);
            return;
        }
        // Unsubscribing happens before super, so the listener added for this view is dropped. A
        // recreated view subscribes again in onViewCreated.
        UserData.get().removeUserDataUpdateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1619)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1619);
            return;
        }
        super.onResume();
        // This redraws only if dataLoaded was cleared since the last draw.
        refreshUserData();
    }

    private void refreshUserData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1620)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1620);
            return;
        }
        // 用户信息没有获取过并且可见时，才刷新页面数据
        if (!dataLoaded && isResumed() && !isHidden()) {
            updateUserInfo(UserData.get());
        }
    }

    /**
     * Login state is read from LoginInformation, while the counts and agent ids come from the
     * given userData. The method ends by marking data loaded.
     */
    private void updateUserInfo(UserData userData) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{UserData.class};
            if (ThunderUtil.canDrop(new Object[]{userData}, argTypes, this, thunder, false, 1621)) {
                ThunderUtil.dropVoid(new Object[]{userData}, argTypes, this, thunder, false, 1621);
                return;
            }
        }
        // When logged in, the login button gives way to the logout area and the account name.
        // Logged out, the reverse happens and the avatar switches to its not-logged-in image.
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

        // Counts above 99 show "..." instead of a number, and zero or less hides the badge. For
        // example, 7 shows "7" and 120 shows "...".
        if (userData.getNewMsgCount() > 0) {
            messageNumText.setVisibility(View.VISIBLE);
            if (userData.getNewMsgCount() > 99) {
                messageNumText.setText("...");
            } else {
                messageNumText.setText(String.valueOf(userData.getNewMsgCount()));
            }
        } else {
            messageNumText.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the dot's space in the layout when there are no store
        // items.
        mySaleNewImage.setVisibility(userData.getStoreEquipCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        LogHelper.d("dax_test", userData.agentIdList + " ---> " + ProductFactory.getCurrent().mProductSetting.mString_AgentIdList.value());

        // A null agentIdList leaves the register badge as it was. An empty list hides the badge
        // text. A non-empty list is compared against the stored list, and this branch only ever
        // shows the badge, never hides it.
        if (userData.agentIdList != null) {
            if (userData.agentIdList.length() > 0) {
                // The previously seen ids are stored as a JSON array string in the current
                // product's settings. The register row click in onUserItemClick writes it.
                String oldAgentIdList = ProductFactory.getCurrent().mProductSetting.mString_AgentIdList.value();
                // 比较就的登记商品列表中是否存在新的商品
                if (hasUnlistedAgent(userData.agentIdList, oldAgentIdList)) {
                    showNewRegisterBadge();
                }
            } else {
                myRegisterItem.getThirdTextView().setVisibility(View.INVISIBLE);
            }
        }
        dataLoaded = true;
    }

    private void showNewRegisterBadge() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1622)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1622);
            return;
        }
        // The flag set here makes the next register row click clear the badge and open the
        // register tab.
        hasNewRegisterProduct = true;
        TextView myRegisterTextView = myRegisterItem.getThirdTextView();
        // 5dp of horizontal padding keeps the text off the edges of the red background.
        int itemPadding = DimenUtil.dip2px(getContext(), 5);
        myRegisterTextView.setVisibility(View.VISIBLE);
        myRegisterTextView.setPadding(itemPadding, 0, itemPadding, 0);
        myRegisterTextView.setBackgroundResource(R.drawable.shape_color_solid_red);
        myRegisterTextView.setTextColor(getResources().getColor(R.color.color_white));
        myRegisterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
        myRegisterTextView.setText("有新登记成功的商品");
    }

    /**
     * Returns true if any id in newAgentIdList is missing from the JSON array in oldAgentIdList.
     * It also returns true when nothing has been stored yet (null, empty string or empty array).
     * Ids are compared as strings via optString. Example: new ["11","12"] against stored ["11"]
     * finds 12 missing and returns true; against ["11","12","13"] it returns false.
     */
    private boolean hasUnlistedAgent(JSONArray newAgentIdList, String oldAgentIdList) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONArray.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{newAgentIdList, oldAgentIdList}, argTypes, this, thunder, false, 1623)) {
                return (Boolean) ThunderUtil.drop(new Object[]{newAgentIdList, oldAgentIdList}, argTypes, this, thunder, false, 1623);
            }
        }
        try {
            List<String> oldAgentList = new ArrayList<>();
            if (TextUtils.isEmpty(oldAgentIdList)) {
                return true;
            }
            // A stored string that is not a valid JSON array throws JSONException. That exception
            // is caught below and the method returns false, so no badge is shown.
            JSONArray oldAgentJSONArray = new JSONArray(oldAgentIdList);
            if (oldAgentJSONArray.length() == 0) {
                return true;
            }
            for (int i = 0; i < oldAgentJSONArray.length(); i++) {
                oldAgentList.add(oldAgentJSONArray.optString(i));
            }

            // The loop stops at the first new id not found in the stored list.
            for (int i = 0; i < newAgentIdList.length(); i++) {
                if (!oldAgentList.contains(newAgentIdList.optString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(isVisibleToUser)}, argTypes, this, thunder, false, 1624)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(isVisibleToUser)}, argTypes, this, thunder, false, 1624);
                return;
            }
        }
        // Only becoming visible triggers a refresh. It still draws only when the fragment is
        // resumed, not hidden and not already loaded.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshUserData();
        }
    }

    private void confirmLogout() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1625)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1625);
            return;
        }
        // logout() runs from the dialog's click listener. Which dialog button fires that listener
        // is up to DialogUtil.confirm.
        DialogUtil.confirm(getContext(), "确定要退出登录吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1609)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 1609);
                        return;
                    }
                }
                logout();
            }
        });
    }

    @Override
    public void onUserDataUpdate(UserData userData) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{UserData.class};
            if (ThunderUtil.canDrop(new Object[]{userData}, argTypes, this, thunder, false, 1626)) {
                ThunderUtil.dropVoid(new Object[]{userData}, argTypes, this, thunder, false, 1626);
                return;
            }
        }
        // Clearing dataLoaded first forces a redraw with the new data, but only while resumed and
        // visible. Otherwise the redraw waits for onResume or the visibility hint.
        dataLoaded = false;
        refreshUserData();
    }

    @Override
    public void onClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 1627)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 1627);
                return;
            }
        }
        // Both switches run on every click. Their id lists do not overlap, so each bound view is
        // handled by exactly one of them.
        onNormalClick(view);
        onUserItemClick(view);
    }

    /**
     * Handles rows that need an account. Each opens its screen only when checkAndLogin() returns
     * false. The sale, register and collect rows send a tracking event before that check.
     */
    public void onUserItemClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 1628)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 1628);
                return;
            }
        }
        switch (view.getId()) {
            case R.id.layout_my_wallet:
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), WalletActivity.class));
                }
                break;
            case R.id.layout_my_sale:
                TrackerHelper.get().trace(ClickAction.CLICK_MINE_SALE);
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), MyEquipActivity.class));
                }
                break;
            case R.id.item_message:
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                }
                break;
            case R.id.item_my_register:
                TrackerHelper.get().trace(ClickAction.CLICK_MINE_REGISTER);
                if (!checkAndLogin()) {
                    Intent intent = new Intent(getContext(), MyRegisterActivity.class).putExtra("title", getString(R.string.my_register));
                    // When the badge is showing, the click hides it and adds key_show_register_tab
                    // = 1 to the intent. It also stores the current non-empty agent id list as
                    // seen, so hasUnlistedAgent returns false for those ids next time.
                    if (hasNewRegisterProduct) {
                        hasNewRegisterProduct = false;
                        myRegisterItem.getThirdTextView().setVisibility(View.INVISIBLE);
                        intent.putExtra("key_show_register_tab", 1);
                        if (UserData.get().agentIdList != null && UserData.get().agentIdList.length() > 0) {
                            ProductFactory.getCurrent().mProductSetting.mString_AgentIdList.setValue(UserData.get().agentIdList.toString());
                        }
                    }
                    startActivity(intent);
                }
                break;
            case R.id.item_my_collect:
                TrackerHelper.get().trace(ClickAction.CLICK_MINE_COLLECT);
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), MyFavorActivity.class));
                }
                break;
            case R.id.item_point_me:
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), AppointedToMeActivity.class));
                }
                break;
            case R.id.item_phone_service:
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), MobileServiceActivity.class));
                }
                break;
        }
    }

    /**
     * Handles rows that open without a login check, plus login, logout and settings.
     */
    public void onNormalClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 1629)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 1629);
                return;
            }
        }
        switch (view.getId()) {
            case R.id.item_debug_tools:
                startActivity(new Intent(getContext(), DebugActivity.class));
                break;
            case R.id.iv_my:
            // Tapping the avatar behaves the same as the login button.
            case R.id.btn_login:
                login();
                break;
            case R.id.item_select_game:
                Intent intent = new Intent(getActivity(), NewMainActivity.class);
                intent.putExtra("switch", true);
                startActivity(intent);
                break;
            case R.id.item_recent:
                startActivity(new Intent(getActivity(), LatestBrowsActivity.class));
                break;
            case R.id.item_game_center:
                // GameCenterHelper.init() runs before every launch. The update URL passed along
                // comes from the global config.
                GameCenterHelper.init();
                intent = new Intent(getActivity(), GameCenterActivity.class);
                intent.putExtra("key_update_url", GlobalConfig.getInstance().mString_GameCenterUrl.value());

                startActivity(intent);
                break;
            case R.id.item_spirit:
                // The sprite page URL is the configured spriteUrl, then "?", then the current
                // product identifier, forming base?identifier.
                String url = String.format("%s?%s", GlobalConfig.getInstance().mRootConfig.spriteUrl, ProductFactory.getCurrent().getIdentifier());
                WebActivity.openUrl(getActivity(), url, "精灵问答");
                break;
            case R.id.item_help_center:
                intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("key_param_title", "帮助中心");
                intent.putExtra("key_param_url", mProductFactory.Config.mString_HelperCenterUrl.value());
                startActivity(intent);
                break;
            case R.id.item_forum:
                gotoForum();
                break;
            case R.id.btn_logout:
                confirmLogout();
                break;
            case R.id.btn_setting:
            // Both settings buttons, which updateTitleAlpha shows one at a time, open the same
            // settings screen.
            case R.id.btn_setting_2:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    private void gotoForum() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1630)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1630);
            return;
        }
        // This needs a non-null product from the arguments. The host activity must be a
        // NewActivityBase, or the cast throws ClassCastException.
        if (product != null) {
            ForumHelper.gotoForum((NewActivityBase) getActivity(), product);
        }
    }
}
