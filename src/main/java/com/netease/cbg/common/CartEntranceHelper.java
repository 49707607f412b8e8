/*
 * Connects the cart entrance views in activity layouts to CartManager and opens the order page
 * when one is tapped. Building the single helper sets CartManager's star count time and installs a
 * listener that broadcasts ACTION_UPDATE_USER_DATA on each cart change. An activity calls onResume
 * to register its entrance view and onStop to unregister it, so the two calls should be paired.
 * release() clears the holder and CartManager. Except for the constructor, each method first asks
 * thunder, when set, whether ThunderUtil should take the call and return its result instead.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.activities.EmbedFragmentActivity;
import com.netease.cbg.fragments.OrderFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.widget.CartEntranceView;
import com.netease.cbgbase.common.CartManager;
import com.netease.cbgbase.utils.Singleton;

@Deprecated
public class CartEntranceHelper {
    /**
     * Null by default, and while it is null every method runs its own body.
     */
    public static Thunder thunder;
    /**
     * Supplies the helper returned by init(), which either takes it from thunder or calls the
     * private constructor.
     */
    private static Singleton<CartEntranceHelper> instanceHolder =
            new Singleton<CartEntranceHelper>() {
                @Override
                protected CartEntranceHelper init() {
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder,
                            false, 916)) {
                        return (CartEntranceHelper) ThunderUtil.drop(new Object[0], null,
                                this, thunder, false, 916);
                    }
                    return new CartEntranceHelper();
                }
            };

    private CartEntranceHelper() {
        // 15 * 60 * 1000 ms is 900000 ms, which is fifteen minutes.
        CartManager.getInstance().setStarCountTime(15 * 60 * 1000);
        CartManager.getInstance().setOnCartChangeListener(
                new CartManager.OnCartChangeListener() {
                    @Override
                    public void onCarChanged() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this
                                , thunder, false, 917)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder,
                                    false, 917);
                            return;
                        }
                        // Tells receivers of ACTION_UPDATE_USER_DATA that cart data changed; the
                        // intent carries no data.
                        BroadcastUtil.sendBroadcast(CbgApp.getContext(), new Intent(CbgIntent
                                .ACTION_UPDATE_USER_DATA));
                    }
                });
    }

    public static CartEntranceHelper getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder,
                true, 919)) {
            return (CartEntranceHelper) ThunderUtil.drop(new Object[0], null, null, thunder,
                    true, 919);
        }
        return instanceHolder.get();
    }

    public void updateCartInfo(int orderCount, int starCount) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{orderCount, starCount}, new
                Class[]{int.class, int.class}, this, thunder, false, 920)) {
            ThunderUtil.dropVoid(new Object[]{orderCount, starCount}, new Class[]{int.class,
                    int.class}, this, thunder, false, 920);
            return;
        }
        // Passes the order and star counts straight to CartManager.
        CartManager.getInstance().updateCartInfo(orderCount, starCount);
    }

    public void onResume(final Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity
                .class}, this, thunder, false, 921)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this,
                    thunder, false, 921);
            return;
        }
        // An activity without a view of id ce_flow_cart_entrance is skipped.
        final CartEntranceView cartEntranceView = (CartEntranceView) activity.findViewById(R.id
                .ce_flow_cart_entrance);
        if (cartEntranceView != null) {
            CartManager.getInstance().addCartEntranceView(cartEntranceView);
            // Tapping the entrance opens EmbedFragmentActivity hosting OrderFragment with the
            // title "订单", extra_show_finish set and EXTRA_SHOW_TITLE off.
            cartEntranceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View
                            .class}, this, thunder, false, 918)) {
                        ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this,
                                thunder, false, 918);
                        return;
                    }
                    Intent intent = new Intent(cartEntranceView.getContext(),
                            EmbedFragmentActivity.class);
                    intent.putExtra(EmbedFragmentActivity.EXTRA_FRAGMENT_CLASS, OrderFragment
                            .class);
                    intent.putExtra(EmbedFragmentActivity.EXTRA_TITLE, "订单");
                    intent.putExtra("extra_show_finish", true);
                    intent.putExtra(EmbedFragmentActivity.EXTRA_SHOW_TITLE, false);
                    cartEntranceView.getContext().startActivity(intent);
                }
            });
        }
    }

    public void onStop(Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity
                .class}, this, thunder, false, 922)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, this,
                    thunder, false, 922);
            return;
        }
        // Looks up the same id as onResume, so the view registered there is the one removed.
        CartEntranceView cartEntranceView = (CartEntranceView) activity.findViewById(R.id
                .ce_flow_cart_entrance);
        if (cartEntranceView != null) {
            CartManager.getInstance().removeCartEntranceView(cartEntranceView);
        }
    }

    public void release() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false,
                923)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 923);
            return;
        }
        // Releases the held helper and then CartManager's state.
        instanceHolder.release();
        CartManager.getInstance().release();
    }
}
