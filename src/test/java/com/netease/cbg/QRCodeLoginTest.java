/*
 * Drives a QR web login from end to end. The test starts the app, grants the camera, signs in to
 * the game account through a token exchange, and hands the camera a generated picture of a login
 * code. It then opens the scan screen, waits for the confirm screen, taps confirm and reads what
 * the server recorded. The exchange callbacks are empty because only the sign-in state it leaves
 * matters.
 */
package com.netease.cbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mpay.app.ExchangeTokenCallback;
import com.netease.mpay.app.MpayApi;
import com.netease.mpay.app.User;
import com.tallalix.zxing.camera.CameraManager;

import org.junit.Test;

public class QRCodeLoginTest extends AppTestBase {

    @Test
    public void scannedWebLoginCodeIsConfirmedWithTheGameAccountTicket() throws Exception {
        AppDriver driver = startApp();
        // Without the camera permission the scan screen has no preview to read.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        // signed in to the game account, as MpayWraper's login leaves it
        new MpayApi(driver.current(), "", "", null).exchangeToken("qr-user", null, null, null, new ExchangeTokenCallback() {
            public void onSuccessed(User user) {
            }

            public void onFailed(String reason) {
            }
        });
        String code = "{\"dataType\":\"cbg_web_login\",\"nsp\":\"web\",\"key\":\"k1\"}";
        CameraManager.showPicture(picture(code));
        driver.open(new Intent(driver.app, QRCodeScanActivity.class));
        QRCodeScanActivity scan = (QRCodeScanActivity) driver.current();
        // The test calls surfaceCreated itself with the preview view's holder, which lets the scan
        // begin.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder());
        driver.waitFor(2);
        assertTrue(driver.screen(), driver.current() instanceof QRCodeConfirmActivity);

        driver.tap("btn_confirm_login");
        // The server records the scanned JSON unchanged as the login data.
        assertEquals(code, driver.server.state.get("qr.login_data"));
        assertTrue(String.valueOf(driver.server.state.get("qr.ticket")).startsWith("ticket-"));
    }

    /** A portrait picture with the code in its middle, as a phone's camera sees a screen. */
    private static Bitmap picture(String text) throws Exception {
        // A 360 by 360 module matrix for the given text.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // The offsets centre the code: (720 - 360) / 2 = 180 across and (1280 - 360) /
                    // 2 = 460 down.
                    picture.setPixel(180 + x, 460 + y, Color.BLACK);
                }
            }
        }
        return picture;
    }
}
