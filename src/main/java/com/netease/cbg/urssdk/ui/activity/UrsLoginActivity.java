/*
 * Hosts the login flow as a stack of fragments inside one activity. A caller hands over the
 * URSdkHelper through setUrSdkHelper before starting the activity. onCreate then picks the first
 * page from the intent extras, or from whether any saved accounts exist. switchFragment hides the
 * previous page rather than removing it and pushes it on fragmentStack. The back key pops that
 * stack after the current page has had its chance to handle the key. Fragments call back through
 * the IUrsLoginPage methods to change page or end the flow.
 */
package com.netease.cbg.urssdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.UrsAccountSetting;
import com.netease.cbg.urssdk.ui.adapter.UrsWebFragment;
import com.netease.cbg.urssdk.ui.fragment.UrsAccountManagerFragment;
import com.netease.cbg.urssdk.ui.fragment.UrsBaseFragment;
import com.netease.cbg.urssdk.ui.fragment.UrsLoginTypeSelectFragment;
import com.netease.cbg.urssdk.ui.fragment.UrsMailLoginFragment;
import com.netease.cbg.urssdk.ui.fragment.UrsMobileLoginCheckFragment;
import com.netease.loginapi.expose.vo.LoginOptions;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class UrsLoginActivity extends FragmentActivity implements IUrsLoginPage {

    public static final String KEY_TO_LOGIN_ACCOUNT = "key_to_login_account";
    public static final String KEY_TO_LOGIN_ACCOUNT_TYPE = "key_to_login_account_type";
    /**
     * Being static, it holds the helper until the next instance's onCreate reads it. Being weak,
     * it does not by itself keep the helper alive, and a collected helper makes get() return null,
     * so the activity finishes.
     */
    private static WeakReference<URSdkHelper> helperRef;

    private Stack<UrsBaseFragment> fragmentStack;
    private UrsBaseFragment currentFragment;
    private URSdkHelper urSdkHelper;
    private FragmentManager fragmentManager;
    private UrsMailLoginFragment mailLoginFragment;
    private UrsMobileLoginCheckFragment mobileLoginCheckFragment;
    private UrsLoginTypeSelectFragment loginTypeSelectFragment;
    private UrsAccountManagerFragment accountManagerFragment;
    //要登录的账号
    private String toLoginAccount;
    /**
     * 1 selects mail login and 2 selects mobile login for toLoginAccount; any other value makes
     * onCreate throw.
     */
    private int toLoginAccountType = 1;

    /**
     * Must be called before each start. onCreate clears the reference after reading it, so a
     * second activity started without another call finishes at once.
     */
    public static void setUrSdkHelper(URSdkHelper helper) {
        helperRef = new WeakReference<>(helper);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null means saved fragment state is not restored; the pages are built fresh below
        // on every creation.
        super.onCreate(null);
        setContentView(R.layout.urs_activity_urs_login);
        if (helperRef != null) {
            this.urSdkHelper = helperRef.get();
            helperRef.clear();
        }
        if (urSdkHelper == null) {//helper没有设置，直接返回
            finish();
            return;
        }
        this.toLoginAccount = getIntent().getStringExtra(KEY_TO_LOGIN_ACCOUNT);
        this.toLoginAccountType = getIntent().getIntExtra(KEY_TO_LOGIN_ACCOUNT_TYPE, 1);
        fragmentStack = new Stack<>();
        fragmentManager = getSupportFragmentManager();
        mailLoginFragment = new UrsMailLoginFragment();
        accountManagerFragment = new UrsAccountManagerFragment();
        loginTypeSelectFragment = new UrsLoginTypeSelectFragment();
        mobileLoginCheckFragment = new UrsMobileLoginCheckFragment();
        // Login type 3 hides the logo on the mail page, and showAddAccountPage then routes new
        // accounts through loginTypeSelectFragment.
        if (urSdkHelper.getLoginType() == 3) {
            mailLoginFragment.setHideLogo();
        }
        if (!TextUtils.isEmpty(toLoginAccount)) {//要直接登录指定账号
            if (toLoginAccountType == 1) {//邮箱
                mailLoginFragment.setUrs(toLoginAccount);
                showFragment(mailLoginFragment);
            } else if (toLoginAccountType == 2) {//手机
                mobileLoginCheckFragment.setPhoneNumber(toLoginAccount);
                showFragment(mobileLoginCheckFragment);
            } else {
                throw new IllegalArgumentException("wrong login type fro account:mToLoginAccountType=" + toLoginAccountType);
            }
        } else {
            //检查账号列表是否为空
            if (UrsAccountSetting.getInstance(this).getAccountList().size() == 0) {
                showAddAccountPage();
            } else {
                showFragment(accountManagerFragment);
            }
        }
    }

    /**
     * 跳入新的页面
     */
    @Override
    public void showFragment(UrsBaseFragment root) {
        switchFragment(root, true);
    }

    @Override
    public void showAddAccountPage() {
        mailLoginFragment.setUrs("");
        //有登录方式选择，到登录方式选择界面
        final UrsBaseFragment page = urSdkHelper.getLoginType() == 3 ? loginTypeSelectFragment : mailLoginFragment;
        showFragment(page);
    }

    @Override
    public void showMailLoginPage() {
        mailLoginFragment.setUrs("");
        showFragment(mailLoginFragment);
    }

    @Override
    public void showMobileLoginPage() {
        mobileLoginCheckFragment.setPhoneNumber("");
        showFragment(mobileLoginCheckFragment);
    }

    /**
     * 切换最上层的Fragment
     */
    private void switchFragment(UrsBaseFragment target, boolean stackUp) {
        // Keyboard hiding and handing over this activity and the helper happen on every call, even
        // when target is already current. The transaction runs only when the page actually
        // changes.
        hideKeyBoard();
        target.setUrsActivity(this);
        target.setUrSdkHelper(urSdkHelper);
        if (currentFragment != target) {
            // Only forward navigation pushes. A pop passes stackUp false so the page being left is
            // not pushed back. For example, manager → mail pushes manager, and back pops it,
            // leaving the stack empty.
            if (currentFragment != null && stackUp)
                fragmentStack.add(currentFragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                // Pages are hidden, not removed, so their views and entered text remain when they
                // come back. add runs only the first time a fragment is shown.
                transaction.hide(currentFragment);
            }
            if (!target.isAdded()) {
                transaction.add(R.id.layout_main, target);
            }
            transaction.show(target);
            transaction.commit();
            currentFragment = target;
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    @Override
    public void loginAccountLoginPage(String account, LoginOptions.AccountType accountType) {
        if (accountType == LoginOptions.AccountType.EMAIL) {
            mailLoginFragment.setUrs(account);
            showFragment(mailLoginFragment);
        } else if (accountType == LoginOptions.AccountType.MOBILE) {
            mobileLoginCheckFragment.setPhoneNumber(account);
            showFragment(mobileLoginCheckFragment);
        } else {
            //未知类型，到添加账号页面
            showAddAccountPage();
        }
    }

    /**
     * 其他界面返回
     */
    @Override
    public void onBackPressed(boolean force) {
        // The current page gets first chance, and if its onBackPressed(false) returns true the key
        // is consumed. force skips that check. With nothing left on the stack, the default
        // behaviour closes the activity.
        if (force || currentFragment == null || !currentFragment.onBackPressed(false)) {
            if (fragmentStack.size() > 0) {
                switchFragment(fragmentStack.pop(), false);
            } else
                super.onBackPressed();
        }
    }


    @Override
    public void removePage(UrsBaseFragment page) {
        // Stack.remove drops the first matching entry.
        if (fragmentStack.contains(page)) {
            fragmentStack.remove(page);
        }
        // The page is hidden and is no longer the current page.
        if (currentFragment == page) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(page);
            transaction.commit();
            // With currentFragment null, the next showFragment pushes nothing, and back returns to
            // whatever is on top of the stack.
            currentFragment = null;
        }
    }

    @Override
    public void finishLogin(boolean success) {
        // On failure no result is set, so the caller receives the default RESULT_CANCELED.
        if (success) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void openUrl(String url) {
        // Each URL gets a new fragment, pushed like any other page.
        UrsWebFragment fragment = new UrsWebFragment();
        fragment.setUrl(url);
        showFragment(fragment);
    }

    protected void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view, the decor view's window token is used so the keyboard is still
        // hidden.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
