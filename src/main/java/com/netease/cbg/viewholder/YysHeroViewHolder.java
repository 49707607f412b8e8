/*
 * Binds one hero entry from JSON into a grid cell with a rounded icon, a frame chosen by rarity,
 * an awake badge, a level label, a name and a row of six stars. createYysHeroViewHolder inflates
 * the cell layout. The constructor finds the child views and then builds the star row once, so
 * setHero only has to recolour those six stars on each bind. Each method first checks the static
 * thunder field. When it is set and ThunderUtil.canDrop accepts the call, ThunderUtil takes the
 * call over and the normal body is skipped.
 */
package com.netease.cbg.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.net.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YysHeroViewHolder extends AbsViewHolder {
    /**
     * Maps rarity values 1 to 4 to frame drawables. Any other value, including the 0 that optInt
     * returns for a missing key, falls back to the first frame in setHero.
     */
    private static Map<Integer, Integer> frameResByRarity = new HashMap<Integer, Integer>();
    /**
     * Filled by setStartViews. setHero reads indexes 0 to 5, so it needs the six entries the
     * constructor adds.
     */
    private List<ImageView> starViews = new ArrayList<ImageView>();
    private ImageView heroImage;
    private ImageView frameImage;
    private LinearLayout starsLayout;
    private ImageView awakeImage;
    private TextView gradeText;
    private TextView nameText;

    static {
        frameResByRarity.put(1, R.drawable.ic_yys_hero_fore_n);
        frameResByRarity.put(2, R.drawable.ic_yys_hero_fore_r);
        frameResByRarity.put(3, R.drawable.ic_yys_hero_fore_sr);
        frameResByRarity.put(4, R.drawable.ic_yys_hero_fore_ssr);
    }

    public YysHeroViewHolder(View view) {
        super(view);
        heroImage = (ImageView) findViewById(R.id.iv_hero);
        frameImage = (ImageView) findViewById(R.id.iv_frame);
        starsLayout = (LinearLayout) findViewById(R.id.layout_stars);
        awakeImage = (ImageView) findViewById(R.id.iv_awake);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        nameText = (TextView) findViewById(R.id.tv_name);

        setStartViews();
    }

    public void setStartViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2149)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2149);
            return;
        }

        // Builds six equal-width stars. Width 0 with weight 1 splits the row evenly, and a 1x1
        // spacer goes between neighbours, so the row holds six stars and five spacers.
        for (int i = 0; i < 6; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1f;
            starsLayout.addView(imageView, lp);
            starViews.add(imageView);
            if (i != 5) {
                View space = new View(mContext);
                lp = new LinearLayout.LayoutParams(1, 1);
                starsLayout.addView(space, lp);
            }
        }
    }

    public void setHero(JSONObject jsonObject) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{jsonObject}, new Class[]{JSONObject.class}, this, thunder, false, 2150)) {
            ThunderUtil.dropVoid(new Object[]{jsonObject}, new Class[]{JSONObject.class}, this, thunder, false, 2150);
            return;
        }

        if (jsonObject != null) {

            int res = R.drawable.ic_yys_hero_fore_n;
            // For example, rarity 3 picks the third frame, while rarity 7 or a missing rarity
            // keeps the default.
            if (frameResByRarity.containsKey(jsonObject.optInt("rarity"))) {
                res = frameResByRarity.get(jsonObject.optInt("rarity"));
            }
            ImageHelper.getInstance().displayRound(heroImage, jsonObject.optString("icon"), 5);
            frameImage.setBackgroundResource(res);
            // The badge shows only when awake is the string "1". Any other value or a missing key
            // sets GONE, so the badge takes no space.
            awakeImage.setVisibility("1".equals(jsonObject.optString("awake")) ? View.VISIBLE : View.GONE);
            boolean isMaxLevel = jsonObject.optBoolean("max_level");
            // At max level a fixed label replaces the level number, and the lit stars below use
            // the max-level drawable.
            gradeText.setText(isMaxLevel ? "满" : jsonObject.optString("level"));

            nameText.setText(jsonObject.optString("name"));
            mView.setVisibility(View.VISIBLE);

            // Stars below the star count are lit and the rest are grey. Star 4 lights indexes 0 to
            // 3 and greys 4 and 5, star 0 or a missing key greys all six, and any value above 6
            // lights all six.
            int star = jsonObject.optInt("star");
            for (int i = 0; i < 6; i++) {
                ImageView imageView = starViews.get(i);
                if (i < star) {
                    imageView.setImageResource(isMaxLevel ? R.drawable.ic_yys_star_light_max_level : R.drawable.ic_yys_star_light);
                } else {
                    imageView.setImageResource(R.drawable.ic_yys_star_gray);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the layout when there is no
            // hero.
            mView.setVisibility(View.INVISIBLE);
        }
    }

    public static YysHeroViewHolder createYysHeroViewHolder(ViewGroup parent) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{parent}, new Class[]{ViewGroup.class}, null, thunder, true, 2151)) {
            return (YysHeroViewHolder) ThunderUtil.drop(new Object[]{parent}, new Class[]{ViewGroup.class}, null, thunder, true, 2151);
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false, so the parent's layout params apply but attaching the view is
        // left to the caller.
        View view = inflater.inflate(R.layout.grid_item_yys_hero, parent, false);
        return new YysHeroViewHolder(view);
    }
    public static Thunder thunder;
}
