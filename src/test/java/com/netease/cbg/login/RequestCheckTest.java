/*
 * Covers the checks that run on a request after the server answers with a special status. Each
 * test calls the server through the app's own client and handler, so the app's handling runs. In
 * each case the request first gets no answer; the user then re-logs in, answers the security card
 * or solves the captcha, and the same request runs again and fills answer. The licence case ends
 * in logout instead.
 */
package com.netease.cbg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The checks every request passes (RequestCheckHelper): a request the server answers with status
 * 2, 3, 4 or 5 goes through the app's own check and, where it passes, runs again.
 */
public class RequestCheckTest extends AppTestBase {
    private AppDriver driver;
    /** The answer the app's request got in the end (null: none yet). */
    private final JSONObject[] answer = new JSONObject[1];

    @Before
    public void start() throws Exception {
        driver = LoginSteps.freshStart(appDriver());
    }

    /** A request of the screen in front, through the app's own client and handler. */
    private void request(String script) {
        // The handler is bound to the screen in front, which is where the app shows any login
        // prompt, card or captcha.
        ProductFactory.getCurrent().Http.get(script, Collections.<String, String>emptyMap(), new CbgAsyncHttpResponseHandler(driver.current()) {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }
        });
        // The wait lets the answer, or the check screen it triggers, arrive before the test
        // asserts.
        driver.waitFor(1);
    }

    @Test
    public void aRequestAnsweredWithSessionTimeoutRunsAgainAfterTheLoginAgain() {
        LoginSteps.signIn(driver, "alice@163.com", "secret1");
        // the session has been idle too long
        driver.server.state.put("user.session_seconds", 0);
        request("user_info.py?act=get_user_data");
        assertNull(answer[0]);
        assertTrue(driver.shownText().contains("请重新登录"));
        assertFalse(LoginInformation.checkIsLogin());

        // The session is allowed 7200 s again first, so the re-run request after login succeeds.
        driver.server.state.put("user.session_seconds", 7200);
        // "确定" accepts the re-login prompt, and choosing the saved account signs in again; the
        // original request then runs again and fills answer.
        driver.tap("确定").tap("alice@163.com").waitFor(1);
        assertNotNull(answer[0]);
        assertTrue(answer[0].has("new_msg_cnt"));
        assertEquals("alice@163.com", LoginInformation.getLoginUrs());
    }

    @Test
    public void aRejectedLicenceLogsOut() {
        // The test server rejects the licence for this account, so the request gets no answer.
        LoginSteps.signIn(driver, "newcomer@163.com", "secret4");
        request("user_info.py?act=get_user_data");
        assertNull(answer[0]);
        // btn_left is tapped on the screen the rejected licence opens, which leaves the app logged
        // out.
        driver.tap("btn_left");
        assertFalse(LoginInformation.checkIsLogin());
        assertNotNull(driver.find("btn_login"));
    }

    @Test
    public void theSecurityCardAndTheCaptchaLetTheRequestRunAgain() throws Exception {
        LoginSteps.signIn(driver, "bob@163.com", "secret2");
        request("user_info.py?act=get_user_data");
        assertNull(answer[0]);
        // The card screen names the cells to read, such as "B3 D2 A1".
        String cells = ((TextView) driver.find("mibao_coordinate")).getText().toString();
        driver.type("mibao_value", cardValues(cells)).tap("submit").waitFor(1);
        assertNotNull(answer[0]);
        // The card values were checked by the server's check_mibao endpoint before the request ran
        // again.
        assertTrue(driver.server.requests.contains("/cbg-center/login.py?check_mibao"));

        // too many queries in a minute: a captcha first
        answer[0] = null;
        // A limit of 0 queries a minute makes the server ask for a captcha on the next query.
        driver.server.state.put("user.queries_per_minute", 0);
        request("query.py");
        assertNull(answer[0]);
        // The limit is raised back to 60 before answering, so the re-run query passes.
        driver.server.state.put("user.queries_per_minute", 60);
        // "7" is typed into the first text field of the latest dialog, which is the captcha
        // dialog.
        firstView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("7");
        driver.tap("确定").waitFor(1);
        assertNotNull(answer[0]);
        assertTrue(answer[0].has("equip_list"));
    }

    /** bob's card of the data file read at the cells asked ("B3 D2 A1"). */
    private static String cardValues(String cells) throws Exception {
        // The card is read from the same data file the test server uses, so the values always
        // agree with what it checks.
        JsonObject card = JsonParser.parseReader(new InputStreamReader(RequestCheckTest.class.getResourceAsStream("/cbg_server_user.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("accounts").getAsJsonObject("bob@163.com").getAsJsonObject("mibao_card");
        StringBuilder code = new StringBuilder();
        // Each cell's letter picks a column array and its digit a one-based index: "B3" reads
        // column B at index 2.
        for (String cell : cells.trim().split(" ")) {
            code.append(card.getAsJsonArray(cell.substring(0, 1)).get(cell.charAt(1) - '1').getAsString());
        }
        return code.toString();
    }
}
