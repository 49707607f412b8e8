/*
 * Shows an in-app reminder that an unpaid order in the shopping cart is about to be removed.
 * showOrderExpire builds an AppNotification whose view comes from an AppNotificationViewHolder,
 * fills in a title and HTML content from the order, and hands it to the AppNotificationManager
 * singleton. Both listeners capture the same final notification, so a tap removes it and opens the
 * cart page, while cancelling only removes it.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.netease.cbg.activities.EmbedFragmentActivity;
import com.netease.cbg.fragments.OrderFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbg.viewholder.AppNotificationViewHolder;
import com.netease.cbgbase.app.AppNotification;
import com.netease.cbgbase.app.AppNotificationManager;

public class CbgAppNotificationUtil {
	/**
	 * Type code written to notification.type for every reminder this class shows.
	 */
	public static final int MSG_TYPE_EXPIRE_ORDER = 1;
    public static Thunder thunder;
	/**
	 * When thunder is set and ThunderUtil.canDrop accepts the arguments, the call goes to
	 * ThunderUtil.dropVoid and nothing below runs; static methods here pass null as the receiver
	 * and true.
	 */
	public static void showOrderExpire(final Context context, Order order) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Context.class, Order.class};
            if (ThunderUtil.canDrop(new Object[]{context, order}, argTypes, null, thunder, true, 927)) {
                ThunderUtil.dropVoid(new Object[]{context, order}, argTypes, null, thunder, true, 927);
                return;
            }
        }
		// Declared final so the anonymous listeners below can remove this exact instance.
		final AppNotification notification = new AppNotification();
		final AppNotificationViewHolder viewHolder = new AppNotificationViewHolder(context);
		notification.view = viewHolder.mView;
		notification.type = MSG_TYPE_EXPIRE_ORDER;
		viewHolder.setTitle("支付提醒");
		// The text says the order's item, shown in the highlight color, leaves the cart in 5
		// minutes and should be paid; order.getEquipName() fills %s and Html.fromHtml turns the
		// markup into styled text.
		viewHolder.setContent(Html.fromHtml(
				String.format("<span>5分钟后购物车的" + "<span><font color=\"#33f397\">[%s]</span>将移除，请及时支付</span>",
				order.getEquipName())));
		viewHolder.setOnClickListener(new View.OnClickListener() {
            // Shadows the outer static thunder, so the check in onClick reads this listener's own
            // field.
            public Thunder thunder;
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 925)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 925);
                        return;
                    }
                }
                AppNotificationManager.getInstance().removeNotification(notification);
                Intent intent = new Intent(context, EmbedFragmentActivity.class);
                // Needed because context need not be an Activity; starting an activity from a
                // non-Activity context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EmbedFragmentActivity.EXTRA_FRAGMENT_CLASS, OrderFragment.class);
                intent.putExtra(EmbedFragmentActivity.EXTRA_TITLE, "购物车");
                intent.putExtra("extra_show_finish", true);
                intent.putExtra(EmbedFragmentActivity.EXTRA_SHOW_TITLE, false);
                context.startActivity(intent);
            }
        });
		viewHolder.setOnCancelListener(new AppNotificationViewHolder.OnCancelListener() {
            public Thunder thunder;
            public void onCancel() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 926)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 926);
                    return;
                }
                // Cancelling only dismisses the reminder; no page opens.
                AppNotificationManager.getInstance().removeNotification(notification);
            }
        });
		notification.view = viewHolder.mView;
		AppNotificationManager.getInstance().showNotification(notification);
	}
}
