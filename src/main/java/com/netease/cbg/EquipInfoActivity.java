/*
 * Shows the detail page for one item listed for trade in a game product, identified by the
 * product, server id and game order number carried by an Equip in the launching intent. onCreate
 * checks those values, resolves the product configuration and requests the item detail.
 * DetailResponseHandler flattens the returned "equip" object into the string map equipInfo and
 * then calls bindEquipInfo. Every bind method reads that map to decide which controls are shown:
 * status, buy, pay, collect, bargain, sale, take-back and share. Actions that change the item,
 * such as ordering, paying, collecting, taking it off sale or taking it back, go to the server or
 * to another activity. When they succeed they call refreshEquipDetail, which repeats the same
 * request and binds everything again.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.MpayWraper;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.AsyncHttpWrap;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CaptchaDialog;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbg.widget.CommonArrayAdapter;
import com.netease.cbg.widget.ShareDialog;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.BroadcastUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbg.activities.MyEquipActivity;
import com.netease.cbg.activities.AddOrderActivity;
import com.netease.cbg.activities.BargainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipInfoActivity extends NewActivityBase {

    /**
     * Chooses how the description area is built: as a single web view (detail) or as a list of
     * classified sub-pages (menu). bindSubmenu picks one per item.
     */
    public static final int INFO_TYPE_DETAIL = 1;
    public static final int INFO_TYPE_MENU = 2;

    /**
     * Intent extra key holding a boolean. It is read once in onCreate and handed to ShareDialog.
     */
    public static final String PARAM_DISABLE_SHARE = "param_disable_share";
    private EquipDetailParam detailParam;
    private boolean disableShare = false;

    private ViewGroup sellerInfoLayout;
    private ViewGroup detailLayout;
    private CountDownTextView countDownView;
    private TextView buyerPoundageView;
    private TextView totalMoneyView;
    private View payLayout;

    /**
     * Flattened string copy of the server's "equip" object, with "equip_desc" removed. It stays
     * null until the first successful detail response, so no bind method or click handler may run
     * before that.
     */
    private Map<String, String> equipInfo = null;
    /**
     * Raw description text, kept apart from equipInfo so it is left out when equipInfo is
     * serialized into other activities' intents.
     */
    private String equipDesc = null;
    /**
     * Storage type parsed from the detail response. It stays -1 until then. The code only treats 2
     * and 4 specially: 4 uses the role sub-menu and 2 uses the pet sub-menu or the name "pet".
     */
    private int storageType = -1;
    private Button buyButton = null;
    private Button collectButton = null;
    private Button saleButton = null;
    private Button takeBackButton = null;
    private ListView submenuList;
    private TextView statusView = null;
    private boolean collected = false;
    private ProductFactory productFactory;
    /**
     * Whole "equip" JSON object from the last response. It is only read for the
     * "allow_multi_order" flag when deciding whether the buy button shows.
     */
    private JSONObject equipDetailJson;

    /**
     * Unpaid order the current user holds on this item, or null. A non-null value switches
     * bindPayArea to the countdown and pay layout instead of the buy button.
     */
    private JSONObject unpaidOrder;

    /**
     * Order source code forwarded to AddOrderActivity. It defaults to 6 unless the intent supplies
     * "order_refer".
     */
    private int orderRefer = 6;

    /**
     * Builds the page only when the intent parameters are valid and the product has a
     * configuration. If the product configuration is missing, it shows an alert and returns before
     * initViews and the request, so view fields such as countDownView stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equip_info);
        setupToolbar();
        setTitle("商品详情");
        disableShare = getIntent().getBooleanExtra(PARAM_DISABLE_SHARE, false);

        detailParam = buildDetailParam();
        if (detailParam != null) {
            productFactory = ProductFactory.getProduct(detailParam.product);
            if (productFactory == null) {
                new CbgAlertDialog(this, "提示", "获取产品配置错误", "确定").show();
                return;
            }
            orderRefer = getIntent().getIntExtra("order_refer", 6);
            initViews();
            loadEquipDetail();
        } else {
            ViewUtils.showToast(this, "基础参数错误");
        }
    }

    /**
     * Extracts product, server id and game order number from the serialized Equip under
     * "equip_info". It returns null when the extra is absent, the product or order number is
     * empty, or the server id is zero or negative.
     */
    private EquipDetailParam buildDetailParam() {
        Intent intent = getIntent();
        Equip equip = (Equip) intent.getSerializableExtra("equip_info");
        EquipDetailParam param = null;
        if (equip != null) {
            String strProduct = equip.product;
            int serverid = equip.serverid;
            String game_order = equip.game_ordersn;

            if (TextUtils.isEmpty(strProduct)
                    || serverid <= 0
                    || TextUtils.isEmpty(game_order)) {
                return null;
            }
            return new EquipDetailParam(strProduct, serverid, game_order);
        }
        return param;
    }

    /**
     * Caches the views reused across refreshes and wires the pay button. Payment uses unpaidOrder,
     * so that button is only reachable while the pay layout is visible.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.txt_product)).setText(productFactory.getGameName());
        sellerInfoLayout = (ViewGroup) findViewById(R.id.layout_seller_info);
        detailLayout = (ViewGroup) findViewById(R.id.layout_detail_con);
        takeBackButton = (Button) findViewById(R.id.btn_takeback);
        saleButton = (Button) findViewById(R.id.btn_sale);
        countDownView = (CountDownTextView) findViewById(R.id.count_time_left);
        buyerPoundageView = (TextView) findViewById(R.id.txt_buyer_poundage);
        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
        payLayout = findViewById(R.id.layout_pay);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
            }
        });
    }

    /**
     * Records the item in the recently-browsed list. It builds a map from the three identifiers
     * plus six display fields and copies equip_name into format_equip_name, then hands an Equip
     * parsed from that JSON to LatestBrowseManager. This needs equipInfo to be set, so it is
     * called last in bindEquipInfo.
     */
    private void addToBrowseHistory() {
        String[] historyParams = {"equip_name", "price_desc", "icon", "desc_sumup_short", "level_desc", "pass_fair_show"};
        Map<String, String> map = new HashMap<>();
        map.put("product", detailParam.product);
        map.put("serverid", String.valueOf(detailParam.serverid));
        map.put("game_ordersn", detailParam.game_ordersn);
        for (int i = 0; i < historyParams.length; i++) {
            map.put(historyParams[i], equipInfo.get(historyParams[i]));
        }

        map.put("format_equip_name", map.get("equip_name"));

        LatestBrowseManager manage = LatestBrowseManager.getInstance();
        manage.addEquipInfo(this, Equip.parse(new JSONObject(map)));

    }

    /**
     * First load of the detail. No dialog is set on the handler; the layout's progress bar is
     * hidden by DetailResponseHandler.onFinish instead.
     */
    private void loadEquipDetail() {
        String game_order = detailParam.game_ordersn;
        int serverid = detailParam.serverid;

        Map<String, String> par = new HashMap<String, String>();
        par.put("act", "get_equip_detail");
        par.put("serverid", serverid + "");
        par.put("game_ordersn", game_order);
        productFactory.Http.get("query.py", par, new DetailResponseHandler(this));
    }

    /**
     * Sends the same get_equip_detail request as loadEquipDetail, but shows a blocking dialog and
     * hides the keyboard. Every successful action and the countdown expiry come back here, so the
     * page always re-binds from fresh server data.
     */
    private void refreshEquipDetail() {
        String game_order = detailParam.game_ordersn;
        int serverid = detailParam.serverid;

        Map<String, String> par = new HashMap<String, String>();
        par.put("act", "get_equip_detail");
        par.put("serverid", serverid + "");
        par.put("game_ordersn", game_order);
        CbgAsyncHttpResponseHandler handler = new DetailResponseHandler(this);
        handler.setDialog("正在刷新物品信息...", false);
        productFactory.Http.get("query.py", par, handler);
        hideKeyBoard();
    }


    /**
     * Fills the header from the flattened detail, then runs the bind methods. Each of them reads
     * equipInfo, which the handler assigns just before calling this. The detail and seller layouts
     * are made visible only after everything is bound.
     */
    private void bindEquipInfo(Map<String, String> info) {

        ImageView img = (ImageView) findViewById(R.id.equip_info_img);
        String url = info.get("icon");
        ImageHelper.getInstance().display(img, url, false);

        TextView equip_desc = (TextView) findViewById(R.id.equip_desc);
        equip_desc.setText(info.get("equip_name"));

        TextView equip_sub_desc = (TextView) findViewById(R.id.equip_sub_desc);

        equip_sub_desc.setText(info.get("level_desc"));
        TextView serverInfoView = ((TextView) findViewById(R.id.desc_sumup));
        serverInfoView.setText(info.get("desc_sumup_short"));

        ((TextView) findViewById(R.id.txt_server_info)).setText(getServerInfoText());

        // A missing or non-numeric "pass_fair_show" makes parseInt throw here. The value 0 marks
        // the item as still in its public display period.
        int isFairShow = Integer.parseInt(info.get("pass_fair_show"));
        if (isFairShow == 0) {
            //公示期
            View mark = findViewById(R.id.mark_gongshi);
            mark.setVisibility(View.VISIBLE);
        }

        TextView titleSub = (TextView) findViewById(R.id.detail_title_desc);
        String subDesc = info.get("detail_title_desc");
        // The subtitle is replaced only when the server text contains the yuan sign; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(subDesc) && subDesc.contains("￥")) {
            titleSub.setText(subDesc);
        }

        TextView collectInfo = (TextView) findViewById(R.id.txt_collect_info);
        String collectNum = info.get("collect_num");
        // The count appears only when it is above zero, e.g. "12" gives "12人收藏". For zero or a
        // missing value the layout text is left unchanged.
        if (collectNum != null && Integer.valueOf(collectNum) > 0) {
            collectInfo.setText(String.format("%s人收藏", info.get("collect_num")));
        }

        // The binds below depend only on equipInfo, unpaidOrder, storageType and the product
        // configuration, and not on each other's results.
        bindStatus();

        bindSubmenu(info);

        bindSellingInfo(info);
        bindButtonArea();
        bindPayArea();
        bindCollectButton();
        bindBargainButton();
        bindSaleButton();
        bindTakeBackButton();
        bindShareButton();
        findViewById(R.id.layout_detail_con).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_seller_info).setVisibility(View.VISIBLE);
        addToBrowseHistory();
    }

    /**
     * With areas enabled, an area "A" and server "S" give "(A-S)". Products configured with
     * isNoArea show just the server name.
     */
    private String getServerInfoText() {
        return productFactory.Config.isNoArea ? equipInfo.get("server_name") : String.format("(%s-%s)", equipInfo.get("area_name"), equipInfo.get("server_name"));
    }

    /**
     * Status 2 hides the status label. Any other status shows the server's "status_desc" text.
     */
    private void bindStatus() {
        statusView = (TextView) findViewById(R.id.status);

        int status = Integer.parseInt(equipInfo.get("status"));

        switch (status) {
            case 2:
                statusView.setVisibility(View.GONE);
                break;    // 可购买
            default:
                statusView.setText(equipInfo.get("status_desc"));
                statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The buy area is hidden for the user's own item. The sale button appears only on the owner's
     * items with status 1 or 2. The whole button bar is hidden when the item is the user's own,
     * has no sale button, and the product cannot share to the forum.
     */
    private void bindButtonArea() {
        View buyBtnArea = findViewById(R.id.buy_btn_area);
        View saleBtnArea = findViewById(R.id.btn_sale);
        boolean hasPutOnSaleBtn = false;
        if (isMyEquip()) {
            buyBtnArea.setVisibility(View.GONE);
        } else {
            buyBtnArea.setVisibility(View.VISIBLE);
        }
        int status = Integer.parseInt(equipInfo.get("status"));
        hasPutOnSaleBtn = (isMyEquip() && (status == 1 || status == 2));
        if (hasPutOnSaleBtn) {
            saleBtnArea.setVisibility(View.VISIBLE);
        } else {
            saleBtnArea.setVisibility(View.GONE);
        }

        View btnArea = findViewById(R.id.equip_btn_area);
        if (isMyEquip() && !hasPutOnSaleBtn && !productFactory.Config.canShareToForum) {
            btnArea.setVisibility(View.GONE);
        } else {
            btnArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sharing needs both the product flag and the item's "allow_share" value to be "true". The
     * share title joins server name, item name and full summary with dashes, and the link is the
     * item's "equip_detail_url".
     */
    private void bindShareButton() {
        View shareBtn = findViewById(R.id.btn_share);
        if (productFactory.Config.canShareToForum && Boolean.parseBoolean(equipInfo.get("allow_share"))) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = String.format("%s-%s-%s",
                            equipInfo.get("server_name"),
                            equipInfo.get("equip_name"),
                            equipInfo.get("desc_sumup"));
                    String url = equipInfo.get("equip_detail_url");
                    new ShareDialog(EquipInfoActivity.this
                            , productFactory.getIdentifier()
                            , title, url, disableShare).show();
                }
            });
        } else {
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Role items (storage type 4) and pet items (storage type 2) get a clickable menu when their
     * product classification list is non-empty. Every other case, including an empty list, falls
     * back to the single description web view.
     */
    private void bindSubmenu(Map<String, String> equipInfo) {
        int infoType = INFO_TYPE_DETAIL;
        List<String> submenu = null;
        if (storageType == 4) {
            if (productFactory.Config.roleInfoClassify.size() > 0) {
                submenu = productFactory.Config.roleInfoClassify;
                infoType = INFO_TYPE_MENU;
            }
        } else if (storageType == 2) {
            if (productFactory.Config.petInfoClassify.size() > 0) {
                submenu = productFactory.Config.petInfoClassify;
                infoType = INFO_TYPE_MENU;
            }
        }

        switch (infoType) {
            case INFO_TYPE_DETAIL:
                WebView webView = createDescWebView(equipInfo);
                webView.setVisibility(View.VISIBLE);
                break;
            case INFO_TYPE_MENU:
                submenuList = (ListView) findViewById(R.id.submenu_list);
                CommonArrayAdapter submemuAdapter = new CommonArrayAdapter(this, R.layout.equip_menu_item, R.id.text1, submenu);
                submenuList.setAdapter(submemuAdapter);
                submenuList.setOnItemClickListener(new SubmenuItemClickListener());
                findViewById(R.id.equip_desc_menu_list).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds the seller rows from "selling_info", a JSON array of two-string arrays. For
     * example, [["价格","100元"],["卖家","x"]] gives two name/value rows. The layout is cleared first,
     * so a parse error leaves it empty and stops before the owner re-ordering below.
     */
    private void bindSellingInfo(Map<String, String> equipInfo) {
        sellerInfoLayout.removeAllViews();
        String description = equipInfo.get("selling_info");
        List<String[]> sellingInfo = new ArrayList<String[]>();
        if (description != null) {
            try {
                JSONArray infos = new JSONArray(description);
                for (int i = 0; i < infos.length(); i++) {
                    JSONArray info = infos.getJSONArray(i);
                    String[] infoArray = new String[]{info.getString(0), info.getString(1)};
                    sellingInfo.add(infoArray);
                }
            } catch (JSONException ex) {
                ViewUtils.showToast(EquipInfoActivity.this, "物品信息解析错误");
                return;
            }

        }
        int count = sellingInfo.size();
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.equip_info_header2_item, null);
            TextView name1 = (TextView) layout.findViewById(R.id.info_name_1);
            TextView value1 = (TextView) layout.findViewById(R.id.info_value_1);
            name1.setText(sellingInfo.get(i)[0]);
            value1.setText(sellingInfo.get(i)[1]);
            sellerInfoLayout.addView(layout);
        }
        // For the owner's own item, the block that wraps the seller info is moved to index 3 of
        // its parent row. It is removed first, so repeated refreshes do not add it twice.
        if (isMyEquip()) {
            ViewGroup leftSellerInfoLayout = (ViewGroup) sellerInfoLayout.getParent();
            ViewGroup priceRowLayout = (ViewGroup) leftSellerInfoLayout.getParent();
            priceRowLayout.removeView(leftSellerInfoLayout);
            priceRowLayout.addView(leftSellerInfoLayout, 3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownView is assigned only in initViews, which is skipped when the parameters or
        // product configuration are invalid.
        if (countDownView != null) {
            countDownView.reset();
        }
    }

    /**
     * Builds the argument for the page's setup function: the description, the name ("pet" for
     * storage type 2, otherwise the item name), the type text and the numeric storage type. It
     * then loads the product's local equip_desc.html. If the JSON cannot be built, it shows a
     * toast and returns null.
     */
    private WebView createDescWebView(Map<String, String> equipInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("desc", equipDesc);
            if (storageType == 2) {
                data.put("name", "pet");
            } else {
                data.put("name", equipInfo.get("equip_name"));
            }
            data.put("type_desc", equipInfo.get("equip_type_desc"));
            data.put("storage_type", Integer.parseInt(equipInfo.get("storage_type")));
        } catch (JSONException ex) {
            ViewUtils.showToast(EquipInfoActivity.this, "系统繁忙，请稍后再试");
            return null;
        }
        // The JSON object's text is inlined as a JavaScript literal, e.g.
        // javascript:setup({"desc":...,"storage_type":4});. It is supplied to the web view through
        // the getter registered below.
        final String javascriptUrl = String.format("javascript:setup(%s);", data.toString());
        ClientWebView web = (ClientWebView) findViewById(R.id.equip_desc_webview);
        web.setOnJsMethodListener(new ClientWebView.EquipDetailJsMethodListener(this, productFactory.getIdentifier()));
        web.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            @Override
            public String getLoadedJS() {
                return javascriptUrl;
            }
        });
        String path = String.format("%s/www/equip_desc.html", productFactory.getIdentifier());
        web.loadFile(path, productFactory.getIdentifier());
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Fully transparent background, so the page sits over the activity's own background.
        web.setBackgroundColor(0x00);
        return web;
    }


    /**
     * True only when "is_my_equip" is "true", ignoring case. A missing value gives false.
     */
    private boolean isMyEquip() {
        return Boolean.valueOf(equipInfo.get("is_my_equip"));
    }

    /**
     * With an unpaid order, shows the total, the fee and a countdown to its deadline. Without one,
     * it decides whether the buy button appears.
     */
    private void bindPayArea() {
        if (unpaidOrder != null) {
            payLayout.setVisibility(View.VISIBLE);
            if (!JsonUtil.isEmpty(unpaidOrder, "buyer_poundage_desc")) {
                buyerPoundageView.setText(String.format("(包含信息费%s)", unpaidOrder.optString("buyer_poundage_desc")));
            } else {
                buyerPoundageView.setText("");
            }
            totalMoneyView.setText(unpaidOrder.optString("total_money_desc"));
            // Seconds are converted to milliseconds for countDown: 90 becomes 90000. A zero or
            // negative value is passed on unconverted, and a refresh is scheduled two seconds
            // later instead.
            long remainingSeconds = unpaidOrder.optInt("remain_seconds");
            //服务器端数据异常
            if (remainingSeconds <= 0) {
                //两秒后刷新
                totalMoneyView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshEquipDetail();
                    }
                }, 2000L);
            } else {
                remainingSeconds *= 1000;
            }
            countDownView.setVisibility(View.VISIBLE);
            countDownView.countDown(remainingSeconds);
            // When the countdown reaches zero, the page reloads so that the server's current order
            // state replaces the expired one.
            countDownView.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
                @Override
                public void onCountEnd() {
                    refreshEquipDetail();
                }
            });
            countDownView.setTimeFormator(new CountDownTextView.TimeFormator() {
                @Override
                public String formatTime(int hour, int minute, int second) {
                    // Hours are shown only when non-zero: 1h 5m 9s gives "01:05:09" and 5m 9s
                    // gives "05:09".
                    if (hour > 0) {
                        return String.format("%02d:%02d:%02d", hour, minute, second);
                    }
                    return String.format("%02d:%02d", minute, second);
                }
            });

        } else {
            payLayout.setVisibility(View.GONE);
            buyButton = (Button) findViewById(R.id.btn_buy);
            int equipStatus = Integer.parseInt(equipInfo.get("status"));

            // Buying needs all three of the following. The item is not the user's own. The status
            // is 2, or it is 3 with "allow_multi_order" set. The item has passed its display
            // period ("1"), or the product allows buying during it (hasFairShowBuy == 1).
            if (!isMyEquip()
                    && (equipStatus == 2 || (equipStatus == 3 && equipDetailJson != null && equipDetailJson.optBoolean("allow_multi_order")))
                    && (String.valueOf(1).equals(equipInfo.get("pass_fair_show"))
                    || productFactory.Config.hasFairShowBuy == 1)
                    ) {
                //如果未过公示期，则检查是否购买信息费
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBuyClick();
                    }
                });
            } else {
                buyButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Starts payment for the unpaid order's "orderid_to_epay". The result comes back through
     * onActivityResult under REQUEST_CODE_PAY.
     */
    private void payOrder() {
        PayUtil.payOrder(this, detailParam.product,
                unpaidOrder.optString("orderid_to_epay"),
                REQUEST_CODE_PAY);
    }

    /**
     * Only shown for others' items. The initial collected state comes from "has_collect", and
     * later clicks flip it through CollectResponseHandler.
     */
    private void bindCollectButton() {
        collectButton = (Button) findViewById(R.id.btn_collect);
        if (!isMyEquip()) {
            collectButton.setVisibility(View.VISIBLE);
            collected = Boolean.valueOf(equipInfo.get("has_collect"));
            refreshCollectState();
            collectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCollectClick();
                }
            });
        } else {
            collectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Offered only on others' items with status 2 and "allow_bargain" true. If login is needed, a
     * successful login clicks the button again so the bargain page opens without a second tap.
     */
    private void bindBargainButton() {
        final Button bargainButton = (Button) findViewById(R.id.bargain_btn);
        if (!isMyEquip() && canBargain()) {
            bargainButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean needLogin = ensureLoggedIn(new MpayWraper.OnMpayLoginListener() {
                        public void onLoginSuccess(String roleId) {
                            bargainButton.performClick();
                        }
                    });

                    if (needLogin) {
                        Intent intent = new Intent(EquipInfoActivity.this, BargainActivity.class);
                        intent.putExtra("product", productFactory.getIdentifier());
                        intent.putExtra("serverid", detailParam.serverid);
                        intent.putExtra("equipid", equipInfo.get("equipid"));
                        intent.putExtra("price_desc", equipInfo.get("price_desc"));
                        startActivity(intent);
                    }
                }
            });
            bargainButton.setVisibility(View.VISIBLE);
        } else {
            bargainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the label and icon in step with the collected flag. It runs after binding and after
     * each successful add or delete.
     */
    private void refreshCollectState() {
        if (collected) {
            collectButton.setText("已收藏");
            collectButton.setCompoundDrawables(getIconDrawable(R.drawable.icon_collected), null, null, null);
        } else {
            collectButton.setText("收藏");
            collectButton.setCompoundDrawables(getIconDrawable(R.drawable.icon_uncollected), null, null, null);
        }
        collectButton.requestLayout();
    }

    /**
     * setCompoundDrawables draws using the drawable's own bounds, so they are set to its minimum
     * size first; without bounds the icon would not appear.
     */
    private Drawable getIconDrawable(int resId) {
        Drawable collectedDrawable = getResources().getDrawable(resId);
        collectedDrawable.setBounds(0, 0, collectedDrawable.getMinimumWidth(), collectedDrawable.getMinimumHeight());
        return collectedDrawable;
    }

    /**
     * Does nothing for others' items, whose sale button bindButtonArea has already hidden. Status
     * 1 offers putting the item on sale, and status 2 offers taking it off sale after a
     * confirmation dialog.
     */
    private void bindSaleButton() {
        if (isMyEquip()) {
            final int status = Integer.parseInt(equipInfo.get("status"));
            if (status == 1) {
                saleButton.setText("上架");
                saleButton.setVisibility(View.VISIBLE);
                saleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onSaleClick();
                    }
                });
            } else if (status == 2) {
                saleButton.setText("下架");
                saleButton.setVisibility(View.VISIBLE);
                saleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick() {
                                offsale();
                            }
                        };
                        CbgConfirmDialog dialog = new CbgConfirmDialog(EquipInfoActivity.this, "提示", "确定下架此物品？", "取消", "确定下架");
                        dialog.setClickListener(listener);
                        dialog.show();
                    }
                });
            } else {
                saleButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Take-back needs the product's canTakeBack flag, ownership, and status 1 or 2. The server
     * call runs only after the user confirms in the dialog.
     */
    private void bindTakeBackButton() {

        if (productFactory.Config.canTakeBack && isMyEquip()) {

            int status = Integer.parseInt(equipInfo.get("status"));
            if (status == 1 || status == 2) {
                takeBackButton.setVisibility(View.VISIBLE);
                takeBackButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick() {
                                takeBack();
                            }
                        };
                        CbgConfirmDialog dialog = new CbgConfirmDialog(EquipInfoActivity.this, "提示", "物品将从藏宝阁退回游戏内，如需再次出售，请在游戏中重新寄售，确定取回此物品吗？", "取消", "确定取回");
                        dialog.setClickListener(listener);
                        dialog.show();
                    }
                });
            } else {
                takeBackButton.setVisibility(View.GONE);
            }
        } else {
            takeBackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any status other than 2 rules out bargaining, whatever "allow_bargain" says.
     */
    private boolean canBargain() {
        int status = Integer.parseInt(equipInfo.get("status"));
        if (status != 2) {
            return false;
        }

        return Boolean.parseBoolean(equipInfo.get("allow_bargain"));
    }

    private boolean isLoggedIn() {
        return LoginInformation.checkIsLogin();
    }

    /**
     * Returns true when the user is already logged in, and the caller goes ahead at once.
     * Otherwise it starts the product's login and returns false. A successful login then calls the
     * listener, which callers use to re-run their own action; a failed login does nothing.
     */
    private boolean ensureLoggedIn(final MpayWraper.OnMpayLoginListener listener) {
        if (isLoggedIn()) {
            return true;
        }
        login(new CbgURSdkHelper.OnUrsLoginListener() {
            @Override
            public void onLoginSuccess(String urs) {
                listener.onLoginSuccess(urs);
            }

            @Override
            public void onLoginFail() {
            }
        }, productFactory.getIdentifier());
        return false;
    }

    /**
     * Builds the confirmation message and opens the order page. During the display period the
     * extra fee is added to the price, and both strings are read in fen. For example, price
     * "10000" and fee "500" give 100.00 + 5.00 = "105.00". A value that cannot be parsed shows an
     * alert and stops.
     */
    private void onBuyClick() {
        boolean needLogin = ensureLoggedIn(new MpayWraper.OnMpayLoginListener() {
            public void onLoginSuccess(String roleId) {
                onBuyClick();
            }
        });
        // needLogin holds ensureLoggedIn's result, so this branch runs only when the user is
        // already logged in.
        if (needLogin) {
            String price = equipInfo.get("price");
            String msg;
            if (Integer.parseInt(equipInfo.get("pass_fair_show")) == 0) {
                String fairShowPoundage = equipInfo.get("fair_show_poundage");
                float total;
                try {
                    float priceFloat = Float.parseFloat(price) / 100f;
                    float fairShowPoundageFloat = Float.parseFloat(fairShowPoundage);
                    total = priceFloat + fairShowPoundageFloat / 100f;
                } catch (Exception ex) {
                    new CbgAlertDialog(this, "提示", "信息费错误，请稍候重试", "确定").show();
                    return;
                }

                msg = String.format(
                        "该商品仍在公示期，需要额外支付预订信息费￥%s元，共计￥%s元，公示期结束后交易自动完成",
                        StringUtil.fen2yuan(fairShowPoundage), String.format("%.2f", total));
            } else {
                msg = String.format("确定以￥%s元的价格购买？", StringUtil.fen2yuan(price));
            }
            openAddOrder(msg);


        }
    }

    /**
     * Passes the identifiers as a nested bundle, the flattened detail, and orderRefer. The result
     * comes back under REQUEST_CODE_ADD_ORDER.
     */
    private void openAddOrder(String msg) {
        Intent goAddOrder = new Intent(EquipInfoActivity.this, AddOrderActivity.class);
        Bundle b = new Bundle();
        b.putBundle("equip_detail_param", detailParam.toBundle());
        b.putSerializable("detail_equip_info", (Serializable) equipInfo);
        b.putInt("order_refer", orderRefer);
        goAddOrder.putExtras(b);
        EquipInfoActivity.this.startActivityForResult(goAddOrder, REQUEST_CODE_ADD_ORDER);
    }

    /**
     * Toggles the collection: "del_collect" when collected, otherwise "add_collect", always with
     * type "3". The handler updates the flag only after the server succeeds.
     */
    private void onCollectClick() {
        boolean needLogin = ensureLoggedIn(new MpayWraper.OnMpayLoginListener() {
            public void onLoginSuccess(String roleId) {
                onCollectClick();
            }
        });
        if (needLogin) {
            String action = "";
            if (collected) {
                action = "del";
            } else {
                action = "add";
            }

            Map<String, String> par = new HashMap<String, String>();
            if (action.equals("add")) {
                par.put("act", "add_collect");
            } else if (action.equals("del")) {
                par.put("act", "del_collect");
            } else {
                return;
            }

            par.put("serverid", detailParam.serverid + "");
            par.put("game_ordersn", equipInfo.get("game_ordersn"));
            par.put("type", "3");

            CbgAsyncHttpResponseHandler rh = new CollectResponseHandler(this, action);
            rh.setDialog("处理中，请稍候...", false);
            productFactory.Http.get("user_info.py", par, rh);
        }
    }

    /**
     * An empty or missing "last_price_desc" blocks putting the item on sale from here. Otherwise
     * PutOnSaleActivity gets the same identifiers and detail map that the order page receives.
     */
    private void onSaleClick() {
        String lastPriceDesc = equipInfo.get("last_price_desc");
        if (lastPriceDesc == null || lastPriceDesc.equals("")) {
            ViewUtils.showToast(EquipInfoActivity.this, "首次上架操作不可在手机上执行");
            return;
        }

        Intent intent = new Intent(EquipInfoActivity.this, PutOnSaleActivity.class);
        Bundle b = new Bundle();
        b.putBundle("equip_detail_param", detailParam.toBundle());
        b.putSerializable("detail_equip_info", (Serializable) equipInfo);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CODE_PUT_ONSALE);
    }

    /**
     * After a successful take-off, it tells the owner's item list and the login-status listeners
     * that their data is stale, then reloads this page.
     */
    private void offsale() {
        Map<String, String> par = new HashMap<String, String>();
        par.put("act", "offsale");
        par.put("serverid", detailParam.serverid + "");
        par.put("equipid", equipInfo.get("equipid"));

        AsyncHttpWrap wrap = new AsyncHttpWrap(productFactory.Http, "user_trade.py", par);
        wrap.run(new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject result) {
                Intent intent = new Intent(MyEquipActivity.ACTION_MYEQUIP_INVALID);
                LocalBroadcastManager.getInstance(EquipInfoActivity.this).sendBroadcast(intent);
                LocalBroadcastManager.getInstance(EquipInfoActivity.this)
                        .sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
                refreshEquipDetail();
            }
        });
    }

    /**
     * Sent to user_info.py with the item's "equipid". On success only the owner's item list is
     * invalidated before this page reloads.
     */
    private void takeBack() {
        Map<String, String> par = new HashMap<String, String>();
        par.put("act", "take_back");
        par.put("serverid", detailParam.serverid + "");
        par.put("equipid", equipInfo.get("equipid"));

        CbgAsyncHttpResponseHandler rh = new CbgAsyncHttpResponseHandler(this, "处理中...") {
            @Override
            public void onSuccess(JSONObject result) {
                Intent intent = new Intent(MyEquipActivity.ACTION_MYEQUIP_INVALID);
                LocalBroadcastManager.getInstance(EquipInfoActivity.this).sendBroadcast(intent);
                refreshEquipDetail();
            }
        };

        productFactory.Http.get("user_info.py", par, rh);
    }


    /**
     * Handles the collect request for one action, "add" or "del". The button is disabled from
     * start to finish so that it cannot be clicked again while a request is running.
     */
    class CollectResponseHandler extends CbgAsyncHttpResponseHandler {

        private String action = "";

        public CollectResponseHandler(Activity context, String intAction) {
            super(context);
            action = intAction;
        }

        @Override
        public void onStart() {
            super.onStart();
            collectButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            collectButton.setEnabled(true);
        }

        /**
         * Only on success does it set the flag and refresh the button. It then broadcasts that the
         * favourites list is stale.
         */
        @Override
        public void onSuccess(JSONObject result) {
            //通知刷新
            if (action.equals("add")) {
                collected = true;
            } else if (action.equals("del")) {
                collected = false;
            }
            refreshCollectState();
            LocalBroadcastManager.getInstance(EquipInfoActivity.this)
                    .sendBroadcast(new Intent(MyFavorActivity.ACTION_MY_FAVOR_INVALID));
        }
    }


    /**
     * Handles both the first load and every refresh of the item detail.
     */
    class DetailResponseHandler extends CbgAsyncHttpResponseHandler {

        public DetailResponseHandler(Activity context) {
            super(context);
        }

        /**
         * Hides the progress bar when the request finishes.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            findViewById(R.id.get_detail_info_progress_bar).setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(JSONObject result) {
            // Cleared before parsing, so a response without "unpaid_user_order" hides a pay area
            // left over from an earlier load.
            unpaidOrder = null;
            String mainInfoField = "equip";
            Map<String, String> mainInfo = new HashMap<String, String>();
            try {
                JSONObject dataObject = result.getJSONObject(mainInfoField);
                Iterator<String> it = dataObject.keys();
                while (it.hasNext()) {
                    String fieldId = it.next();

                    // JSON null values are stored as Java null rather than the text "null", so
                    // later checks such as collectNum != null work.
                    if (!dataObject.isNull(fieldId)) {
                        mainInfo.put(fieldId, dataObject.getString(fieldId));
                    } else {
                        mainInfo.put(fieldId, null);
                    }
                }
                unpaidOrder = dataObject.optJSONObject("unpaid_user_order");
                equipDetailJson = dataObject;
            } catch (JSONException ex) {
                ViewUtils.showToast(EquipInfoActivity.this, "数据格式有误");
                return;
            }
            // "equip_desc" is moved out of the map into equipDesc before equipInfo is replaced.
            // Binding then runs with the new map.
            storageType = Integer.parseInt(mainInfo.get("storage_type"));
            equipDesc = mainInfo.get("equip_desc");
            mainInfo.remove("equip_desc");
            equipInfo = mainInfo;
            bindEquipInfo(mainInfo);
        }

        @Override
        public void onInvalidResult(JSONObject result) {
            super.onInvalidResult(result);
        }

        /**
         * When the server asks for a captcha, it shows the dialog. Confirming it repeats the
         * detail request.
         */
        @Override
        public void onNeedCaptcha(JSONObject resultJsonObject) {
            CaptchaDialog d = new CaptchaDialog(mActivity
                    , productFactory.getIdentifier()
                    , new CaptchaDialog.CaptchaDialogListener() {
                @Override
                public void onCaptchaDialogPositiveClick(CaptchaDialog dialog) {
                    refreshEquipDetail();
                }
            });
            d.setTitle("请输入验证码");
            d.show();
        }
    }

    /**
     * Opens the chosen sub-page of a role or pet description. The description text goes through
     * EquipDescCarrier under the item's cache key, and the intent carries only that key.
     */
    class SubmenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerCount = submenuList.getHeaderViewsCount();
            // Header rows count as list positions, so they are subtracted to give the index into
            // the classification list.
            position = position - headerCount;
            if (storageType == 4) {
                // Role pages get one entry per classification, each with its index, title,
                // role.html and the creation time. The viewer starts at the clicked index.
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                List<String> classify = productFactory.Config.roleInfoClassify;
                for (int i = 0; i < classify.size(); i++) {
                    Map<String, String> equip = new HashMap<String, String>();
                    equip.put("index", String.valueOf(i));
                    equip.put("title", classify.get(i));
                    equip.put("file", "role.html");
                    equip.put("desc", "");
                    equip.put("create_time", equipInfo.get("create_time"));
                    list.add(equip);
                }

                Intent intent = new Intent(EquipInfoActivity.this, EquipDescScrollView.class);
                Bundle b = new Bundle();
                b.putInt("currentIdx", position);
                b.putInt("storage_type", storageType);
                b.putSerializable("data_list", (Serializable) list);
                b.putString("product", productFactory.getIdentifier());
                b.putString("desc_cache_key", detailParam.getDescCacheKey());
                intent.putExtras(b);
                EquipDescCarrier.put(detailParam.getDescCacheKey(), equipDesc);
                startActivity(intent);

            } else if (storageType == 2) {

                // Pet pages get a single entry for the clicked classification, rendered from
                // pet.html.
                Bundle data = new Bundle();
                Map<String, String> equip = new HashMap<String, String>();
                List<String> classify = productFactory.Config.petInfoClassify;
                equip.put("file", "pet.html");
                equip.put("title", classify.get(position));
                equip.put("create_time", equipInfo.get("create_time"));
                data.putSerializable("data", (Serializable) equip);
                data.putInt("currentIdx", position);
                //储存的字段用来找到对应的缓存文件名称
                data.putString("product", productFactory.getIdentifier());
                data.putString("desc_cache_key", detailParam.getDescCacheKey());
                //这里暂时传递字符串数据，因为直接传递文本数据的话，intent会溢出
                EquipDescCarrier.put(detailParam.getDescCacheKey(), equipDesc);
                Intent intent = new Intent(EquipInfoActivity.this, EquipDescItemActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        }
    }

    /**
     * The request codes are inherited from the base activity. Each success reloads the page, then
     * broadcasts which list has gone stale. After payment and after ordering, that is the
     * unpaid-order list; after putting the item on sale, it is the owner's item list. Cancelled
     * results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_PAY://支付成功
                if (resultCode == RESULT_OK) {
                    refreshEquipDetail();
                    BroadcastUtil.sendBroadcast(this, new Intent("com.netease.cbg.unpaid_order_invalid"));
                }
                break;
            case REQUEST_CODE_ADD_ORDER: //下单成功
                if (resultCode == RESULT_OK) {
                    refreshEquipDetail();
                    Intent data = new Intent("com.netease.cbg.unpaid_order_invalid");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(data);
                }
                break;
            case REQUEST_CODE_PUT_ONSALE: //上架
                if (resultCode == RESULT_OK) {
                    refreshEquipDetail();
                    Intent data = new Intent(MyEquipActivity.ACTION_MYEQUIP_INVALID);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(data);
                }
                break;
        }
    }

    /**
     * The three values that identify an item across screens. They are carried between activities
     * as a bundle with the keys "product", "serverid" and "game_ordersn".
     */
    public static class EquipDetailParam {
        public String product;
        public int serverid;
        public String game_ordersn;

        /**
         * Reverse of toBundle. A bundle without "serverid" gives 0.
         */
        public static EquipDetailParam parseBundle(Bundle bundle) {
            return new EquipDetailParam(bundle.getString("product")
                    , bundle.getInt("serverid")
                    , bundle.getString("game_ordersn"));
        }

        public EquipDetailParam(String product
                , int serverid
                , String game_ordersn) {
            this.product = product;
            this.serverid = serverid;
            this.game_ordersn = game_ordersn;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("product", product);
            bundle.putInt("serverid", serverid);
            bundle.putString("game_ordersn", game_ordersn);
            return bundle;
        }

        /**
         * Key under which the description is stored for the sub-page activities. Product "p",
         * server 12 and order "abc" give "p---12-abc".
         */
        public String getDescCacheKey() {
            return String.format("%s---%s-%s", product, serverid, game_ordersn);
        }

    }
}
