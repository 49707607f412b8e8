/*
 * Receives each liveness detection result, plus a signal when detection resets.
 */
package com.netease.epay.sdk.face.view;

import com.sensetime.library.finance.liveness.DetectInfo;

public interface LivenessCallback {
    void onDetect(DetectInfo detectInfo);
    void onReset();
}
