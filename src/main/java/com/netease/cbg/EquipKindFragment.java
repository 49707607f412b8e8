/*
 * Lists equipment kinds as tappable rows and opens either a deeper kind list or an equipment list
 * for the tapped kind. onCreate takes the kinds JSON from the "kind_data" argument or, when none
 * is given, from the current product's config. loadKinds parses the JSON through
 * getKindListFromJson and puts a leading "全部" entry carrying this fragment's own kindid.
 * onCreateView builds one row per entry with KindViewBuilder. Each row's KindClickListener turns
 * its map into extras for the next screen and passes the fair-show flag along, so nested screens
 * filter the same way.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.activities.EquipKindActivity;
import com.netease.cbg.activities.EquipListActivity;
import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.net.ImageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipKindFragment extends BarFragmentBase {

    public static final String EXTRA_SHOW_TITLE = "extra_show_title";

    private ProductFactory product;

    private ViewGroup container;

    /**
     * This kind's own id, from arguments, defaulting to 0. It marks the "全部" entry and decides
     * icon hiding and name passing.
     */
    private int kindId = 0;
    private String kindName = null;

    List<Map<String, String>> kinds = null;

    /**
     * When true, entries whose fair_show_time is 0 are left out, and the flag is forwarded on
     * every click.
     */
    private boolean fairShow = false;
    private String kindData;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        product = ProductFactory.getCurrent();

        Bundle args = getArguments();
        if(args != null) {
            fairShow = args.getBoolean("is_fair_show");
            kindId = args.getInt("kindid", 0);
            kindName = args.getString("kind_name");
            kindData = args.getString("kind_data");
        }

        // Data passed in arguments wins, and the product config is read only when none was passed.
        // If that read throws IOException, a toast is shown and kinds stays null, so addKindViews
        // builds no rows.
        if (kindData != null) {
            loadKinds(kindData);
        } else {
            try {
                this.kindData = product.Config.getKindData();
                loadKinds(kindData);
            } catch (IOException e) {
                ViewUtils.showToast(getActivity(), "加载商品分类列表失败");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.fragment_equip_kind, viewGroup, false);
        container = (ViewGroup) view.findViewById(R.id.layout_con);
        new KindViewBuilder().addKindViews(container);
        return view;
    }

    private void loadKinds(String kindData) {
        try {
            kinds = getKindListFromJson(kindData, fairShow);
            // An empty JSON array comes back as null and is replaced with an empty list, so the
            // "全部" entry is still added.
            if (kinds == null)
                kinds = new ArrayList<>();
        } catch (JSONException e) {
            // On a parse error, kinds keeps its earlier value, which is null on the first load,
            // and no "全部" entry is added.
            ViewUtils.showToast(getActivity(), "加载商品分类列表失败");
            return;
        }

        // The "全部" entry has this fragment's kindid and no equip_type or childs. Its icon is
        // therefore hidden, and tapping it opens an equipment list for this same kind.
        Map<String,String> map = new HashMap<>();
        map.put("kindid",String.valueOf(kindId));
        map.put("kind_name","全部");
        kinds.add(0,map);
    }

    /**
     * Turns every JSON object into a string map of all its keys. getString gives the text form of
     * numbers and nested arrays, so "childs" keeps its JSON array text for the next screen. The
     * method returns null for an empty array, but an empty list when filtering drops every entry.
     */
    public static List<Map<String,String>> getKindListFromJson(String kindData, boolean isFairShow) throws JSONException {
        List<Map<String,String>> result = new ArrayList<>();

        JSONArray arr =  new JSONArray(kindData);
        int count = arr.length();
        if(count == 0)
            result = null;
        else {
            for (int i=0;i<count;i++) {
                JSONObject obj = arr.getJSONObject(i);
                // getInt throws JSONException when fair_show_time is missing or not a number; this
                // only matters in fair-show mode.
                if(isFairShow && obj.getInt("fair_show_time") == 0)
                    continue;
                Map<String,String> map = new HashMap<>();
                Iterator<String> iterator = obj.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = obj.getString(key);
                    map.put(key,value);
                }
                //置空关键key
                if(map.get("kindid") == null)
                    map.put("kindid",null);
                if(map.get("equip_type") == null)
                    map.put("equip_type",null);
                result.add(map);
            }
        }
        return result;
    }

    class KindViewBuilder {
        private void addKindViews(ViewGroup parent) {
            if (kinds != null) {
                // Rows are separated as follows: 4 entries give row, grey spacer, row, divider,
                // row, divider, row. The spacer sets the "全部" row apart from the real kinds.
                for (int i = 0; i < kinds.size(); i++) {
                    if (i == 1) {
                        //在“全部”项之后加分隔
                        View groupSpacer = createSpacer(1);
                        groupSpacer.setBackgroundColor(getResources().getColor(R.color.pre_grey2));
                        parent.addView(groupSpacer);
                    }

                    if (i > 1) {
                        parent.addView(createDivider());
                    }

                    parent.addView(createKindItem(i, parent));
                }
            }
        }

        public View createKindItem(int position, ViewGroup parent) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.equip_kind_item, parent, false);
            ImageView imageIcon = (ImageView) view.findViewById(R.id.imageview_icon);
            TextView txtName = (TextView) view.findViewById(R.id.txt_name);
            TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
            ImageView imageArrow = (ImageView) view.findViewById(R.id.imageview_arrow);

            Map<String, String> kind = kinds.get(position);
            loadKindIcon(imageIcon, kind);
            txtName.setText(kind.get("kind_name"));

            final String desc = kind.get("kind_desc");
            // A non-empty description takes the place of the arrow; without one, the arrow is
            // shown instead.
            if (desc != null && !"".equals(desc)) {
                txtDesc.setText(desc);
                txtDesc.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.GONE);
                imageArrow.setVisibility(View.VISIBLE);
            }

            // The listener keeps only the position and looks the kind up in kinds again when
            // clicked.
            view.setOnClickListener(new KindClickListener(position));
            return view;
        }

        public View createDivider() {
            View divider = createSpacer(1);
            divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.equip_kind_divider));
            return divider;
        }

        private void loadKindIcon(ImageView imageIcon, Map<String,String> kind) {
            // An equip_type picks the type icon. Otherwise, a kindid that differs from this
            // fragment's kindId picks the kind icon. Otherwise the icon is hidden, which covers
            // the "全部" entry and kinds with neither key.
            if(kind.get("equip_type") != null) {
                String url = product.Config.getEquipTypeIconUrl(kind.get("equip_type"));
                ImageHelper.getInstance().display(imageIcon, url);
            } else {
                if(kind.get("kindid") != null && Integer.valueOf(kind.get("kindid")) != kindId) {
                    String url = product.Config.getKindIconUrl(kind.get("kindid"));
                    ImageHelper.getInstance().display(imageIcon, url);
                } else {
                    imageIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The height is in pixels as given. It is used here only with 1, for the thin spacer and
     * dividers.
     */
    private FrameLayout createSpacer(int height) {
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        ));
        return layout;
    }

    class KindClickListener implements View.OnClickListener{
        private int position;

        public KindClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Map<String,String> kind = kinds.get(position);
            String kindid = kind.get("kindid");
            String equip_type = kind.get("equip_type");
            String kind_name = kind.get("kind_name");
            String child = kind.get("childs");

            Bundle args = new Bundle();
            Intent intent;
            // Entries with no childs, or an empty "[]" array, lead to the equipment list filtered
            // by equip_type. Otherwise, the childs JSON text becomes the next kind screen's
            // kind_data.
            if("[]".equals(child) || child == null) {
                intent = new Intent(getContext(), EquipListActivity.class);
                args.putString("equip_types", equip_type);
            } else {
                intent = new Intent(getContext(), EquipKindActivity.class);
                args.putString("kind_data", child);
            }

            //没有kindid时传-1
            if(kindid != null)
                args.putInt("kindid", Integer.parseInt(kindid));
            else
                args.putInt("kindid", -1);

            // For the fragment's own kind, which is the "全部" row, the fragment's kindName is sent
            // instead of the row label. For example, kindId 5 with kindName "Weapons" sends
            // "Weapons".
            if(kindid != null && Integer.parseInt(kindid) == kindId) {
                args.putString("kind_name", kindName);
            } else {
                args.putString("kind_name", kind_name);
            }

            args.putBoolean("is_fair_show", fairShow);
            intent.putExtras(args);

            startActivity(intent);
        }

    }
}
