/* Stand-in for the card and face recognition SDK, com.sensetime.library.finance.liveness.DetectInfo:
 * what the liveness check saw in one camera frame. Nothing reads it here. */
package com.sensetime.library.finance.liveness;

public class DetectInfo {
}
