/*
 * Callback that receives the new index when an index changes.
 */
package cn.rallatra.android.framework.ui.view;

/**
 * 索引变化监听
 * 
 */
public interface IndexListener {

	public void onIndexChanged(int index);

}
