/* Stand-in for the card and face recognition SDK, com.sensetime.library.finance.liveness.LivenessCode:
 * how starting the liveness check went. */
package com.sensetime.library.finance.liveness;

public enum LivenessCode {
    OK, UNSUPPORTED
}
