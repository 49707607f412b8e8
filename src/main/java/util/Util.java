/*
 * Small Android helpers: converting dp to pixels, building a progress dialog and changing its tip
 * text, matching a whole string against a regex, and checking for an active network.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	public static int getDpSize(Context context, float size) {

		// The cast truncates toward zero: 10.5 dp at a density of 1.5 is 15.75 px, which becomes
		// 15.
		return (int) getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public static float getRawSize(Context context, int unit, float size) {

		return TypedValue.applyDimension(unit, size, context.getResources()
				.getDisplayMetrics());
	}

	public static Dialog createProgressDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.urs_dialog_custom_progress, null);
		Dialog dialog = new Dialog(context, R.style.urs_progressDialog);
		dialog.setContentView(v);
		return dialog;
	}

	public static void setLoadingText(Dialog dialog, CharSequence msg) {
		// Only a dialog from createProgressDialog contains tv_progress_tip; for any other dialog
		// tv is null and setText throws.
		TextView tv = (TextView) dialog.findViewById(R.id.tv_progress_tip);
		tv.setText(msg);
	}

    /**
     * 校验规则是否正确
     */
    public static boolean checkRegex(String value, String regex) {
        boolean result = false;
        try {
            // An invalid pattern, or a null value, throws and the method returns false.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            // matches() needs the whole string to match: "\\d+" accepts "123" but rejects "123a".
            if (matcher.matches()) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network gives false.
		if (null != connectivity) {
			NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
			if (networkinfo != null) {
				// A network can be active but not available, in which case the method still
				// returns false.
				if (networkinfo.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

}
