/*
 * Reduces a category code to a one-character label.
 */
package cn.rallatra.mforce.widget.adapter;

public final class DigitKeyExtractor extends CategoryCodeResolver{
	final WorkbenchHost owner;

	protected DigitKeyExtractor(WorkbenchHost workbenchTeacherFragment) {
		owner=workbenchTeacherFragment;
	}

	@Override
	public final String getLabel(Object categoryKey, String categoryCode) {
		return resolveShortCode(categoryCode);
	}

	@Override
	public final String resolveShortCode(String categoryCode) {
		// A code starting with 0 to 4 yields its first character, and any other code yields its
		// second: "27" gives "2", "x3" gives "3", and a one-character code such as "x" throws.
		String first = String.valueOf(categoryCode.charAt(0));
		String key = null;
		if( !("0".equals(first) || "1".equals(first) || "2".equals(first) || "3".equals(first) || "4".equals(first)) ){
			key = String.valueOf(categoryCode.charAt(1));
		} else {
			key = first;
		}
		
		return key;
	}

}
