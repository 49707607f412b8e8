/*
 * Drawable tables for a numbered step indicator, in normal and selected form for steps 1 to 10.
 * Index i in each array holds the icon for step i+1.
 */
package com.netease.epay.sdk.face.support;

import com.netease.epay.sdk.face.R;

public class StepIcons {
    /**
     * Both arrays have ten entries in the same order, so an index valid for one is valid for the
     * other, and index 10 or above throws.
     */
    public final static int normalStepIcons[] = {R.drawable.epaysdk_step_1_normal, R.drawable.epaysdk_step_2_normal, R.drawable.epaysdk_step_3_normal
            , R.drawable.epaysdk_step_4_normal, R.drawable.epaysdk_step_5_normal, R.drawable.epaysdk_step_6_normal
            , R.drawable.epaysdk_step_7_normal, R.drawable.epaysdk_step_8_normal, R.drawable.epaysdk_step_9_normal
            , R.drawable.epaysdk_step_10_normal};
    public final static int selectedStepIcons[] = {R.drawable.epaysdk_step_1_selected, R.drawable.epaysdk_step_2_selected, R.drawable.epaysdk_step_3_selected
            , R.drawable.epaysdk_step_4_selected, R.drawable.epaysdk_step_5_selected, R.drawable.epaysdk_step_6_selected
            , R.drawable.epaysdk_step_7_selected, R.drawable.epaysdk_step_8_selected, R.drawable.epaysdk_step_9_selected
            , R.drawable.epaysdk_step_10_selected};
}
