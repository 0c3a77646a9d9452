/*
 * Staff picker built on SelectClassFragment that lists contacts matching a search text given at
 * creation. onCreate reads the "text" argument, and loadClasses passes it to
 * Contact.listByInfoSearch for the current user. The add button is hidden, and the title and
 * add-title texts are empty strings, leaving the header title and the select-teacher title
 * resource.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Select teacher/staff.
 */
public final class TeacherListFragment
        extends SelectClassFragment {

    private String searchText;

    /**
     * Create a TeacherListFragment object.
     *
     * @param text the search text
     * @return a TeacherListFragment object
     */
    public static TeacherListFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        TeacherListFragment fragment = new TeacherListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final boolean showAddButton() {
        return false;
    }

    @Override
    protected final ArrayList<Contact> loadClasses() {
        final String userId = UserInfo.getInstance().getUserId();
        // A missing or null "text" argument becomes an empty search phrase rather than null.
        String searchPhrase = searchText;
        if (searchText == null) {
            searchPhrase = "";
        }
        return Contact.listByInfoSearch(getActivity(), userId, searchPhrase);
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.select_teacher_from_existed);
    }

    @Override
    protected final String getTitleText() {
        return "";
    }

    @Override
    protected final String getAddTitle() {
        return "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without the "text" key, searchText stays null and loadClasses
        // searches with an empty phrase.
        if (args != null) {
            if (args.containsKey("text")) {
                searchText = args.getString("text");
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.select_teacher_title);
    }
}
