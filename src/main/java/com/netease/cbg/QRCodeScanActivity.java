/*
 * Scans QR codes from a camera preview and accepts only web-login codes. The camera opens only
 * after three things have happened: camera permission is granted, the preview surface exists, and
 * the activity has resumed. onResume, surfaceCreated and onRequestPermissionsResult each try to
 * open it, depending on which of these comes last. When the camera opens, a capture handler is
 * built and cropRect is computed. The handler sends each decode result to handleDecode. A valid
 * code opens the confirm screen, and a RESULT_OK reply from that screen also closes this one.
 * onPause stops the handler and closes the camera, and the next onResume creates a new
 * CameraManager.
 */
package com.netease.cbg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tallalix.zxing.camera.CameraManager;
import com.tallalix.zxing.utils.BeepManager;
import com.tallalix.zxing.utils.CaptureActivityHandler;
import com.tallalix.zxing.utils.CaptureHandlerView;
import com.tallalix.zxing.utils.InactivityTimer;
import com.google.zxing.Result;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgAlertDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scanner screen: camera preview with a cropped decode area. A decoded web-login code opens the
 * confirm screen with REQUEST_CODE_QRCODE_SCAN_CONFIRM.
 */
public final class QRCodeScanActivity extends CommonActivityBase implements SurfaceHolder.Callback,CaptureHandlerView {

  private static final String TAG = QRCodeConfirmActivity.class.getSimpleName();

  /**
   * Created again in each onResume and closed in onPause.
   */
  private CameraManager cameraManager;
  /**
   * Built by initCamera and quit and cleared in onPause. While it is null,
   * restartPreviewAfterDelay does nothing.
   */
  private CaptureActivityHandler captureHandler;
  private SurfaceView previewView = null;
  private RelativeLayout cropView;
  /**
   * The crop view's bounds in camera-resolution coordinates. It is null until the camera has
   * opened once.
   */
  private Rect cropRect = null;
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed. Both onResume and the permission
   * callback check it before opening the camera.
   */
  private boolean hasSurface = false;
  private InactivityTimer inactivityTimer;
  private BeepManager beepManager;
  private View scanLine;
  private View captureContainer;
  private View coverView;
  /**
   * True only between onResume and onPause. surfaceCreated and the permission callback open the
   * camera only while it is set.
   */
  private boolean active = false;

  public QRCodeScanActivity() {
  }

  @Override
  public Handler getHandler() {
    return captureHandler;
  }

  @Override
  public CameraManager getCameraManager() {
    return cameraManager;
  }

  @Override
  public Rect getCropRect() {
    return cropRect;
  }

  @Override
  public void setHandlerActivityResult(int resultCode, Intent data) {
    setResult(resultCode,data);
  }

  @Override
  public void finishHandlerActivity() {
    finish();
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_qrcode_scan);

    setupToolbar();
    setTitle("扫一扫");

    previewView = (SurfaceView) findViewById(R.id.capture_preview);
    captureContainer = findViewById(R.id.capture_container);
    cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
    scanLine = findViewById(R.id.capture_scan_line);
    coverView = findViewById(R.id.layout_cover);

    inactivityTimer = new InactivityTimer(this);
    beepManager = new BeepManager(this);

    // Moves the scan line down by one parent height every 2500 ms. A repeat count of -1 repeats
    // forever, and RESTART sends the line back to the top each cycle.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f);
    animation.setDuration(2500);
    animation.setRepeatCount(-1);
    animation.setRepeatMode(Animation.RESTART);
    scanLine.startAnimation(animation);

    SurfaceHolder surfaceHolder = previewView.getHolder();
    surfaceHolder.addCallback(this);

    // Asks only when the permission is missing. The answer arrives in onRequestPermissionsResult.
    requestCameraPermission();
  }

  @Override
  protected void onResume() {
    super.onResume();

    cameraManager = new CameraManager(getApplication());

    // Any earlier handler was already quit in onPause, and initCamera builds a fresh one.
    captureHandler = null;

    if (hasSurface) {
      // The activity was paused but not stopped, so the surface still exists. Therefore
      // surfaceCreated() won't be called, so init the camera here.
      initCamera(previewView.getHolder());
    }

    inactivityTimer.onResume();

    active = true;
  }

  @Override
  protected void onPause() {
    // Cleared first, so a late surface or permission callback cannot reopen the camera during the
    // pause.
    active = false;
    if (captureHandler != null) {
      // The handler is quit and dropped before the camera driver is closed.
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    inactivityTimer.onPause();
    beepManager.close();
    cameraManager.closeDriver();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any other result leaves the scanner on screen.
	if(requestCode == REQUEST_CODE_QRCODE_SCAN_CONFIRM &&
			resultCode == Activity.RESULT_OK) {
		finish();
	}
  }

  @Override
  public void handleDecode(Result rawResult, Bundle bundle) {
	  // Resets the inactivity timer and beeps for every decode, even one that turns out not to be
	  // a web-login code.
	  inactivityTimer.onActivity();
	  beepManager.playBeepSoundAndVibrate();
	  if(isWebLoginCode(rawResult.getText())) {
		  // These are the crop size in camera coordinates, sent along with the raw text.
		  bundle.putInt("width", cropRect.width());
		  bundle.putInt("height", cropRect.height());
		  bundle.putString("qrcode_text",rawResult.getText());
		  startActivityForResult(new Intent(this,QRCodeConfirmActivity.class).putExtras(bundle),
				  REQUEST_CODE_QRCODE_SCAN_CONFIRM);
	  }
  }

  /**
   * Returns true only for JSON-object text whose dataType is exactly "cbg_web_login" and which has
   * both "nsp" and "key". For example, {"dataType":"cbg_web_login","nsp":"a","key":"b"} passes.
   * Without "key", or with plain text such as a URL, it returns false. Every false result also
   * shows the invalid-code dialog.
   */
  private boolean isWebLoginCode(String text) {
	  boolean result = false;
	  JSONObject json = new JSONObject();
	  try{
		  json = new JSONObject(text);
	  } catch (JSONException ex) {
		  showInvalidCodeDialog();
		  return result;
	  }
	  // optString returns an empty string for a missing key, so the test fails instead of
	  // throwing.
	  if("cbg_web_login".equals(json.optString("dataType")) &&
			  json.has("nsp") && json.has("key")) {
		  result = true;
	  } else {
		  showInvalidCodeDialog();
	  }
	  return result;
  }

  private void showInvalidCodeDialog() {
	  CbgAlertDialog alertDialog = new CbgAlertDialog(this,
			  "提示",
			  "二维码内容不符，请确认您扫描的是藏宝阁网页版上的二维码！",
			  "重新扫描");
	  // Cancelling the dialog schedules a preview restart 500 ms later.
	  alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface d) {
			restartPreviewAfterDelay(500);
		}
	  });
	  alertDialog.show();
  }

  private boolean hasCameraPermission() {
	  return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
			  == PackageManager.PERMISSION_GRANTED;
  }

  private void requestCameraPermission() {
	  if(!hasCameraPermission()) {
		  // Request code 1 must match the check in onRequestPermissionsResult.
		  ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
	  }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  	if(requestCode == 1) {
		// On a grant, the camera opens here only if the surface exists and the activity is
		// resumed. Otherwise surfaceCreated or onResume opens it later. A denial or an empty
		// result array closes the screen.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if(hasSurface && active) {
				initCamera(previewView.getHolder());
			}
		} else {
			ViewUtils.showToast(QRCodeScanActivity.this,"扫二维码需要使用相机的权限");
			finish();
		}
	}
  }

  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
    if (holder == null) {
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Only the first surface creation while active opens the camera. The open is posted, so it
    // runs after this callback returns.
    if (!hasSurface && active) {
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          initCamera(holder);
        }
      });
    }
    hasSurface = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  private void initCamera(SurfaceHolder surfaceHolder) {
	  // Without permission this does nothing, and the cover view stays visible.
	  if(hasCameraPermission()) {
		  if (surfaceHolder == null) {
			  throw new IllegalStateException("No SurfaceHolder provided");
		  }
		  // Returns early if an earlier path has already opened the camera.
		  if (cameraManager.isOpen()) {
			  Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			  return;
		  }
		  try {
			  cameraManager.openDriver(surfaceHolder);
			  if (captureHandler == null) {
				  captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
			  }
			  // Must run after openDriver, because it reads the camera resolution.
			  updateCropRect();
		  } catch (IOException ioe) {
			  Log.w(TAG, ioe);
			  showCameraErrorDialog();
		  } catch (RuntimeException e) {
			  Log.w(TAG, "Unexpected error initializing camera", e);
			  showCameraErrorDialog();
		  }
		  // Hidden even after a camera error, which shows a dialog instead.
		  coverView.setVisibility(View.GONE);
	  }
  }

  private void showCameraErrorDialog() {
	  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	  dialogBuilder.setTitle(getString(R.string.app_name));
	  dialogBuilder.setMessage("相机打开出错，请稍后重试");
	  // Both the button and cancelling close the scanner.
	  dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	  dialogBuilder.show();
  }

  public void restartPreviewAfterDelay(long delayMS) {
    if (captureHandler != null) {
      // Sends message 4 to the capture handler after the delay.
      captureHandler.sendEmptyMessageDelayed(4, delayMS);
    }
  }

  /**
   * Scales the crop view's box from container pixels to camera pixels. Horizontal values are
   * scaled by the resolution's y and vertical ones by its x. Example: container 720x1280,
   * resolution x=1920 y=1080, crop at left 120, top 300, size 480x480. This gives left
   * 120*1080/720=180, top 300*1920/1280=450, width 720 and height 720.
   */
  private void updateCropRect() {
  	int cameraHeight = cameraManager.getCameraResolution().y;
  	int cameraWidth = cameraManager.getCameraResolution().x;
  	int[] location = new int[2];
  	captureContainer.getLocationInWindow(location);
  	int[] cLocation = new int[2];
  	cropView.getLocationInWindow(cLocation);
  	// left is the crop view's x in the window. top is measured from the container's top.
  	int left = cLocation[0];
  	int top = cLocation[1] - location[1];
  	int width = cropView.getWidth();
  	int height = cropView.getHeight();
  	// A container with zero width or height throws ArithmeticException, which initCamera reports
  	// as a camera error.
  	int previewLeft = captureContainer.getWidth();
  	int previewTop = captureContainer.getHeight();
  	// Multiplying before dividing keeps integer precision.
  	left = left * cameraHeight/previewLeft;
  	top = top * cameraWidth/previewTop;
  	width = width * cameraHeight/previewLeft;
  	height = height * cameraWidth/previewTop;
  	cropRect = new Rect(left,top,left+width,top+height);
  }

}
