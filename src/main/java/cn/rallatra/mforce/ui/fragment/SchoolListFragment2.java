/*
 * Selection list fixed to loader mode 1. Loader id 0 builds an extra-contacts loader, id 1 builds
 * a group-contacts loader filtered by the "search_keyword" argument, and other ids defer to the
 * parent. Both custom loaders use the flags, filter ids, parent contact id and current user's id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.loader.ExtraContactsLoader;
import cn.rallatra.mforce.extend.school.loader.GroupContactsLoader;
import cn.rallatra.mforce.logic.UserInfo;

/**
 * 选择通讯录联系人
 * 
 */
public final class SchoolListFragment2 extends SelectListFragment {
	
	public static SchoolListFragment2 newInstance(int loaderMode, String[] filterIds, int loaderFlags, String[] initialSelectedIds,
			String titleString) {
		Bundle args = new Bundle();
		putSelectArgs(args, loaderMode, filterIds, loaderFlags, initialSelectedIds);

		SchoolListFragment2 f = new SchoolListFragment2();
		f.setArguments(args);
		withTitle(f, titleString);

		return f;
	}

	@Override
	protected int getLoaderMode() {
		// Returns 1 regardless of the loaderMode passed to newInstance.
		return 1;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case 0: {
			loader = new ExtraContactsLoader(getActivity(), getFlags(), getFilterIds(), getParentContactId(), UserInfo.getInstance()
					.getUserId());
			break;
		}
		case 1: {
			GroupContactsLoader l = new GroupContactsLoader(getActivity(), getFlags(), getFilterIds(), getParentContactId(),
					UserInfo.getInstance().getUserId());
			// Requires a non-null args bundle; a missing keyword sets a null query.
			l.setQuery(args.getString("search_keyword"));
			loader = l;
			break;
		}
		default:
			loader = super.onCreateLoader(id, args);
		}
		return loader;
	}

}
