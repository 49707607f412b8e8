/*
 * Screen that lists the saved accounts and either signs in with a stored token or, in edit mode,
 * deletes accounts. A toolbar menu button toggles edit mode and keeps the fragment flag, adapter,
 * title, menu label and back icon in step. Tapping an account runs a token check through `URSdk`.
 * Success finishes the login once; errors become a message, a re-login prompt or a config reset.
 * Deleting asks for confirmation, removes the account locally, reloads the list, then requests a
 * server logout. Listeners are notified whether or not that logout succeeds.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.UrsAccountSetting;
import com.netease.cbg.urssdk.model.ErrorInfo;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.urssdk.ui.CustomDialog;
import com.netease.cbg.urssdk.ui.adapter.AccountManagerAdapter;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;

import java.util.List;

public class UrsAccountManagerFragment extends UrsBaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AccountManagerAdapter accountAdapter;
    /**
     * Mirrors the adapter's edit mode. While it is `true`, row taps are ignored and the back icon
     * is hidden.
     */
    private boolean editMode;
    /**
     * Set after the first successful login. It blocks further taps and stray callbacks from
     * running the login completion twice.
     */
    private boolean loginFinished;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_fragment_account_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs `mToolbarHelper`, so this must follow `super.onViewCreated`.
        updateTitle();

        listView = (ListView) findViewById(R.id.lv_accounts);

        accountAdapter = new AccountManagerAdapter(getContext());
        listView.setAdapter(accountAdapter);
        accountAdapter.setUrsAccountInfos(UrsAccountSetting.getInstance(getContext()).getAccountList());
        // Required because `setUrsAccountInfos` does not refresh the list.
        accountAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);

        mToolbarHelper.btnMenu.setVisibility(View.VISIBLE);
        mToolbarHelper.btnMenu.setText("删除");
        mToolbarHelper.btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = !editMode;
                updateTitle();
                mToolbarHelper.btnMenu.setText(editMode ? "取消" : "删除");
                // The adapter needs both the new flag and a refresh; it drops the add row and
                // shows the delete buttons.
                accountAdapter.setEditMode(editMode);
                accountAdapter.notifyDataSetChanged();
                // `INVISIBLE` rather than `GONE` keeps the icon's space in the toolbar while it is
                // hidden.
                mToolbarHelper.ivBack.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            }
        });
        accountAdapter.setOnDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter tags each delete button with its row's account. The add row's button
                // is hidden, so only account rows reach this listener.
                final UrsAccountInfo accountInfo = (UrsAccountInfo) v.getTag();
                new CustomDialog(getContext(), String.format("是否确认将帐号%s删除?", accountInfo.account), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storage is updated first and the list is then re-read, so the adapter
                        // shows exactly what remains stored.
                        UrsAccountSetting.getInstance(getContext()).removeAccount(accountInfo.account);
                        List<UrsAccountInfo> accountInfoList = UrsAccountSetting.getInstance(getContext()).getAccountList();
                        accountAdapter.setUrsAccountInfos(accountInfoList);
                        accountAdapter.notifyDataSetChanged();
                        // With no accounts left, this page is swapped for the add-account page.
                        if (accountInfoList.size() == 0) {
                            mUrsLoginPage.showAddAccountPage();
                            mUrsLoginPage.removePage(UrsAccountManagerFragment.this);
                        }
                        // Both callbacks notify the deletion, so listeners hear of it even when
                        // the server logout fails; the local removal has already happened either
                        // way.
                        URSdk.attach(new URSAPICallback() {
                            @Override
                            public void onSuccess(URSAPI urs, Object requestData, Object responseData) {
                                URSdkHelper.notifyAccountDelete(accountInfo.account);
                            }

                            @Override
                            public void onError(URSAPI urs, int type, int errorCode, Object requestData, Object responseData) {
                                URSdkHelper.notifyAccountDelete(accountInfo.account);
                            }
                        }).requestLogout(accountInfo.token);
                    }
                }).show();
            }
        });
    }

    private void updateTitle() {
        // The edit-mode title is used while deleting and the selection title otherwise.
        mToolbarHelper.setTitle(editMode ? "帐号管理" : "账号选择");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored in edit mode and after a login has finished.
        if (!loginFinished && !editMode) {
            final UrsAccountInfo accountInfo = (UrsAccountInfo) accountAdapter.getItem(position);
            // A `null` item is the trailing add row, which exists only outside edit mode.
            if (accountInfo == null) {
                mUrsLoginPage.showAddAccountPage();
            } else {
                setLoadingText("登陆中");
                showLoading();
                URSdk.attach(new URSAPICallback() {
                    @Override
                    public void onSuccess(URSAPI urs, Object requestData, Object responseData) {
                        // Callbacks arriving after a finished login are dropped. The flag is set
                        // only after `finishLogin` returns.
                        if (!loginFinished) {
                            Log.d("suntest", "onSuccess");
                            mUrSdkHelper.notifyLoginSuccess(accountInfo);
                            mUrsLoginPage.finishLogin(true);
                            loginFinished = true;
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(URSAPI urs, int type, int errorCode, Object requestData, Object responseData) {
                        if (!loginFinished) {
                            hideLoading();
                            String tips;
                            // Email and mobile tokens have separate error matchers, so the error
                            // handling branches on account type first.
                            if (accountInfo.accountType == LoginOptions.AccountType.EMAIL) {
                                // For a recognised code the matcher gives the message and whether
                                // to show it as a toast.
                                if (ErrorInfo.ERROR_URS_TOKEN_CHECK_MATCHER.match(errorCode)) {
                                    ErrorInfo errorInfo = ErrorInfo.ERROR_URS_TOKEN_CHECK_MATCHER.matchInfo(errorCode);
                                    tips = errorInfo.getDesc();
                                    // An invalid token opens a prompt that leads to the login page
                                    // with this account's name and type. The early return skips
                                    // both the error message and the global error notice.
                                    if (ErrorInfo.ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.match(errorCode)) {
                                        new CustomDialog(getContext(), "用户登录已失效，请重新登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mUrsLoginPage.loginAccountLoginPage(accountInfo.account, accountInfo.accountType);
                                            }
                                        }).show();
                                        return;
                                    }
                                    // Code 427 resets the helper's config and finishes the login
                                    // as failed, and the message is still shown afterwards.
                                    if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                                        mUrSdkHelper.resetConfig();
                                        mUrsLoginPage.finishLogin(false);
                                    }
                                    showErrorMessage(tips, errorInfo.showByToast());
                                } else {
                                    // Unrecognised codes get a generic dialog that includes the
                                    // numeric code.
                                    tips = String.format("登录错误%s,请稍后重试", errorCode);
                                    showErrorMessage(tips, false);
                                }
                            } else {
                                // Same handling as the email branch, using the mobile token
                                // matchers.
                                if (ErrorInfo.ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.match(errorCode)) {
                                    ErrorInfo errorInfo = ErrorInfo.ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.matchInfo(errorCode);
                                    tips = errorInfo.getDesc();
                                    if (ErrorInfo.ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER_INVALID.match(errorCode)) {
                                        new CustomDialog(getContext(), "用户登录已失效，请重新登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mUrsLoginPage.loginAccountLoginPage(accountInfo.account, accountInfo.accountType);
                                            }
                                        }).show();
                                        return;
                                    }
                                    if (ErrorInfo.ERR_COMMON_427.match(errorCode)) {
                                        mUrSdkHelper.resetConfig();
                                        mUrsLoginPage.finishLogin(false);
                                    }
                                    showErrorMessage(tips, errorInfo.showByToast());
                                } else {
                                    tips = String.format("登录错误%s,请稍后重试", errorCode);
                                    showErrorMessage(tips, false);
                                }
                            }
                            // Reached for every error except the invalid-token case, and passes on
                            // whatever message was chosen above.
                            URSdkHelper.notifyGlobalError(urs, errorCode, tips);
                        }
                    }
                }).requestCheckToken(accountInfo.accountType, accountInfo.token);
            }
        }
    }

}
