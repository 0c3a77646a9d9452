package cn.rallatra.core.event;

/**
 * An event with its data and a result code (2 success, other values failure).
 */
public class Event {
	private final EventData data;
	private final int resultCode;

	public Event(EventData data, int resultCode) {
		this.data = data;
		this.resultCode = resultCode;
	}

	public final EventData getData() {
		return data;
	}

	/**
	 * Compare with 2; any other value, 0 included, means failure.
	 */
	public final int getResultCode() {
		return resultCode;
	}
}
