/*
 * Builds a three-column grid of game cells for one category of the auto config and reports a
 * tapped cell to the hosting activity. onCreate reads the category from the arguments, picks the
 * list and cuts it to the first nine entries, remembering whether anything was dropped.
 * onCreateView then inflates one cell per game, sizing icons and fitting text to a width derived
 * from the screen, and reveals the more button only when entries were dropped. Each cell keeps its
 * game identifier in a tag holder, which the click listener reads back and hands to selectGame,
 * which forwards it to the listener captured in onAttach and cleared in onDetach.
 */
package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Space;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.common.CbgBaseFragment;
import com.netease.cbg.common.OnNewMainFragmentListener;
import com.netease.cbg.common.RemoteImageCache;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameGridFragment extends CbgBaseFragment {
    private List<GameInfo> gameList;

    private int category = 0;
    /**
     * Stays true unless onCreate cut the list; setupMoreButton uses it to decide whether the more
     * button is wired up and shown.
     */
    private boolean allShown = true;

    private GridLayout gridLayout;
    private Button moreButton;

    private OnNewMainFragmentListener listener;

    /**
     * The category travels under the "index" argument key, which onCreate reads back; the more
     * button passes the same key as an intent extra.
     */
    public static GameGridFragment newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt("index", category);
        GameGridFragment fragment = new GameGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getInt("index");
        }

        gameList = getGameList(category);
        // Keeps at most nine games, which is three full rows; e.g. a category of 14 games shows
        // the first 9 and flags the rest for the more button.
        if (gameList.size() > 9) {
            gameList = gameList.subList(0, 9);
            allShown = false;
        }
    }

    /**
     * Categories 1 and 2 look up the per-category map under fixed keys; any other value, including
     * 0, returns the full game list.
     */
    private List<GameInfo> getGameList(int category) {
        List<GameInfo> gamez;
        switch (category) {
            case 1:
                gamez = AutoConfig.get().mGameCategory.get("\u624b\u6e38");
                break;
            case 2:
                gamez = AutoConfig.get().mGameCategory.get("\u7aef\u6e38");
                break;
            default:
                gamez = AutoConfig.get().mGameList;
        }
        return gamez;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_game_grid, container, false);
        gridLayout = (GridLayout) fragmentView.findViewById(R.id.gridView_game_list);
        moreButton = (Button) fragmentView.findViewById(R.id.btn_more_game);
        // Both steps rely on gameList and allShown, which onCreate sets earlier in the fragment
        // lifecycle.
        buildGameItems();
        setupMoreButton();
        return fragmentView;
    }

    private void setupMoreButton() {
        // When every game fits, the button keeps whatever visibility the layout gives it.
        if (!allShown) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GameListActivity.class);
                    intent.putExtra("index", category);
                    startActivity(intent);
                }
            });
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    private void buildGameItems() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cell width is the screen width less 86dp, split three ways, and the 86dp includes room
        // for the two 28dp column spacers; e.g. a 1080px screen at density 3 gives (1080 - 258) /
        // 3 = 274px.
        int cellWidth = (displayMetrics.widthPixels - dpToPx(86)) / 3;

        for (int i = 0; i < gameList.size(); i++) {
            // The spacer is added before its cell, so the spacers and cells alternate in the
            // grid's flow order.
            addRowSpacer(i);

            GameInfo gameInfo = gameList.get(i);
            final GridItemHolder holder = new GridItemHolder();
            View cellView = getActivity().getLayoutInflater().inflate(R.layout.game_grid_item, null);
            // The listener finds its game through the holder set as the tag below, so the tag must
            // be in place before any click arrives.
            cellView.setOnClickListener(new GridItemClickListener());
            holder.gameId = gameInfo.identifier;
            holder.icon = (ImageView) cellView.findViewById(R.id.imageView_icon);
            holder.nameView = (TextView) cellView.findViewById(R.id.textView_title);
            holder.descView = (TextView) cellView.findViewById(R.id.textView_desc);

            cellView.setTag(holder);

            ImageLoader.getInstance().displayImage(RemoteImageCache.getUrlWithCache(gameInfo.icon), holder.icon);
            // Icons are made square at the computed cell width.
            holder.icon.getLayoutParams().width = cellWidth;
            holder.icon.getLayoutParams().height = cellWidth;

            fitTextSize(holder.nameView, gameInfo.name, cellWidth);
            setTextLines(holder.descView, gameInfo.desc, cellWidth);
            gridLayout.addView(cellView);
        }
    }

    /**
     * Inside a row, a 28dp-wide Space separates cells; at the start of every later row (i = 3, 6)
     * a band of vertical spacers goes in instead, and nothing is added before the first cell.
     */
    private void addRowSpacer(int i) {
        if (i != 0) {
            if (i % 3 == 0) {
                addVerticalSpacer();
            } else {
                Space space = new Space(getActivity());
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = dpToPx(28);
                gridLayout.addView(space, layoutParams);
            }
        }
    }

    private void addVerticalSpacer() {
        // Five matches the slots a row takes, three cells and two column spacers, so this adds one
        // 20dp-high blank row of the same length.
        for (int j = 0; j < 5; j++) {
            Space space = new Space(getActivity());
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.height = dpToPx(20);
            gridLayout.addView(space, layoutParams);
        }
    }

    private void fitTextSize(TextView textView, String text, int cellWidth) {
        final int MAX_FONT_SIZE = 14;
        final int MIN_FONT_SIZE = 12;
        // Tries 14, 13 and 12 dip and stops at the first size whose measured width is below the
        // cell width; if none fits, the text stays at 12. E.g. with a 274px cell, widths of 300,
        // 280 and 260px stop at 12.
        for (int fontSize = MAX_FONT_SIZE; fontSize >= MIN_FONT_SIZE; fontSize--) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            float textWidth = textView.getPaint().measureText(text);
            if ((int) textWidth < cellWidth) {
                break;
            }
        }
        textView.setText(text);
    }

    private void setTextLines(TextView descView, String text, int cellWidth) {
        final int MAX_TEXT_LINES = 2;
        float textWidth = descView.getPaint().measureText(text);
        // Ceiling division of text width by cell width: 500px in a 274px cell gives 499 / 274 + 1
        // = 2 lines and 274px gives 1; empty text measures 0, and -1 / 274 truncates to 0, so it
        // still gets 1 line.
        int textLines = ((int) textWidth - 1) / cellWidth + 1;
        // Capped at two lines however long the text measures.
        descView.setLines(Math.min(MAX_TEXT_LINES, textLines));
        descView.setText(text);
    }

    private int dpToPx(float dp) {
        return (int) toDimension(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    private float toDimension(int type, float value) {
        return TypedValue.applyDimension(type, value, getResources().getDisplayMetrics());
    }

    /**
     * Does nothing while detached, because onDetach clears the listener.
     */
    public void selectGame(String id) {
        if (listener != null) {
            listener.onGameSelected(id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes attaching fail straight away when the activity does not implement the
            // listener interface.
            listener = (OnNewMainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    class GridItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GridItemHolder holder = (GridItemHolder) view.getTag();
            selectGame(holder.gameId);
        }
    }

    /**
     * Per-cell views plus the game id, stored as the cell's tag so the click listener can read the
     * id.
     */
    class GridItemHolder {
        String gameId;
        ImageView icon;
        TextView nameView;
        TextView descView;
    }

}
