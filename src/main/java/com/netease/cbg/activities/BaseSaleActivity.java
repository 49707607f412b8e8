/*
 * Base screen for putting an item on sale: the user types a price, picks a listing length on a
 * seek bar and confirms, while the screen fetches the fee and net income for that price. Each
 * price edit goes through mPriceTextWatcher, which clamps to the configured maximum and replaces
 * mPoundageCalculater. Each calculator waits 200 ms, checks the price with checkPrice, requests
 * the fee and writes the fee and income into their views. checkPoundage and showConfirmDialog are
 * helpers for subclasses, and confirming the dialog calls putOnSale. Most methods first offer the
 * call to the static thunder hook and return early if it takes the call.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.DecimalEditText;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSaleActivity extends NewActivityBase {

    /**
     * When set, this hook is consulted at the top of most methods: if ThunderUtil.canDrop accepts
     * the arguments, ThunderUtil handles the call and the body is skipped. For non-void methods,
     * the hook's result is returned instead.
     */
    public static Thunder thunder;
    protected TextView mTvTipTitle;
    protected TextView mTvTipMsg;
    protected DecimalEditText mEtPrice;
    protected TextView mTvPoundage;
    protected TextView mTvPoundageLabel;
    protected TextView mTvRealIncome;
    /**
     * Trimmed price text, captured by checkPrice each time it runs, even when validation then
     * fails.
     */
    protected String mOnSalePrice;
    protected TextView mTvOnSaleDays;
    protected String mOnSaleDays;
    protected Button mBottomOkButton;
    /**
     * Price bounds from the current product config. A bound of 0 or below switches off its clamp
     * and its check, and the hint needs min ≥ 0 and max > 0.
     */
    protected double mSalePriceMin;
    protected double mSalePriceMax;

    /**
     * Entry to the sale flow. The OK button calls it with true, and so does a fee calculation that
     * was started with a dialog and then succeeds.
     */
    protected abstract void prePutOnSale(boolean showDialog);

    protected abstract void putOnSale();

    protected abstract List<Item> getOnSaleConfirmData();

    /**
     * Read when the delayed fee request fires, not when the calculator is created, so they see the
     * price as it is at that moment.
     */
    protected abstract String getPoundageCgi();

    protected abstract Map<String, String> getPoundageParams();

    /**
     * At most one fee calculation is tracked. It is cancelled and replaced on each price edit, and
     * null means the field was emptied or no calculation has started.
     */
    private PoundageCalculater mPoundageCalculater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argv = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argv, this, thunder, false, 84)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argv, this, thunder, false, 84);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar();
        setTitle("上架商品");
        // initParams must run before initViews, which uses mSalePriceMin and mSalePriceMax for the
        // hint and the clamps.
        initParams();
        initViews();
    }

    protected void initParams() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 85)) {
                ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 85);
                return;
            }
        }
        mSalePriceMin = ProductFactory.getCurrent().Config.salePriceMin;
        mSalePriceMax = ProductFactory.getCurrent().Config.salePriceMax;
    }

    private void initViews() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 86)) {
                ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 86);
                return;
            }
        }
        mEtPrice = findViewById(R.id.et_put_on_sale_price);
        mEtPrice.setTextWatcher(mPriceTextWatcher);
        mEtPrice.setOnFocusChangeListener(mPriceFocusListener);

        // With min 1 and max 9999 the hint reads 1.00≤售价≤9999.00.
        if (mSalePriceMin >= 0.0 && mSalePriceMax > 0.0) {
            mEtPrice.setHint(String.format("%s≤售价≤%s", String.format("%.2f", mSalePriceMin), String.format("%.2f", mSalePriceMax)));
        }
        mTvPoundage = findViewById(R.id.tv_poundage);
        mTvPoundageLabel = findViewById(R.id.tv_poundage_label);

        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.onSalePondageLabel)) {
            mTvPoundageLabel.setText(ProductFactory.getCurrent().Config.onSalePondageLabel);
        }

        mTvPoundage.setText(ProductFactory.getCurrent().Config.onSalePondageHint);
        mTvRealIncome = findViewById(R.id.tv_real_income);
        mTvRealIncome.setText("0.00");
        TextView minDays = findViewById(R.id.min_on_sale_days);
        TextView maxDays = findViewById(R.id.max_on_sale_days);
        View midView = findViewById(R.id.view_mid);
        int maxOnSaleDays = mProductFactory.Config.maxOnsaleDays;
        // Listing lengths of seven days or fewer hide the middle marker.
        if (maxOnSaleDays <= 7) {
            midView.setVisibility(View.GONE);
        }
        mTvOnSaleDays = findViewById(R.id.tv_onsale_days);
        SeekBar seekBar = findViewById(R.id.seek_bar_on_sale_days);
        minDays.setText("1");
        maxDays.setText(String.valueOf(maxOnSaleDays));
        mTvOnSaleDays.setText(String.valueOf(maxOnSaleDays));
        // The seek bar is zero-based while days start at 1, so max is days minus one and the bar
        // starts at the longest listing. With 30 days, progress 0..29 maps to 1..30 days.
        seekBar.setMax(maxOnSaleDays - 1);
        seekBar.setProgress(maxOnSaleDays - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public static Thunder thunder;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (thunder != null) {
                    Class[] argv = new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{seekBar, new Integer(progress), new Boolean(fromUser)}, argv, this, thunder, false, 74)) {
                        ThunderUtil.dropVoid(new Object[]{seekBar, new Integer(progress), new Boolean(fromUser)}, argv, this, thunder, false, 74);
                        return;
                    }
                }
                // Progress 4 shows 5 days.
                String onsaleDays = String.valueOf(progress + 1);
                mTvOnSaleDays.setText(onsaleDays);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBottomOkButton = findViewById(R.id.btn_put_on_sale);
        mBottomOkButton.setOnClickListener(mOkClickListener);

        mTvTipTitle = findViewById(R.id.tv_tip_title);
        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.mOnSaleTipTitle)) {
            mTvTipTitle.setText(ProductFactory.getCurrent().Config.mOnSaleTipTitle);
        }
        mTvTipMsg = findViewById(R.id.tv_tip_msg);
        if (!TextUtils.isEmpty(ProductFactory.getCurrent().Config.mOnSaleTipMsg)) {
            mTvTipMsg.setText(ProductFactory.getCurrent().Config.mOnSaleTipMsg);
        }
    }

    View.OnClickListener mOkClickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] argv = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, argv, this, thunder, false, 75)) {
                    ThunderUtil.dropVoid(new Object[]{v}, argv, this, thunder, false, 75);
                    return;
                }
            }
            prePutOnSale(true);
        }
    };

    private SimpleTextWatcher mPriceTextWatcher = new SimpleTextWatcher() {
        public static Thunder thunder;

        @Override
        public void afterTextChanged(Editable s) {
            if (thunder != null) {
                Class[] argv = new Class[]{Editable.class};
                if (ThunderUtil.canDrop(new Object[]{s}, argv, this, thunder, false, 76)) {
                    ThunderUtil.dropVoid(new Object[]{s}, argv, this, thunder, false, 76);
                    return;
                }
            }
            String priceText = s.toString().trim();
            if (!TextUtils.isEmpty(priceText)) {
                // Unparseable text yields NaN, which fails the comparison, so only a parsed value
                // above a positive max is replaced. For example, 12000 with max 9999 becomes
                // 9999.00 and the cursor moves to the end.
                if (parsePriceOrNaN(priceText) > mSalePriceMax && mSalePriceMax > 0) {
                    mEtPrice.setText(String.format("%.2f", mSalePriceMax));
                    mEtPrice.setSelection(mEtPrice.getText().length());
                }
            }
            // Cancelling first stops a stale delayed request from firing. A response already in
            // flight is then ignored through the cancelled flag.
            if (mPoundageCalculater != null) {
                mPoundageCalculater.cancel();
            }
            // Only truly empty text resets the views. Whitespace-only text still starts a
            // calculator, whose checkPrice then reports an empty price.
            if (TextUtils.isEmpty(s.toString())) {
                mPoundageCalculater = null;
                mTvPoundage.setText(ProductFactory.getCurrent().Config.onSalePondageHint);
                mTvRealIncome.setText(StringUtil.fen2yuan(0L));
            } else {
                mPoundageCalculater = new PoundageCalculater();
            }
        }
    };

    private View.OnFocusChangeListener mPriceFocusListener = new View.OnFocusChangeListener() {
        public static Thunder thunder;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (thunder != null) {
                Class[] argv = new Class[]{View.class, Boolean.TYPE};
                if (ThunderUtil.canDrop(new Object[]{v, new Boolean(hasFocus)}, argv, this, thunder, false, 77)) {
                    ThunderUtil.dropVoid(new Object[]{v, new Boolean(hasFocus)}, argv, this, thunder, false, 77);
                    return;
                }
            }
            // On losing focus, a price below a positive min is raised to it, e.g. 0.5 with min 1
            // becomes 1.00. NaN from bad text fails the comparison and is left alone.
            // dispatchTouchEvent causes this by clearing focus on an outside tap.
            if (!hasFocus) {
                String price = mEtPrice.getText().toString().trim();
                if (!TextUtils.isEmpty(price)) {
                    if (parsePriceOrNaN(price) < mSalePriceMin && mSalePriceMin > 0) {
                        mEtPrice.setText(String.format("%.2f", mSalePriceMin));
                    }
                }
            }
        }
    };

    /**
     * Returns NaN rather than throwing, so the clamps can compare unparseable input and simply
     * skip it.
     */
    private static double parsePriceOrNaN(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    protected void disableOkBtn() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 87)) {
                ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 87);
                return;
            }
        }
        mBottomOkButton.setEnabled(false);
    }

    protected void enableOkBtn() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 88)) {
                ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 88);
                return;
            }
        }
        mBottomOkButton.setEnabled(true);
    }

    /**
     * Validates the entered price and reports problems by toast. Each early failure re-enables the
     * OK button, but a price below the minimum returns false with no toast and the button left as
     * it is.
     */
    protected boolean checkPrice() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 89)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{}, argv, this, thunder, false, 89)).booleanValue();
            }
        }
        boolean right = true;
        mOnSalePrice = mEtPrice.getText().toString().trim();
        if (TextUtils.isEmpty(mOnSalePrice)) {
            ToastUtils.show(BaseSaleActivity.this, "请输入出售价格");
            enableOkBtn();
            return false;
        }
        long priceValue = 0;
        try {
            // Math.round gives a long, so 12.4 becomes 12 and 12.5 becomes 13. The checks below
            // use this whole value.
            priceValue = Math.round(Double.valueOf(mOnSalePrice));
        } catch (NumberFormatException  e) {
            ToastUtils.show(BaseSaleActivity.this, "价格输入错误，请重新输入");
            enableOkBtn();
            return false;
        }

        int onSalePrice = (int) priceValue;
        // Anything rounding to 0 or less, such as 0.3, is rejected.
        if (onSalePrice <= 0) {
            ToastUtils.show(BaseSaleActivity.this, "价格输入错误，请重新输入");
            enableOkBtn();
            return false;
        }
        // The min check uses the rounded value: with min 10, an entry of 9.6 rounds to 10 and
        // passes.
        if (mSalePriceMin > 0 && onSalePrice < mSalePriceMin) {
            right = false;
        }

        return right;
    }

    /**
     * Returns true only when a finished calculation succeeded. Otherwise it starts or restarts a
     * calculation whose result will continue the flow itself, and returns false.
     */
    public boolean checkPoundage() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 90)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{}, argv, this, thunder, false, 90)).booleanValue();
            }
        }
        boolean result = false;
        // No calculator yet: start one with a progress dialog.
        if (mPoundageCalculater == null) {
            mPoundageCalculater = new PoundageCalculater(true);
        } else if (!mPoundageCalculater.finished) {
            mPoundageCalculater.cancel();
            mPoundageCalculater = new PoundageCalculater(true);
        } else if (mPoundageCalculater.succeeded) {
            result = true;
        } else {
            ToastUtils.show(this, "信息费计算中...");
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (thunder != null) {
            Class[] argv = new Class[]{MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{ev}, argv, this, thunder, false, 91)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{ev}, argv, this, thunder, false, 91)).booleanValue();
            }
        }
        // A tap outside the focused EditText hides the keyboard and drops focus. This fires the
        // minimum-price clamp in mPriceFocusListener.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (this.isTouchOutsideEditText(v, ev)) {
                this.hideKeyBoard();
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (thunder != null) {
            Class[] argv = new Class[]{View.class, MotionEvent.class};
            if (ThunderUtil.canDrop(new Object[]{v, ev}, argv, this, thunder, false, 92)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{v, ev}, argv, this, thunder, false, 92)).booleanValue();
            }
        }
        boolean result = false;
        if (v != null && v instanceof EditText) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons make a touch exactly on an edge count as outside. A null or
            // non-EditText focus returns false, so the caller's clearFocus never gets null.
            result = !(ev.getX() > (float)left && ev.getX() < (float)right &&
                    ev.getY() > (float)top && ev.getY() < (float)bottom);
        }
        return result;
    }

    protected void showConfirmDialog() {
        if (thunder != null) {
            Class[] argv = null;
            if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 93)) {
                ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 93);
                return;
            }
        }
        // A null list shows no dialog and also leaves the OK button as it is.
        List<Item> dataList = getOnSaleConfirmData();
        if (dataList == null) {
            return;
        }
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_dialog_view, null);
        TextView tvTitle = customView.findViewById(R.id.tv_title);
        String nickname = ProductFactory.getCurrent().Config.mString_GameNickName.value();
        tvTitle.setText(String.format("请%s确认上架信息", TextUtils.isEmpty(nickname) ? "" : nickname));
        LinearLayout layoutContainer = customView.findViewById(R.id.layout_container);
        int n = dataList.size();
        for (int i = 0; i < n; i++) {
            Item item = dataList.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_dialog_item, layoutContainer, false);
            TextView tvStart = itemView.findViewById(R.id.tv_start);
            TextView tvMid = itemView.findViewById(R.id.tv_mid);
            TextView tvEnd = itemView.findViewById(R.id.tv_end);
            // Only the name is parsed as HTML, so names may carry markup while value and unit show
            // as plain text.
            tvStart.setText(Html.fromHtml(item.name));
            tvMid.setText(item.value);
            tvEnd.setText(item.unit);
            layoutContainer.addView(itemView);
            // Dividers go only between rows: three items give item, divider, item, divider, item.
            if (n > 1 && i != n - 1) {
                layoutContainer.addView(LayoutInflater.from(getContext()).inflate(R.layout.divider, layoutContainer, false));
            }
        }

        DialogUtil.confirm(getContext(), customView, "确定", "取消", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] argv = new Class[]{DialogInterface.class, Integer.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argv, this, thunder, false, 78)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argv, this, thunder, false, 78);
                        return;
                    }
                }
                putOnSale();
            }
        });

        // The button is re-enabled as soon as the dialog is shown, not when it is dismissed.
        enableOkBtn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argv = new Class[]{Integer.TYPE, Integer.TYPE, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argv, this, thunder, false, 94)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argv, this, thunder, false, 94);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_VERIFY_MOBILE with RESULT_OK resumes the sale flow with prePutOnSale(false).
        if (requestCode == REQUEST_CODE_VERIFY_MOBILE && resultCode == RESULT_OK) {
            prePutOnSale(false);
        }
    }

    /**
     * One debounced fee request: the constructor schedules requestPoundage 200 ms later on a
     * Handler bound to the constructing thread's Looper, and cancel sets the flag and removes the
     * pending run. finished becomes true on any server answer, succeeded only when the fee parsed,
     * and checkPoundage reads both.
     */
    public class PoundageCalculater {

        public static Thunder thunder;
        private boolean cancelled = false;
        private Handler handler = new Handler();
        private Runnable delayRunnable = new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null) {
                    Class[] argv = null;
                    if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 79)) {
                        ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 79);
                        return;
                    }
                }
                requestPoundage();
            }
        };

        /**
         * When true, the request shows a progress dialog and the result continues into
         * prePutOnSale or a toast.
         */
        final boolean showDialog;
        private boolean finished = false;
        private boolean succeeded = false;
        /**
         * Amounts from the response, shown through StringUtil.fen2yuan. poundage is -1 after a
         * parse failure.
         */
        private int poundage;
        private int income;

        public PoundageCalculater(boolean showDialog) {
            this.showDialog = showDialog;
            handler.postDelayed(delayRunnable, 200);
        }

        public PoundageCalculater() {
            this(false);
        }

        public void cancel() {
            if (thunder != null) {
                Class[] argv = null;
                if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 82)) {
                    ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 82);
                    return;
                }
            }
            cancelled = true;
            handler.removeCallbacks(delayRunnable);
        }

        private void requestPoundage() {
            if (thunder != null) {
                Class[] argv = null;
                if (ThunderUtil.canDrop(new Object[]{}, argv, this, thunder, false, 83)) {
                    ThunderUtil.dropVoid(new Object[]{}, argv, this, thunder, false, 83);
                    return;
                }
            }
            // An invalid price ends here without a request, so finished stays false.
            if (!checkPrice()) {
                return;
            }
            // The handler is an inner class, so it reads and writes this calculator's flags and
            // values directly.
            CbgAsyncHttpResponseHandler asyncHttpResponseHandler = new CalculatePoundageHandler(BaseSaleActivity.this);
            if (showDialog) {
                asyncHttpResponseHandler.setDialog("正在计算信息费...", false);
            }

            mProductFactory.Http.get(getPoundageCgi(), getPoundageParams(), asyncHttpResponseHandler);
        }

        public class CalculatePoundageHandler extends CbgAsyncHttpResponseHandler {
            public static Thunder thunder;

            public CalculatePoundageHandler(Activity activity) {
                super(activity);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                if (thunder != null) {
                    Class[] argv = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{resp}, argv, this, thunder, false, 80)) {
                        ThunderUtil.dropVoid(new Object[]{resp}, argv, this, thunder, false, 80);
                        return;
                    }
                }
                // A cancelled calculator's late response must not overwrite the views set by its
                // replacement.
                if (cancelled) {
                    return;
                }
                finished = true;
                try {
                    // poundage is required and throws if it is missing or not an int. income falls
                    // back to 0 through optInt.
                    poundage = resp.getInt("poundage");
                    income = resp.optInt("income");
                    succeeded = true;
                } catch (JSONException ignore) {
                    poundage = -1;
                    income = 0;
                }
                // A -1 sent by the server also shows the failure text, even though succeeded is
                // then true.
                if (poundage == -1) {
                    mTvPoundage.setText("信息费计算失败，请稍候再试");
                } else {
                    mTvPoundage.setText(StringUtil.fen2yuan(poundage));
                }
                mTvRealIncome.setText(StringUtil.fen2yuan(income));

                // Calls prePutOnSale(true) again to continue the flow. checkPoundage will now find
                // this calculator finished and succeeded.
                if (showDialog) {
                    if (succeeded) {
                        prePutOnSale(true);
                    } else {
                        ToastUtils.show(BaseSaleActivity.this, "信息费计算中...");
                    }
                }
            }

            @Override
            public void onInvalidResult(JSONObject resp) {
                if (thunder != null) {
                    Class[] argv = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{resp}, argv, this, thunder, false, 81)) {
                        ThunderUtil.dropVoid(new Object[]{resp}, argv, this, thunder, false, 81);
                        return;
                    }
                }
                if (cancelled) {
                    return;
                }

                // Marked finished but never succeeded, so checkPoundage shows a toast and returns
                // false for this calculator.
                finished = true;
                // Falls back to a default message when the response has no msg field.
                String msg = resp.optString("msg", "计算手续费错误");
                mTvPoundage.setText(msg);
                mTvRealIncome.setText(StringUtil.fen2yuan(0L));

                if (showDialog) {
                    ToastUtils.show(BaseSaleActivity.this, msg);
                }
            }
        }
    }

    protected abstract int getLayoutId();

    /**
     * One row of the confirmation dialog, built by subclasses through getOnSaleConfirmData.
     */
    public class Item {
        public String name;

        public String value;

        public String unit;

        public Item(String name, String value, String unit) {
            this.name = name;
            this.value = value;
            this.unit = unit;
        }
    }

}
