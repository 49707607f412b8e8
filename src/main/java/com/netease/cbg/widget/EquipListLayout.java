/*
 * Shows a paged, pull-to-refresh list of Equip items that it fetches from a fixed URL and query
 * map. The constructor builds a SwipeRefreshFlowListView, gives it an adapter inside a
 * FlowListHelper.Config, and adds it as the only child. When the list asks for a page, the
 * config's loadPage calls getOnePageData, which sends a request. A GetOnePageHandler then reports
 * loading start and finish to the same config and passes parsed items back through
 * onGetOneValidPage. The caller's params map is shared across requests and is changed in place
 * with the page number and an image_value entry.
 */
package com.netease.cbg.widget;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.adapter.EquipListAdapter;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipListLayout extends FrameLayout implements AdapterView.OnItemClickListener, SimpleAdapter.ViewBinder {
    /**
     * Hook checked at the top of each method; when it is set and ThunderUtil.canDrop agrees, the
     * call goes to ThunderUtil with the method's own fixed id, and the body below is skipped.
     */
    public static Thunder thunder;
    protected SwipeRefreshFlowListView mSwipeRefreshFlowListView;
    protected AbsListAdapter<Equip> mAdapter;

    private Activity activity = null;
    /**
     * Owned by the caller and changed on every request, so entries the caller adds later are sent
     * with the next page.
     */
    private Map<String, String> params = null;
    private String url;
    private ScanAction scanAction;
    /**
     * Name of the JSON array read from each response; setEquipListKey can change it before the
     * first page is loaded.
     */
    private String equipListKey = "equips";

    /**
     * The field initializer runs after super(activity), so getContext() already returns the
     * activity here; this config is the shared channel that both the list view and each response
     * handler report to.
     */
    private FlowListHelper.Config<Equip> config = new FlowListHelper.Config<Equip>(getContext()) {
        public static Thunder thunder;

        @Override
        public void loadPage(int page) {
            // The anonymous config has its own static hook, separate from the outer class's field
            // of the same name.
            if (thunder != null) {
                Class[] argTypes = new Class[]{int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, argTypes, this, thunder, false, 2215)) {
                    ThunderUtil.dropVoid(new Object[]{new Integer(page)}, argTypes, this, thunder, false, 2215);
                    return;
                }
            }
            // The list view decides which page number to ask for; this layout only turns it into
            // an HTTP request.
            getOnePageData(page);
        }
    };

    public EquipListLayout(Activity activity, Map<String, String> params, String url) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.activity = activity;
        this.params = params;
        this.url = url;
        // initView must run before addView because it is what creates mSwipeRefreshFlowListView.
        initView();
        this.addView(mSwipeRefreshFlowListView);
    }

    private void initView() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2219)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2219);
                return;
            }
        }
        mSwipeRefreshFlowListView = new SwipeRefreshFlowListView(getContext());
        // The adapter must exist before config.setAdapter, because the config is handed to the
        // list view straight after.
        initAdapter();
        config.setAdapter(mAdapter);
        mSwipeRefreshFlowListView.setConfig(config);
        mSwipeRefreshFlowListView.setOnItemClickListener(this);
    }

    /**
     * Called from the constructor through initView, so a subclass override runs before that
     * subclass's own field initializers.
     */
    public void initAdapter() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2220)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2220);
                return;
            }
        }
        mAdapter = new EquipListAdapter(getContext());
    }

    /**
     * Loading does not begin until this (or refresh) is called.
     */
    public void start() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2221)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2221);
                return;
            }
        }
        mSwipeRefreshFlowListView.loadData();
    }

    protected void getOnePageData(int page) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(page)}, argTypes, this, thunder, false, 2222)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(page)}, argTypes, this, thunder, false, 2222);
                return;
            }
        }
        // Writes the page number into the shared map, e.g. page 3 sets "page" to "3" and
        // overwrites the previous page's value.
        params.put("page", String.valueOf(page));
        // Each request gets its own handler that remembers the page it asked for.
        CbgHttpRequest.getUrl(url, params, new GetOnePageHandler(activity, page));
    }

    public void setScanAction(ScanAction scanAction) {
        this.scanAction = scanAction;
    }

    /**
     * Forwards the network lifecycle to the outer config, so the list's loading indicator follows
     * the request.
     */
    public class GetOnePageHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;
        private int page;

        public GetOnePageHandler(Activity activity, int page) {
            super(activity);
            this.page = page;
        }

        @Override
        public void onStart() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2216)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2216);
                    return;
                }
            }
            super.onStart();
            // Marks the list as loading after the base handler has done its own start work.
            config.setLoadingStart();
        }

        @Override
        public void onFinish() {
            if (thunder != null) {
                if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2217)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2217);
                    return;
                }
            }
            super.onFinish();
            config.setLoadingFinish();
            // Puts an empty string in place of any image_value that was sent with this request.
            params.put("image_value", "");
        }

        @Override
        public void onSuccess(JSONObject response) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 2218)) {
                    ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 2218);
                    return;
                }
            }
            // Passes on the page this handler was created for, not a value read from the response.
            onGetOneValidPage(response, page);
        }
    }

    /**
     * Parses the array under equipListKey into Equip objects and hands them, together with the raw
     * response, to the config.
     */
    protected void onGetOneValidPage(JSONObject response, int page) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{response, new Integer(page)}, argTypes, this, thunder, false, 2223)) {
                ThunderUtil.dropVoid(new Object[]{response, new Integer(page)}, argTypes, this, thunder, false, 2223);
                return;
            }
        }
        List<Equip> equips;
        try {
            JSONArray jsonEquips = response.getJSONArray(equipListKey);
            equips = Equip.parseList(jsonEquips);
        } catch (JSONException e) {
            ToastUtils.show(activity, "数据解析错误");
            return;
        }
        // The full response is passed along as well, so the config can read more than just the
        // item list.
        config.setLoadingResult(equips, response);
    }

    /**
     * SimpleAdapter binder: returning true means this method has bound the view, and returning
     * false leaves SimpleAdapter's default binding in place.
     */
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class, Object.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{view, data, textRepresentation}, argTypes, this, thunder, false, 2224)) {
                return (Boolean) ThunderUtil.drop(new Object[]{view, data, textRepresentation}, argTypes, this, thunder, false, 2224);
            }
        }
        if (view.getId() == R.id.equip_img) {
            String picPath = (String) data;
            // The data is cast to String and treated as an image path or URL for ImageHelper to
            // load.
            ImageHelper.getInstance().display((ImageView) view, picPath);
            return true;
        } else if (view.getId() == R.id.mark_gongshi) {
            // The mark is shown only when the value is the string "0"; any other value, including
            // null or a non-string, hides it.
            if ("0".equals(data)) {
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the hidden mark still takes up its space in the
                // row.
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        } else if (view.getId() == R.id.equip_desc) {
            TextView textView = (TextView) view;
            String str = (String) data;
            // Null text clears the view, so a recycled row does not keep the previous item's
            // description.
            if (str != null) {
                textView.setText(Html.fromHtml(str));
            } else {
                textView.setText(null);
            }
            return true;
        }
        // Views with any other id fall back to SimpleAdapter's normal binding.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
            if (ThunderUtil.canDrop(new Object[]{adapterView, view, new Integer(position), new Long(l)}, argTypes, this, thunder, false, 2225)) {
                ThunderUtil.dropVoid(new Object[]{adapterView, view, new Integer(position), new Long(l)}, argTypes, this, thunder, false, 2225);
                return;
            }
        }
        // Opens the detail screen for the tapped item and passes along whatever scanAction was
        // last set, which may be null.
        EquipInfoActivity.showEquip(activity, mAdapter.getItem(position), scanAction);
    }

    public void delItem(int position) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, argTypes, this, thunder, false, 2226)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(position)}, argTypes, this, thunder, false, 2226);
                return;
            }
        }
        // The adapter is changed first and then told to redraw; without the notify call the list
        // would still show the removed row.
        mAdapter.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    public void setEquipListKey(String equipListKey) {
        this.equipListKey = equipListKey;
    }

    public List<Equip> getEquipList() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2227)) {
                return (List<Equip>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2227);
            }
        }
        // Returns the items the adapter currently holds, which is every page loaded so far.
        return mAdapter.getDatas();
    }

    public void refresh() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2228)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2228);
                return;
            }
        }
        // Does the same as start(): it asks the list view to load data again.
        mSwipeRefreshFlowListView.loadData();
    }

    public ListView getListView() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2229)) {
                return (ListView) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2229);
            }
        }
        return mSwipeRefreshFlowListView.getListView();
    }

    public Equip getItemData(int position) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, argTypes, this, thunder, false, 2230)) {
                return (Equip) ThunderUtil.drop(new Object[]{new Integer(position)}, argTypes, this, thunder, false, 2230);
            }
        }
        return mAdapter.getItem(position);
    }

    public void setEmptyView(String emptyText) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{emptyText}, argTypes, this, thunder, false, 2231)) {
                ThunderUtil.dropVoid(new Object[]{emptyText}, argTypes, this, thunder, false, 2231);
                return;
            }
        }
        // -1 means no icon, because the overload only adds a drawable when the id is positive.
        setEmptyView(emptyText, -1);
    }

    public void setEmptyView(String emptyText, int drawableRes) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{emptyText, new Integer(drawableRes)}, argTypes, this, thunder, false,
                    2232)) {
                ThunderUtil.dropVoid(new Object[]{emptyText, new Integer(drawableRes)}, argTypes, this, thunder, false,
                        2232);
                return;
            }
        }
        // Inflated without a parent, so the layout's root parameters are not applied; the list
        // view decides where the view goes.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.textView1);
        tv.setText(emptyText);
        if (drawableRes > 0) {
            // The second argument is the top slot, so the icon appears above the text.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        }
        // Replaces the list's empty view on every call with a freshly inflated one.
        mSwipeRefreshFlowListView.setEmptyView(emptyView);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{AdapterView.OnItemLongClickListener.class};
            if (ThunderUtil.canDrop(new Object[]{listener}, argTypes, this, thunder, false, 2233)) {
                ThunderUtil.dropVoid(new Object[]{listener}, argTypes, this, thunder, false, 2233);
                return;
            }
        }
        // Long clicks go straight to the inner list view, while short clicks stay with this
        // layout's onItemClick.
        mSwipeRefreshFlowListView.setOnItemLongClickListener(listener);
    }
}
