// Replacement of AChartEngine (org.achartengine), written from the app's callers: a touch handler a chart view can hand its touches to (the app's PieTouchHandler implements it).
package org.achartengine;

import android.view.MotionEvent;

import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

public interface ITouchHandler {
	boolean handleTouch(MotionEvent event);

	void addZoomListener(ZoomListener listener);

	void removeZoomListener(ZoomListener listener);

	void addPanListener(PanListener listener);

	void removePanListener(PanListener listener);
}
