/*
 * Wraps DialogFragment so showing is skipped once the manager has saved state (and any
 * IllegalStateException from show is swallowed), and each dismiss path runs only while a fragment
 * manager is attached.
 */
package android.support.v4.app;

public class DialogFragmentHarmonized extends DialogFragment {
    public void showAllowStateLoss(FragmentManager manager, String tag) {
        if (manager.isStateSaved())
            return;

        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) { /* do nothing */ }
    }

    @Override
    public void dismiss() {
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
