package unnamed;

import android.view.View;

import com.netease.mpay.app.MpayApiActivity;
import com.netease.mpay.app.PageHandler;

/**
 * Back button of the action bar: the page's handler may take the back press, otherwise the
 * activity handles it as a back key.
 */
public final class ActionBarBackListener implements View.OnClickListener {
    final MpayApiActivity owner;
    final PageHandler handler;

    public ActionBarBackListener(final MpayApiActivity owner, final PageHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onClick(final View view) {
        if (!handler.handleBackPressed()) {
            owner.onBackPressed();
        }
    }
}
