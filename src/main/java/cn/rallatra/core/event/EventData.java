package cn.rallatra.core.event;

/**
 * What an event is about: its type code and a payload whose class the type implies.
 */
public class EventData {
	private final int type;
	private final Object payload;

	public EventData(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	public final int getType() {
		return type;
	}

	/**
	 * Cast according to getType; the constructor accepts any payload, null included.
	 */
	public final Object getPayload() {
		return payload;
	}
}
