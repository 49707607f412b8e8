/*
 * Shows a list of Advertise items as swipeable ViewPager pages, each a cropped image, with a
 * numbered or dotted page indicator and optional autoplay. setBanners copies the data, rebuilds
 * every page and builds the indicator for the chosen mode. startPlay starts a single background
 * scheduler that posts a message to mHandler every 5 s, and playNext then advances the pager on
 * the handler's thread. Every page change goes through onPageSelected into setLastIndex, which
 * moves the selected state between indicator children. mLastIndex is also where autoplay continues
 * from, while mIsPaused holds autoplay off during a drag.
 */
package com.netease.cbgbase.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.advertise.Advertise;
import com.netease.cbgbase.advertise.AdvertiseLauncher;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DimenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告栏
 * 
 * @see Advertise
 */
public class AdBanner extends FrameLayout {

    // 使用小圆点指示导航器
    public static final int INDICATOR_CIRCLE_DOT = 2;
    // 使用阿拉伯数字指示导航
    public static final int INDICATOR_TEXT = 1;

    // 圆点指示器容器
    private LinearLayout mGuideContainerOuter;
    // 轮播,自动滑动播放的东西
    private Handler mHandler;
    // 周期任务类,用于滑动.
    private ScheduledExecutorService mScheduledExecutorService;
    private ViewPager mViewPager;
    // 数字指示器容器
    private LinearLayout mGuideContainer;
    // 广告数据
    private List<Advertise> mBanners = new ArrayList<Advertise>();
    // 用户拖动时暂停轮播
    private boolean mIsPaused = false;
    /**
     * Index of the page whose indicator child is currently selected, or -1 until one has been.
     * playNext advances from this value, not from the ViewPager's own current item.
     */
    private int mLastIndex = -1;
    // 点击广告时的跳转处理
    private AdvertiseLauncher mAdvertiseLauncher;

    // context 为空或 Activity 正在结束时返回 true
    private boolean checkActivityFinish(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    // 广告页的适配器
    private PagerAdapter mAdapter = new PagerAdapter() {

        // The page count follows mBanners directly, so mAdapter.notifyDataSetChanged must follow
        // every change to that list.
        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object returned by instantiateItem is the page's ImageView itself, so an
            // identity comparison is enough.
            return arg0 == arg1;
        }

        // 每页用一个 ImageView 显示广告图片
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Loads the image from the item's icon field through the shared ImageHelper instance.
            ImageHelper.getInstance().display(image, mBanners.get(position).icon);
            // The listener captures the page position and reads mBanners at click time. Nothing
            // happens when no launcher has been set.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdvertiseLauncher != null) {
                        mAdvertiseLauncher.launch(getContext(), mBanners.get(position));
                    }
                }
            });

            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView created in instantiateItem, so removing it takes out exactly
            // that page.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
            // Pages therefore show the new data after setBanners instead of keeping their old
            // images.
            return POSITION_NONE;
        }
    };
    
    // 用于更新指示器并在拖动时暂停轮播
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator and mLastIndex in step with every page change, whether it comes
            // from a swipe or from playNext.
            setLastIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Autoplay ticks are skipped while a page is being dragged or is still settling. They
            // resume once the pager reports it is idle.
            if (state == ViewPager.SCROLL_STATE_DRAGGING
                    || state == ViewPager.SCROLL_STATE_SETTLING) {
                mIsPaused = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                mIsPaused = false;
            }
        }

    };

    public AdBanner(Context context) {
        super(context);
        init(null, 0);
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflates the layout into this FrameLayout. The three lookups below depend on views with
        // these ids existing in that layout.
        inflate(getContext(), R.layout.base_widget_ad_banner, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_adbanner);//广告栏
        mGuideContainer = (LinearLayout) findViewById(R.id.banner_guide_container);//导航
        mGuideContainerOuter = (LinearLayout) findViewById(R.id.banner_guide_container_outer);//外层导航
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // The Handler is bound to the looper of the thread that builds the view. Tick messages
        // from the scheduler's background thread arrive here, so playNext touches the ViewPager
        // only on this thread. Any message advances one page.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                playNext();
            }
        };
    }

    public void setAdvertiseLauncher(AdvertiseLauncher launcher) {
        mAdvertiseLauncher = launcher;
    }

    /**
     * Replaces the content: a null list is treated as empty, all pages are rebuilt, and then the
     * indicator for the mode is rebuilt. A mode other than 1 or 2 leaves the indicators and
     * mDotContainer unchanged. Autoplay is not started here.
     */
    public void setBanners(List<Advertise> advertises, int mode) {
        mBanners.clear();
        if (advertises != null) {
            mBanners.addAll(advertises);
        }
        mAdapter.notifyDataSetChanged();

        if (mode == INDICATOR_TEXT) {
            mGuideContainer.setVisibility(View.VISIBLE);
            mDotContainer = mGuideContainer;
            inflateTextDotGuides();
        } else if (mode == INDICATOR_CIRCLE_DOT) {
            mGuideContainerOuter.setVisibility(View.VISIBLE);
            mDotContainer = mGuideContainerOuter;
            inflateCircleDotGuides();
        }
    }

    /* 当前使用的指示器容器 */
    private ViewGroup mDotContainer;

    // 数字指示器--1,2,3,4
    private void inflateTextDotGuides() {
        // Clears the earlier children so repeated setBanners calls do not pile up indicator views.
        mDotContainer.removeAllViews();
        for (int i = 0; i < mBanners.size(); i++) {
            TextView dot = new TextView(getContext());
            dot.setBackgroundResource(R.drawable.base_dot_guide);
            dot.setGravity(Gravity.CENTER);
            dot.setText(String.valueOf(i + 1));
            dot.setIncludeFontPadding(false);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            dot.setTextColor(getResources().getColor(R.color.base_color_white));

            // Each number sits in a 10dp square with a 2dp left gap. For example, three banners
            // show "1", "2" and "3".
            int sub = DimenUtil.dip2px(getContext(), 10);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(sub, sub);
            dotParams.setMargins(DimenUtil.dip2px(getContext(), 2), 0, 0, 0);
            mGuideContainer.addView(dot, dotParams);
        }
        // With zero or one banner the indicator is hidden.
        if (mBanners.size() < 2) {
            mDotContainer.setVisibility(GONE);
        } else {
            mDotContainer.setVisibility(VISIBLE);
        }
        // After 10 ms this selects the child for the pager's current item through setLastIndex.
        // That call deselects the child at the old mLastIndex, if there is one, and selects the
        // new one.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setLastIndex(mViewPager.getCurrentItem());
            }
        }, 10);
    }

    // 圆点指示器--OOOOO
    private void inflateCircleDotGuides() {
        mDotContainer.removeAllViews();
        for (int i = 0; i < mBanners.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // The dot size is read from a dimension resource and also used as the left margin, so
            // the gap between dots equals one dot's width.
            int sub = getResources().getDimensionPixelSize(R.dimen.base_dot_guide_size);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(sub, sub);
            dotParams.setMargins(sub, 0, 0, 0);
            mDotContainer.addView(dot, dotParams);
            dot.setImageResource(R.drawable.dot_guide_circle);
        }
        if (mBanners.size() < 2) {
            mDotContainer.setVisibility(GONE);
        } else {
            mDotContainer.setVisibility(VISIBLE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setLastIndex(mViewPager.getCurrentItem());
            }
        }, 10);
    }

    // 轮播--启动
    public void startPlay() {
        // Autoplay needs at least two banners. With fewer, nothing is scheduled.
        if (mBanners.size() < 2) {
            return;
        }
        // This guard keeps a single scheduler across repeated startPlay calls. stopPlay nulls the
        // field so playback can be started again.
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes 5 s after the start. Each later tick comes 5 s after the
            // previous one finishes.
            mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // When the view's context is null or is a finishing Activity, autoplay stops
                    // itself from the scheduler thread instead of posting another tick.
                    if (checkActivityFinish(mViewPager.getContext())) {
                        stopPlay();
                    } else {
                        mHandler.obtainMessage().sendToTarget();
                    }
                }
            }, 5, 5, TimeUnit.SECONDS);
        }
    }

    // 轮播--停止
    public void stopPlay() {
        if (mScheduledExecutorService != null) {
            // shutdownNow cancels the periodic task. Nulling the field lets startPlay create a new
            // scheduler later.
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
        if (mHandler != null) {
            // Drops tick messages that are already queued, so no page change arrives after a stop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void playNext() {
        // Skips the tick while the user is dragging. The size check also keeps the modulo below
        // from dividing by zero.
        if (!mIsPaused && mBanners.size() != 0) {
            // The index wraps around: with 3 banners and mLastIndex 2, next is 0. With mLastIndex
            // -1, next is also 0.
            int next = (mLastIndex + 1) % mBanners.size();
            mViewPager.setCurrentItem(next);
        }
    }

    private void setLastIndex(int index) {
        // If mDotContainer is null or has no child at the new index, the exception is caught and
        // printed. mLastIndex then keeps its old value.
        try {
            // Deselects only when an earlier selection exists and differs from the new one.
            // Re-selecting the same index leaves it selected.
            if (mLastIndex != -1 && mLastIndex != index) {
                View last = mDotContainer.getChildAt(mLastIndex);
                if (last != null) {
                    last.setSelected(false);
                }
            }
            // mLastIndex changes only after this selection succeeds.
            mDotContainer.getChildAt(index).setSelected(true);
            mLastIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
