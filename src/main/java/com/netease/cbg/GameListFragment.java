/*
 * Shows one category of games from AutoConfig as a list and passes the chosen game's identifier to
 * the host activity. The "index" argument set by newInstance picks the list in onCreateView. The
 * adapter and the click listener both read that same gameList field. Clicks reach the host through
 * the listener saved in onAttach, so the host must implement OnNewMainFragmentListener. Ten-dp
 * blank header and footer rows pad the list, which shifts click positions by the header count.
 */
package com.netease.cbg;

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

import com.netease.cbg.common.CbgBaseFragment;
import com.netease.cbg.common.OnNewMainFragmentListener;
import com.netease.cbg.common.RemoteImageCache;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbgbase.net.ImageHelper;

import java.util.List;

public class GameListFragment extends CbgBaseFragment {
    private int index;
    private ListView listView;
    private List<GameInfo> gameList;
    private OnNewMainFragmentListener listener;

    public static GameListFragment newInstance(int index) {
        GameListFragment frag = new GameListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, index stays 0 and the full game list is shown.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
        gameList = loadGameList(index);
        View rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView_game);
        addHeaderAndFooter();
        listView.setAdapter(new GameAdapter());
        listView.setOnItemClickListener(new ItemClickListener());
        return rootView;
    }

    /**
     * 1 reads the "手游" entry of the category map, 2 the "端游" entry, and 0 or any other value the
     * full list.
     */
    private List<GameInfo> loadGameList(int index) {
        List<GameInfo> list;
        switch (index) {
            case 1:
                list = AutoConfig.get().mGameCategory.get("手游");
                break;
            case 2:
                list = AutoConfig.get().mGameCategory.get("端游");
                break;
            case 0:
            default:
                list = AutoConfig.get().mGameList;
                break;
        }
        return list;
    }

    private void addHeaderAndFooter() {
        // Both pads pass 0, so neither gets a background color.
        listView.addHeaderView(createPaddingView(0));
        listView.addFooterView(createPaddingView(0));
    }

    /**
     * bkColor is a color resource id; 0 means no background is set.
     */
    private FrameLayout createPaddingView(int bkColor) {
        FrameLayout layout = new FrameLayout(getActivity());
        // A 10 dp height in pixels; at density 2.0 that is 20 px.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpToPixels(10));
        if (bkColor != 0) {
            layout.setBackgroundColor(getResources().getColor(bkColor));
        }
        layout.setLayoutParams(param);
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails if the host does not implement the interface; the error is thrown
            // again with a message naming the activity.
            listener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops the fragment from keeping a reference to the old activity
        // after detach.
        listener = null;
    }

    private int dpToPixels(float dp) {
        // The cast cuts off the fraction: 10 dp at density 1.33 gives 13.3, which becomes 13.
        return (int) dimensionToPixels(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    private float dimensionToPixels(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    class GameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int i) {
            // No item objects are offered; getView and the click listener index gameList directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a row only when there is no recycled view, and fills the fields again on
            // every call.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.game_list_item, viewGroup, false);
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.imageview_icon);
            TextView nameText = (TextView) view.findViewById(R.id.txt_game_name);
            TextView descText = (TextView) view.findViewById(R.id.txt_game_desc);
            GameInfo gameInfo = gameList.get(i);
            // The icon URL goes through RemoteImageCache before it is drawn as a circle.
            ImageHelper.getInstance().displayCircle(iconView, RemoteImageCache.getUrlWithCache(gameInfo.icon));
            nameText.setText(gameInfo.name);
            descText.setText(gameInfo.desc);
            return view;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The adapter position counts the header row. With one header, position 1 is game 0.
            // The header gives -1 and the footer gives gameList.size(), and the bounds check
            // rejects both.
            int index = i - listView.getHeaderViewsCount();
            if (index < 0 || index >= gameList.size()) {
                return;
            }
            String identifier = gameList.get(index).identifier;
            listener.onGameSelected(identifier);
        }
    }
}
