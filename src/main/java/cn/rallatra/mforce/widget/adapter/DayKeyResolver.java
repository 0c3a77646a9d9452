/*
 * Reduces a code string to one character, which becomes each item's section label.
 */
package cn.rallatra.mforce.widget.adapter;

final class DayKeyResolver extends CategoryCodeResolver {
	@Override
	public final String getLabel(Object item, String code) {
		return resolveShortCode(code);
	}

	@Override
	public final String resolveShortCode(String code) {
		// Codes "0" to "2" keep their single character; any other code keeps its second character,
		// for example "13" gives "3", so such codes need at least two characters.
		if ("0".equals(code) || "1".equals(code) || "2".equals(code)) {
			code = String.valueOf(code.charAt(0));
		} else {
			code = String.valueOf(code.charAt(1));
		}
		return code;
	}
}
