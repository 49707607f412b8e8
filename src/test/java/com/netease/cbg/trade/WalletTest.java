/*
 * Walks through the wallet of a freshly signed-in account: the 1000 balance, the epay web page,
 * binding a card, withdrawing, the withdrawal history and unbinding. Binding takes two submits and
 * an SMS code. Each step is driven by tapping view ids or shown text, or by typing into fields.
 * Each result is checked through the current activity, the screen's text or its toasts.
 */
package com.netease.cbg.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.R;
import com.netease.cbg.activities.EpayActivity;
import com.netease.cbg.activities.WalletActivity;
import com.netease.cbg.activities.WalletCardDetailActivity;
import com.netease.cbg.activities.WalletUserCardsActivity;
import com.netease.cbg.activities.WalletWithdrawHistoryActivity;

import org.junit.Test;

/** Wallet: balance, the epay page, binding and unbinding a card, withdrawing. */
public class WalletTest extends AppTestBase {

    @Test
    public void cardIsBoundThenWithdrawalAboveTheBalanceIsRefused() throws Exception {
        AppDriver driver = TradeSteps.startSignedIn(appDriver()).tap("tv_me").tap("layout_my_wallet").waitFor(1);
        assertTrue(driver.current() instanceof WalletActivity);
        assertTrue(driver.shownText().contains("1000"));
        // no card takes withdrawals yet: the epay page is offered, opened with a sign-in ticket
        driver.tap("item_epay").waitFor(1);
        assertTrue(driver.current() instanceof EpayActivity);
        // Robolectric's WebView shadow records the last URL loaded, so the page's address can be
        // checked without any network.
        String url = shadowOf((WebView) driver.current().findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cbg.example/epay/?ticket="));

        driver.back().tap("item_my_card").tap("layout_add_card").tap("btn_apply_add_card");
        // Submitting with both fields empty only raises a toast and the form stays open, so the
        // following type calls land on the same form.
        assertTrue(driver.screen().contains("toast: 持卡人和卡号不能为空"));
        driver.type("edit_txt_name", "王小明").type("edit_txt_card_no", "6222021234567890").tap("btn_apply_add_card");
        assertTrue(driver.shownText().contains("工商银行 储蓄卡"));
        // The first submit, with name and number, shows the card's bank and type; the second, with
        // ID number and phone, leads to the code check.
        driver.type("edit_txt_cert_no", "11010119900101123X").type("edit_txt_mobile", "13800001111")
                .tap("btn_apply_add_card").type("edit_txt_auth_code", "123456").tap("btn_verify_card");
        assertTrue(driver.current() instanceof WalletUserCardsActivity);
        assertTrue(driver.shownText().contains("工商银行 储蓄卡(尾号 7890)"));
        driver.tap("工商银行");
        assertTrue(driver.current() instanceof WalletCardDetailActivity);
        assertTrue(driver.shownText().contains("储蓄卡 尾号 7890"));

        // with the card the wallet offers withdrawal; more than the balance is refused
        driver.back().back().back().tap("layout_my_wallet").waitFor(1).tap("item_withdraw")
                .tap("layout_chose_card").tap("工商银行").type("edit_txt_amount", "2000").tap("btn_req_withdraw");
        assertTrue(driver.shownText().contains("提现金额超过可用余额"));
        driver.tap("确定").type("edit_txt_amount", "300.5").tap("btn_req_withdraw");
        assertTrue(driver.screen().contains("toast: 提现成功"));
        // 1000 − 300.50 is 699.50; only the prefix is matched, so the decimal format does not
        // matter.
        assertTrue(driver.shownText().contains("699."));
        driver.tap("item_withdraw_history").waitFor(1);
        assertTrue(driver.current() instanceof WalletWithdrawHistoryActivity);
        assertTrue(driver.shownText().contains("-300.50元"));

        driver.back().tap("item_my_card").tap("工商银行").tap("btn_unsign_card").tap("确定");
        assertTrue(driver.screen().contains("toast: 解绑成功"));
        // Comparing classes rather than using instanceof requires the card list screen itself, not
        // a subclass, to be shown after unbinding.
        assertEquals(WalletUserCardsActivity.class, driver.current().getClass());
        assertTrue(driver.shownText().contains("还没有绑定银行卡"));
    }
}
