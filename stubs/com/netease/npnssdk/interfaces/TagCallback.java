/* Stand-in for the closed push SDK com.netease.npnssdk: the answer hook of a tag change. The app only
 * passes it through, so it declares nothing. */
package com.netease.npnssdk.interfaces;

public interface TagCallback {
}
