/*
 * Declares what a scanning screen exposes to its decode handler: handler, camera manager, crop
 * rectangle, a decoded-result callback, and ways to set the result and finish.
 */
package com.tallalix.zxing.utils;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.tallalix.zxing.camera.CameraManager;
import com.google.zxing.Result;

public interface CaptureHandlerView {

	public Handler getHandler();
	
	public CameraManager getCameraManager();
	
	public void handleDecode(Result result, Bundle bundle);
	
	public Rect getCropRect();
	
	public void finishHandlerActivity();
	
	public void setHandlerActivityResult(int i, Intent intent);
}
