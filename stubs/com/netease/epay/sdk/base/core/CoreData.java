/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.core.CoreData: the state
 * of the flow that is running. */
package com.netease.epay.sdk.base.core;

public class CoreData {
    /**
     * The running flow's business type; -2 when no flow runs.
     */
    public static int bizType = -2;
    /**
     * True while the SDK runs as a wallet inside the host rather than a single flow.
     */
    public static boolean isOnWalletMode;
}
