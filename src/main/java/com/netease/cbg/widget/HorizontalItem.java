/*
 * Builds a settings-style row in code. It is a RelativeLayout holding a horizontal LinearLayout
 * with a left icon, a title column with an optional subtitle, a count badge, a container for
 * caller views, a trailing text and a right arrow, plus a thin divider along the bottom. Each
 * constructor goes through initAttributes, which first creates the child views with initViews and
 * then applies the XML attributes to them. Because of that order, every child field exists before
 * any setter runs. The public setters and getters then change text, icons, colours and visibility
 * on those shared child fields.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ResourceUtil;

public class HorizontalItem extends RelativeLayout {
    /**
     * Shared by all instances. When it is non-null, each guarded method asks ThunderUtil.canDrop
     * with its own arguments, and if that returns true it returns ThunderUtil's result instead of
     * running the rest of its body.
     */
    public static Thunder thunder;
    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private ViewGroup extraViewContainer;
    private ImageView rightIconView;
    private View bottomLine;
    private TextView thirdTextView;
    private TextView tipView;

    /**
     * Only this code-only constructor sets the selectable-item background. Passing null attrs
     * means no XML attribute values are read, so the getters in initAttributes fall back to their
     * defaults.
     */
    public HorizontalItem(Context context) {
        super(context);
        setBackgroundResource(R.drawable.content_select_item_background);
        initAttributes(null, 0);
    }

    public HorizontalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public HorizontalItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Returns a new object on each call, so each of the five children that use it owns its params.
     * This lets setIconSize resize the icon without affecting the badge, extra container, third
     * text or arrow.
     */
    private LinearLayout.LayoutParams createIconLayoutParams() {
        LinearLayout.LayoutParams params;
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2259)) {
                return (LinearLayout.LayoutParams) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2259);
            }
        }
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * Creates every child view field. It is reached from the constructors through initAttributes,
     * and every public setter dereferences these fields.
     */
    private void initViews() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2260)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2260);
                return;
            }
        }
        LinearLayout horizontalContainer = new LinearLayout(getContext());
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        horizontalContainer.setGravity(CENTER_VERTICAL);
        iconView = new ImageView(getContext());
        // Right padding of padding_M separates the icon from the title column.
        iconView.setPadding(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.padding_M), 0);
        horizontalContainer.addView(iconView, createIconLayoutParams());

        // title container
        titleView = new TextView(getContext());
        // Turning off font padding trims the extra space above and below the glyphs, so the title
        // and subtitle stack tightly.
        titleView.setIncludeFontPadding(false);
        // This XL size is provisional. initAttributes replaces it with itemTitleTextSize, or with
        // text_size_L when that attribute is absent.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_XL));
        titleView.setTextColor(ResourceUtil.getColor(R.color.textColor));
        subTitleView = new TextView(getContext());
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_M));
        subTitleView.setTextColor(ResourceUtil.getColor(R.color.textColor2));
        LinearLayout titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.setPadding(0, 0, 0, 0);
        titleContainer.setGravity(CENTER_VERTICAL);
        titleContainer.addView(titleView);
        titleContainer.addView(subTitleView);
        // The subtitle starts GONE, so a row without a subtitle centres the title alone.
        // setSubText shows it only for non-empty text.
        subTitleView.setVisibility(GONE);

        // Width 0 with weight 1 gives the title column all the space left after its wrap-content
        // siblings, which pushes the badge, extra views, third text and arrow to the right edge.
        // For example, a 1080px row with a 60px icon and 300px of trailing views leaves 720px for
        // the column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER_VERTICAL;
        horizontalContainer.addView(titleContainer, params);

        // tip view
        tipView = new TextView(getContext());
        // The badge is filled by setTipNum. It starts visible but holds no text.
        horizontalContainer.addView(tipView, createIconLayoutParams());

        // extra view
        extraViewContainer = new LinearLayout(getContext());
        horizontalContainer.addView(extraViewContainer, createIconLayoutParams());

        // third text view
        thirdTextView = new TextView(getContext());
        thirdTextView.setIncludeFontPadding(true);
        thirdTextView.setGravity(CENTER_VERTICAL);
        thirdTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.text_size_L));
        thirdTextView.setTextColor(ResourceUtil.getColor(R.color.textColor3));
        horizontalContainer.addView(thirdTextView, createIconLayoutParams());

        // right icon
        rightIconView = new ImageView(getContext());
        // Default arrow drawable. itemRightIcon or setmRightIcon replaces it, while
        // itemRightVisible, hideRightIcon and showRightIcon control whether it is shown.
        rightIconView.setImageResource(R.drawable.icon_arrow_right);
        rightIconView.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.padding_M), 0, 0, 0);
        horizontalContainer.addView(rightIconView, createIconLayoutParams());

        // The unqualified LayoutParams here resolves to the nested HorizontalItem.LayoutParams,
        // which accepts the RelativeLayout rules used for both children of this view.
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_VERTICAL);
        addView(horizontalContainer, contentParams);

        // bottom line
        bottomLine = new ImageView(getContext());
        bottomLine.setBackgroundColor(ResourceUtil.getColor(R.color.divider));
        // A height of 1 is in raw pixels, not dp, so the divider is one physical pixel thick at
        // every density. The left margin indents it by padding_L.
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params2.setMargins(ResourceUtil.getDimensionPixelSize(R.dimen.padding_L), 0, 0, 0);
        // The divider is pinned to the bottom edge of this view, independent of where the
        // vertically centred content row sits.
        params2.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, params2);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        if (thunder != null) {
            Class clazz[] = {AttributeSet.class, int.class};
            Object object[] = {attrs, defStyleAttr};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2261)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2261);
                return;
            }
        }
        // Must run before initViews, which reads every size and colour through ResourceUtil.
        if (isInEditMode()) {
            ResourceUtil resourceUtil = new ResourceUtil();    // ResourceUtil needs a context in edit mode
            resourceUtil.setContext(getContext());
        }

        // Views are created before the TypedArray is read because each attribute below writes
        // straight into a child field. Reversing the order would dereference null fields.
        initViews();
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
            attrs, R.styleable.HorizontalItem, defStyleAttr, 0);
        try {
            // An absent itemIcon leaves the icon without a drawable.
            Drawable icon = a.getDrawable(R.styleable.HorizontalItem_itemIcon);
            if (null != icon) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
            }

            Drawable rightIcon = a.getDrawable(R.styleable.HorizontalItem_itemRightIcon);
            if (null != rightIcon) {
                rightIconView.setImageDrawable(rightIcon);
            }

            // getString returns null for an absent attribute, and setText(null) shows empty text,
            // so unset titles simply display nothing.
            String itemTitle = a.getString(R.styleable.HorizontalItem_itemTitle);
            String itemSubTitle = a.getString(R.styleable.HorizontalItem_itemSubTitle);
            String itemThirdTitle = a.getString(R.styleable.HorizontalItem_itemThirdTitle);
            // The default is text_size_L, read through the context's resources. It overrides the
            // XL size set in initViews even when the attribute is absent.
            int itemTitleTextSize = a.getDimensionPixelSize(R.styleable.HorizontalItem_itemTitleTextSize,
                getContext().getResources().getDimensionPixelSize(R.dimen.text_size_L));

            titleView.setText(itemTitle);
            subTitleView.setText(itemSubTitle);
            thirdTextView.setText(itemThirdTitle);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTitleTextSize);
            // A value of 0 doubles as "not set". A fully transparent colour (0x00000000) given as
            // itemTitleTextColor is therefore ignored, and the title keeps textColor.
            int itemTitleTextColor = a.getColor(R.styleable.HorizontalItem_itemTitleTextColor, 0);
            if (0 != itemTitleTextColor) {
                titleView.setTextColor(itemTitleTextColor);
            }

            //right icon visible or not
            boolean rightVisible = a.getBoolean(R.styleable.HorizontalItem_itemRightVisible, true);
            // Both flags default to true, so the arrow and divider are shown unless the XML sets
            // itemRightVisible or itemBottomLineVisible to false.
            boolean bottomLineVisible = a.getBoolean(R.styleable.HorizontalItem_itemBottomLineVisible, true);
            rightIconView.setVisibility(rightVisible ? VISIBLE : GONE);
            bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws. The
            // array must not be touched after this.
            a.recycle();
        }
    }

    /**
     * Appends without removing earlier views, so call removeExtraView first to replace them.
     */
    public void addExtraView(View v) {
        if (thunder != null) {
            Class clazz[] = {View.class};
            Object object[] = {v};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2262)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2262);
                return;
            }
        }
        extraViewContainer.addView(v);
    }

    public void removeExtraView() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2263)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2263);
                return;
            }
        }
        extraViewContainer.removeAllViews();
    }

    /**
     * Changes only the title; the subtitle goes through setSubText.
     */
    public void setText(String text) {
        if (thunder != null) {
            Class clazz[] = {String.class};
            Object object[] = {text};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2264)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2264);
                return;
            }
        }
        titleView.setText(text);
    }

    public void setSubText(String text) {
        if (thunder != null) {
            Class clazz[] = {String.class};
            Object object[] = {text};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2265)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2265);
                return;
            }
        }
        subTitleView.setText(text);
        // Null or "" hides the subtitle. Any other text, even a single space, shows it.
        subTitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public TextView getThirdTextView() {
        return thirdTextView;
    }

    public void showIcon() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2266)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2266);
                return;
            }
        }
        iconView.setVisibility(VISIBLE);
    }

    /**
     * Setting an image also makes the icon visible, so callers need not call showIcon as well.
     */
    public void setIcon(int resId) {
        if (thunder != null) {
            Class clazz[] = {int.class};
            Object object[] = {resId};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2267)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2267);
                return;
            }
        }
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public void setIconSize(int width, int height) {
        if (thunder != null) {
            Class clazz[] = {int.class, int.class};
            Object object[] = {width, height};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2268)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2268);
                return;
            }
        }
        // A zero in either dimension leaves the size unchanged. Negative values such as
        // WRAP_CONTENT (-2) or MATCH_PARENT (-1) pass through and are applied.
        if (0 == width || 0 == height) {
            return;
        }
        // These are the LinearLayout.LayoutParams made by createIconLayoutParams, so changing
        // width and height keeps their vertical-centre gravity.
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        iconView.setLayoutParams(layoutParams);
        iconView.requestLayout();
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getViewBottomLine() {
        return bottomLine;
    }

    /**
     * Changes only the drawable; visibility stays as set by itemRightVisible, hideRightIcon or
     * showRightIcon.
     */
    public void setmRightIcon(int resId) {
        if (thunder != null) {
            Class clazz[] = {int.class};
            Object object[] = {resId};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2269)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2269);
                return;
            }
        }
        rightIconView.setImageResource(resId);
    }

    public void hideRightIcon() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2270)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2270);
                return;
            }
        }
        rightIconView.setVisibility(GONE);
    }

    public void showRightIcon() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2271)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2271);
                return;
            }
        }
        rightIconView.setVisibility(VISIBLE);
    }

    public void setTipNum(int tipNum) {
        if (thunder != null) {
            Class clazz[] = {int.class};
            Object object[] = {tipNum};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2272)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2272);
                return;
            }
        }
        // Examples: 5 shows "5" and 1000 shows "999+", while 0 or -3 clears the text and hides the
        // badge.
        if (tipNum > 0) {
            tipView.setText(tipNum > 999 ? "999+" : String.valueOf(tipNum));
            tipView.setVisibility(VISIBLE);
            // Each positive count also clears any background drawable on the badge.
            tipView.setBackgroundDrawable(null);
        } else {
            tipView.setText(null);
            tipView.setVisibility(GONE);
        }
    }

    /**
     * Takes a colour resource id, not an ARGB value. ContextCompat.getColor resolves it through
     * this view's context and throws Resources.NotFoundException for an id that is not a resource.
     */
    public void setTextColor(@ColorRes int colorRes) {
        if (thunder != null) {
            Class clazz[] = {int.class};
            Object object[] = {colorRes};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2273)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2273);
                return;
            }
        }
        titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setSubTextColor(@ColorRes int colorRes) {
        if (thunder != null) {
            Class clazz[] = {int.class};
            Object object[] = {colorRes};
            if (ThunderUtil.canDrop(object, clazz, this, thunder, false, 2274)) {
                ThunderUtil.dropVoid(object, clazz, this, thunder, false, 2274);
                return;
            }
        }
        subTitleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * A non-static nested subclass of RelativeLayout.LayoutParams that adds no fields and only
     * mirrors the parent constructors. Inside this class the unqualified name LayoutParams refers
     * to it, which is what initViews uses.
     */
    public class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * The copy constructor taking RelativeLayout.LayoutParams needs API 19. The other
         * constructors carry no such limit.
         */
        @RequiresApi(api = 19)
        public LayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
        }
    }
}
