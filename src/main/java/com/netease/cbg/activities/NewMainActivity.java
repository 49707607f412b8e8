/*
 * Entry screen that decides which game to open at launch. onCreate sets the layout and status bar
 * colour, pings the root server, then takes one of three paths: a token from the intent runs
 * autoLogin, a product preset in AppType opens that game directly, and otherwise routeFromIntent
 * chooses. routeFromIntent prefers an explicit product, then a schema link, then the most recent
 * visible game, and falls back to the game grid fragment. autoLogin logs out any signed-in user
 * and retries, then posts the token to the auto_login endpoint and opens the product the server
 * returns.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SchemaOpen;
import com.netease.cbg.common.ThemeColorHelper;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.fragments.SelectGameGridFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.Ping;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换游戏的首页Activity
 */
public class NewMainActivity extends MainActivityBase {
    /**
     * Separate hook for this class; it hides the field of the same name in NewActivityBase.
     */
    public static Thunder thunder;
    /**
     * Intent extra keys read by routeFromIntent and onCreate.
     */
    public static final String KEY_JUMP_PRODUCT = "key_jump_product";
    public static final String KEY_SELECT_RECENT_GAME = "key_select_last_game";

    /**
     * Set once in onCreate; when false, routing never auto-opens the recent game.
     */
    private boolean selectRecentGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 444)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argClasses, this, thunder, false, 444);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);

        // 改变默认的statusBarColor
        new ThemeColorHelper().changeStatusBarColor(this, Color.parseColor("#60d4d4d4"));

        // Defaults to true, so a plain launch jumps to the recent visible game when one exists.
        selectRecentGame = getIntent().getBooleanExtra(KEY_SELECT_RECENT_GAME, true);

        Ping.ping(this, GlobalConfig.getInstance().mRootHttp.getHttpUrl("ping"));

        // 游戏交换登陆: a launch with the game's token (extra, else the link's parameter) logs in
        // first; autoLogin opens the game then.
        String autoLoginToken = getIntent().getStringExtra("auto_login_token");
        // The token comes from the extra first; only when that is null or empty is the launch
        // URI's auto_login_token query parameter tried.
        if ((autoLoginToken == null || "".equals(autoLoginToken)) && getIntent().getData() != null) {
            autoLoginToken = getIntent().getData().getQueryParameter("auto_login_token");
        }
        // Order of precedence: a non-empty token wins, then a preset product, and only then intent
        // routing.
        if (autoLoginToken != null && !"".equals(autoLoginToken)) {
            autoLogin(autoLoginToken);
        } else if (AppType.getInstance().getProduct() == null) {
            // 如果未指定默认游戏，进入路由逻辑
            routeFromIntent(getIntent());
        } else {
            // 1 here equals GOTO_PRODUCT_ANIM_FROM_RIGHT.
            selectGame(AppType.getInstance().getProduct(), 1);
        }
    }

    private void routeFromIntent(Intent intent) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{Intent.class};
            if (ThunderUtil.canDrop(new Object[]{intent}, argClasses, this, thunder, false, 445)) {
                ThunderUtil.dropVoid(new Object[]{intent}, argClasses, this, thunder, false, 445);
                return;
            }
        }

        // An empty KEY_JUMP_PRODUCT counts as absent and falls through to the schema check.
        String product = intent.getStringExtra(KEY_JUMP_PRODUCT);
        if (product != null && !"".equals(product)) {
            // 跳转到指定游戏的首页
            selectGame(product, GOTO_PRODUCT_ANIM_FROM_RIGHT);
        } else if (!SchemaOpen.checkAndJumpForNewMain(this, getIntent().getData())) {
            //  如果不是Schema跳转
            if (!getIntent().getBooleanExtra("switch", false)) {
                // 如果需要选择最近的一个可显示的游戏，则选中
                if (getRecentVisibleGame() != null && selectRecentGame) {
                    // Opens the game only when a recent visible game exists and selectRecentGame
                    // is true; otherwise the grid is shown.
                    selectGame(getRecentVisibleGame(), 1);
                } else {
                    // 否则展示选择游戏list
                    showFragment(new SelectGameGridFragment());
                }
            } else {
                // 将最近一个可显示的游戏选中
                showFragment(SelectGameGridFragment.newInstance(true, getRecentVisibleGame()));
            }
        }
    }

    private String getRecentVisibleGame() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 446)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 446);
            }
        }

        // 获取最近登录且可显示的游戏
        List<ProductFactory.RecentLoginGameItem> recentLoginGames = ProductFactory.getRecentLoginGames();
        // Keeps only games whose config entry exists and is marked visible, in the order
        // getRecentLoginGames returns them.
        List<ProductFactory.RecentLoginGameItem> visibleGames = new ArrayList<>();
        for (int i = 0; i < recentLoginGames.size(); ++i) {
            final ProductFactory.RecentLoginGameItem gameItem = recentLoginGames.get(i);
            GameInfo game = AutoConfig.get().getGameInfo(gameItem.identifier);
            if (game != null && game.visible) {
                visibleGames.add(gameItem);
            }
        }
        // Returns the first survivor or null; for example, [a hidden, b visible, c visible] yields
        // b, and an empty list yields null.
        String recentGame = null;
        if (visibleGames.size() > 0) {
            recentGame = visibleGames.get(0).identifier;
        }
        return recentGame;
    }

    private void autoLogin(final String token) {
        if (thunder != null) {
            Class[] argClasses = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{token}, argClasses, this, thunder, false, 448)) {
                ThunderUtil.dropVoid(new Object[]{token}, argClasses, this, thunder, false, 448);
                return;
            }
        }

        // A signed-in user is logged out first, and the same token is retried once logout
        // succeeds.
        if (LoginInformation.checkIsLogin()) {
            logout(new CbgURSdkHelper.OnUrsLogoutListener() {

                public static Thunder thunder;

                @Override
                public void onLogoutSuccess() {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 442)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 442);
                            return;
                        }
                    }

                    autoLogin(token);
                }
            });
        } else {
            // Posts the token with the device serial, a fixed type "3" and the app type name; the
            // handler shows "验证游戏..." while waiting.
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", CbgAppUtil.getPhoneSerial(this));
            params.put("type", "3");
            params.put("app_type", AppType.getInstance().getName());
            GlobalConfig.getInstance().mRootHttp.httpsPost("auto_login", params, new CbgAsyncHttpResponseHandler(this, "验证游戏...") {

                public static Thunder thunder;

                @Override
                public void onSuccess(JSONObject result) {
                    if (thunder != null) {
                        Class[] argClasses = new Class[]{JSONObject.class};
                        if (ThunderUtil.canDrop(new Object[]{result}, argClasses, this, thunder, false, 443)) {
                            ThunderUtil.dropVoid(new Object[]{result}, argClasses, this, thunder, false, 443);
                            return;
                        }
                    }

                    try {
                        // getString throws when urs or product is missing, which lands in the
                        // catch and shows "登录失败".
                        String urs = result.getString("urs");
                        String product = result.getString("product");
                        JSONObject exchangeLogin = result.optJSONObject("exchange_login");
                        // optInt gives 0 when type is absent, so a missing exchange_login or one
                        // without a type takes the same path as type 0.
                        if (exchangeLogin == null || exchangeLogin.optInt("type") == 0) {
                            // Type 0 needs a non-empty urs, which is saved as the login before the
                            // game opens; an empty urs only shows a toast.
                            if (urs == null || "".equals(urs)) {
                                ToastUtils.show(NewMainActivity.this, "没有足够的信息实现登录");
                            } else {
                                LoginInformation.getInstance().saveLogin(urs);
                                NewMainActivity.this.selectGame(product, GOTO_PRODUCT_ANIM_FROM_RIGHT);
                            }
                        } else if (exchangeLogin.getInt("type") == 1) {
                            // Type 1 opens the product without saving any login; any other type
                            // shows "未知登录类型".
                            NewMainActivity.this.selectGame(product, GOTO_PRODUCT_ANIM_FROM_RIGHT);
                        } else {
                            ToastUtils.show(NewMainActivity.this, "未知登录类型");
                        }
                    } catch (JSONException e) {
                        ToastUtils.show(NewMainActivity.this, "登录失败");
                    }
                }
            });
        }
    }

}
