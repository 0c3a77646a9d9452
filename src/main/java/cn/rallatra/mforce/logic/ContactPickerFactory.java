/*
 * Supplies the company-user variant of the contact-picking bridge. Each method hands back a
 * fragment, intent, loader or fixed string, and callers use it to open the matching pick or browse
 * screen. Most methods only delegate to a screen's static intent builder, so the extras and their
 * order are set by those screens. The popup entry point hides the popup first and then starts at
 * most one activity, chosen by the tapped row index.
 */
package cn.rallatra.mforce.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.ui.ModifyMultiOrg;
import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;
import cn.rallatra.mforce.logic.loader.ContactLoader;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SelectContactOrGroupList;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.rallatra.mforce.ui.fragment.SettingsFragment;
import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;
import cn.soldalix.mforce.R;

/**
 * 用于公司用户选择时 采用的方式
 */
public final class ContactPickerFactory implements PickerBridge {
    @Override
    public final Fragment createFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    public final int getRequestCode(Fragment f) {
        Activity activity = f.getActivity();
        UserInfo user = UserInfo.getInstance();
        String userId = user.getUserId();

        // The request code is 2 when UserManager reports the current user, taken from the UserInfo
        // singleton, as a company user for this activity, and 0 otherwise, so callers that branch
        // on the code get a different result for each kind of user.
        return UserManager.isCompanyUser(activity, userId) ? 2 : 0;
    }

    @Override
    public final Intent createIntent(Context context) {
        return AddPersonInto.createChooseOrgIntent(context);
    }

    @Override
    public final Intent createPickIntent(Context context, String[] uids) {
        // The preset title is read from resources here, so it follows the device locale.
        return SelectMultiOrg.createIntent(context, uids,
                context.getString(R.string.interim_group_title));
    }

    @Override
    public final Intent createPickIntentWithTitle(Context context, String[] uids, String mode,
                                                  String title) {
        return SelectContactOrGroupList.buildSelectTypeIntent(context, uids, mode, title);
    }

    @Override
    public final Intent createPickIntentForTypes(Context context, String[] types, String[] uids) {
        return SelectContactList.buildInterimGroupIntent(context, types, uids, true);
    }

    @Override
    public final Intent createPickIntentWithAction(Context context, String[] uids, String gid,
                                                   String title) {
        // The organization-name label goes ahead of the group id and the title; the arguments are
        // positional, so keep this order.
        return ModifyMultiOrg.createIntent(context, uids, context.getString(R.string.user_info_select_org_name), gid, title);
    }

    @Override
    public final String getDisplayName(Context context) {
        return context.getString(R.string.add_persons_title);
    }

    @Override
    public final String getTitle() {
        return "MForce";
    }

    @Override
    public final String getSubtitle() {
        return "company";
    }

    /**
     * Client type and service id both reuse the subtitle, so changing getSubtitle changes all
     * three values.
     */
    @Override
    public final String getClientType() {
        return getSubtitle();
    }

    @Override
    public final String getServiceId() {
        return getSubtitle();
    }

    @Override
    public final int getUserRole(Fragment fragment) {
        return UserManager.getUserRole();
    }

    @Override
    public final ContactListFragment getHost() {
        return cn.rallatra.mforce.ui.ContactListFragment.newInstance();
    }

    @Override
    public final void startPicker(Fragment fragment, BasePopupMenu<String> popup, int index) {
        // The popup is hidden before the index is checked, so it closes even when the index
        // matches no entry.
        popup.hide();

        Intent intent = null;

        // Index 0 opens organization choosing and index 1 the contact list view; any other index
        // leaves intent null, and nothing is started.
        if (index == 0) {
            intent = AddPersonInto.createChooseOrgIntent(fragment.getActivity());
        } else if (index == 1) {
            intent = ViewContactList.createContactsIntent(fragment.getActivity());
        }

        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    @Override
    public final Loader createLoader(Context context, int id, int type, String[] queryFields,
                                     boolean distinct, String filter, String query) {
        return new ContactLoader(context, id, type, queryFields, distinct, filter, query);
    }
}
