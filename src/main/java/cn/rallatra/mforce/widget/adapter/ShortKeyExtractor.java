/*
 * Reduces a category key to a one-character label.
 */
package cn.rallatra.mforce.widget.adapter;

final class ShortKeyExtractor extends CategoryCodeResolver {
	final ContactMessageFragment2 owner;

	ShortKeyExtractor(ContactMessageFragment2 equipmentDiscoverFragment) {
		owner=equipmentDiscoverFragment;
	}

	@Override
	public final String getLabel(Object item, String categoryKey) {
		return resolveShortCode(categoryKey);
	}

	@Override
	public final String resolveShortCode(String categoryKey) {
		String key = null;
		// The whole key is matched: "3" gives "3", while "12" gives its second character "2"; any
		// other one-character key throws.
		if( !("0".equals(categoryKey) 
				|| "1".equals(categoryKey) 
				|| "2".equals(categoryKey) 
				|| "3".equals(categoryKey) 
				|| "4".equals(categoryKey)) ){
			key = String.valueOf(categoryKey.charAt(1));
		} else {
			key = String.valueOf(categoryKey.charAt(0));
		}
		
		return key;
	}
}
