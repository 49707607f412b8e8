/*
 * Shows toasts through two cached Toast instances, one shared by the show overloads and one for
 * centered messages, so a new message replaces the current text instead of queuing another toast.
 * The show overloads resolve a string resource or default to LENGTH_LONG, then delegate to the
 * four-argument show.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast = null;

    ToastUtils() {
    }

	public static void show(final Context context, int resId,
			final int duration) {
		show(context, context.getString(resId), duration);
	}

    public static void show(final Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

	public static void show(final Context context, final String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

    public static void show(final Context context, final String text,
            final int duration) {
		// When called off the main thread, the call is posted to the main looper and runs again
		// there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, text, duration);
				}
			});
		} else {
			if (toast == null) {
				// Built from the application context so the static field does not hold on to the
				// caller's context.
				toast = Toast.makeText(context.getApplicationContext(), "",
						duration);
			}
			// Set on every call because the cached toast keeps the duration of the call that
			// created it.
			toast.setDuration(duration);
			toast.setText(text);
			toast.show();
		}
    }
    private static Toast centerToast = null;
    public static void showToastCenter(Context context, String content) {
        // Unlike show, this method does not switch threads, so callers need to be on the main
        // thread.
        if (centerToast == null) {
            centerToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        }
        centerToast.setText(content);
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }
}
