package com.netease.cbg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.receiver.NgPushReceiver;
import com.netease.cbg.stubserver.CbgStubServer;
import com.netease.cbgbase.staticfiles.StaticFileManager;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric as a user does: starts the stand-in server, points the app's own
 * test-server setting at it, launches the launcher activity and follows every activity the app
 * starts. Steps: tap, type, key, back, wait. Used by the start command (AppStart) and the job tests.
 */
public class AppDriver {
    public final CbgStubServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private int toastsSeen;
    /** Activities started for a result: the activity that started each one and its start intent. */
    private final Map<Activity, Object[]> forResult = new HashMap<>();
    private int kylinLogsShown;
    private int notificationsShown;

    public AppDriver() throws Exception {
        server = new CbgStubServer();
        app = RuntimeEnvironment.getApplication();
        // the host's media player: every sound the app plays lasts a tenth of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // and its storage card is in place
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's own test-server setting: the Center root and the pinned product's root both
        // read key_test_server_url_v2 while the switch (is_test_server, set below) is on.
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("key_test_server_url_v2", server.url()).commit();
        app.getSharedPreferences("product_setting_tx2", Context.MODE_PRIVATE).edit()
                .putString("key_test_server_url_v2", server.url()).commit();
        // The switch is off in the shipped configuration, and the upgrade check's address
        // (check_android_update_url2) and the static-file update's root (file_update_root_url_android)
        // have no test-server setting: as a static-file update does, the start leaves in
        // files/updatable/ a global_manual_center.json with the switch on and the stand-in's
        // addresses, which the app's configuration then reads.
        StaticFileManager.getInstance().init();
        File config = StaticFileManager.getInstance().getStaticFile("global_manual_center.json");
        JSONObject global = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        global.put("is_test_server", true);
        global.put("check_android_update_url2", server.url() + "/cgi/android/upgrade.json");
        global.put("file_update_root_url_android", server.url() + "/static");
        Files.write(config.toPath(), global.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app as a tap on its icon does, then lets it settle. */
    public AppDriver start() {
        return launch().waitFor(3);
    }

    /** Opens the launcher activity, as a tap on the app's icon does. */
    public AppDriver launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        open(launch);
        settle();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets time pass: the main looper runs what is due, background replies come in. */
    public AppDriver waitFor(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            settle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
        return this;
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // a toast is told once: one shown since the last look, not the same one again after the list was cleared
        if (toast != null && ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toasts.add(toast.toString());
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // the same start as recorded with its request code (-1: not started for a result)
            Activity requester = current();
            ShadowActivity.IntentForResult started = requester == null ? null : shadowOf(requester).getNextStartedActivityForResult();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the user allows what the app asks for
                String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(app).grantPermissions(names);
                if (requester != null && started != null) {
                    int[] granted = new int[names.length];
                    requester.onRequestPermissionsResult(started.requestCode, names, granted);
                }
                continue;
            }
            open(next);
            if (started != null && started.requestCode >= 0 && current() != requester) {
                forResult.put(current(), new Object[]{requester, next});
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> finished = stack.remove(i);
                if (!activity.isDestroyed()) {
                    finished.pause().stop().destroy();
                }
                // an activity started for a result hands it to the one that started it
                Object[] request = forResult.remove(activity);
                if (request != null && !((Activity) request[0]).isFinishing() && !((Activity) request[0]).isDestroyed()) {
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // what the result handler posted (a local broadcast) arrives before the next one resumes
                shadowOf(Looper.getMainLooper()).idle();
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Opens an activity as the app would start it. */
    public void open(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        if (intent.getComponent() == null) {
            System.out.println("(no activity for " + intent + ")");
            return;
        }
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < stack.size(); i++) {
            // singleTask and CLEAR_TOP: the running instance comes to the front with the intent.
            if (stack.get(i).get().getClass().getName().equals(name)
                    && (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The window in front: a showing dialog, else the current activity's. */
    private View frontView() {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The latest dialog while it shows; a dialog goes with its activity once that is finished. */
    private Dialog frontDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        return dialog;
    }

    /** Finds a shown view by id name, else a shown text view whose text is or contains it. */
    public View find(String target) {
        View root = frontView();
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        if (id != 0) {
            View view = findShown(root, id);
            if (view != null) {
                return view;
            }
        }
        View byText = findText(root, target, true);
        return byText != null ? byText : findText(root, target, false);
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText());
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view: the view itself, the list row it stands in, or its nearest clickable parent. */
    public AppDriver tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing shown as " + target + "\n" + screen());
        }
        View v = view;
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!v.hasOnClickListeners()) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return waitFor(1);
                }
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                // a disabled view takes no tap (performClick alone would still call its listener)
                if (v.isEnabled()) {
                    v.performClick();
                }
                return waitFor(1);
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        view.performClick();
        return waitFor(1);
    }

    /** A long press: the view's own, else the list row's it stands in. */
    public AppDriver hold(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing shown as " + target + "\n" + screen());
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                    return waitFor(1);
                }
            }
            if (v.isLongClickable()) {
                v.performLongClick();
                return waitFor(1);
            }
        }
        return waitFor(1);
    }

    /** A message the push service delivers: title|msg|ext, the broadcast its receiver takes. */
    public AppDriver push(String... message) {
        app.sendBroadcast(new Intent(app, NgPushReceiver.class).putExtra("title", message[0])
                .putExtra("msg", message.length > 1 ? message[1] : "").putExtra("ext", message.length > 2 ? message[2] : "{}"));
        return waitFor(0.5);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the latest notification: what its tap starts, in order. */
    public AppDriver tapNotification() {
        List<Notification> shown = notifications();
        if (shown.isEmpty()) {
            throw new AssertionError("no notification shown\n" + screen());
        }
        for (Intent intent : shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntents()) {
            open(intent);
        }
        return waitFor(1);
    }

    /** Opens a link (cbg://...) as a browser or another app hands it to the app. */
    public AppDriver openLink(String uri) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
        return waitFor(3);
    }

    private EditText input(String target) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no input shown as " + target + "\n" + screen());
        }
        return (EditText) view;
    }

    public AppDriver type(String target, String text) {
        input(target).setText(text);
        return waitFor(0.2);
    }

    /** The keyboard's action key on an input: its editor action (imeOptions, e.g. actionSearch). */
    public AppDriver key(String target) {
        EditText input = input(target);
        input.onEditorAction(input.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return waitFor(1);
    }

    public AppDriver back() {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return waitFor(1);
    }

    /** The foreground screen's class and the texts it shows, a showing dialog's and the toasts since. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(current() == null ? "(no activity)" : current().getClass().getName()).append('\n');
        if (current() != null) {
            int length = out.length();
            texts(current().getWindow().getDecorView(), out);
            if (out.length() == length) {
                images(current().getWindow().getDecorView(), out);
            }
        }
        Dialog dialog = frontDialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        for (String toast : toasts) {
            out.append("-- toast: ").append(toast).append('\n');
        }
        toasts.clear();
        List<Notification> shown = notifications();
        for (; notificationsShown < shown.size(); notificationsShown++) {
            Bundle extras = shown.get(notificationsShown).extras;
            out.append("-- notification: ").append(extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // what the hot-fix engine reports
        List<ShadowLog.LogItem> kylin = ShadowLog.getLogsForTag("kylin");
        for (; kylinLogsShown < kylin.size(); kylinLogsShown++) {
            out.append("-- kylin: ").append(kylin.get(kylinLogsShown).msg).append('\n');
        }
        return out.toString();
    }

    /** All texts shown in the front window, joined; for tests. */
    public String shownText() {
        StringBuilder out = new StringBuilder();
        texts(frontView(), out);
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                String id = view.getId() > 0 ? resourceName(view.getId()) : "";
                out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** For a screen without text: the images it shows, by id. */
    private void images(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append("  [").append(view.getId() > 0 ? resourceName(view.getId()) : "").append("] (image)\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                images(group.getChildAt(i), out);
            }
        }
    }

    private String resourceName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Carries out one step line: tap X, hold X, type ID TEXT, key ID, back, wait SECONDS, open LINK, web METHOD JSON, push TITLE|MSG|EXT, notification, server KEY VALUE. */
    public AppDriver step(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        switch (parts[0]) {
            case "tap":
                return tap(line.trim().substring(4).trim());
            case "hold":
                return hold(line.trim().substring(5).trim());
            case "open":
                return openLink(parts[1]);
            case "type":
                return type(parts[1], parts.length > 2 ? parts[2] : "");
            case "key":
                return key(parts[1]);
            case "back":
                return back();
            case "wait":
                return waitFor(Double.parseDouble(parts[1]));
            case "push":
                return push(line.trim().substring(5).trim().split("\\|", 3));
            case "notification":
                return tapNotification();
            case "web":
                return web(parts[1], parts.length > 2 ? parts[2] : "{}");
            case "server":
                // the stand-in server's state, as a test sets it (msg.upgrade.published: a new release)
                server.state.put(parts[1], parts.length > 2 ? parts[2] : "");
                return this;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** A shown page's script calls the app: Android.loadMethod(method, json), as its buttons do. */
    public AppDriver web(String method, String json) {
        WebView page = findWebView(frontView());
        if (page == null) {
            throw new AssertionError("no page shown\n" + screen());
        }
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        try {
            java.lang.reflect.Method call = bridge.getClass().getDeclaredMethod("loadMethod", String.class, String.class);
            call.setAccessible(true);
            call.invoke(bridge, method, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return waitFor(1);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop();
    }
}
