/*
 * Lists the navigation operations that login pages call on their host: showing and removing pages,
 * opening login pages by account type, going back, opening a URL and ending the login flow.
 */
package com.netease.cbg.urssdk.ui.activity;

import com.netease.cbg.urssdk.ui.fragment.UrsBaseFragment;
import com.netease.loginapi.expose.vo.LoginOptions;

public interface IUrsLoginPage {
    /**
     * 显示Fragment
     */
    void showFragment(UrsBaseFragment root);

    /**
     * 按账号类型显示登录界面并把账号设置成传入值
     */
    void loginAccountLoginPage(String account, LoginOptions.AccountType accountType);

    /**
     * 回退页面
     */
    void onBackPressed(boolean force);

    /**
     * result tells whether login succeeded. UrsLoginActivity sets RESULT_OK only when it is true
     * and closes in both cases.
     */
    void finishLogin(boolean result);

    void openUrl(String url);

    void showAddAccountPage();

    void showMailLoginPage();

    void showMobileLoginPage();

    void removePage(UrsBaseFragment page);
}
