package android.support.v4.app;

import unnamed.StatefulFragmentManager;

public class DialogFragmentHarmonized2 extends DialogFragment {
    public void showAllowStateLoss(FragmentManager manager, String tag) {
        StatefulFragmentManager mgr = (StatefulFragmentManager) manager;
        // Return without showing once the manager reports its state as saved.
        if (mgr.stateSaved)
            return;

        try {
            // An empty action is queued first; if that throws IllegalStateException, the catch
            // below takes it and super.show is skipped.
            mgr.enqueueAction(
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    },
                    false);
            super.show(manager, tag);
        } catch (IllegalStateException ignored) { /* do nothing */ }
    }

    @Override
    public void dismiss() {
        // Dismiss only while attached to a fragment manager; otherwise do nothing.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
