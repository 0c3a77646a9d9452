/*
 * Turns section labels of type-11 contacts back into class names by parsing the label as a class
 * index and looking it up in the name list, with 9999 mapped to a fixed "other class" string.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.GroupTitleProvider;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 索引标题策略(适用于类型为11的联系人)
 * 
 */
public final class ClassTitleProvider extends GroupTitleProvider {

	private ArrayList<String> classNames;

	public ClassTitleProvider(SchoolContactGroupLoader schoolContactGroupLoader, Context ctx, ArrayList classNames) {
		super(ctx);
		this.classNames = classNames;
	}

	@Override
	public final String getHeader(Contact contact, String sortKey, String sortLabel) {
		String header = null;
		if (11 == contact.getType()) {
			// The label must be all digits: for key 1200003ZHANG the slicer yields 00003, parsed
			// as 3, so classNames must share the order of the sort key's ID list.
			int classIndex = Integer.parseInt(sortLabel);
			if (classIndex == 9999) {
				// 其他班级
				header = context.getString(R.string.school_contact_list_other_class);
			} else {
				header = classNames.get(classIndex);
			}
		} else {
			header = super.getHeader(contact, sortKey, sortLabel);
		}

		return header;
	}
}
