/* Stand-in for the card and face recognition SDK,
 * com.sensetime.library.finance.liveness.MotionLivenessApi: the face liveness check. There is no
 * liveness engine here, so it cannot start. */
package com.sensetime.library.finance.liveness;

import android.content.Context;

public class MotionLivenessApi {

    public static LivenessCode init(Context context, String licensePath, String modelPath) {
        return LivenessCode.UNSUPPORTED;
    }
}
