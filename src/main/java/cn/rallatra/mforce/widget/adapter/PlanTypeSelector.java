/*
 * Derives a section label from a code: "0" and "1" are returned as they are, and any other code
 * yields its second character, so "12" gives "2".
 */
package cn.rallatra.mforce.widget.adapter;

final class PlanTypeSelector extends CategoryCodeResolver {
	final PlanLogListFragment fragment;
	PlanTypeSelector(PlanLogListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final String getLabel(Object item, String code) {
		return resolveShortCode(code);
	}
	@Override
	public final String resolveShortCode(String code) {
		if ("0".equals(code) || "1".equals(code)) {
			return String.valueOf(code.charAt(0));
		} else {
			return String.valueOf(code.charAt(1));
		}
	}
}
