/*
 * Runs the payment SDK's idcard route inside the app and plays the recognition SDK's part by
 * calling each scan screen's onCardDetected directly. With camera and storage permissions granted,
 * the front scan leads to a review of the read name and number, then to the back scan and its
 * review. The last Next sends an upload, whose parameters are read from the SDK HttpClient's
 * record of sent requests. The route's callback collects its results in a list, so each test can
 * check the single code the flow ends with.
 */
package com.netease.epay.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.IDCardBackRecognizeActivity;
import com.netease.epay.sdk.face.ui.IDCardBackRecognizeResultActivity;
import com.netease.epay.sdk.face.ui.IDCardFrontRecognizeActivity;
import com.netease.epay.sdk.face.ui.IDCardFrontRecognizeResultActivity;
import com.sensetime.card.Card;
import com.sensetime.idcard.IDCard;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment SDK's ID-card flow ("idcard"): front scan, its review, back scan, its review, then the
 * upload of what was recognised.
 */
public class IdCardFlowTest extends AppTestBase {

    @Test
    public void recognisedCardIsUploaded() throws Exception {
        AppDriver driver = appDriver();
        // Granted on the application's shadow before routing; without these grants the flow ends
        // at once, as the second test shows.
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final List<ControllerResult> results = new ArrayList<>();
        ControllerRouter.route("idcard", driver.app, new JSONObject(), results::add);
        driver.waitFor(1);

        assertTrue(driver.screen(), driver.current() instanceof IDCardFrontRecognizeActivity);
        // the recognition SDK reports the card it read
        ((IDCardFrontRecognizeActivity) driver.current()).onCardDetected(idCard("张三", "110101199001011234"),
                image(), image(), image());
        driver.waitFor(1);
        assertTrue(driver.screen(), driver.current() instanceof IDCardFrontRecognizeResultActivity);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("张三") && shown.contains("110101199001011234"));

        driver.tap("btnNext");
        assertTrue(driver.screen(), driver.current() instanceof IDCardBackRecognizeActivity);
        ((IDCardBackRecognizeActivity) driver.current()).onCardDetected(new Card(), image(), image(), null);
        driver.waitFor(1);
        assertTrue(driver.screen(), driver.current() instanceof IDCardBackRecognizeResultActivity);
        driver.tap("btnNext");

        // The last entry of the static sent list is the upload, which the second Next sent.
        HttpClient.Request upload = HttpClient.sent.get(HttpClient.sent.size() - 1);
        assertEquals("upload_and_valid_idCard_info.htm", upload.api);
        JSONObject card = upload.params.getJSONObject("idcardInfo");
        assertEquals("张三", card.getString("name"));
        assertEquals("110101199001011234", card.getString("idcardNo"));
        assertFalse(card.getJSONObject("idcardImgs").getString("frontImg").isEmpty());
        assertFalse(card.getJSONObject("idcardImgs").getString("backImg").isEmpty());
        // no face flow runs, so no face parameters
        assertFalse(upload.params.has("faceDetectBizType"));

        // the stand-in payment server is unreachable: the flow offers a retry; cancel ends it
        assertTrue(driver.screen(), driver.shownText().contains("失败，是否重试？"));
        driver.tap("取消");
        assertEquals(1, results.size());
        // Cancelling the retry prompt gives the only result, code -1, unlike the -202 that missing
        // permissions give.
        assertEquals("-1", results.get(0).code);
    }

    @Test
    public void withoutThePermissionsTheFlowEndsCancelled() throws Exception {
        AppDriver driver = appDriver();
        final List<ControllerResult> results = new ArrayList<>();
        ControllerRouter.route("idcard", driver.app, new JSONObject(), results::add);
        driver.waitFor(1);

        assertEquals(1, results.size());
        assertEquals("-202", results.get(0).code);
    }

    private static IDCard idCard(String name, String number) {
        // The Parcel holds the name and then the number, in the order the CREATOR reads them;
        // setDataPosition(0) rewinds it so reading starts at the name.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeString(number);
        parcel.setDataPosition(0);
        IDCard card = IDCard.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return card;
    }

    private static Bitmap image() {
        // A blank ARGB_8888 bitmap stands in for each captured image; no pixels are read.
        return Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
    }
}
