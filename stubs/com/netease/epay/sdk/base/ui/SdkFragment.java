/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.SdkFragment: the SDK's
 * dialogs. */
package com.netease.epay.sdk.base.ui;

import android.support.v4.app.DialogFragment;

public class SdkFragment extends DialogFragment {
}
