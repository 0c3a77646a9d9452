/*
 * Callbacks for the start and the end of a scroll.
 */
package cn.rallatra.android.widget.ui;

public interface RefreshListener
{
	public void onScrollStart();
	public void onScrollEnd();
}
