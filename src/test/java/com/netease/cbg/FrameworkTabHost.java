package com.netease.cbg;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never puts their indicators
 * into the TabWidget, so code that looks a tab's view up there (TabPager) finds none. These two
 * shadows, named in robolectric.properties, let TabHost and TabSpec run the framework's code.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
