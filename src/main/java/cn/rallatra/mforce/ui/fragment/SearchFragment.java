/*
 * Contact list fragment whose loader depends on the loader id. Id 1 loads contacts filtered by the
 * "search_keyword" argument. Any other id loads group members.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.logic.loader.ContactListLoader;
import cn.rallatra.mforce.logic.loader.GroupMemberLoader;

public final class SearchFragment extends CustomerListFragment implements View.OnClickListener {

    public static SearchFragment newFragment(int mode, String[] filterIds,
            int limit, String[] unionFields) {

        Bundle args = new Bundle();
        // Argument layout is set by the base class helper, so getFlags, getFilterIds and the
        // related getters read these values back.
        putSelectArgs(args, mode, filterIds, limit, unionFields);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BaseAsyncLoader loader = null;
        switch (id) {
            // Only this branch reads args, so id 1 must be started with a Bundle carrying
            // "search_keyword". Other ids ignore args and build a group member loader with the
            // current user's id.
            case 1: {
                ContactListLoader l = new ContactListLoader(
                        getActivity(), getFlags(),
                        getFilterIds(), getParentContactId(),
                        UserInfo.getInstance().getUserId());
                loader = l;
                l.setQuery(args.getString("search_keyword"));
                break;
            }
            default: {
                loader = new GroupMemberLoader(
                        getActivity(), getLoaderMode(),getFlags(),
                        getFilterIds(), getParentContactId(),
                        UserInfo.getInstance().getUserId());
                break;
            }
        }

        return loader;
    }
    
}
