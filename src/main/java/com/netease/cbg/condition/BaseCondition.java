/*
 * Base for one configurable filter condition, built from a JSON object whose keys the constructor
 * reads: hidden server types, wrap_content, fold values and orientation, its own key, the keys it
 * depends on and package_skill. Subclasses provide argument get/set/reset, the label, the value
 * description and the view; dispatchCreateView stores that view for getView. A value change is
 * reported to the deprecated single listener and then to the listener list. A change that others
 * depend on is sent to the container through setDependOnValues. Equality and hashing both use the
 * config's JSON string.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCondition {

    public static final String FOLD_ORIENTATION_HORIZONTAL = "horizontal";
    public static final String FOLD_ORIENTATION_VERTICAL = "vertical";

    /**
     * Page types for mViewType, which the constructor sets to search until setViewType changes it.
     */
    public final static int VIEW_TYPE_SEARCH = 1;//搜索
    public final static int VIEW_TYPE_SUBSCRIBE = 2;//订阅
    public final static int VIEW_TYPE_SHORT_FILTER = 3;//快捷筛选

    public static final int VIEW_TYPE_DRAWER = 4;//抽屉

    public interface OnValueChangedListener {
        void onValueChanged(BaseCondition condition);
    }

    public interface OnConditionItemClickListener {
        void onConditionItemClick(BaseCondition condition);
    }

    public interface OnToastListener {
        void onToast(BaseCondition descriptor, String text);
    }

    /**
     * Still notified, before any listener in the list.
     */
    protected OnValueChangedListener mOnValueChangedListener;// 用OnValueChangedListenerList代替
    protected List<OnValueChangedListener> mOnValueChangedListenerList;
    protected OnConditionItemClickListener mConditionItemClickListener;
    protected ConditionFactory mConditionFactory;
    protected Context mContext;
    protected JSONObject mJsonConfig;
    protected ScrollView mParentScrollView;
    protected ConditionDrawerHelper mConditionDrawerHelper;
    private View mView;//condition在ui上的view，通过onCreateView创建
    private OnToastListener mOnToastListener;
    private IConditionContainer mConditionContainer;
    /**
     * Created only when fold_values is present and non-empty; otherwise stays null.
     */
    protected List<String> mFoldValueList;
    /**
     * Replaced by the first fold value when at least two are configured.
     */
    protected String mFoldState = "fold";
    protected String mFoldOrientation = FOLD_ORIENTATION_VERTICAL;
    private List<String> mHideSearchTypes;
    public String key;
    //保存关联的其他condition的key
    protected List<String> dependOnKeys;
    protected boolean mIsShowLabel;
    protected int mViewType;
    protected boolean mPackageSkillFlag;

    public BaseCondition(ConditionFactory conditionFactory, Context context, JSONObject jsonConfig) {
        mContext = context;
        mJsonConfig = jsonConfig;
        mConditionFactory = conditionFactory;
        mHideSearchTypes = new ArrayList<>();
        mOnValueChangedListenerList = new ArrayList<>();
        // Any exception while reading stops the loop, keeps the entries already added and prints
        // the stack trace.
        if (jsonConfig.has("hide_server_types")) {
            try {
                JSONArray hideTypes = jsonConfig.getJSONArray("hide_server_types");
                for (int i = 0; i < hideTypes.length(); i++) {
                    mHideSearchTypes.add(hideTypes.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // optBoolean yields false when the key is absent.
        wrap_content = jsonConfig.optBoolean("wrap_content");

        //初始化折叠状态
        initConditionFoldState(jsonConfig);

        mViewType = VIEW_TYPE_SEARCH;

        //获取当前condition的key
        key = jsonConfig.optString("key");
        //获取关联的key
        JSONArray dependOn = jsonConfig.optJSONArray("depend_on");
        // Only a non-empty depend_on is parsed, so dependOnKeys stays null otherwise and readers
        // must check for null.
        if (!JsonUtil.checkEmpty(dependOn)) {
            dependOnKeys = JsonUtil.parseList(dependOn.toString(), String[].class);
        }
        mPackageSkillFlag = jsonConfig.optBoolean("package_skill", false);
    }


    /**
     * 初始化折叠状态
     */
    private void initConditionFoldState(JSONObject jsonConfig) {
        //通过fold_values进行配置
        if (jsonConfig.has("fold_values")) {
            JSONArray foldValues = jsonConfig.optJSONArray("fold_values");
            if (!JsonUtil.checkEmpty(foldValues)) {
                int size = foldValues.length();
                mFoldValueList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    mFoldValueList.add(foldValues.optString(i));
                }
            }
            // Needs at least two values. With ["unfold","fold"] the state becomes "unfold". With a
            // single value the state falls back to "fold", though mFoldValueList still holds that
            // value.
            if (mFoldValueList != null && mFoldValueList.size() > 1) {
                mFoldState = mFoldValueList.get(0);
            } else {
                mFoldState = "fold";
            }
        }
        if (jsonConfig.has("fold_orientation")) {
            // Taken as-is, so it may be a string other than the two orientation constants.
            mFoldOrientation = jsonConfig.optString("fold_orientation");
        }
    }

    protected final boolean isViewInSearch() {
        return mViewType == VIEW_TYPE_SEARCH;
    }

    protected final boolean isViewInShortFilter() {
        return mViewType == VIEW_TYPE_SHORT_FILTER;
    }

    /**
     * 设置condition的view所在的页面类型
     */
    public void setViewType(int type) {
        mViewType = type;
    }

    public abstract JSONObject getArgs();

    /**
     * A new empty list on each call unless a subclass overrides it.
     */
    public List<String> getArgKeys() {
        return new ArrayList<>();
    }

    public abstract void setArgs(JSONObject args);

    public abstract void resetArgs();

    public void setOptionConfig(JSONObject optionConfig) {

    }

    public abstract String getLabel();

    public abstract String getValueDesc();

    public List<String> getValueDescList() {
        List<String> values = new ArrayList<>();
        // A null or empty description gives an empty list rather than a list holding "".
        String valueDesc = getValueDesc();
        if (!TextUtils.isEmpty(valueDesc)) {
            values.add(valueDesc);
        }
        return values;
    }

    public boolean checkArgs() {
        // The default accepts any arguments; subclasses override it to reject invalid input.
        return true;
    }

    public void onConfirm() {

    }

    protected abstract View onCreateView(ViewGroup parent);

    public final void dispatchCreateView(ViewGroup parent) {
        // Final, so the created view is always kept; before this runs, getView returns null and
        // checkViewCreated returns false.
        mView = onCreateView(parent);
    }

    public View getView() {
        return mView;
    }

    protected boolean checkViewCreated() {
        return mView != null;
    }

    @Deprecated
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    public void addOnOnValueChangedListener(OnValueChangedListener listener) {
        // Removing first prevents duplicates, and adding again moves an existing listener to the
        // end of the notification order.
        mOnValueChangedListenerList.remove(listener);
        mOnValueChangedListenerList.add(listener);
    }

    public void removeOnOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListenerList.remove(listener);
    }

    protected void showToast(String text) {
        if (mOnToastListener != null) {
            mOnToastListener.onToast(this, text);
        } else {
            // Without a toast listener the label is prefixed with no separator, e.g. label "Level"
            // and text " too low" give "Level too low".
            ToastUtils.show(mContext, String.format("%s%s", getLabel(), text));
        }
    }

    public JSONObject getJsonConfig() {
        return mJsonConfig;
    }

    protected void onFoldStateChanged(String foldState) {
        //子类重写该方法，响应折叠状态的变更
    }

    @Deprecated
    public boolean isOverallOnly() {
        return false;
    }

    protected boolean wrap_content;

    public boolean checkHide(String serverType) {
        return mHideSearchTypes.contains(serverType);
    }

    public void hide() {

    }

    public void show() {

    }

    public void setOnToastListener(OnToastListener listener) {
        mOnToastListener = listener;
    }

    public void setParentScrollView(ScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    protected void onDependOnValueChanged(BaseCondition condition, JSONObject dependValues) {
        //依赖的condition值改变时，子类根据需要实现自身的处理逻辑
    }

    public final void dispatchDependOnValueChanged(BaseCondition condition, JSONObject dependValue) {
        //忽略自身发出的变更，避免循环
        if (condition != this) {
            onDependOnValueChanged(condition, dependValue);
        }
    }

    protected void notifyValueChanged() {
        if (mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChanged(this);
        }
        // The list is notified in insertion order. A listener must not add or remove listeners
        // during its callback, because the ArrayList iterator would throw
        // ConcurrentModificationException.
        for (OnValueChangedListener listener : mOnValueChangedListenerList) {
            listener.onValueChanged(this);
        }
    }

    protected void notifyDependOnValueChanged(JSONObject dependValue) {
        //交给容器分发给依赖该condition的其它条件
        if (mConditionContainer != null) {
            mConditionContainer.setDependOnValues(this, dependValue);
        }
    }


    public void setOnConditionItemClickListener(OnConditionItemClickListener listener) {
        mConditionItemClickListener = listener;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj instanceof BaseCondition) {
            // Two conditions built from configs with the same string form are equal even if their
            // current arguments differ; a different key order makes the strings differ.
            return TextUtils.equals(((BaseCondition) obj).mJsonConfig.toString(), mJsonConfig.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (mJsonConfig != null && !TextUtils.isEmpty(mJsonConfig.toString())) {
            // Hashes the same string that equals compares, so equal conditions get equal hashes.
            return mJsonConfig.toString().hashCode();
        }
        return super.hashCode();
    }

    protected boolean showTopLevel() {
        // False when the key is absent.
        return mJsonConfig.optBoolean("show_on_top_level");
    }

    public ConditionDrawerHelper getConditionDrawerHelper() {
        return mConditionDrawerHelper;
    }

    public void setConditionDrawerHelper(ConditionDrawerHelper conditionDrawerHelper) {
        mConditionDrawerHelper = conditionDrawerHelper;
    }

    protected boolean showLabel() {
        // The config's show_label value wins; mIsShowLabel is used only when that key is missing.
        return mJsonConfig.optBoolean("show_label", mIsShowLabel);
    }

    public void setConditionContainer(IConditionContainer conditionContainer) {
        mConditionContainer = conditionContainer;
    }
}
