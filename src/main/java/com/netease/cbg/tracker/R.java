package com.netease.cbg.tracker;

public final class R {

    public static final class id {

        public static final int TAG_TRACKER_IGNORE = 2131623936;
        public static final int TAG_TRACKER_PARAMS = 2131623937;
        public static final int TAG_TRACKER_PARAMS_EXTRA = 2131623938;
        public static final int TAG_TRACKER_TEXT = 2131623939;
        public static final int TAG_TRACKER_VIEW_IS_IN_LIST = 2131623940;
        public static final int item_touch_helper_previous_elevation = 2131623951;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296482;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296483;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296484;

    }

    public static final class attr {

        public static final int layoutManager = 2130772293;
        public static final int reverseLayout = 2130772295;
        public static final int spanCount = 2130772294;
        public static final int stackFromEnd = 2130772296;
    }

    public static final class styleable {

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772293, 2130772294, 2130772295, 2130772296};
    }

    public static final class string {

        public static final int app_name = 2131230755;
    }

}
