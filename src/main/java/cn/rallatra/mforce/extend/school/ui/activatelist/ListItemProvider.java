/*
 * Supplies the key text, value text and crown flag for an item.
 */
package cn.rallatra.mforce.extend.school.ui.activatelist;

public interface ListItemProvider<T> {

	String getKey(T t);

	String getValue(T t);
	
	boolean isCrowned(T t);

}
