/*
 * Opens the screen for a tapped advert according to its type. Browser adverts start an external
 * ACTION_VIEW intent on the trimmed URL. Webview and html adverts open CustomWebActivity with
 * either a URL or inline HTML content. Every other type does nothing.
 */
package com.netease.cbgbase.advertise;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.cbgbase.web.CustomWebActivity;

public class AdvertiseLauncher {

    public void launch(Context context, Advertise adv) {
        launch(context, adv, new Bundle());
    }

    public void launch(Context context, Advertise adv, Bundle addition) {
        String type = adv.type;
        if (type.equals(Advertise.TYPE_BROWSER)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adv.url.trim()));
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (type.equals(Advertise.TYPE_WEBVIEW)) {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("key_param_title", adv.title);
            intent.putExtra("key_param_url", adv.url);

            if (addition != null) {
                // The extra bundle is merged after the standard keys, so an entry with the same
                // key replaces the title or URL set above.
                intent.putExtras(addition);
            }

            context.startActivity(intent);
        } else if (type.equals(Advertise.TYPE_HTML)) {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("key_param_is_html_content", true);
            intent.putExtra("key_param_title", adv.title);
            intent.putExtra("key_param_content", adv.content);
            if (addition != null) {
                intent.putExtras(addition);
            }

            context.startActivity(intent);
        }


    }
}
