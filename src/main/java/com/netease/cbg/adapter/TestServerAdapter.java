/*
 * Lists JSON objects that each carry name, labels and url entries, and marks the row whose
 * url.front equals the value given to setCurrentUrl. For a new row, getView gets a Holder from
 * createViewHolder and caches it in the view's tag under the layout id; it then calls
 * setUpdateView, which fills the title and subtitle from labels and the description from name plus
 * the url. getItemUrl is the one place that reads url.front, and its result serves both the
 * description and the check mark.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;

import org.json.JSONObject;

public class TestServerAdapter extends AbsListAdapter<JSONObject> {
    public static Thunder thunder;
    private String currentUrl;

    public TestServerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramTypes, this, thunder, false, 893)) {
                return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramTypes, this, thunder,
                        false, 893);
            }
        }
        Holder holder;
        View view;
        if (convertView == null) {
            holder = createViewHolder(position, parent);
            view = holder.mView;
            // The holder is tagged under the layout id, and the else branch below reads it back
            // with the same key.
            view.setTag(R.layout.list_item_test_server, holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag(R.layout.list_item_test_server);
        }
        setUpdateView(holder, position);
        return view;
    }

    protected Holder createViewHolder(int position, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, parent}, paramTypes, this, thunder, false, 894)) {
                return (Holder) ThunderUtil.drop(new Object[]{position, parent}, paramTypes, this, thunder, false, 894);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new Holder(inflater.inflate(R.layout.list_item_test_server, parent, false));
    }

    protected void setUpdateView(Holder holder, int position) {
        if (thunder != null) {
            Class[] paramTypes = {Holder.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{holder, position}, paramTypes, this, thunder, false, 895)) {
                ThunderUtil.dropVoid(new Object[]{holder, position}, paramTypes, this, thunder, false, 895);
                return;
            }
        }
        // Every item needs labels and url objects: optJSONObject returns null when one is absent,
        // and the chained optString call would then throw a NullPointerException.
        String url = getItemUrl(position);
        // The description has two lines; for example, name X and front Y display as "X" and then
        // "Y".
        holder.descView.setText(getItem(position).optString("name") + "\n" + url);
        holder.titleView.setText(getItem(position).optJSONObject("labels").optString("name"));
        holder.subTitleView.setText(getItem(position).optJSONObject("labels").optString("desc"));
        // TextUtils.equals is null-safe. Because optString returns "" rather than null for a
        // missing front, a null currentUrl (before setCurrentUrl is called) leaves every row
        // unchecked.
        holder.checkedView.setVisibility(TextUtils.equals(url, currentUrl) ? View.VISIBLE : View.GONE);
    }

    public String getItemUrl(int position) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 896)) {
                return (String) ThunderUtil.drop(new Object[]{position}, paramTypes, this, thunder, false, 896);
            }
        }
        // A url object that lacks front yields "", not null.
        return getItem(position).optJSONObject("url").optString("front");
    }

    public static class Holder extends AbsViewHolder {
        public static Thunder thunder;
        private TextView titleView;
        private TextView subTitleView;
        private TextView descView;
        private ImageView checkedView;

        public Holder(View view) {
            super(view);
            titleView = (TextView) findViewById(R.id.tv_title);
            subTitleView = (TextView) findViewById(R.id.tv_sub_title);
            descView = (TextView) findViewById(R.id.tv_desc);
            checkedView = (ImageView) findViewById(R.id.iv_checked);
        }
    }

    /**
     * Only rows bound after this call show the new check mark.
     */
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }
}
