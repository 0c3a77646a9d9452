/*
 * Turns a status code into a one-character label: "0" and "1" give their own character, and any
 * other code gives its second character, for example "35" yields "5".
 */
package cn.rallatra.mforce.widget.adapter;

final class ItemStatusLetterProvider extends CategoryCodeResolver {
	final ItemListAdapter owner;
	
	ItemStatusLetterProvider(ItemListAdapter owner) {
		this.owner = owner;
	}
    @Override
	public final String getLabel(Object target, String id) {
		return resolveShortCode(id);
	}
	@Override
	public final String resolveShortCode(String code) {
		return ("0".equals(code) || "1".equals(code)) ? String
				.valueOf(code.charAt(0)) : String.valueOf(code.charAt(1));
	}
}
