/*
 * Contact list loader that keeps the base loader's observer, caching and reload lifecycle but
 * replaces its query with an organisation lookup by school, class and keyword, passing no sort
 * clause.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

public class BasicContactListLoader extends ContactListLoader {

	private Context context3;

	public BasicContactListLoader(Context context, String schoolId,
			String classId, String keyword) {
		super(context, schoolId, classId, keyword, null);
		context3 = context;
	}

	@Override
	protected ArrayList<Contact> queryContacts() {
		return Contact.listByOrgNoVcard(context3, getSchoolId(), getClassId(), getFilterKey());
	}

}
