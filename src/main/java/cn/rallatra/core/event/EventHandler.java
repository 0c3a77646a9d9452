package cn.rallatra.core.event;

/**
 * Receives events, such as the outcome of a file transfer.
 */
public interface EventHandler {

	/**
	 * Check getResultCode before reading the payload of the data.
	 */
	void onEvent(Event event);
}
