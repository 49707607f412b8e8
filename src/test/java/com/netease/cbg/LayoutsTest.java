/*
 * Finds every layout id by reflection on R.layout and inflates each one under the app's theme.
 * Failures are collected rather than thrown, so one run reports all the layouts that break, each
 * with its deepest cause. The root tag is read first because a merge layout must be attached to a
 * parent.
 */
package com.netease.cbg;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.netease.cbgbase.CbgBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every layout the app ships, under the app's theme: a missing resource, attribute or
 * widget class fails it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As CbgApp does first: some widgets read resources through CbgBase's context.
        CbgBase.init(app);
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each public field of R.layout is one layout id.
        Field[] layouts = R.layout.class.getFields();
        List<String> failures = new ArrayList<>();
        for (Field field : layouts) {
            // The fields are static, so they are read with a null receiver.
            int id = field.getInt(null);
            try {
                // A <merge> layout can only be inflated into its parent.
                boolean merge = "merge".equals(rootTag(context, id));
                // The throwaway FrameLayout gives a non-merge root its layout params without
                // keeping it. A merge root is attached to the FrameLayout, which is the only way
                // it can be inflated.
                inflater.inflate(id, new FrameLayout(context), merge);
            } catch (Throwable e) {
                Throwable cause = e;
                // Follows the cause chain to its end. The self-check stops at a throwable that
                // names itself as its cause.
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e + (cause != e ? "\n    cause: " + cause : ""));
            }
        }
        assertTrue(failures.size() + " of " + layouts.length + " layouts do not inflate:\n"
                + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Returns the name of the first start tag, skipping the document start and any text before it.
     * It returns null when the document ends with no element. The parser is closed afterwards.
     */
    private static String rootTag(Context context, int id) throws Exception {
        try (XmlResourceParser parser = context.getResources().getLayout(id)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            return type == XmlPullParser.START_TAG ? parser.getName() : null;
        }
    }
}
