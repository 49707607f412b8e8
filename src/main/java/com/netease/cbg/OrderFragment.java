/*
 * Order screen with two tabs, unpaid and paid, managed by a TabPager on the child fragment
 * manager. The tab fragments are created once in onCreate and handed out by index. The fragment
 * works out whether the order page is really on screen (visible hint, resumed, and the host
 * activity's current index) and copies that flag into both tab fragments. It resets the title
 * message counter when the page becomes visible. The EXTRA_SHOW_FINISH argument chooses between a
 * toolbar with a title and an up arrow, and a centred title view.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TabPager;
import com.netease.cbgbase.common.TitleMessageManager;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BarFragmentBase {

    public static final String EXTRA_SHOW_FINISH = "extra_show_finish";

    /**
     * Base class for the tab pages. OrderFragment.updateOrderPageShow writes isOrderPageShow from
     * outside, and the shown overrides only call super.
     */
    public static class BaseOrderFragment extends BarFragmentBase {
        protected boolean isOrderPageShow = false; // 是否订单页面显示

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
    }

    private TabHost             tabHost;
    private ViewPager           viewPager;
    private TabPager            tabPager;
    private TextView            titleView;

    private String              productId;
    private boolean             showFinish;

    /**
     * tabCount must match the lengths of tabTags and tabTexts and the number of fragments, because
     * the index factory reads fragments.get(index) directly.
     */
    private int                 tabCount = 2;
    private String[]            tabTags = new String[] {
            "unpaid_order", "paid_order"
    };

    private String[]            tabTexts = new String[] {
            "待付款订单", "已付款订单"
    };

    private List<BaseOrderFragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getString("product");
        }
        // Falls back to the current product when the product argument is missing or null.
        if (productId == null) {
            productId = ProductFactory.getCurrent().getIdentifier();
        }

        // The order must match tabTags: index 0 is the unpaid tab and index 1 is the paid tab.
        fragments.add(new UnpaidOrderFragment());
        fragments.add(new PaidOrderFragment());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on resume because isResumed() is only true from this point on.
        updateOrderPageShow();
        resetTitleMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        tabHost = (TabHost) view.findViewById(R.id.tabhost_order);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_order);
        titleView = (TextView) view.findViewById(R.id.tv_center_title);

        TabPager.TabPagerConfig config = new TabPager.TabPagerConfig();
        config.mTabNum = tabCount;
        config.mTabTags = tabTags;
        config.mTabTexts = tabTexts;
        config.mTabHost = tabHost;
        config.mViewPager = viewPager;
        config.mFragmentManager = getChildFragmentManager();
        config.mActivity = getActivity();
        config.mFragmentIndexFactory = new TabPager.FragmentIndexFactory() {
            @Override
            public Fragment get(int index) {
                return fragments.get(index);
            }
        };

        if (getArguments() != null) {
            // Read here, before onViewCreated uses it; without arguments it stays false.
            showFinish = getArguments().getBoolean(EXTRA_SHOW_FINISH, false);
        }

        tabPager = new TabPager(config);
        // Always opens on the unpaid tab.
        tabPager.setCurrentPosition(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        // With showFinish, the toolbar shows the title and an up arrow, and the centre title is
        // made INVISIBLE (it keeps its space). Without it, the toolbar title is empty and the
        // centre title is shown.
        if (showFinish) {
            setTitle("订单");
            setDisplayHomeAsUpEnabled(showFinish);
            titleView.setVisibility(View.INVISIBLE);
        } else {
            setTitle("");
            setDisplayHomeAsUpEnabled(false);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void resetTitleMessage() {
        // Both conditions are needed. A hint that arrives before resume does nothing here, and
        // onResume covers that case later.
        if (getUserVisibleHint() && isResumed()) {
            TitleMessageManager.getInstance().reset();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resetTitleMessage();
        }
        // Runs for both true and false, so the tab fragments are told when the page goes out of
        // view.
        updateOrderPageShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // tabPager is null until onCreateView has run; afterwards the hidden state is passed on to
        // the pager.
        if (tabPager != null) {
            tabPager.setUserVisibleHint(!hidden);
        }
    }

    private void updateOrderPageShow() {
        // All three must hold. For example, if the fragment is resumed and visible but the
        // activity is on a different index, every tab gets false.
        boolean isOrderPageShow = getUserVisibleHint() && isResumed() && isCurrentOrderIndex();
        for (BaseOrderFragment orderFragment : fragments) {
            orderFragment.isOrderPageShow = isOrderPageShow;
        }
    }

    public boolean isCurrentOrderIndex() {
        // Outside ProductMainActivity this returns false, so isOrderPageShow can never become true
        // in another host.
        if (getActivity() != null && getActivity() instanceof ProductMainActivity) {
            return ((ProductMainActivity) getActivity()).isCurrentOrderIndex();
        }
        return false;
    }
}
