/*
 * Builds a product's home screen. It shows a cover and game header, a server picker, a kind list
 * hosted in a child fragment, an optional fair-show entry, and a short "guess you like" list
 * fetched over HTTP. onCreate captures the current ProductFactory and registers a login-status
 * receiver that refetches recommendations. onViewCreated binds views and listeners, and
 * onActivityCreated fills game info, attaches EquipKindFragment, then uses the loaded kind data to
 * decide the fair-show entry. Server changes go out to AreaSelectActivity and return through
 * onActivityResult, which saves them into the session and refreshes both server labels.
 */
package com.netease.cbg.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.FairshowActivity;
import com.netease.cbg.activities.SearchActivity;
import com.netease.cbg.adapter.EquipListAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.widget.ScrollViewCompat;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.RatioFrameLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品首页界面 Fragment
 */
public class ProductHomeFragment extends CbgBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ScrollViewCompat scrollView;
    /**
     * Both server labels always receive the same text from updateServerText and share the same
     * click handling in onClick.
     */
    private TextView selectServerText;
    private TextView selectServerText2;
    private View fairShowLayout;
    private ListView guessYouLikeList;
    private TextView guess_you_like_more;
    private EquipListAdapter guessYouLikeAdapter;
    private View guess_you_like_view;
    private View guess_you_like_container;
    private View toolbar2;
    private ImageView coverImage;
    private View searchBox;
    private View searchBox2;
    private View statusBarView;
    private View toolBarBg;
    private TextView centerTitle;
    private TextView gameName;
    private TextView gameDesc;
    private ImageView gameIcon;

    /**
     * 150dp converted to pixels once at class load with the application context. It is the scroll
     * distance used by updateToolbarAlpha.
     */
    private static final int toolbarFadeDistance = DimenUtil.dip2px(CbgApp.getContext(), 150.0f);
    /**
     * Set in onActivityCreated. It stays null when getKindData throws, and then
     * updateFairShowEntry does nothing.
     */
    private String kindData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later callback reads this product, so the fragment keeps working against the
        // product that was current when it was created.
        mProductFactory = ProductFactory.getCurrent();
        // Paired with the unregister call in onDestroy, so the receiver lives as long as the
        // fragment, not just its view.
        BroadcastUtil.registerReceiver(getContext(), loginReceiver, CbgIntent.ACTION_LOGIN_STATUS_INVALID);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (ScrollViewCompat) view.findViewById(R.id.scroll_view);
        fairShowLayout = view.findViewById(R.id.layout_fair_show);
        selectServerText = (TextView) view.findViewById(R.id.txt_select_server);
        selectServerText2 = (TextView) view.findViewById(R.id.txt_select_server2);
        guessYouLikeList = (ListView) view.findViewById(R.id.lv_guess_you_like);
        guess_you_like_more = (TextView) view.findViewById(R.id.tv_guess_you_like_more);
        guess_you_like_container = view.findViewById(R.id.ll_con_guess_like);
        toolbar2 = findViewById(R.id.layout_toolbar2);
        guess_you_like_view = view.findViewById(R.id.ll_all_guess_like_view);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        searchBox = findViewById(R.id.txt_main_search_box);
        searchBox2 = findViewById(R.id.txt_main_search_box2);
        statusBarView = findViewById(R.id.status_bar_view);
        toolBarBg = findViewById(R.id.view_tool_bar_bg);
        centerTitle = (TextView) findViewById(R.id.tv_center_title);
        gameName = (TextView) findViewById(R.id.tv_game_name);
        gameDesc = (TextView) findViewById(R.id.tv_game_desc);
        gameIcon = (ImageView) findViewById(R.id.iv_icon);

        // The title only becomes visible when keyword search is off; see
        // updateSearchBoxVisibility.
        centerTitle.setText(mProductFactory.getGameName());

        CbgViewUtil.fixGameThemCover((RatioFrameLayout) findViewById(R.id.layout_ratio_cover));

        updateServerText();

        // 封面图片使用本地静态文件路径
        String coverLocalFilePath = StaticFileManager.getInstance().getStaticFile(mProductFactory.Config.mString_CoverPath.value()).toURI().toString();
        ImageHelper.getInstance().display(coverImage, coverLocalFilePath);

        // Hidden search boxes use INVISIBLE, so they keep their layout space. The center title
        // uses GONE, so it takes no space while search is shown.
        updateSearchBoxVisibility();

        bindListeners();
    }

    private void bindListeners() {
        selectServerText.setOnClickListener(this);
        selectServerText2.setOnClickListener(this);
        guess_you_like_more.setOnClickListener(this);
        guessYouLikeList.setOnItemClickListener(this);
        scrollView.setCompatOnScrollChangeListener(new ScrollViewCompat.CompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateToolbarAlpha(scrollY);
            }
        });
        findViewById(R.id.txt_main_search_box2).setOnClickListener(this);
        findViewById(R.id.txt_main_search_box).setOnClickListener(this);
    }

    /**
     * Toggles the two search boxes and the center title in opposite directions from the product
     * config flag, so exactly one of them shows in the toolbar.
     */
    private void updateSearchBoxVisibility() {
        if (mProductFactory.Config.showKeywordSearch) {
            searchBox.setVisibility(View.VISIBLE);
            searchBox2.setVisibility(View.VISIBLE);
            centerTitle.setVisibility(View.GONE);
        } else {
            searchBox.setVisibility(View.INVISIBLE);
            searchBox2.setVisibility(View.INVISIBLE);
            centerTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes both labels on every return to the fragment, so session changes made elsewhere
        // show up.
        updateServerText();
    }

    public void updateServerText() {
        selectServerText.setText(getServerText());
        selectServerText2.setText(getServerText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterReceiver(getActivity(), loginReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView.findViewById(R.id.txt_tip_select_kind).setVisibility(View.VISIBLE);

        // 1. 更新游戏详情信息
        updateGameInfo();

        // 2. 更新游戏的商品分类列表
        try {
            // getKindData may throw IOException. In that case the toast below is shown, no child
            // fragment is attached, and kindData stays null.
            kindData = mProductFactory.Config.getKindData();
            Bundle args = new Bundle();
            args.putBoolean("is_fair_show", false);
            args.putString("kind_data", kindData);
            args.putBoolean("extra_show_title", false);
            Fragment fragment = new EquipKindFragment();
            fragment.setArguments(args);
            // replace, rather than add, swaps out any fragment already in the container under this
            // tag instead of stacking a second one.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_kind_fragment, fragment, "product_home").commit();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show(getActivity(), "加载商品分类列表失败");
        }

        // Must run after kindData is assigned above, because it parses that string.
        updateFairShowEntry();
        // 3. 获取猜你喜欢
        getGuessYouLikeData();

    }

    /**
     * Clamps scrollY to the fade distance and divides, then Math.round snaps the ratio to 0 or 1,
     * so the toolbar switches at the halfway point. With a distance of 300px: scrollY 100 gives
     * 0.33, which rounds to 0; 160 gives 0.53, which rounds to 1; 500 is clamped to 300 and gives
     * 1.
     */
    private void updateToolbarAlpha(int scrollY) {
        int y = scrollY > toolbarFadeDistance ? toolbarFadeDistance : scrollY;
        float alpha = Math.round(y * 1.0f / toolbarFadeDistance);
        CbgViewUtil.setViewAlpha(alpha, statusBarView, toolBarBg, toolbar2);
    }

    /**
     * Called from onActivityCreated and from loginReceiver. If the user is not logged in or the
     * product disables the feature, the section is hidden and no request is made. The first null
     * check lets the call run when the view has not been bound yet.
     */
    public void getGuessYouLikeData() {
        if (!LoginInformation.checkIsLogin()) {
            if (guess_you_like_view != null) {
                guess_you_like_view.setVisibility(View.GONE);
            }
            return;
        }
        if (!ProductFactory.getCurrent().Config.mIsGuessYouLike) {
            guess_you_like_view.setVisibility(View.GONE);
            return;
        }
        // Requesting count 5 while showing at most 4 lets a fifth result reveal that more exist. A
        // server id of 0 or -1 is sent as is.
        Map<String, String> params = new HashMap<>();
        params.put("channel", "ANDNETEASE");
        params.put("page", "1");
        params.put("serverid", mProductFactory.Session.getServerId() + "");
        params.put("count", "5");
        params.put("product", mProductFactory.getIdentifier());

        ProductFactory.getCurrent().Http.get("guess_your_like.py", params, new CbgAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    // If equip_list is missing, the JSONException is caught and printed, and the
                    // section keeps its current visibility.
                    List<Equip> equipList = Equip.parseList(jsonResult.getJSONArray("equip_list"));
                    // 首页最多展示 4 个，超出时显示“更多”入口
                    if (equipList != null && equipList.size() > 4) {
                        guess_you_like_more.setVisibility(View.VISIBLE);
                        equipList = equipList.subList(0, 4);
                    } else {
                        guess_you_like_more.setVisibility(View.GONE);
                    }
                    // An empty or null list changes nothing, so a previously shown section stays
                    // as it was. Each success builds a fresh adapter, and onItemClick reads from
                    // it.
                    if (equipList != null && equipList.size() > 0) {
                        guessYouLikeAdapter = new EquipListAdapter(getContext());
                        guessYouLikeAdapter.setDatas(equipList);
                        guessYouLikeList.setAdapter(guessYouLikeAdapter);
                        guess_you_like_container.setVisibility(View.VISIBLE);
                        guess_you_like_view.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fires on ACTION_LOGIN_STATUS_INVALID and reruns the fetch, which hides the section when the
     * login check now fails.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getGuessYouLikeData();
        }
    };

    private void updateGameInfo() {
        gameName.setText(mProductFactory.getGameName());
        gameDesc.setText(mProductFactory.Config.getGameDesc());
        String iconLocalFilePath = StaticFileManager.getInstance().getStaticFile(String.format("%s/www/images/pic_game@2x.png", mProductFactory.getIdentifier())).toURI().toString();
        ImageHelper.getInstance().display(gameIcon, iconLocalFilePath);
    }

    /**
     * 根据是否有精品展示商品列表决定是否显示精品展示入口
     */
    private void updateFairShowEntry() {
        // Parses the kind data with the fair-show flag set. Only a non-empty result makes the
        // entry visible and clickable. An empty result or a JSONException leaves the layout
        // untouched.
        if (kindData != null) {
            try {
                List<?> fairShowData =  EquipKindFragment.getKindListFromJson(kindData, true);

                if (fairShowData != null && fairShowData.size() != 0) {
                    fairShowLayout.setVisibility(View.VISIBLE);
                    fairShowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FairshowActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the server-selection request is handled. On RESULT_OK the four extras are chained
        // into the session with -1 defaults for the ids, then saved. Any exception, including a
        // null data intent, is printed, and the labels are not refreshed.
        switch (requestCode) {
            case NewActivityBase.REQUEST_CODE_SELECT_SERVER:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        mProductFactory.Session.setAreaId(data.getIntExtra("area_id", -1))
                                .setAreaName(data.getStringExtra("area_name"))
                                .setServerId(data.getIntExtra("server_id", -1))
                                .setServerName(data.getStringExtra("server_name"))
                                .save();
                        updateServerText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * A server id of 0 means nothing is selected, and the placeholder "选择服务器" (select server)
     * replaces the stored name. Any other id, including -1, returns the stored server name.
     */
    private String getServerText() {
        int serverId = mProductFactory.Session.getServerId();
        String serverName = mProductFactory.Session.getServerName();
        if (serverId == 0) {
            serverName = "选择服务器";
        }
        return serverName;
    }

    @Override
    public void onClick(View v) {
        // The two search boxes share one case, and the two server labels share another. Server
        // selection sends the product identifier and the current selection JSON, and its result
        // comes back through onActivityResult.
        switch (v.getId()) {
            case R.id.txt_main_search_box2:
            case R.id.txt_main_search_box:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.txt_select_server:
            case R.id.txt_select_server2:
                Intent intent = new Intent(getActivity(), AreaSelectActivity.class);
                intent.putExtra("product", mProductFactory.getIdentifier());
                intent.putExtra("selected_servers", mProductFactory.Session.getServerItemsJson());
                startActivityForResult(intent, NewActivityBase.REQUEST_CODE_SELECT_SERVER);
                break;
            case R.id.tv_guess_you_like_more:
                Bundle data = new Bundle();
                data.putParcelable("key_scan_action", ScanAction.KEY_SCAN_GUESS_YOU_LIKE);
                data.putBoolean("key_show_header_order", false);//不显示排序Header
                Bundle extraParams = new Bundle();
                // The server id is omitted from the query params when it is 0 or -1. The product
                // goes into the URL query string instead of the params bundle.
                if (mProductFactory.Session.getServerId() != -1 && mProductFactory.Session.getServerId() != 0 ) {
                    extraParams.putInt("serverid", mProductFactory.Session.getServerId());
                }
                data.putParcelable("key_query_params", extraParams);
                EquipListActivity.startActivity(getActivity(), String.format("guess_your_like.py?product=%s", mProductFactory.getIdentifier()), "猜你喜欢", data);
                break;
        }
    }

    /**
     * position indexes the adapter built in getGuessYouLikeData, which is only set on the list
     * after a successful response. The equip is passed serialized, along with its scan tag,
     * storage type and the current product identifier.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Equip equipInfo = guessYouLikeAdapter.getItem(position);
        Intent intent = new Intent(getContext(), EquipInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("equip_info", equipInfo);
        intent.putExtras(bundle);
        intent.putExtra("key_scan_action", ScanAction.KEY_SCAN_GUESS_YOU_LIKE);
        intent.putExtra("key_scan_action_tag", equipInfo.tag);
        intent.putExtra("storage_type", equipInfo.storage_type);
        intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
        getContext().startActivity(intent);
    }
}
