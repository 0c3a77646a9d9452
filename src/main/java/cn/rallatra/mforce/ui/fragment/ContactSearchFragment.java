/*
 * Supplies the loaders for a contact-and-group selection list. Loader id 1 builds a contact loader
 * narrowed by the "search_keyword" argument, and every other id builds a group loader that also
 * uses the loader mode. Both loaders take the flags, filter ids and parent contact id from the
 * shared selection state, plus the current user's id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.logic.loader.ExtendedContactLoader;
import cn.rallatra.mforce.logic.loader.ExtendedGroupLoader;

/**
 * 选择联系人和组联系人
 * 
 */
public final class ContactSearchFragment extends SelectListFragment {

	public static ContactSearchFragment newInstance(int loaderMode, String[] filterIds, int loaderFlags, String[] initialSelectedIds) {
		Bundle args = new Bundle();
		putSelectArgs(args, loaderMode, filterIds, loaderFlags, initialSelectedIds);

		ContactSearchFragment f = new ContactSearchFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		BaseAsyncLoader loader = null;
		switch (id) {
		case 1: {
			ExtendedContactLoader l = new ExtendedContactLoader(getActivity(), getFlags(), getFilterIds(), getParentContactId(), UserInfo
					.getInstance().getUserId());
			// For id 1 the args bundle must be non-null; if the keyword key is absent, getString
			// yields null and the query is set to null.
			l.setQuery(args.getString("search_keyword"));
			loader = l;
			break;
		}
		default:
			loader = new ExtendedGroupLoader(getActivity(), getLoaderMode(), getFlags(), getFilterIds(), getParentContactId(),
					UserInfo.getInstance().getUserId());
			break;
		}
		
		return loader;
	}

	
}
