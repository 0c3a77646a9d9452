/*
 * Section labels for type-11 contacts are the five-digit class index at sort-key characters 2 to
 * 6, so 1200003ZHANG gives 00003; others use the inherited label.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.GroupCodeResolver;

/**
 * 索引切片策略(适用于类型为11的联系人)
 * 
 */
public final class SortKeySlicer extends GroupCodeResolver {

	public SortKeySlicer(SchoolContactGroupLoader schoolContactGroupLoader) {
		super();
	}

	@Override
	public final String getLabel(Contact contact, String sortKey) {
		return 11 == contact.getType() ? sortKey.substring(
				2, 7) : super.getLabel(contact, sortKey);
	}
}
