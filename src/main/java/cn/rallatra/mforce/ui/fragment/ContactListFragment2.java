/*
 * A selection list that also narrows its contacts by a course name and a contact id. newInstance
 * stores both next to the standard select arguments, and onCreate reads them back. onCreateLoader
 * then passes them, with the current user's id, to one of two loaders: the keyword search loader
 * for loader id 1, or the plain filtered loader for any other id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.logic.loader.ContactFilteredLoader;
import cn.rallatra.mforce.logic.loader.ContactFilteredSearchLoader;

public final class ContactListFragment2 extends SelectListFragment {

    private String courseName;
    private String contactId;

    /**
     * The keys course_name and contact_id must match the ones onCreate reads.
     */
    public static ContactListFragment2 newInstance(
            int choiceMode, String[] selectedIdsIn, int getFlags, 
            String[] filterIds, String courseName, String contactId) {
        Bundle args = new Bundle();
        putSelectArgs(args, choiceMode, selectedIdsIn, getFlags, filterIds);
        args.putString("course_name", courseName);
        args.putString("contact_id", contactId);
        ContactListFragment2 fragment = new ContactListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments both fields stay null, and the loaders receive null for the course
        // name and the contact id.
        if (args != null) {
            courseName = args.getString("course_name");
            contactId = args.getString("contact_id");
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        BaseAsyncLoader loader = null;
        switch (id) {
            case 1:
                // Loader id 1 is the search case. Unlike the default branch it takes no loader
                // mode, and it reads its keyword from the search_keyword entry, so the loader args
                // must be present for this id.
                ContactFilteredSearchLoader filteredSearchLoader = new ContactFilteredSearchLoader(getActivity(), getFlags(), getFilterIds(), getParentContactId(),
                        UserInfo.getInstance().getUserId(), courseName, contactId);
                loader = filteredSearchLoader;
                filteredSearchLoader.setKeyword(args.getString("search_keyword"));
                break;
            default:
                loader = new ContactFilteredLoader(getActivity(), getLoaderMode(),
                        getFlags(), getFilterIds(), getParentContactId(),
                        UserInfo.getInstance().getUserId(), courseName, contactId);
                break;
        }
        return loader;
    }
}
