/* Stand-in for the closed crash-report SDK com.netease.nis.bugrpt: how reports are labelled (version
 * suffix) and how many breadcrumbs they keep. */
package com.netease.nis.bugrpt.user;

import android.content.Context;

public class UserStrategy {
    private String versionSuffix = "";
    private int breadcrumbCount = 20;

    public UserStrategy(Context context) {
    }

    public void setVersionSuffix(String versionSuffix) {
        this.versionSuffix = versionSuffix;
    }

    public void setBreadcrumbCount(int breadcrumbCount) {
        this.breadcrumbCount = breadcrumbCount;
    }

    public String getVersionSuffix() {
        return versionSuffix;
    }

    public int getBreadcrumbCount() {
        return breadcrumbCount;
    }
}
