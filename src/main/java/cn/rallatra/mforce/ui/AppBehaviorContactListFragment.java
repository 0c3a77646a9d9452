/*
 * Shows a contact list opened from an app behavior. The factory writes the behavior id and a
 * return-to-index choice into the arguments Bundle that setFlags creates. onActivityCreated reads
 * that choice back to label the left title button Home or Back, and onClick uses the same choice
 * to either attach the user app menu or go back. Contacts of type 5 open a contact info screen
 * with their avatar, and every other contact goes to the base handling.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.UserAppListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class AppBehaviorContactListFragment extends TitleBarFragment {

    private boolean returnToIndex;

    /**
     * setFlags must run first, because it creates the Bundle that getArguments returns and the two
     * puts below write into.
     */
    public static AppBehaviorContactListFragment newInstance(int flags,
            boolean returnToIndex, String appBehaviorId) {
        AppBehaviorContactListFragment fragment = new AppBehaviorContactListFragment();
        setFlags(fragment, flags);
        Bundle args = fragment.getArguments();
        args.putString("app_behavior_id", appBehaviorId);
        args.putBoolean("return_to_index", returnToIndex);
        return fragment;
    }

    public static AppBehaviorContactListFragment newInstanceForBehavior(
            String behaviorId) {
        // Uses fixed flags 16 and returnToIndex true, so the left button reads Home and leads back
        // to the user app menu.
        return newInstance(16, true, behaviorId);
    }

    @Override
    protected final void openItem(Contact contact) {
        if (contact != null && contact.getType() == 5) {
            startActivity(ContactInfo.createIntentWithAvatar(getActivity(),
                    contact.getType(), contact.getContactId(),
                    contact.getName(), contact.getAvatar(), false));
        } else {
            super.openItem(contact);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // If there are no arguments, returnToIndex keeps its default of false and the screen
        // behaves like a normal Back screen.
        if (args != null)
            returnToIndex = args.getBoolean("return_to_index", false);
        View rootView = getView();
        UiUtils.setTextViewRes(rootView, R.string.view_all_customer_contact_list_title);
        if (returnToIndex)
            UiUtils.setupTitleLeftBack(rootView, this).setText(R.string.home);
        else
            UiUtils.setupTitleLeftBack(rootView, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(rootView, this, R.drawable.ic_add);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            // The soft keyboard from the search bar is hidden before either way of leaving the
            // screen.
            UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
            if (returnToIndex)
                UserAppListFragment.attachMenu(this);
            else
                getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            // Opens the customer contact editor with an empty parent id and request code 0; this
            // class does not handle that result itself.
            startActivityForResult(EditCustomerContact.createIntent(getActivity(), ""), 0);
            break;
        default:
            super.onClick(view);
            break;
        }
    }
}
