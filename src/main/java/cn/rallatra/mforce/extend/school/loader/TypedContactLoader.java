/*
 * Contact loader that lists group children of chosen types filtered by filterValue; set type codes
 * and filter before loading.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactLoader;

import java.util.List;

/**
 * 使用自定义类型列表加载联系人
 * 
 */
public final class TypedContactLoader extends ContactLoader {

	public String filterValue;
	public int[] typeCodes;

	public TypedContactLoader(Context context, int gid, int accountType,
			String[] projection, String filterSql, String sortSql) {
		super(context, gid, accountType, projection, true, filterSql, sortSql);
	}

	public final void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public final void setTypeCodes(int[] typeCodes) {
		this.typeCodes = typeCodes;
	}

	@Override
	protected final List<Contact> queryContacts() {
		// Defaults to type 1 when setTypeCodes was not called, and keeps that default for later
		// loads.
		if (typeCodes == null) {
			typeCodes = new int[] { 1 };
		}
		// The loader's keyword is passed as the group argument of the query.
		return Contact.listChildrenByTypes(getContext(), typeCodes,
				filterValue, getKeyword());
	}
}
