/*
 * Entry screen that decides which game page to open. When AppType names a preferred product, that
 * product opens at once and the launch intent is ignored. Otherwise handleJumpIntent checks, in
 * order, an explicit product extra, an auto-login token, a schema URI, a switch-account flag and
 * then the most recent logged-in game, and it falls back to the game picker grid. Auto-login first
 * logs out any current user, posts the token to the root server, and then either saves the
 * returned urs or runs an Mpay token login before opening the returned product.
 */
package com.netease.cbg;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.MainActivityBase;
import com.netease.cbg.common.MpayWraper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SchemaOpen;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.Ping;
import com.netease.cbg.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends MainActivityBase {

    public static final String KEY_JUMP_PRODUCT = "key_jump_product";

    @Override
    protected void    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_game);
        changeStatusBarColor(Color.parseColor("#60d4d4d4"));

        // Pings the root server's ping URL on every creation, whichever branch follows.
        Ping.ping(this, GlobalConfig.getInstance().mRootHttp.getHttpUrl("ping"));

        String preferProduct = AppType.getInstance().getProduct();
        // A null preferred product means the intent decides the destination; otherwise that
        // product opens with animation code 1.
        if (preferProduct == null) {
            handleJumpIntent(getIntent());
        } else {
            selectGame(AppType.getInstance().getProduct(), 1);
        }
    }

    /**
     * 处理跳转页面
     *
     * 根据情况，跳转到特定的产品的首页，跳转到SelectGameGridFragment，或到特定页面
     */
    private void handleJumpIntent(Intent intent) {

        // 跳转到特定产品
        String jumpProduct = intent.getStringExtra(NewMainActivity.KEY_JUMP_PRODUCT);
        // The checks below run in priority order and each one returns, so a product extra wins
        // over an auto-login token sent in the same intent.
        if (jumpProduct != null && !"".equals(jumpProduct)) {
            selectGame(jumpProduct, GOTO_PRODUCT_ANIM_FROM_RIGHT);
            return;
        }

        // 游戏交换登陆
        String autoLoginToken = getAutoLoginToken(intent);
        if (autoLoginToken != null && !"".equals(autoLoginToken)) {
            autoLogin(autoLoginToken);
            return;
        }

        if (SchemaOpen.checkAndJump(this, getIntent().getData())) {
            return;
        }

        // 跳转到选择游戏界面
        boolean switchAccount = getIntent().getBooleanExtra("switch", false);
        if (switchAccount) {
            // With the switch flag, the grid is shown in switch mode and is given the recent game
            // identifier, which may be null.
            showFragment(SelectGameGridFragment.newInstance(true, getRecentLoginGame()));
            return;
        }

        // The grid is shown only when there is no recent game that also has configuration.
        if (!jumpToRecentGame()) {
            showFragment(new SelectGameGridFragment());
        }
    }

    private boolean jumpToRecentGame() {
        // 跳转到最近一次登陆且已有配置的游戏
        if (getRecentLoginGame() != null) {
            // getRecentLoginGame rebuilds its filtered list on each call, so here it runs twice.
            selectGame(getRecentLoginGame(), 1);
            return true;
        }
        return false;
    }

    private String getRecentLoginGame() {
        List<ProductFactory.RecentLoginGameItem> items = ProductFactory.getRecentLoginGames();
        List<ProductFactory.RecentLoginGameItem> finalItems = new ArrayList<>();
        for (int i=0; i<items.size(); ++i) {
            ProductFactory.RecentLoginGameItem item = items.get(i);
            // Keeps only recent games for which AutoConfig has game info, in the order
            // getRecentLoginGames returns them. For example, if the list is [a, b] and only b has
            // info, b is returned.
            if (AutoConfig.get().getGameInfo(item.identifier) != null) {
                finalItems.add(item);
            }
        }

        return finalItems.size() > 0 ? finalItems.get(0).identifier : null;
    }

    private String getAutoLoginToken(Intent intent) {
        // The intent extra takes precedence; the URI query parameter is read only when the extra
        // is null or empty. The result can still be null or empty, and the caller checks both.
        String token = intent.getStringExtra("auto_login_token");
        if (token == null || "".equals(token)) {
            Uri uri = intent.getData();
            if (uri != null) {
                token = uri.getQueryParameter("auto_login_token");
            }
        }
        return token;
    }

    private void autoLogin(final String token) {
        // If someone is logged in, the method logs out first and then calls itself again from the
        // logout callback, so the token is only sent with no active login. If the logout never
        // succeeds, no request is made.
        if (LoginInformation.checkIsLogin()) {
            // 登出当前用户
            logout(new MpayWraper.OnMpayLogoutListener() {
                @Override
                public void        onLogoutSuccess() {
                    autoLogin(token);
                }
            });
            return;
        }
        Map <String, String> params = new HashMap <String, String>();
        params.put("token", token);
        params.put("device_id", CbgAppUtil.getPhoneSerial(this));
        params.put("type", "3");
        params.put("app_type", AppType.getInstance().getName());
        GlobalConfig.getInstance().mRootHttp.httpsPost("auto_login", params,
                new CbgAsyncHttpResponseHandler(this, "验证游戏...") {
            @Override
            public void    onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws when urs or product is missing, and the catch below turns
                    // that into a "login failed" toast.
                    final String urs = jsonObject.getString("urs");
                    final String product = jsonObject.getString("product");
                    JSONObject exchangeLogin = jsonObject.optJSONObject("exchange_login");
                    // A missing exchange_login object, or a type of 0 (optInt also gives 0 for a
                    // missing type), means a plain login with the returned urs. Type 1 means an
                    // Mpay token login, and any other type shows an "unknown login type" toast.
                    if (exchangeLogin == null || exchangeLogin.optInt("type") == 0) {
                        if (urs == null || "".equals(urs)) {
                            ViewUtils.showToast(NewMainActivity.this, "没有足够的信息实现登录");
                            return;
                        }
                        LoginInformation.getInstance().saveLogin(urs);
                        selectGame(product, GOTO_PRODUCT_ANIM_FROM_RIGHT);
                    } else {
                        // Reaching this branch means optInt returned a non-zero number, so getInt
                        // can read the type.
                        if (exchangeLogin.getInt("type") == 1) {
                            getMpayWraper().tokenLogin(exchangeLogin.getString("gameid"),
                                    exchangeLogin.getString("uid"), exchangeLogin.getString("deviceid"),
                                    exchangeLogin.getString("token"),
                                    new MpayWraper.OnMpayLoginListener() {
                                        @Override
                                        public void onLoginSuccess(String data) {
                                            // In the Mpay path the product opens only after the
                                            // token login succeeds, and urs is not saved.
                                            selectGame(product, GOTO_PRODUCT_ANIM_FROM_RIGHT);
                                        }
                                    },
                                    new MpayWraper.OnMpayLoginFailListener() {
                                        @Override
                                        public void onLoginFail(String msg) {
                                            ViewUtils.showToast(NewMainActivity.this, msg);
                                        }
                                    });
                        } else {
                            ViewUtils.showToast(NewMainActivity.this, "未知登录类型");
                        }
                    }

                } catch (JSONException e) {
                    ViewUtils.showToast(NewMainActivity.this, "登录失败");
                }
            }
        });
    }
}
