/*
 * Contract for objects that can be told to refresh through one method.
 */
package cn.rallatra.mforce.logic;

public interface Refreshable {
	/**
	 * 调用该方法刷新
	 */
	void refresh();
}
