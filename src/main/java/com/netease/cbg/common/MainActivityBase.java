/*
 * Takes the user from game selection into a product's main screen. selectGame first checks that
 * static files are initialised. If the product's data is already on the device it enters at once;
 * otherwise it downloads and applies the product's static files in the background under a progress
 * dialog. enterProduct opens area selection when no server is stored, the product requires one and
 * AppType fixes no product; otherwise it may store an unrestricted default, then launches
 * ProductMainActivity and finishes. The chosen area and server come back through onActivityResult
 * and are saved to the product's session before launching.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.ProductMainActivity;
import com.netease.cbg.R;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.staticfiles.StaticFileManager;

public class MainActivityBase extends NewActivityBase {

    /**
     * Request code for the area selection screen; its result is handled in onActivityResult.
     */
    private static final int REQUEST_CODE_SUPPORT_SERVER = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onGameSelected(String gameId) {
        selectGame(gameId, GOTO_PRODUCT_ANIM_FROM_RIGHT);
    }

    protected void selectGame(String gameId, int from) {
        if (!StaticFileManager.getInstance().init()) {
            CbgAlertDialog dialog = new CbgAlertDialog(this, "提示",
                    "初始化配置失败，请尝试退出之后重新打开", "确定");
            dialog.show();
            return;
        }
        if (CbgAppUtil.checkHasProductData(gameId)) {
            enterProduct(gameId, from);
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                private CbgProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the download and reads the product's display
                    // name from AutoConfig for the dialog text.
                    String productName = AutoConfig.get().mGameMap.get(gameId).name;
                    progressDialog = new CbgProgressDialog(MainActivityBase.this, productName + "初始化...", false);
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    ProductStaticFileLoadConfig config = new ProductStaticFileLoadConfig(MainActivityBase.this);
                    config.setProduct(gameId);
                    // The product's load config is installed only for this download and apply, and
                    // it is reset to the default afterwards so later static file calls use the
                    // default config again.
                    StaticFileManager.getInstance().setLoadConfig(config);

                    StaticFileManager.getInstance().downloadStaticFiles();
                    boolean result = false;
                    // When nothing was downloaded the product counts as not initialised, and the
                    // user is not let in.
                    if (!StaticFileManager.getInstance().checkHasDownloadFile()) {
                        result = false;
                    } else {
                        result = StaticFileManager.getInstance().applyDownloadFiles();
                    }
                    StaticFileManager.getInstance().setLoadConfig(CbgStaticFileLoadConfig.getDefault());
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The dialog is closed before either outcome, so a failure leaves the user on
                    // this screen with only a toast.
                    progressDialog.cancel();
                    // 回调显示结果
                    if (success) {
                        enterProduct(gameId, from);
                    } else {
                        ViewUtils.showToast(MainActivityBase.this, "初始化配置失败，请稍后重试");
                    }
                }

            }.execute();

        }
    }

    private void enterProduct(String gameId, int from) {

        ProductFactory productFactory = ProductFactory.getProduct(gameId);
        if (productFactory == null) {
            CbgAlertDialog dialog = new CbgAlertDialog(this, "提示",
                    "获取配置信息失败", "确定");
            dialog.show();
            return;
        }
        if (productFactory.Session.getServerId() == -1) {
            // 没有选择过区服 先选择区服
            if (productFactory.Config.isMustSelectServer && AppType.getInstance().getProduct() == null) {
                Intent intent = new Intent(this, AreaSelectActivity.class);
                intent.putExtra("product", gameId);
                intent.putExtra("selected_servers",
                        productFactory.Session.getServerItemsJson());
                startActivityForResult(intent, REQUEST_CODE_SUPPORT_SERVER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                // Products that need no server pick, and apps fixed to one product, skip the
                // selection screen.
                setDefaultSelectServer(productFactory);
                launchProductMain(gameId, from);
            }
        } else {
            launchProductMain(gameId, from);
        }
    }

    protected void setDefaultSelectServer(ProductFactory productFactory) {
        // Ids 0 with the name 不限 stand for no area or server restriction; save persists them, so
        // the next entry no longer sees -1.
        productFactory.Session.setAreaId(0)
                .setAreaName("不限")
                .setServerId(0)
                .setServerName("不限")
                .save();
    }

    private void launchProductMain(String gameId, int from) {
        Intent intent = new Intent(this, ProductMainActivity.class);
        intent.putExtra("product", gameId);
        // The launching intent's data URI is passed on, so the product screen receives the same
        // data this activity was started with.
        intent.setData(getIntent().getData());
        startActivity(intent);
        if (from == GOTO_PRODUCT_ANIM_FROM_BOTTOM) {
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        } else {
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
        // This activity finishes after the launch, so going back from the product screen does not
        // return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GOTO_PRODUCT:
                // On return from a product, this screen also closes when the app is fixed to one
                // product.
                if (AppType.getInstance().getProduct() != null) {
                    finish();
                }
                break;
            case REQUEST_CODE_SUPPORT_SERVER:
                if (resultCode == Activity.RESULT_OK) {
                    String productSymbol = data.getStringExtra("product");
                    ProductFactory productFactory = ProductFactory.getProduct(productSymbol);
                    // The ids default to -1 when the extras are missing, which is the same value
                    // that marks no server chosen.
                    int areaId = data.getIntExtra("area_id", -1);
                    String areaName = data.getStringExtra("area_name");
                    int serverId = data.getIntExtra("server_id", -1);
                    String serverName = data.getStringExtra("server_name");
                    productFactory.Session
                            .setAreaId(areaId)
                            .setAreaName(areaName)
                            .setServerId(serverId)
                            .setServerName(serverName)
                            .save();
                    // The launch uses the product symbol returned by the selection screen, not the
                    // one passed to selectGame.
                    launchProductMain(productSymbol, GOTO_PRODUCT_ANIM_FROM_RIGHT);
                }
                break;
        }
    }
}
