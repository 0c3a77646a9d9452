// Plain stand-in for the Huamai IP-camera SDK (com.huamaitel.api), written from the app's callers: the SDK's callbacks.
package com.huamaitel.api;

public class HMCallback {

	/** Asked to draw a new video frame (the stand-in never has one). */
	public interface RenderCallback {
		void onRequest();
	}
}
