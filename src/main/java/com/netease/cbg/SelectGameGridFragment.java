/*
 * Shows a grid of games taken from AutoConfig, and passes a tapped game's identifier to the host
 * activity through OnNewMainFragmentListener. Switch mode shows the toolbar with up navigation;
 * the other mode shows a logo and a tip instead. The grid is refreshed when the view is created,
 * after a background static-file download is applied, and on a static-file update callback. Both
 * of the later refreshes are posted to the UI thread and skipped once the fragment is detached.
 * The host must implement the listener, and when a product is given, refreshGames also casts the
 * host to NewMainActivity.
 */
package com.netease.cbg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.cbg.adapter.GameSelectAdapter;
import com.netease.cbg.common.CbgBaseFragment;
import com.netease.cbg.common.OnNewMainFragmentListener;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GameInfo;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.List;

public class SelectGameGridFragment extends CbgBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,StaticFileManager.OnStaticUpdateListener {
    private OnNewMainFragmentListener listener;
    private List<GameInfo> games;
    private GridView gridView;
    private GameSelectAdapter adapter;

    /**
     * Nothing here changes it from 0, so getGamesByCategory returns the full game list.
     */
    private int category=0;
    private boolean isSwitchMode=false;
    private String product=null;

    public SelectGameGridFragment() {
        // Required empty public constructor
    }

    /**
     * The "switch" and "product" arguments are read back in onCreate, and they survive re-creation
     * because they are stored in the arguments bundle.
     */
    public static SelectGameGridFragment newInstance(boolean isSwitchMode, String product){
    	Bundle args = new Bundle();
    	args.putBoolean("switch", isSwitchMode);
    	args.putString("product", product);
        SelectGameGridFragment sf=new SelectGameGridFragment();
        sf.setArguments(args);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	isSwitchMode = getArguments().getBoolean("switch");
        	product = getArguments().getString("product");
        }
    }

    /**
     * 1 and 2 look up a named group in the category map. Any other value returns the full list.
     */
    private List<GameInfo> getGamesByCategory(int category){
    	switch(category){
    	case 1 : return AutoConfig.get().mGameCategory.get("手游");
    	case 2 : return AutoConfig.get().mGameCategory.get("端游");
    	default: return AutoConfig.get().mGameList;
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_game_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setTitle("选择游戏");
        gridView = (GridView) view.findViewById(R.id.gridView_game_list);
        adapter = new GameSelectAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        if(isSwitchMode){
	        view.findViewById(R.id.iv_logo_top).setVisibility(View.GONE);
	        view.findViewById(R.id.tv_slelect_tip).setVisibility(View.GONE);
	        mToolbar.setVisibility(View.VISIBLE);
	        setDisplayHomeAsUpEnabled(true);
        }else{
        	view.findViewById(R.id.iv_logo_top).setVisibility(View.VISIBLE);
	        view.findViewById(R.id.tv_slelect_tip).setVisibility(View.VISIBLE);
	        mToolbar.setVisibility(View.GONE);
        }
        refreshGames();
        loadStaticFiles();
    }

    /**
     * Runs on a pool thread. It downloads the static files if none are present, then checks again.
     * Only when files exist does it apply them and post a refresh. If the download left no files,
     * nothing else happens.
     */
    private void loadStaticFiles() {
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                if (!StaticFileManager.getInstance().checkHasDownloadFile()) {
                    StaticFileManager.getInstance().downloadStaticFiles();
                }
                if (StaticFileManager.getInstance().checkHasDownloadFile()) {
                    StaticFileManager.getInstance().applyDownloadFiles();
                    HandlerUtil.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (LogHelper.IS_DEBUG) {
                                ToastUtils.show(SelectGameGridFragment.this.getContext(), "静态文件更新成功");
                            }
                            // The fragment may have been detached before the posted task runs.
                            if (!isFragmentDetach()) {
                                refreshGames();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean isFragmentDetach() {
        // Treats the fragment as gone when it has no activity, the activity is finishing, or the
        // fragment is detached.
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }

    /**
     * Reloads the list for the current category and redraws the grid. When a product is set, the
     * toolbar color comes from that game's color with "#" added in front, so "ff6600" becomes
     * "#ff6600". The product must be in mGameMap.
     */
    private void refreshGames() {
        games = getGamesByCategory(category);
        adapter.setDatas(games);
        adapter.notifyDataSetChanged();

        if (product != null) {
            mToolbar.setBackgroundColor(Color.parseColor("#" + AutoConfig.get().mGameMap.get(product).color));
            ((NewMainActivity) getActivity()).setProductStatusBar(product);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button finishes the host activity. Clicks on other views are ignored.
        if (id == R.id.imageview_bar_back_button) {
            getActivity().finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked position indexes the adapter's current list.
        GameInfo info=adapter.getItem(i);
        selectGame(info.identifier);
    }

    public void selectGame(String identifier) {
    	// The listener is null after onDetach, so a selection made then is dropped.
    	if(listener!=null){
    		listener.onGameSelected(identifier);
    	}
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails right away with a
            // ClassCastException.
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

    @Override
    public void onStaticFileUpdate() {
        // Posted so the refresh runs on the UI thread, and skipped if the fragment has been
        // detached by then.
        HandlerUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentDetach()) {
                    refreshGames();
                }
            }
        });
    }
}
