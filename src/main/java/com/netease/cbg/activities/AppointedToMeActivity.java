/*
 * Lists the equipment appointed to the current user. onCreate builds an EquipListLayout against
 * the appointed_to_me endpoint, sets its empty-state text and image, starts it, and adds it to the
 * layout_con container before setting up the toolbar. As in the other screens, onCreate is first
 * offered to ThunderUtil, here under index 58.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.EquipListLayout;

import java.util.HashMap;

public class AppointedToMeActivity extends NewActivityBase {
    public static Thunder thunder;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 58)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 58);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointed_me);
        container = (ViewGroup) findViewById(R.id.layout_con);
        // Empty parameter map: the request's act is already carried in the URL's query string.
        HashMap<String, String> map = new HashMap();

        EquipListLayout equipListLayout = new EquipListLayout(this, map, mProductFactory.Http.getHttpUrl("user_info.py?act=appointed_to_me"));
        equipListLayout.setEmptyView(getString(R.string.not_appoint_me), R.drawable.icon_placeholder_not_appoint_me);
        equipListLayout.start();
        container.addView(equipListLayout);
        setupToolbar();
        setTitle("指定我");
    }
}
