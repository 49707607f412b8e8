/*
 * Builds the home screen for the current product inside an ExtScrollView. The screen holds a
 * coloured title bar, a server selector, optional keyword search, a game-info web page, an
 * optional QR-code login button, the equipment-kind list and a fair-show entrance. The product is
 * fixed in onCreate and the views are bound in onViewCreated. onActivityCreated then fills the
 * scroll content, with a top spacer of fairShowHeight and a bottom spacer added after the first
 * layout, so the content can always scroll by at least that height. Picking a server goes through
 * AreaSelectActivity, and onActivityResult saves the choice to the product session and refreshes
 * the label.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.activities.SearchActivity;
import com.netease.cbg.common.CbgBaseFragment;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.OnNewMainFragmentListener;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbg.widget.ExtScrollView;
import com.netease.cbg.activities.AreaSelectActivity;

import java.io.IOException;

import org.json.JSONException;

public class ProductHomeFragment extends CbgBaseFragment implements View.OnClickListener {
    /**
     * Height of the top spacer in dp. The bottom-spacer calculation also uses it, through
     * fairShowHeight.
     */
    private static int fairShowHeightDp = 170;
    private ProductFactory productFactory;
    private ClientWebView gameInfoWebView;
    private ExtScrollView contentScrollView;
    private ViewGroup scrollRoot;
    private View fairShowLayout;// 展会入口
    private TextView selectServerText;
    private Button qrCodeLoginButton;
    private String kindData;
    private int fairShowHeight = ViewUtils.getDpSize(fairShowHeightDp);
    /**
     * The QR login button hides once the scroll offset reaches this many pixels (40dp).
     */
    private int qrCodeScrollThreshold = ViewUtils.getDpSize(40);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productFactory = ProductFactory.getCurrent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used for the root's layout
        // parameters.
        return inflater.inflate(R.layout.fragment_product_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentScrollView = (ExtScrollView) view.findViewById(R.id.scrollview_content);
        scrollRoot = (ViewGroup) view.findViewById(R.id.layout_scroll_root);
        fairShowLayout = view.findViewById(R.id.layout_fair_show);
        qrCodeLoginButton = (Button) view.findViewById(R.id.btn_qrcode_login);
        selectServerText = (TextView) view.findViewById(R.id.txt_select_server);
        // The configured colour is stored without a leading '#'. For example, "ff8800" becomes
        // "#ff8800". Color.parseColor throws on a value it cannot read.
        int colorResId = Color.parseColor("#" + AutoConfig.get().getGameInfo(productFactory.getIdentifier()).color);
        view.findViewById(R.id.title_bar).setBackgroundColor(colorResId);
        // The label is set here and again in onResume and after a selection, so it follows the
        // saved session.
        selectServerText.setText(getSelectedServerName());
        selectServerText.setOnClickListener(this);
        setupSearchLayout();
    }

    private void setupSearchLayout() {
        // When search is off, INVISIBLE hides the box but keeps its space in the title bar.
        if (productFactory.Config.showKeywordSearch) {
            findViewById(R.id.layout_search).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_search).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        selectServerText.setText(getSelectedServerName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Index 0 puts a spacer of fairShowHeight at the top of the scroll content.
        scrollRoot.addView(createPaddingView(fairShowHeight), 0);
        mView.findViewById(R.id.txt_tip_select_kind).setVisibility(View.VISIBLE);
        loadGameInfo();
        contentScrollView.setOnScrollChangedListener(new ExtScrollView.OnScrollChangedListner() {
            @Override
            public void onScrollChanged(int t) {
                // This does anything only when QR scanning is enabled for the product. An offset
                // at or past the threshold hides the button, and anything smaller shows it again.
                if (productFactory.Config.isShowQRCodeScan) {
                    if (t >= qrCodeScrollThreshold) {
                        qrCodeLoginButton.setVisibility(View.GONE);
                    } else {
                        qrCodeLoginButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The listener removes itself first, so the padding check runs once, after the first
        // layout.
        contentScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a 1000px viewport with fairShowHeight 510px (170dp at 3x) gives
                // contentHeight 1510. With a root of 1200px, a 310px spacer is added, so the
                // content can scroll past the top spacer.
                int contentHeight = contentScrollView.getHeight() + fairShowHeight;
                int rootHeight = scrollRoot.getHeight();
                if (rootHeight < contentHeight) {
                    scrollRoot.addView(createPaddingView(contentHeight - rootHeight));
                }
            }
        });
        setupQRCodeLogin();
        try {
            // If getKindData throws, kindData is not assigned, no kind fragment is added, and the
            // toast is shown.
            kindData = productFactory.Config.getKindData();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_fair_show", false);
            bundle.putString("kind_data", kindData);
            bundle.putBoolean("extra_show_title", false);
            Fragment fragment = new EquipKindFragment();
            fragment.setArguments(bundle);
            // Replace, not add, so running this again swaps the fragment instead of stacking a
            // second one in layout_con.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_con, fragment, "product_home").commit();
        } catch (IOException e) {
            ViewUtils.showToast(getActivity(), "加载商品分类列表失败");
        }
        // This must run after kindData is read, because the entrance depends on it.
        checkFairShowEntry();
    }

    private FrameLayout createPaddingView(int paddingHeight) {
        // Full width (-1 is MATCH_PARENT) at the given pixel height, used for both the top and
        // bottom spacers.
        FrameLayout frameLayout = new FrameLayout(scrollRoot.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, paddingHeight);
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    private void setupQRCodeLogin() {
        if (productFactory.Config.isShowQRCodeScan) {
            ImageView qrCodeLoginImage = (ImageView) mView.findViewById(R.id.image_qrcode);
            qrCodeLoginImage.setVisibility(View.VISIBLE);
            qrCodeLoginButton.setVisibility(View.VISIBLE);
            qrCodeLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a login, the host Activity is asked to start login, so it must
                    // implement OnNewMainFragmentListener or the cast fails.
                    if (!LoginInformation.checkIsLogin()) {
                        ((OnNewMainFragmentListener)getActivity()).onLogin(null, productFactory.getIdentifier());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadGameInfo() {
        gameInfoWebView = (ClientWebView) mView.findViewById(R.id.webview_game_info);
        String product = productFactory.getIdentifier();
        // Example: product "abc" with colour "ff8800" gives
        // "abc/www/game_info.html?product_color=ff8800".
        String url = String.format("%s/www/game_info.html?product_color=%s", product, AutoConfig.get().getGameInfo(product).color);
        gameInfoWebView.loadFile(url, product);
        gameInfoWebView.setVisibility(View.VISIBLE);
    }

    private void checkFairShowEntry() {
        // kindData is null when loading it failed, and then the entrance stays in its layout
        // state.
        if (kindData == null) {
            return;
        }
        try {
            // The entrance is shown only when the kind list parsed with the true flag is not
            // empty. A parse error leaves it unchanged.
            if (EquipKindFragment.getKindListFromJson(kindData, true).size() != 0) {
                fairShowLayout.setVisibility(View.VISIBLE);
                fairShowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FairshowActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NewActivityBase.REQUEST_CODE_SELECT_SERVER:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing id extras become -1. The chained setters update the session, and
                    // save() is called last.
                    productFactory.Session.setAreaId(data.getIntExtra("area_id", -1)).setAreaName(data.getStringExtra("area_name"))
                            .setServerId(data.getIntExtra("server_id", -1)).setServerName(data.getStringExtra("server_name")).save();
                    selectServerText.setText(getSelectedServerName());
                }
                break;
            default:
                break;
        }
    }

    private String getSelectedServerName() {
        int serverId = productFactory.Session.getServerId();
        String serverName = productFactory.Session.getServerName();
        // A server id of 0 shows the prompt "选择服务器" instead of the stored name.
        return serverId == 0 ? "选择服务器" : serverName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_select_server:
                Intent intent = new Intent(getActivity(), AreaSelectActivity.class);
                intent.putExtra("product", productFactory.getIdentifier());
                // Passes the session's current server items as JSON to the selector.
                intent.putExtra("selected_servers", productFactory.Session.getServerItemsJson());
                startActivityForResult(intent, NewActivityBase.REQUEST_CODE_SELECT_SERVER);
                break;
            case R.id.layout_search:
                // Reuses the intent variable declared in the previous case, since both cases share
                // one switch scope.
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
