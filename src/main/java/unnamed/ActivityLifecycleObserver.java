/*
 * Forwards activity start and stop events from the application's lifecycle callbacks to the static
 * methods a and b of the owner's class, passing the owner each time; the other five callbacks do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleObserver
        implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once in the constructor and passed unchanged to both forwarded calls.
     */
    final com.netease.nis.bugrpt.a.a owner;

    public ActivityLifecycleObserver(final com.netease.nis.bugrpt.a.a owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        // Fires once for every activity that starts, so several activities give several calls.
        com.netease.nis.bugrpt.a.a.a(owner);
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        // Counterpart of the start call, made once for every activity that stops.
        com.netease.nis.bugrpt.a.a.b(owner);
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
    }
}
