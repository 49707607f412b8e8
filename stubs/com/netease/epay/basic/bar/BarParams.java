/* Stand-in for the payment SDK's repackaged status- and navigation-bar library,
 * com.netease.epay.basic.bar.BarParams: how a screen lays itself out around the system bars. */
package com.netease.epay.basic.bar;

public class BarParams {
    /**
     * Whether the content is padded below the status bar.
     */
    public boolean fits = false;
    public boolean navigationBarEnable = true;
    public boolean navigationBarWithKitkatEnable = true;
}
