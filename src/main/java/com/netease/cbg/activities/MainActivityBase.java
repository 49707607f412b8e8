/*
 * Turns the selection of a game into an open ProductMainActivity. selectGame first makes sure the
 * product's static files exist, downloading and applying them on a background task when needed.
 * enterProduct then looks up the product's ProductFactory and, if no server was ever chosen,
 * either asks AreaSelectActivity for one or saves an "any" area and server. launchProductMain
 * starts the product screen and finishes this one. onActivityResult resumes the chain after the
 * area pick.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CbgStaticFileLoadConfig;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.ProductStaticFileLoadConfig;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.ToastUtils;

/**
 * Base of the game-selection screen: selecting a game makes sure its static files are there, asks
 * for an area and server where the product needs one, then opens ProductMainActivity.
 */
public class MainActivityBase extends NewActivityBase {

    @Override
    public void onGameSelected(String gameId) {
        // The plain selection always slides in from the right.
        selectGame(gameId, GOTO_PRODUCT_ANIM_FROM_RIGHT);
    }

    public void selectGame(final String gameId, final int from) {
        // A failed init shows a dialog and stops here; nothing retries it.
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
                    // Expects gameId to be a key of AutoConfig's game map, which supplies the name
                    // shown in the progress dialog.
                    String productName = AutoConfig.get().mGameMap.get(gameId).name;
                    progressDialog = new CbgProgressDialog(MainActivityBase.this, productName + "初始化...", false);
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    ProductStaticFileLoadConfig config = new ProductStaticFileLoadConfig(MainActivityBase.this);
                    config.setProduct(gameId);
                    // The loader is switched to this product's config only for the length of this
                    // download.
                    StaticFileManager.getInstance().setLoadConfig(config);

                    StaticFileManager.getInstance().downloadStaticFiles();
                    boolean result;
                    // When nothing was downloaded the result is false, and apply is never
                    // attempted.
                    if (!StaticFileManager.getInstance().checkHasDownloadFile()) {
                        result = false;
                    } else {
                        result = StaticFileManager.getInstance().applyDownloadFiles();
                    }
                    // The default config is restored whether the apply succeeded or not, so later
                    // loads use the app-wide config.
                    StaticFileManager.getInstance().setLoadConfig(CbgStaticFileLoadConfig.getDefault());
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The dialog is closed on the main thread before either outcome runs.
                    progressDialog.cancel();
                    if (success) {
                        enterProduct(gameId, from);
                    } else {
                        ToastUtils.show(MainActivityBase.this, "初始化配置失败，请稍后重试");
                    }
                }

            }.execute();
        }
    }

    protected void enterProduct(String gameId, int from) {
        ProductFactory productFactory = ProductFactory.getProduct(gameId);
        if (productFactory == null) {
            CbgAlertDialog dialog = new CbgAlertDialog(this, "提示",
                    "获取配置信息失败", "确定");
            dialog.show();
            return;
        }
        // A server id of -1 means no server has been chosen yet for this product.
        if (productFactory.Session.getServerId() == -1) {
            // 没有选择过区服 先选择区服
            if (productFactory.Config.isMustSelectServer && AppType.getInstance().getProduct() == null) {
                Intent intent = new Intent(this, AreaSelectActivity.class);
                intent.putExtra("product", gameId);
                intent.putExtra("selected_servers",
                        productFactory.Session.getServerItemsJson());
                startActivityForResult(intent, REQUEST_CODE_SELECT_SERVER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                // Saves area and server 0 named "不限" (any); because the id is no longer -1, later
                // entries skip this branch.
                setDefaultSelectServer(productFactory);
                launchProductMain(gameId, from);
            }
        } else {
            launchProductMain(gameId, from);
        }
    }

    public void setDefaultSelectServer(ProductFactory productFactory) {
        productFactory.Session.setAreaId(0)
                .setAreaName("不限")
                .setServerId(0)
                .setServerName("不限")
                .save();
    }

    private void launchProductMain(String gameId, int from) {
        Intent intent = new Intent(this, ProductMainActivity.class);
        intent.putExtra("product", gameId);
        // This activity's intent data, such as a link that opened the app, passes on to the
        // product screen.
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Only GOTO_PRODUCT_ANIM_FROM_BOTTOM slides up; every other value slides from the right.
        if (from == GOTO_PRODUCT_ANIM_FROM_BOTTOM) {
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        } else {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        // Finishing removes the selection screen from the back stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base saves a picked server to the product's session before this runs.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GOTO_PRODUCT:
                // Closes whenever AppType fixes a product, whatever the result code.
                if (AppType.getInstance().getProduct() != null) {
                    finish();
                }
                break;
            case REQUEST_CODE_SELECT_SERVER:
                if (resultCode == Activity.RESULT_OK) {
                    // The product id comes from the result data, not from the original gameId; a
                    // canceled pick leaves the user on this screen.
                    launchProductMain(data.getStringExtra("product"), GOTO_PRODUCT_ANIM_FROM_RIGHT);
                }
                break;
            default:
                break;
        }
    }
}
