/*
 * Opens an advertisement by its type, either in an external app through a VIEW intent or inside
 * WebActivity.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.advertise.Advertise;
import com.netease.cbgbase.advertise.AdvertiseLauncher;

public class CbgAdvertiseLauncher extends AdvertiseLauncher {

    public static Thunder thunder;

    @Override
    public void launch(Context context, Advertise advertise, Bundle extra) {
        // When thunder is set and accepts the call, ThunderUtil handles it and the body is
        // skipped.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{context, advertise, extra},
                new Class[]{Context.class, Advertise.class, Bundle.class}, this, thunder, false,
                924)) {
            ThunderUtil.dropVoid(new Object[]{context, advertise, extra}, new Class[]{Context.class,
                    Advertise.class, Bundle.class}, this, thunder, false, 924);
            return;
        }
        // type must be non-null; any type other than "browser" or "webview" does nothing.
        String type = advertise.type;
        if (type.equals("browser")) {
            // Failures here, such as no app being able to handle the VIEW intent, are printed and
            // swallowed, so launch returns normally.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Trimmed so that surrounding whitespace is not part of the parsed URI.
                intent.setData(Uri.parse(advertise.url.trim()));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("webview")) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("key_param_title", advertise.title);
            intent.putExtra("key_param_url", advertise.url);
            if (extra != null) {
                // Merged after the title and url extras, so keys in extra with the same names
                // replace them.
                intent.putExtras(extra);
            }
            context.startActivity(intent);
        }
    }
}
