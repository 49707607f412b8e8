/*
 * Builds the home page fragment: it inflates the layout, applies product config to decide which
 * entries, decorations and search boxes appear, and fills a topic grid from config. It also starts
 * the top banner and the ad banner loading, and requests up to ten recent equips, showing them as
 * rows with the ad container placed among them. onViewCreated fixes the call order: views and
 * helpers are created first, then listeners, then topic data, then the equip request. The
 * dataLoaded flag is shared between that first request and later visibility changes so a
 * successful load is not repeated. Scrolling switches the toolbar background, divider, second
 * search box and status bar view on or off, and clicks open the matching activities.
 */
package com.netease.cbg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.activities.EquipListFilterActivityV2;
import com.netease.cbg.activities.MessageListActivity;
import com.netease.cbg.activities.MyRegisterActivity;
import com.netease.cbg.activities.SearchActivity;
import com.netease.cbg.adapter.TopicAdapter;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.SlientCbgAsyncHttpResponseHandler;
import com.netease.cbg.statis.ClickAction;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.viewholder.BannerAdvertiseHelper;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbg.viewholder.TopBannerHelper;
import com.netease.cbg.widget.ScrollViewCompat;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.RatioFrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragmentV2 extends BaseHomeFragment implements View.OnClickListener {
    /**
     * Scroll distance in pixels, from 150dp, computed once when the class loads using the
     * application context; at density 2 it is 300px, and scroll offsets beyond it are clamped to
     * it.
     */
    private static final int scrollThreshold = DimenUtil.dip2px(CbgApp.getContext(), 150);
    private GridView topicGrid;
    private TopicAdapter topicAdapter;
    private LinearLayout equipContainer;
    private BannerAdvertiseHelper bannerAdvertiseHelper;
    private TopBannerHelper topBannerHelper;
    /**
     * Set only after a recent-equip response parses without error, so a failed or unparsable
     * response leaves it false and the next call to loadRecentEquips retries.
     */
    private boolean dataLoaded = false;
    private ScrollViewCompat scrollView;
    private View toolbarBg;
    private View toolbarBottomLine;
    private View searchBox2;
    private View statusBarView;
    private ImageView decorateLeft;
    private ImageView decorateRight;
    private LinearLayout bannerAdContainer;
    private View prepareTipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_home_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The steps below depend on each other: bindClickListeners uses scrollView, topicGrid and
        // prepareTipsView, bindTopics uses topicAdapter, and the equip request fills
        // equipContainer and bannerAdContainer, all of which initView assigns.
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initView();
        bindClickListeners();
        bindTopics();
        loadRecentEquips();
    }

    public void initView() {
        scrollView = (ScrollViewCompat) findViewById(R.id.scroll_view);

        topicGrid = (GridView) findViewById(R.id.gv_topic);
        toolbarBg = findViewById(R.id.view_tool_bar_bg);
        searchBox2 = findViewById(R.id.txt_main_search_box2);
        statusBarView = findViewById(R.id.status_bar_view);
        decorateLeft = (ImageView) findViewById(R.id.iv_decorate_left);
        decorateRight = (ImageView) findViewById(R.id.iv_decorate_right);
        toolbarBottomLine = findViewById(R.id.toolbar_bottom_line);

        topicAdapter = new TopicAdapter(getActivity());
        topicGrid.setAdapter(topicAdapter);
        topBannerHelper = new TopBannerHelper(findViewById(R.id.layout_top_banner), mProductFactory.mProductAdvertiseLoader);
        topBannerHelper.load();
        equipContainer = (LinearLayout) findViewById(R.id.layout_con);
        // The ad container is created in code rather than taken from the layout, so
        // showRecentEquips can insert it between equip rows.
        bannerAdContainer = new LinearLayout(getContext());
        bannerAdContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerAdvertiseHelper = new BannerAdvertiseHelper(bannerAdContainer);
        prepareTipsView = findViewById(R.id.layout_prepare_tips);
        bannerAdvertiseHelper.load();
        // The decorations are loaded only when both icon names are configured; if either is empty,
        // neither image is set.
        if (!mProductFactory.Config.mString_TitleDecorateLeftIcon.isEmpty()
                && !mProductFactory.Config.mString_TitleDecorateRightIcon.isEmpty()) {

            File decorateLeftFile = StaticFileManager.getInstance().getStaticFile(mProductFactory.Config.mString_TitleDecorateLeftIcon.value());
            File decorateRightFile = StaticFileManager.getInstance().getStaticFile(mProductFactory.Config.mString_TitleDecorateRightIcon.value());
            ImageHelper.getInstance().display(decorateLeft, decorateLeftFile);
            ImageHelper.getInstance().display(decorateRight, decorateRightFile);
        }
        //使用配置项支持
        findViewById(R.id.layout_my_register).setVisibility(mProductFactory.Config.mBoolean_SupportRegister.isTrue() ? View.VISIBLE : View.GONE);
        boolean showSearchBox = mProductFactory.Config.showKeywordSearch || mProductFactory.Config.mBoolean_ShowFilterSearch.isTrue();
        // INVISIBLE rather than GONE keeps the search boxes' space in the toolbar when keyword and
        // filter search are both off.
        searchBox2.setVisibility(showSearchBox ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.txt_main_search_box).setVisibility(showSearchBox ? View.VISIBLE : View.INVISIBLE);
        CbgViewUtil.fixHomeBanner((RatioFrameLayout) findViewById(R.id.layout_top_banner));
    }

    private void loadRecentEquips() {
        // Reached from onViewCreated and from setUserVisibleHint, so this guard stops a second
        // request once one has succeeded.
        if (dataLoaded) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("num_per_page", "10");
        mProductFactory.Http.get("query.py", params, new SlientCbgAsyncHttpResponseHandler(mActivity) {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A missing "equip_list" key throws here; the catch below logs it, and
                    // dataLoaded stays false.
                    List<Equip> equipList = Equip.parseList(json.getJSONArray("equip_list"));
                    showRecentEquips(equipList);
                    if (equipList.size() > 0) {
                        findViewById(R.id.layout_recent_equips).setVisibility(View.VISIBLE);
                    } else if (mProductFactory.Config.mBoolean_IsParparing.isTrue()) {
                        //建设中申描述
                        findViewById(R.id.layout_recent_equips).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_see_all).setVisibility(View.GONE);
                        // showRecentEquips has already cleared equipContainer, so the placeholder
                        // is its only child.
                        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, equipContainer, false);
                        TextView tipTv = (TextView) emptyView.findViewById(R.id.textView1);
                        tipTv.setText(mProductFactory.Config.mString_PrepareTip.value());
                        tipTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_placeholder_not_result, 0, 0);
                        equipContainer.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    dataLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showRecentEquips(List<Equip> equipList) {
        // Clearing also detaches bannerAdContainer from the previous pass, which lets it be added
        // again below without the view already having a parent.
        equipContainer.removeAllViews();
        for (int i = 0; i < equipList.size(); i++) {
            BaseEquipViewHolder holder = EquipViewHolder.createEquipHolder(equipContainer);
            equipContainer.addView(holder.mView);
            Equip equip = equipList.get(i);
            holder.mView.setOnClickListener(equipClickListener);
            holder.mView.setTag(equip);
            boolean isFirstEquipImage = false;
            // The ad goes right after the second row. With three equips the children become equip
            // 0, equip 1, ad, equip 2, and only the equip at index 1 receives true for the holder
            // flag.
            if (i == 1) {
                equipContainer.addView(bannerAdContainer);
                isFirstEquipImage = true;
            }
            holder.setData(equip, isFirstEquipImage);
        }
        // A one-item list never reaches index 1, so the ad is appended after its only row; an
        // empty list gets no ad.
        if (equipList.size() == 1) {
            equipContainer.addView(bannerAdContainer);
        }
        //建设中说明
        if (CollectionUtil.isEmpty(equipList) && mProductFactory.Config.mBoolean_IsParparing.isTrue()) {
            prepareTipsView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_prepare_tips)).setText(String.format("欢迎使用《%s藏宝阁》，目前平台已经支持角色交易，点此可进行角色登记", ProductFactory.getCurrent().getGameName()));
        } else {
            prepareTipsView.setVisibility(View.GONE);
        }
    }

    private void bindTopics() {
        // Topics come from product config only, not from the network, so the grid is filled once
        // when the view is created.
        topicAdapter.setDatas(mProductFactory.Config.getTopics());
        topicAdapter.notifyDataSetChanged();
    }

    private void bindClickListeners() {
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.layout_my_register).setOnClickListener(this);
        findViewById(R.id.layout_all_equip).setOnClickListener(this);
        findViewById(R.id.tv_see_all).setOnClickListener(this);
        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopicQuery(topicAdapter.getItem(position));
                TrackerHelper.get().trace(ClickAction.CLICK_MAIN_TOPIC);
            }
        });
        scrollView.setCompatOnScrollChangeListener(new ScrollViewCompat.CompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Clamping keeps the ratio below at no more than 1.
                if (scrollY > scrollThreshold) {
                    scrollY = scrollThreshold;
                }
                // A zero height means the toolbar has not been laid out yet, so no alpha change is
                // made.
                if (toolbarBg.getHeight() > 0) {
                    // Math.round makes the alpha a switch, not a fade. With a threshold of 150, a
                    // scrollY of 60 gives 0.4 and rounds to 0 (hidden), while 75 gives 0.5 and
                    // rounds to 1 (fully shown).
                    float alpha = scrollY * 1.0f / scrollThreshold;
                    CbgViewUtil.setViewAlpha(Math.round(alpha), toolbarBg, toolbarBottomLine, searchBox2, statusBarView);
                }
            }
        });
        prepareTipsView.setOnClickListener(this);
    }

    private void openTopicQuery(JSONObject topic) {
        try {
            // The topic's "params" object becomes the query bundle. A topic without it throws
            // JSONException, and the user sees a config-error toast instead of a new page.
            openQueryPage(JsonUtil.jsonToBundle(topic.getJSONObject("params")), ScanAction.KEY_SCAN_RECO_TOPIC);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(getContext(), "专题配置错误");
        }
    }

    @Override
    public void onAdvertiseUpdate() {
        super.onAdvertiseUpdate();
        // The callback can arrive before initView has created the helper, hence the null check.
        if (bannerAdvertiseHelper != null) {
            bannerAdvertiseHelper.load();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my_register:
                // Here and in the two cases below, the action runs only when checkAndLogin returns
                // false.
                if (!checkAndLogin()) {
                    TrackerHelper.get().trace(ClickAction.CLICK_MINE_REGISTER);
                    startActivity(new Intent(getContext(), MyRegisterActivity.class).putExtra("title", getString(R.string.register_product)));
                }
                break;
            case R.id.layout_prepare_tips:
                if (!checkAndLogin()) {
                    //跳转至角色登记选择
                    MyRegisterActivity.forwardChooseRegisterRolePage(getActivity());
                }
                break;
            case R.id.layout_all_equip:
                TrackerHelper.get().trace(ClickAction.CLICK_MAIN_ALL_EQUIP);
                // Both "all equip" entries open the same unfiltered list, passing null query
                // params, and differ only in the click event they trace.
                openQueryPage(null, ScanAction.KEY_SCAN_ALL_LIST);
                break;
            case R.id.tv_see_all:
                TrackerHelper.get().trace(ClickAction.CLICK_MAIN_ALL_EQUIP_BOTTOM);
                openQueryPage(null, ScanAction.KEY_SCAN_ALL_LIST);
                break;
            case R.id.iv_menu:
                if (!checkAndLogin()) {
                    startActivity(new Intent(getActivity(), MessageListActivity.class));
                }
                break;
            case R.id.layout_search:
                // When filter search is on, the filter page opens in overall role search mode with
                // no preset filter args; otherwise the keyword search page opens.
                if (mProductFactory.Config.mBoolean_ShowFilterSearch.isTrue()) {
                    Intent intent = new Intent(getContext(), EquipListFilterActivityV2.class);
                    // The cast picks the Bundle overload of putExtra, since a bare null would be
                    // ambiguous.
                    intent.putExtra("key_filer_args", (Bundle) null);
                    intent.putExtra("key_search_type", "overall_search_role");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }

                break;
        }
    }

    /**
     * Each equip row carries its Equip as the view tag, set in showRecentEquips, and this listener
     * reads it back to open the detail page.
     */
    private View.OnClickListener equipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EquipInfoActivity.showEquip(getActivity(), (Equip) v.getTag());
        }
    };

    public void openQueryPage(Bundle args, ScanAction scanAction) {
        Bundle bundle = new Bundle();
        // args may be null, which the two "all equip" clicks use for an unfiltered list; whether
        // the filter UI appears follows the product's filter config.
        bundle.putParcelable("key_query_params", args);
        bundle.putBoolean("key_show_filter", mProductFactory.Config.mBoolean_IsEquipFilterV2.isTrue());
        bundle.putParcelable("key_scan_action", scanAction);
        EquipListActivity.startActivity(getActivity(), bundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists; loadRecentEquips looks up views, so it is
        // only called once mView is set.
        if (isVisibleToUser && mView != null) {
            loadRecentEquips();
        }
        // The banner helper is told both when the page becomes visible and when it is hidden.
        if (bannerAdvertiseHelper != null) {
            bannerAdvertiseHelper.setUserVisibleHint(isVisibleToUser);
        }
    }
}
