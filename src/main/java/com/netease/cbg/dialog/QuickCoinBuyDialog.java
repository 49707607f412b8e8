/*
 * Shows a non-cancelable confirmation dialog for a quick coin order. It fills its text views from
 * an order JSON object and the count the user asked for, and passes the two button clicks to
 * listeners set by the caller. setData stores the order and, once onCreate has run, redraws
 * through refresh. Before that point onCreate calls refresh itself, which reads orderData without
 * a null check, so setData has to come before the dialog is first shown. Each overridden or public
 * method first checks the static thunder field: when it is set and ThunderUtil.canDrop returns
 * true, the call goes to ThunderUtil.dropVoid and the method body is skipped.
 */
package com.netease.cbg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Description: 极速购买对话框
 */
public class QuickCoinBuyDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button confirmButton;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    /**
     * Becomes true only after the first refresh in onCreate. setData checks it so it never calls
     * refresh while the view fields are still unset.
     */
    private boolean dataReady;
    private TextView averagePriceView;
    private TextView coinView;
    private TextView purchaseView;
    private TextView titleView;
    private TextView totalPriceView;
    private JSONObject orderData;
    /**
     * The count the caller asked for. refresh compares it with the order's sum_equip_count to
     * choose between the full-order text and the partial-order text.
     */
    private long requestedCount;
    private TextView partOrderMsgView;

    public QuickCoinBuyDialog(Activity activity) {
        super(activity, R.style.DialogTransparentTheme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1448)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 1448);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_conin_buy);
        // Not cancelable, so the back key and outside taps do not close the dialog.
        setCancelable(false);

        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        titleView = findViewById(R.id.tv_title);
        coinView = findViewById(R.id.tv_coin);
        partOrderMsgView = findViewById(R.id.tv_part_order_msg);
        purchaseView = findViewById(R.id.tv_purchase);
        totalPriceView = findViewById(R.id.tv_price_all);
        averagePriceView = findViewById(R.id.tv_price_average);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The first fill happens here. dataReady is raised only after it, so a setData call made
        // earlier only stores its arguments.
        refresh();
        dataReady = true;
    }

    private void refresh() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1449)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1449);
        } else {
            String coinName = ProductFactory.getCurrent().Config.mCoinHelperConfig.coin_name;
            String coinUnit = ProductFactory.getCurrent().Config.mCoinHelperConfig.unit;

            totalPriceView.setText("¥" + StringUtil.fen2yuan(orderData.optInt("price_total")));
            // The average price is multiplied by 100 and printed with four decimals. Locale.US
            // keeps the separator a dot: 0.0123 becomes ¥1.2300 followed by the unit.
            averagePriceView.setText(String.format(Locale.US, "¥%.4f(元/%s)", orderData.optDouble("average_price") * 100, coinUnit));

            int count = orderData.optInt("sum_equip_count");
            purchaseView.setText(String.format("购买%s：", ProductFactory.getCurrent().Config.mCoinHelperConfig.coin_name));
            // Integer division by 10000 drops the remainder, so a count of 25000 shows as 2.
            coinView.setText(String.format("%s(%s)", (count / 10000), coinUnit));
            // This compares a long with an int. Any difference, fewer or more, takes the partial
            // branch, which shows the extra message and the partial title.
            if (requestedCount == count) {
                // 全部下单成功
                partOrderMsgView.setVisibility(View.GONE);
                titleView.setText(String.format("报！您要的%s已全部拿下，是否前去支付？", coinName));
            } else {
                partOrderMsgView.setVisibility(View.VISIBLE);
                partOrderMsgView.setText(String.format("%s，已在当前可下订单数上限为您拼单~", ProductFactory.getCurrent().Config.mCoinHelperConfig.nickname));
                titleView.setText(String.format("部分%s已被其他买家抢先购买,已为您抢下剩余的%s，是否前去支付？", coinName, coinName));
            }
        }
    }

    public void setData(JSONObject orderData, long requestedCount) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{orderData, requestedCount}, argTypes, this, thunder, false, 1450)) {
                ThunderUtil.dropVoid(new Object[]{orderData, requestedCount}, argTypes, this, thunder, false, 1450);
                return;
            }
        }
        this.orderData = orderData;
        this.requestedCount = requestedCount;
        if (dataReady) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 1451)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 1451);
                return;
            }
        }
        // The buttons are told apart by view id. A button without a listener does nothing, and
        // neither branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                break;
            case R.id.btn_cancel:
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                break;
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public static Thunder thunder;
}
