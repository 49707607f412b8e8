/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.controller.ControllerCallback:
 * where a controller started by the SDK sends its result. */
package com.netease.epay.sdk.controller;

public interface ControllerCallback {
    void sendResult(ControllerResult result);
}
