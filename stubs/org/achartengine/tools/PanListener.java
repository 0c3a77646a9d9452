// Replacement of AChartEngine (org.achartengine), written from the app's callers: told when the chart has been panned.
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
