/*
 * Builds a game picker: the outer fragment reads a switch flag and a product string from its
 * arguments, then fills a tabbed ViewPager with one grid page per game category. The "手游" page is
 * added only when AutoConfig has games under that key, and the "端游" page is added every time. Each
 * page loads its list from AutoConfig, starts a background StaticFileManager download and apply,
 * and reloads the list on the UI thread afterwards. A tapped game's identifier goes to the host
 * activity through OnNewMainFragmentListener. Every method first offers its call to a static
 * Thunder hook.
 */
package com.netease.cbg.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.OnNewMainFragmentListener;
import com.netease.cbg.adapter.GameSelectAdapter;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.List;

public class SelectGameGridFragment extends CbgBaseFragment implements View.OnClickListener {
    /**
     * Static hook checked at the start of each method of this outer class. While it is null, every
     * method runs its own body.
     */
    public static Thunder thunder;

    /**
     * Stores the two values under "switch" and "product", which onCreate reads back. Because they
     * are fragment arguments, the framework keeps them when it recreates the fragment.
     */
    public static SelectGameGridFragment newInstance(boolean gameSwitch, String product) {
        if (thunder != null) {
            Class[] clsArr = {boolean.class, String.class};
            // When the hook accepts this static call (no instance is passed), the object it
            // returns is used instead of a newly built fragment. The other methods follow the same
            // pattern with their own arguments and `this`.
            if (ThunderUtil.canDrop(new Object[]{new Boolean(gameSwitch), product}, clsArr, null, thunder, true, 1763)) {
                return (SelectGameGridFragment) ThunderUtil.drop(new Object[]{new Boolean(gameSwitch), product}, clsArr, null, thunder, true, 1763);
            }
        }
        Bundle args = new Bundle();
        args.putBoolean("switch", gameSwitch);
        args.putString("product", product);
        SelectGameGridFragment fragment = new SelectGameGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private String product;
    /**
     * Stays false when no arguments were supplied, so onViewCreated then disables the Up
     * navigation.
     */
    private boolean gameSwitch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArr = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1764)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1764);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        // With no arguments, for example when built without newInstance, the fields keep their
        // defaults: product null and gameSwitch false.
        if (getArguments() != null) {
            gameSwitch = getArguments().getBoolean("switch");
            product = getArguments().getString("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArr = {LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, clsArr, this, thunder, false, 1765)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, clsArr, this, thunder, false, 1765);
            }
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_select_game_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArr = {View.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, clsArr, this, thunder, false, 1766)) {
                ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, clsArr, this, thunder, false, 1766);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setNavigationIcon();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        ListFragmentAdapter adapter = new ListFragmentAdapter(getChildFragmentManager());

        // Adding order sets tab order. With "手游" games present there are two pages (index 0 = type
        // 1, index 1 = type 2). Otherwise there is a single type-2 page at index 0.
        if (hasMobileGames()) {
            adapter.add(SelectGameChildFragment.newInstance(1, gameSwitch));
        }
        adapter.add(SelectGameChildFragment.newInstance(2, gameSwitch));

        viewPager.setAdapter(adapter);
        // The tabs are created here from the adapter's pages, so custom tab views can only be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(0);

        if (hasMobileGames()) {
            tabLayout.getTabAt(0).setCustomView(createTabView("手游"));
            tabLayout.getTabAt(1).setCustomView(createTabView("端游"));
            findViewById(R.id.toolbar_bottom_line).setVisibility(View.VISIBLE);
        } else {
            tabLayout.getTabAt(0).setCustomView(createTabView("端游"));
            findViewById(R.id.toolbar_bottom_line).setVisibility(View.GONE);
        }

        // The Up navigation is enabled only when the picker was opened with the switch flag set.
        if (gameSwitch) {
            setDisplayHomeAsUpEnabled(true);
            setNavigationIcon();
        } else {
            setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Returns true when the AutoConfig category list under "手游" is non-empty. getGamesByType uses
     * the same key for type 1, so a type-1 page is created only when it has games to show.
     */
    private boolean hasMobileGames() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1767)) {
            return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1767)).booleanValue();
        }
        return !CollectionUtil.isEmpty(AutoConfig.get().mGameCategory.get("手游"));
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] clsArr = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, clsArr, this, thunder, false, 1768)) {
                ThunderUtil.dropVoid(new Object[]{v}, clsArr, this, thunder, false, 1768);
                return;
            }
        }
        // Only the bar's back-button id finishes the activity. Clicks from any other view are
        // ignored.
        if (v.getId() == R.id.imageview_bar_back_button) {
            getActivity().finish();
        }
    }

    /**
     * Inflates with tabLayout as the parent so the layout parameters match it, but leaves it
     * unattached because setCustomView places it in the tab.
     */
    private View createTabView(String text) {
        if (thunder != null) {
            Class[] clsArr = {String.class};
            if (ThunderUtil.canDrop(new Object[]{text}, clsArr, this, thunder, false, 1769)) {
                return (View) ThunderUtil.drop(new Object[]{text}, clsArr, this, thunder, false, 1769);
            }
        }
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_tab_item, tabLayout, false);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_item);
        textView.setText(text);
        return tabView;
    }

    // 选择分区的游戏列表
    public static class SelectGameChildFragment
            extends CbgBaseFragment
            implements AdapterView.OnItemClickListener, StaticFileManager.OnStaticUpdateListener {
        /**
         * The nested class's own hook, separate from the outer one. Only this class's methods
         * consult it.
         */
        public static Thunder thunder;

        /**
         * type selects the list in getGamesByType: 1 gives "手游", 2 gives "端游", and any other value
         * gives the full game list. isGameSwitch hides the page header.
         */
        public static SelectGameChildFragment newInstance(int type, boolean isGameSwitch) {
            if (thunder != null) {
                Class[] clsArr = {Integer.TYPE, Boolean.TYPE};
                if (ThunderUtil.canDrop(new Object[]{new Integer(type), new Boolean(isGameSwitch)}, clsArr, null, thunder, true, 1749)) {
                    return (SelectGameChildFragment) ThunderUtil.drop(new Object[]{new Integer(type), new Boolean(isGameSwitch)}, clsArr, null, thunder, true, 1749);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("game_index_type", type);
            bundle.putBoolean("key_is_game_switch", isGameSwitch);
            SelectGameChildFragment childFragment = new SelectGameChildFragment();
            childFragment.setArguments(bundle);
            return childFragment;
        }

        /**
         * Read in onCreate with a default of 1, so a missing key shows the "手游" list.
         */
        private int gameIndexType;

        private GridView gridView;

        private boolean gameSwitch;

        /**
         * Set in onAttach and cleared in onDetach. selectGame checks it, so a tap after detaching
         * is dropped.
         */
        private OnNewMainFragmentListener listener;

        @Override
        public void onAttach(Activity activity) {
            if (thunder != null) {
                Class[] clsArr = {Activity.class};
                if (ThunderUtil.canDrop(new Object[]{activity}, clsArr, this, thunder, false, 1750)) {
                    ThunderUtil.dropVoid(new Object[]{activity}, clsArr, this, thunder, false, 1750);
                    return;
                }
            }
            super.onAttach(activity);
            try {
                // The host activity must implement OnNewMainFragmentListener. If it does not,
                // attaching fails with a ClassCastException whose message includes the activity's
                // toString.
                listener = (OnNewMainFragmentListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }

        @Override
        public void onDetach() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1751)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1751);
                return;
            }
            super.onDetach();
            // Clearing the reference stops the fragment holding the old activity once it is
            // detached.
            listener = null;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] clsArr = {Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1752)) {
                    ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1752);
                    return;
                }
            }
            super.onCreate(savedInstanceState);
            // The defaults are type 1 and a false switch flag when the keys are absent.
            gameIndexType = getArguments().getInt("game_index_type", 1);
            gameSwitch = getArguments().getBoolean("key_is_game_switch", false);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] clsArr = {LayoutInflater.class, ViewGroup.class, Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, clsArr, this, thunder, false, 1753)) {
                    return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, clsArr, this, thunder, false, 1753);
                }
            }
            return inflater.inflate(R.layout.fragment_child_select_game_grid, null);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] clsArr = {View.class, Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, clsArr, this, thunder, false, 1754)) {
                    ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, clsArr, this, thunder, false, 1754);
                    return;
                }
            }
            super.onViewCreated(view, savedInstanceState);
            gridView = (GridView) view.findViewById(R.id.gridView_game_list);
            // The header is hidden in switch mode and shown otherwise.
            findViewById(R.id.layout_game_select_header).setVisibility(gameSwitch ? View.GONE : View.VISIBLE);

            // The adapter must exist and be set on the grid before refreshGameList, which pushes
            // data into it.
            adapter = new GameSelectAdapter(getContext());
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);

            // Shows the current config list at once. The static-file work that follows may replace
            // it later from the UI thread.
            refreshGameList();
            prepareStaticFiles();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] clsArr = {Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1755)) {
                    ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 1755);
                    return;
                }
            }
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Null until onViewCreated, so refreshGameList and onItemClick work only after the view
         * exists.
         */
        private GameSelectAdapter adapter;
        /**
         * The last list given to the adapter, re-read from AutoConfig on each refresh.
         */
        private List<GameInfo> gameList;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (thunder != null) {
                Class[] clsArr = {AdapterView.class, View.class, Integer.TYPE, Long.TYPE};
                if (ThunderUtil.canDrop(new Object[]{parent, view, new Integer(position), new Long(id)}, clsArr, this, thunder, false, 1756)) {
                    ThunderUtil.dropVoid(new Object[]{parent, view, new Integer(position), new Long(id)}, clsArr, this, thunder, false, 1756);
                    return;
                }
            }
            // The grid position indexes the adapter's current list directly, and that item's
            // identifier is forwarded to selectGame.
            GameInfo info = adapter.getItem(position);
            selectGame(info.identifier);
        }

        private List<GameInfo> getGamesByType(int type) {
            if (thunder != null) {
                Class[] clsArr = {Integer.TYPE};
                if (ThunderUtil.canDrop(new Object[]{new Integer(type)}, clsArr, this, thunder, false, 1757)) {
                    return (List) ThunderUtil.drop(new Object[]{new Integer(type)}, clsArr, this, thunder, false, 1757);
                }
            }
            // Example: type 1 returns the "手游" category list and type 2 the "端游" list. A type of 3
            // falls through to AutoConfig.get().mGameList, the full list.
            switch (type) {
                case 1:
                    return AutoConfig.get().mGameCategory.get("手游");
                case 2:
                    return AutoConfig.get().mGameCategory.get("端游");
            }
            return AutoConfig.get().mGameList;
        }

        @Override
        public void onStaticFileUpdate() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1758)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1758);
                return;
            }
            HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                public static Thunder thunder;

                @Override
                public void run() {
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1746)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1746);
                        return;
                    }
                    // During the delay the fragment may have been detached or its activity
                    // finished. The refresh is then skipped.
                    if (isFragmentDetach()) {
                        return;
                    }
                    refreshGameList();
                }
            }, 500);

        }

        @Override
        protected boolean isFragmentDetach() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1759)) {
                return ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1759)).booleanValue();
            }
            // Treated as gone when there is no activity, the activity is finishing, or the
            // fragment itself is detached.
            return getActivity() == null || getActivity().isFinishing() || isDetached();
        }

        private void refreshGameList() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1760)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1760);
                return;
            }
            // The config is read again on each call, so categories changed by applied static files
            // show up. The adapter is told to redraw right after its data is replaced.
            gameList = getGamesByType(gameIndexType);
            adapter.setDatas(gameList);
            adapter.notifyDataSetChanged();
        }

        public void selectGame(String identifier) {
            if (thunder != null) {
                Class[] clsArr = {String.class};
                if (ThunderUtil.canDrop(new Object[]{identifier}, clsArr, this, thunder, false, 1761)) {
                    ThunderUtil.dropVoid(new Object[]{identifier}, clsArr, this, thunder, false, 1761);
                    return;
                }
            }
            // The listener is null before onAttach and after onDetach, and the selection is
            // silently dropped then.
            if (listener != null) {
                listener.onGameSelected(identifier);
            }
        }

        private void prepareStaticFiles() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1762)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1762);
                return;
            }
            // The download and apply run on the task pool, off the UI thread.
            TaskThreaPool.get().execute(new Runnable() {
                public static Thunder thunder;

                @Override
                public void run() {
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1748)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1748);
                        return;
                    }
                    // A download is attempted only when no downloaded file is found yet. If one
                    // already exists, this step is skipped.
                    if (!StaticFileManager.getInstance().checkHasDownloadFile()) {
                        StaticFileManager.getInstance().downloadStaticFiles();
                    }

                    // The check is repeated after a possible download. For example, when no file
                    // existed and the download produced none, nothing is applied and no refresh is
                    // posted. When a file is found, it is applied before the list reload.
                    if (StaticFileManager.getInstance().checkHasDownloadFile()) {
                        StaticFileManager.getInstance().applyDownloadFiles();

                        // Posted back to the UI thread because refreshGameList changes the adapter
                        // and redraws the grid.
                        HandlerUtil.getUIHandler().post(new Runnable() {
                            public static Thunder thunder;

                            @Override
                            public void run() {
                                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1747)) {
                                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1747);
                                    return;
                                }
                                // The success toast appears only in debug builds, and it comes
                                // before the detach check.
                                if (LogHelper.IS_DEBUG) {
                                    ToastUtils.show(getContext(), "静态文件更新成功");
                                }
                                // The same detach guard as the delayed refresh. The download may
                                // finish after the page has gone.
                                if (isFragmentDetach()) {
                                    return;
                                }
                                refreshGameList();
                            }
                        });
                    }

                }
            });
        }
    }
}
