/*
 * Callback that receives a named event together with two long values.
 */
package cn.rallatra.mforce;

public interface EventListener {
	void onEvent(String name, long first, long second);
}
