/*
 * A splash screen that sets up static files, starts background setup, may show a startup image,
 * and then opens NewMainActivity no sooner than about 2 s after creation. If static file setup
 * fails, only an alert is shown and nothing else happens. If GlobalConfig is missing, an alert is
 * shown and background setup starts, but no jump is scheduled. Otherwise it starts the push
 * service when storage write permission is granted, may show the ad, starts InitThread, and
 * schedules the jump for the rest of the 2000 ms. Tapping the ad sets jumpDone, which skips the
 * timed jump and makes the next onResume open the main screen.
 */
package com.netease.cbg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.netease.cbg.common.AdvertiseClickListener;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.RemoteImageCache;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.setting.ClientSetting;
import com.netease.cbg.util.CbgGameCenterUpdateChecker;
import com.netease.cbg.util.EPayRequest;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbg.activities.NewMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoadingActivity extends Activity {
    /**
     * The token is passed through to NewMainActivity only when it is present and not empty.
     */
    public static final String KEY_AUTO_LOGIN_TOKEN = "auto_login_token";
    private Handler handler;
    private long startTime;
    private ImageView frontImage;
    /**
     * Set by the ad's page-jump callback. While true, the timed jump is skipped and onResume opens
     * the main screen instead.
     */
    private boolean jumpDone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        startTime = System.currentTimeMillis();
        frontImage = (ImageView) findViewById(R.id.front_image);
        handler = new Handler();

        boolean initSuccess = StaticFileManager.getInstance().init();
        if (!initSuccess) {
            new CbgAlertDialog(this, "提示", "初始化配置失败，请尝试退出之后重新打开", "确定").show();
        } else if (GlobalConfig.getInstance() == null) {
            new CbgAlertDialog(this, "提示", "初始化配置失败", "确定").show();
            startInitTask();
        } else {
            if (hasStoragePermission()) {
                NgpushHelper.startService(this);
            }
            if (GlobalConfig.getInstance().mLoadingPageAdvertise != null) {
                showStartupAd();
            }
            CbgGameCenterUpdateChecker.updateGameCenterData(this);
            startInitTask();
            // Time left of the 2 s minimum. If setup took 300 ms, the jump is posted 1700 ms
            // later; 0 or less means jump now.
            long timeLeft = startTime + 2000 - System.currentTimeMillis();
            if (timeLeft <= 0) {
                if (!jumpDone) {
                    enterMainActivity();
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the jump if the screen is already closing or the ad click has
                        // taken over.
                        if (!isFinishing() && !jumpDone) {
                            enterMainActivity();
                        }
                    }
                }, timeLeft);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from the page the ad opened.
        if (jumpDone) {
            enterMainActivity();
        }
    }

    private void showStartupAd() {
        long nowTime = System.currentTimeMillis();
        long nowTimeSecond = nowTime / 1000;
        // fromTime and toTime are compared in epoch seconds. The interval is the milliseconds
        // since the last shown ad divided by 1000: shown 3600000 ms ago gives 3600, which passes
        // when showInterval is at most 3600.
        if (nowTimeSecond >= GlobalConfig.getInstance().mLoadingPageAdvertise.fromTime
                && nowTimeSecond <= GlobalConfig.getInstance().mLoadingPageAdvertise.toTime
                && (nowTime - ClientSetting.getInstance().mRecentShowStartupAdTime.value()) / 1000 >= GlobalConfig.getInstance().mLoadingPageAdvertise.showInterval) {
            String path = getFilesDir() + "/updatable/startup_images/startup.png";
            File startUpFile = new File(path);
            if (startUpFile.isFile() && startUpFile.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(startUpFile);
                } catch (FileNotFoundException e) {
                    // The file can vanish between the check and the open; then no ad is shown.
                    return;
                }
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                long timeDif = System.currentTimeMillis() - startTime;
                System.out.println("timedif: " + timeDif);
                // The ad is shown at the 400 ms mark only if that point has not passed yet; with
                // timeDif 150 it is posted 250 ms later, and at 400 or more it is skipped.
                if (timeDif < 400) {
                    handler.postDelayed(new StartupAdRunnable(bitmap), 400 - timeDif);
                }
            }
        }
    }

    private void enterMainActivity() {
        // Finishes first so the splash screen does not stay in the back stack under the main
        // screen.
        finish();
        Intent intent = new Intent(this, NewMainActivity.class);
        String autoLoginToken = getIntent().getStringExtra(KEY_AUTO_LOGIN_TOKEN);
        if (autoLoginToken != null && !"".equals(autoLoginToken)) {
            intent.putExtra(KEY_AUTO_LOGIN_TOKEN, autoLoginToken);
        }
        // Passes on any data URI from the launch intent to the main screen.
        intent.setData(getIntent().getData());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void startInitTask() {
        // Each call starts a new thread so setup and downloads run off the main thread.
        new InitThread().start();
    }

    class StartupAdRunnable implements Runnable {
        private Bitmap bitmap;

        public StartupAdRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            frontImage.setImageBitmap(bitmap);
            frontImage.setVisibility(View.VISIBLE);
            Animation alphaAnim = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.ad_image_alpha);
            frontImage.startAnimation(alphaAnim);
            AdvertiseClickListener.PageJumpCallBack callBack = new AdvertiseClickListener.PageJumpCallBack() {
                @Override
                public void pageJumpCallBack() {
                    jumpDone = true;
                }
            };
            frontImage.setOnClickListener(new AdvertiseClickListener(LoadingActivity.this,
                    GlobalConfig.getInstance().mLoadingPageAdvertise.advertise, callBack));
            // Saves the show time in milliseconds, which the interval check in showStartupAd reads
            // next time.
            ClientSetting.getInstance().mRecentShowStartupAdTime.setValue(System.currentTimeMillis());
        }
    }

    class InitThread extends Thread {
        @Override
        public void run() {
            // Runs init again on this thread, then payment setup, static file download and the
            // remote image cache update, in that order.
            StaticFileManager.getInstance().init();

            EPayRequest.initEpay(LoadingActivity.this);
            StaticFileManager.getInstance();
            StaticFileManager.getInstance().downloadStaticFiles();
            RemoteImageCache.update();
        }
    }

    private boolean hasStoragePermission() {
        // Only write access to external storage is checked; push service starts only when it is
        // granted.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
