package cn.rallatra.mforce.extend.school.logic.protocol.data;

/**
 * The parsed protocol string of an app-menu entry (AppMenuInfo.getAction(), written by
 * Action.getValue()): "URL:&lt;url&gt;", "WINDOW:id:&lt;id&gt;[:title]",
 * "WINDOW:&lt;id&gt;[:title]", "REPLYWIN:&lt;id&gt;[:title]", "LISTWINDOW:&lt;id&gt;[:title]" or
 * "BEHAVIOUR:&lt;behaviorId&gt;[:title]". The type is the prefix without its last colon, except
 * "WINDOW:id:", which is kept whole. A URL keeps everything after "URL:" as its id (a URL holds
 * colons itself) and has no title.
 */
public final class ProtocolInfo {
	private static final String[] TYPES = {
		"WINDOW:id:", "URL", "WINDOW", "REPLYWIN", "LISTWINDOW", "BEHAVIOUR"
	};

	private final String type;
	private final String typeId;
	private final String typeTitle;

	private ProtocolInfo(String type, String typeId, String typeTitle) {
		this.type = type;
		this.typeId = typeId;
		this.typeTitle = typeTitle;
	}

	/**
	 * Null for null, an empty string or a string with no known type prefix. An empty id or title
	 * is returned as null, e.g. "BEHAVIOUR:" gives type BEHAVIOUR and a null id.
	 */
	public static ProtocolInfo parse(String protocol) {
		if (protocol == null) {
			return null;
		}
		String s = protocol.trim();
		for (String t : TYPES) {
			String prefix = t.endsWith(":") ? t : t + ":";
			if (s.regionMatches(true, 0, prefix, 0, prefix.length())) {
				String rest = s.substring(prefix.length());
				if ("URL".equals(t)) {
					return new ProtocolInfo(t, emptyToNull(rest), null);
				}
				String id = rest;
				String title = null;
				int colon = rest.indexOf(':');
				if (colon >= 0) {
					id = rest.substring(0, colon);
					title = rest.substring(colon + 1);
				}
				return new ProtocolInfo(t, emptyToNull(id), emptyToNull(title));
			}
		}
		return null;
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	public String getType() {
		return type;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeTitle() {
		return typeTitle;
	}
}
