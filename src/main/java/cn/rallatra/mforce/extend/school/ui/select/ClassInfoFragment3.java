/*
 * Shows a class's details with a parent-labelled member list and live observation enabled,
 * reloading the class contact from the database whenever contacts load. The title right button is
 * hidden once the view is created, but onClick still maps it to pushing a ClassInfoListFragment
 * for the same class with subscription turned off.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ClassInfoFragment3 extends ClassInfoFragment {
    public static ClassInfoFragment3 newInstance(int contactType, String contactId,
                                                 String contactName, boolean subscribe) {
        ClassInfoFragment3 f = new ClassInfoFragment3();
        attachContactArgs(f, contactType, contactId, contactName, subscribe);
        return f;
    }

    /**
     * The left button goes back; the right-button case only runs if that button is made visible
     * again.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                FragmentManager fm = getFragmentManager();
                UiUtils.addFragmentToContent(fm, ClassInfoListFragment.newInstance(contactType,
                        contactId, contactName, false));
                break;

            case R.id.title_left_btn:
                Activity activity = getActivity();
                activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected final String getStudentMemberText() {
        return getString(R.string.class_info_parent);
    }

    @Override
    protected final void updateCounts() {
    }

    @Override
    protected final boolean isObservingEnabled() {
        return true;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.contact_info_class;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.findTitleRightButton(view).setVisibility(View.GONE);
        UiUtils.setTextViewRes(view, R.string.class_info_title);
    }

    @Override
    protected final void loadContacts() {
        super.loadContacts();
        String selfId = UserInfo.getInstance().getUserId();
        contact = Contact.getContactById(getActivity(), contactId, selfId);
        setContact(contact);
    }
}
