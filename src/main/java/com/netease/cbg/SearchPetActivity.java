/*
 * Builds the pet search form from two assets: a JSON array of pet names, used with the type field,
 * and the shared search config. onCreate loads both, then buildPage seeds default level bounds,
 * adds the filter rows, the search button and the condition views, in that order. Dialog buttons
 * collect numeric thresholds, and normalizeParams rewrites the type value before it is sent. Read
 * and parse failures show different toasts, and setSearchType runs either way.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.netease.cbg.utils.AssetUtils;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.tx2cbg.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with search form for pets
 */

public class SearchPetActivity extends BaseSearchActivity {
    /**
     * Both stay null until onCreate loads the assets, so buildPage must run only after that.
     */
    private JSONObject config;
    private JSONArray petNames;

    /**
     * putSearchParams reads config, so this runs only once config is parsed. A JSONException from
     * any step propagates to the handler in onCreate.
     */
    private void buildPage() throws JSONException {
        putSearchParams();

        addFilterViews();

        addSearchButton();

        updateConditionViews();
    }

    private void addFilterViews() throws JSONException {
        View v;

        // The type and skill rows each take two arrays; for type, the second is the petNames list
        // read from its own asset.
        v = createSuggestedOptionItem("类        型", "type",
                config.getJSONArray("pet_overall_search_useful_types2"), petNames);
        v.setBackgroundResource(R.drawable.top_corner);
        container.addView(v);
        addDivider(container);

        v = createLevelRangeItem(config.getJSONArray("pet_search_level_range"));
        container.addView(v);
        addDivider(container);

        v = createSuggestedOptionItem("技        能", "skill",
                config.getJSONArray("pet_overall_search_useful_skills"),
                config.getJSONArray("pet_overall_search_skills"));
        container.addView(v);
        addDivider(container);

        v =  createPropertyButton();
        container.addView(v);
        addDivider(container);

        v = createAptitudeButton();
        container.addView(v);
        addDivider(container);

        v = createSpiritButton();
        container.addView(v);
        addDivider(container);

        // Price bounds come from the first two entries of equip_search_price_range.
        JSONArray jPriceRange = config.getJSONArray("equip_search_price_range");
        v = createPriceRangeItem("价        格", jPriceRange.getInt(0), jPriceRange.getInt(1));
        container.addView(v);
        addDivider(container);

        v = createOptionItem("服  务  器", "server_type",
                config.getJSONArray("equip_overall_search_server_types"));
        container.addView(v);
        addDivider(container);

        v = createOptionItem("状        态", "pass_fair_show",
                config.getJSONArray("equip_overall_search_fairshow_status"));
        v.setBackgroundResource(R.drawable.bottom_corner);
        container.addView(v);
        addDivider(container);

    }

    private View createPropertyButton() {
        final View view = createButtonItem("属        性");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is rebuilt on every click and anchored to the button view.
                FilterDialog dialog = new FilterDialog(SearchPetActivity.this, view);
                dialog.addItem(new FilterItem(SearchPetActivity.this, "技能数量 ≧", "skill_num"));
                // Growth uses a FloatFilterItem with a decimal number keyboard and a multiplier of
                // 1000, unlike the integer FilterItem rows beside it.
                FloatFilterItem item = new FloatFilterItem(SearchPetActivity.this, "成        长 ≧", "growth");
                item.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                item.setMultiplier(1000f);
                dialog.addItem(item);
                dialog.prepare();
                dialog.show("属        性");
            }
        });
        return view;
    }

    private View createAptitudeButton() {
        final View view = createButtonItem("资        质");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog dialog = new FilterDialog(SearchPetActivity.this, view);
                dialog.addItem(new FilterItem(SearchPetActivity.this, "攻击资质 ≧", "attack_aptitude"));
                dialog.addItem(new FilterItem(SearchPetActivity.this, "防御资质 ≧", "defence_aptitude"));
                dialog.addItem(new FilterItem(SearchPetActivity.this, "体力资质 ≧", "physical_aptitude"));
                dialog.addItem(new FilterItem(SearchPetActivity.this, "法力资质 ≧", "magic_aptitude"));
                dialog.addItem(new FilterItem(SearchPetActivity.this, "速度资质 ≧", "speed_aptitude"));
                dialog.prepare();
                dialog.show("资        质");
            }
        });
        return view;
    }

    private View createSpiritButton() {
        final View view = createButtonItem("灵   性   值");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog dialog = new FilterDialog(SearchPetActivity.this, view);
                dialog.addItem(new FilterItem(SearchPetActivity.this, "灵性值 ≧", "lingxing"));
                dialog.prepare();
                dialog.show("灵   性   值");
            }
        });
        return view;
    }

    @Override
    protected Bundle normalizeParams(Bundle params) {
        // Works on a clone so the caller's bundle keeps its mapping. It then replaces each "__" in
        // type with ",", so "a__b__c" becomes "a,b,c". A missing type is left as it is.
        params = (Bundle) params.clone();
        String type = params.getString("type");
        if (type != null) {
            params.putSerializable("type", type.replace("__", ","));
        }
        return params;
    }

    @Override
    protected void putSearchParams() {
        // Level defaults come from the first two entries of pet_search_level_range and are set
        // only when absent. A JSONException is swallowed and leaves them unset.
        searchParams.putString("act", "search_pet");

        try {
            JSONArray jArray = config.getJSONArray("pet_search_level_range");
            if (!searchParams.containsKey("level_min")) {
                searchParams.putInt("level_min", jArray.getInt(0));
            }
            if (!searchParams.containsKey("level_max")) {
                searchParams.putInt("level_max", jArray.getInt(1));
            }
        } catch (JSONException exception) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Pet names are read before the config. A failure in either skips buildPage entirely,
            // and a JSONException thrown partway through buildPage leaves the rows added so far.
            petNames = new JSONArray(AssetUtils.readAssetText(this, "app_saleable_pet_name.js"));
            config = new JSONObject(AssetUtils.readAssetText(this, "overall_search_config.js"));
            buildPage();
        } catch (IOException exception) {
            ToastUtils.show(this, "加载数据失败");
        } catch (JSONException exception) {
            ToastUtils.show(this, "加载数据失败(j)");
        }

        // Runs even when loading failed.
        setSearchType(13);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText("全服找召唤兽");
    }
}
