/*
 * Lists the visible games of one category from AutoConfig and reports the tapped game's identifier
 * to the host activity. newInstance stores the category under "index". onCreateView reads it,
 * picks the list through getGamesByCategory and keeps only visible entries. It then sets up the
 * ListView with spacer header and footer, _ViewAdapter and _OnItemClickListener. The host is
 * captured in onAttach as an OnNewMainFragmentListener and cleared in onDetach, so clicks reach it
 * only while the fragment is attached.
 */
package com.netease.cbg.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.OnNewMainFragmentListener;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.CollectionUtil;

import java.util.List;

/**
 * Activities that contain this fragment must implement the
 * {@link OnNewMainFragmentListener} interface
 * to handle interaction events.
 */
public class GameListFragment extends CbgBaseFragment {
    /**
     * When this is non-null, every method of the outer class first asks ThunderUtil.canDrop
     * whether to hand the call to ThunderUtil.drop or dropVoid, and if so returns that result
     * instead of running its body. The nested adapter and listener check their own static hooks.
     */
    public static Thunder thunder;

    private ListView listView;
    /**
     * 1 and 2 select the "手游" and "端游" groups of AutoConfig.mGameCategory; any other value shows
     * AutoConfig.mGameList.
     */
    private int category;
    /**
     * Visible games in display order, rebuilt on each onCreateView. Adapter positions, and click
     * positions once the header is subtracted, index into this list.
     */
    private List<GameInfo> games;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnNewMainFragmentListener listener;

    /**
     * The category travels in the arguments rather than a field, so the system can restore it when
     * it recreates the fragment.
     */
    public static GameListFragment newInstance(int category) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{category}, argTypes, null, thunder, true, 1582)) {
                return (GameListFragment) ThunderUtil.drop(new Object[]{category}, argTypes, null, thunder, true, 1582);
            }
        }
        GameListFragment fragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{inflater, parent, savedInstanceState}, argTypes, this, thunder, false, 1583)) {
                return (View) ThunderUtil.drop(new Object[]{inflater, parent, savedInstanceState}, argTypes, this, thunder, false, 1583);
            }
        }
        if (getArguments() != null) {
            category = getArguments().getInt("index");
        }
        games = getGamesByCategory(category);
        // Hidden games are dropped here, so the adapter count and the click positions refer only
        // to visible games.
        games = CollectionUtil.filter(games, new CollectionUtil.ItemFilter<GameInfo>() {
            public static Thunder thunder;

            @Override
            public boolean filter(GameInfo item) {
                return item.visible;
            }
        });

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_list, parent, false);

        listView = (ListView) view.findViewById(R.id.listView_game);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        addHeaderAndFooter();
        listView.setAdapter(new _ViewAdapter());
        listView.setOnItemClickListener(new _OnItemClickListener());
        return view;
    }

    private List<GameInfo> getGamesByCategory(int category) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{category}, argTypes, this, thunder, false, 1584)) {
                return (List<GameInfo>) ThunderUtil.drop(new Object[]{category}, argTypes, this, thunder, false, 1584);
            }
        }
        List<GameInfo> list;
        switch (category) {
            case 1:
                list = AutoConfig.get().mGameCategory.get("手游");
                break;
            case 2:
                list = AutoConfig.get().mGameCategory.get("端游");
                break;
            default:
                list = AutoConfig.get().mGameList;
                break;
        }
        return list;
    }

    /**
     * Both spacers are 10dp tall and have no background because color id 0 is passed. They pad the
     * top and bottom of the list, and the header shifts every item position by one.
     */
    private void addHeaderAndFooter() {
        if (thunder != null) {
            Class[] argTypes = null;
            if (ThunderUtil.canDrop(new Object[0], argTypes, this, thunder, false, 1585)) {
                ThunderUtil.dropVoid(new Object[0], argTypes, this, thunder, false, 1585);
                return;
            }
        }
        listView.addHeaderView(createSpacer(0));
        listView.addFooterView(createSpacer(0));
    }

    /**
     * Shows games by position. getItem and getItemId return null and 0, so the click listener
     * reads from games directly rather than through the adapter.
     */
    public class _ViewAdapter extends BaseAdapter {
        public static Thunder thunder;

        private _ViewAdapter() {
        }

        @Override
        public int getCount() {
            if (thunder != null) {
                Class[] argTypes = null;
                if (ThunderUtil.canDrop(new Object[0], argTypes, this, thunder, false, 1580)) {
                    return (int) ((Integer) ThunderUtil.drop(new Object[0], argTypes, this, thunder, false, 1580));
                }
            }
            return games.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{int.class, View.class, ViewGroup.class};
                if (ThunderUtil.canDrop(new Object[]{position, view, parent}, argTypes, this, thunder, false, 1581)) {
                    return (View) ThunderUtil.drop(new Object[]{position, view, parent}, argTypes, this, thunder, false, 1581);
                }
            }
            // A recycled row from ListView is reused when one is offered, so every field of the
            // row is set again below.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.game_list_item, parent, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview_icon);
            TextView txtName = (TextView) view.findViewById(R.id.txt_game_name);
            TextView txtDesc = (TextView) view.findViewById(R.id.txt_game_desc);
            GameInfo item = games.get(position);
            ImageHelper.getInstance().displayCircle(imageView, item.icon);
            txtName.setText(item.name);
            txtDesc.setText(item.desc);
            return view;
        }
    }

    /**
     * Maps a tapped list position back to a visible game and passes its identifier to the host.
     */
    public class _OnItemClickListener implements AdapterView.OnItemClickListener {
        public static Thunder thunder;

        private _OnItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{AdapterView.class, View.class, int.class, long.class};
                if (ThunderUtil.canDrop(new Object[]{parent, view, position, id}, argTypes, this, thunder, false, 1579)) {
                    ThunderUtil.dropVoid(new Object[]{parent, view, position, id}, argTypes, this, thunder, false, 1579);
                    return;
                }
            }
            // ListView positions count the header, so with one header a tap on the first game
            // arrives as position 1 and maps to index 0. The footer arrives as games.size() + 1,
            // which maps past the end of the list.
            int pos = position - listView.getHeaderViewsCount();
            // header and footer spacers are not games
            if (pos < 0 || pos >= games.size()) {
                return;
            }
            String gameIdentifier = games.get(pos).identifier;
            listener.onGameSelected(gameIdentifier);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, argTypes, this, thunder, false, 1587)) {
                ThunderUtil.dropVoid(new Object[]{activity}, argTypes, this, thunder, false, 1587);
                return;
            }
        }
        super.onAttach(activity);
        // The host activity must implement OnNewMainFragmentListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        try {
            listener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        if (thunder != null) {
            Class[] argTypes = null;
            if (ThunderUtil.canDrop(new Object[0], argTypes, this, thunder, false, 1588)) {
                ThunderUtil.dropVoid(new Object[0], argTypes, this, thunder, false, 1588);
                return;
            }
        }
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to the activity after it is
        // detached.
        listener = null;
    }

    /**
     * Converts dp to pixels with the current display density and truncates the result; for
     * example, 10dp at density 2.0 gives 20px.
     */
    private int dpToPx(float dp) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{float.class};
            if (ThunderUtil.canDrop(new Object[]{dp}, argTypes, this, thunder, false, 1589)) {
                return (int) ((Integer) ThunderUtil.drop(new Object[]{dp}, argTypes, this, thunder, false, 1589));
            }
        }
        return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    private float convertDimension(int unit, float value) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, float.class};
            if (ThunderUtil.canDrop(new Object[]{unit, value}, argTypes, this, thunder, false, 1590)) {
                return (float) ((Float) ThunderUtil.drop(new Object[]{unit, value}, argTypes, this, thunder, false, 1590));
            }
        }
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * colorId 0 means no background; any other value is read as a color resource id.
     * AbsListView.LayoutParams are used because the spacer is added to a ListView as a header or
     * footer.
     */
    private FrameLayout createSpacer(int colorId) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{colorId}, argTypes, this, thunder, false, 1586)) {
                return (FrameLayout) ThunderUtil.drop(new Object[]{colorId}, argTypes, this, thunder, false, 1586);
            }
        }
        FrameLayout container = new FrameLayout(getActivity());

        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(10));

        if (colorId != 0) {
            container.setBackgroundColor(getResources().getColor(colorId));
        }
        container.setLayoutParams(params);
        return container;
    }
}
