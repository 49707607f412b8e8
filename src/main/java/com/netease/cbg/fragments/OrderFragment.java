/*
 * Hosts three order lists in a ViewPager with tabs: all orders, unpaid orders created with status
 * "1", and cancelled orders created with CANCEL_STATUS, plus an unpaid-count badge on the second
 * tab. The badge starts from ProductMainActivity.sLastOrderNum in onViewCreated and then follows
 * ACTION_UPDATE_ORDER_NUM broadcasts, while ACTION_SHOW_ORDER_ALL_TAB switches back to the first
 * tab. The receiver is registered in onViewCreated and unregistered in onDestroyView, so it lives
 * as long as the view. Order notifications of type 1 are cleared when the fragment is resumed and
 * visible. Each method starts with the thunder hook check that can hand the call to ThunderUtil
 * and skip the body.
 */
package com.netease.cbg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.app.AppNotificationManager;
import com.netease.cbgbase.utils.StringUtil;

import java.util.Arrays;

public class OrderFragment extends BarFragmentBase {

    public static Thunder thunder;
    /**
     * Status list the cancelled tab is created with; built once in the static block below from
     * four status codes.
     */
    public static String CANCEL_STATUS = "";

    /**
     * Argument key; when true the toolbar shows the title with an up button and the centre title
     * is hidden.
     */
    public static final String EXTRA_SHOW_FINISH = "extra_show_finish";
    private boolean showFinish;
    private String productId;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    static {
        CANCEL_STATUS = StringUtil.join(Arrays.asList(new String[]{"3", "4", "5", "7"}), ",");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Class[] types = {Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, types, this, thunder, false, 1639)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, types, this, thunder, false, 1639);
            return;
        }
        super.onCreate(savedInstanceState);
        // Arguments may be absent, so the null check avoids reading from a missing bundle.
        if (getArguments() != null)
            productId = getArguments().getString("product");
        // Falls back to the current product when no "product" argument was given.
        if (productId == null)
            productId = ProductFactory.getCurrent().getIdentifier();
    }

    @Override
    public void onResume() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1640)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1640);
            return;
        }
        super.onResume();
        // Also called here because clearOrderNotification does nothing until the fragment is
        // resumed, and the visibility hint can arrive earlier.
        clearOrderNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Class[] types = {LayoutInflater.class, ViewGroup.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1641)) {
            return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, types, this, thunder, false, 1641);
        }
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_order);
        titleView = (TextView) rootView.findViewById(R.id.tv_center_title);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        ListFragmentAdapter adapter = new ListFragmentAdapter(getChildFragmentManager());
        // Tab order matters: index 0 is the all tab the receiver switches to, index 1 carries the
        // unpaid badge, index 2 is cancelled.
        adapter.add(OrderSubFragment.newInstance("", false));
        adapter.add(OrderSubFragment.newInstance("1", true));
        adapter.add(OrderSubFragment.newInstance(CANCEL_STATUS, false));
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after it or getTabAt would find no tabs.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps all three pages alive while any one is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.getTabAt(0).setCustomView(createTabView("全部"));
        tabLayout.getTabAt(1).setCustomView(createTabView("待付款"));
        tabLayout.getTabAt(2).setCustomView(createTabView("已取消"));
        // Read here so the flag is set before onViewCreated uses it to pick the toolbar mode.
        if (getArguments() != null) {
            showFinish = getArguments().getBoolean(EXTRA_SHOW_FINISH, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Class[] types = {View.class, Bundle.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1642)) {
            ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1642);
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        if (showFinish) {
            setTitle("订单");
            setDisplayHomeAsUpEnabled(true);
            setNavigationIcon();
            titleView.setVisibility(View.INVISIBLE);
        } else {
            setTitle("");
            setDisplayHomeAsUpEnabled(false);
            titleView.setVisibility(View.VISIBLE);
        }
        // Seeds the badge with the last known count before any broadcast arrives.
        updateUnpaidBadge(ProductMainActivity.sLastOrderNum);
        // Registered only once the view exists, since the receiver touches viewPager and
        // tabLayout.
        BroadcastUtil.registerReceiver(getContext(), tabReceiver, CbgIntent.ACTION_SHOW_ORDER_ALL_TAB, CbgIntent.ACTION_UPDATE_ORDER_NUM);
    }

    /**
     * Finds the red-point TextView inside tab 1's custom view, so it depends on createTabView's
     * layout containing tv_red_point_num.
     */
    private void updateUnpaidBadge(int orderNum) {
        Class[] types = {int.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{orderNum}, types, this, thunder, false, 1648)) {
            ThunderUtil.dropVoid(new Object[]{orderNum}, types, this, thunder, false, 1648);
            return;
        }
        // The receiver can fire after detach, and that case is skipped, as is a missing tab layout.
        if (tabLayout != null && !isFragmentDetach())
            setUnPaidNum((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_red_point_num), orderNum);
    }

    @Override
    public void onDestroyView() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1647)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1647);
            return;
        }
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so no broadcast reaches a destroyed view.
        BroadcastUtil.unregisterReceiver(getContext(), tabReceiver);
    }

    private void clearOrderNotification() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1643)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1643);
            return;
        }
        // Needs both conditions, so a fragment that is visible but not resumed, or resumed but
        // hidden, keeps the notification.
        if (getUserVisibleHint() && isResumed())
            AppNotificationManager.getInstance().removeNofiticationType(1);
    }

    /**
     * Created with the fragment but reads viewPager, which is only assigned in onCreateView;
     * registration in onViewCreated guarantees it is set.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        public static Thunder thunder;
        @Override
        public void onReceive(Context context, Intent intent) {
            Class[] types = {Context.class, Intent.class};
            if (thunder != null && ThunderUtil.canDrop(new Object[]{context, intent}, types, this, thunder, false, 1636)) {
                ThunderUtil.dropVoid(new Object[]{context, intent}, types, this, thunder, false, 1636);
                return;
            }
            String action = intent.getAction();
            if (CbgIntent.ACTION_SHOW_ORDER_ALL_TAB.equals(action)) {
                viewPager.setCurrentItem(0);
            } else if (CbgIntent.ACTION_UPDATE_ORDER_NUM.equals(action)) {
                // A missing extra gives 0, which hides the badge.
                updateUnpaidBadge(intent.getIntExtra("unpaid_order_num", 0));
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Class[] types = {boolean.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{isVisibleToUser}, types, this, thunder, false, 1644)) {
            ThunderUtil.dropVoid(new Object[]{isVisibleToUser}, types, this, thunder, false, 1644);
            return;
        }
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible clears notifications; becoming hidden does nothing extra.
        if (isVisibleToUser) {
            clearOrderNotification();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Class[] types = {boolean.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{hidden}, types, this, thunder, false, 1645)) {
            ThunderUtil.dropVoid(new Object[]{hidden}, types, this, thunder, false, 1645);
            return;
        }
        super.onHiddenChanged(hidden);
    }

    public boolean isCurrentOrderIndex() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1646)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1646);
        } else {
            // Returns false when the fragment is detached or hosted by any other activity.
            if (getActivity() != null && getActivity() instanceof ProductMainActivity)
                return ((ProductMainActivity) getActivity()).isCurrentOrderIndex();
            else
                return false;
        }
    }

    private View createTabView(String title) {
        Class[] types = {String.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{title}, types, this, thunder, false, 1649)) {
            return (View) ThunderUtil.drop(new Object[]{title}, types, this, thunder, false, 1649);
        }
        // Inflated against tabLayout with attachToRoot false, so the tab gets proper layout
        // parameters and is attached later by setCustomView.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_tab_item, tabLayout, false);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_item);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText(title);
        return tabView;
    }

    public void setUnPaidNum(TextView tvRedPointNum, int count) {
        Class[] types = {TextView.class, int.class};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{tvRedPointNum, count}, types, this, thunder, false, 1650)) {
            ThunderUtil.dropVoid(new Object[]{tvRedPointNum, count}, types, this, thunder, false, 1650);
            return;
        }
        // Zero or negative counts hide the badge; 5 shows "5", and 150 is capped to "99+".
        if (count > 0) {
            tvRedPointNum.setVisibility(View.VISIBLE);
            tvRedPointNum.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            tvRedPointNum.setVisibility(View.GONE);
        }
    }

    /**
     * Base for order pages with an isOrderPageShow flag that starts false; its overrides only add
     * the hook check before calling through to BarFragmentBase.
     */
    public static class BaseOrderFragment extends BarFragmentBase {
        public static Thunder thunder;
        protected boolean isOrderPageShow = false;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            Class[] types = {View.class, Bundle.class};
            if (thunder != null && ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1637)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, types, this, thunder, false, 1637);
                return;
            }
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1638)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1638);
                return;
            }
            super.onDestroyView();
        }
    }
}
