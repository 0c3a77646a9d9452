/*
 * Lists the sub-areas under one parent contact. The fragment can also search the list, and may
 * open a contact's info or create a new area under it. onViewCreated copies the arguments into
 * fields and decides listMode, flags2 and readOnly. onCreateLoader and openItem then use those
 * fields. Loader 0 is an AreaLoader, and its result is kept in loadedItems. Loader 1 is a
 * ContactSearchLoader that filters loadedItems by keyword, so a search works only on items that
 * loader 0 has already delivered.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation2;
import cn.rallatra.mforce.logic.loader.AreaLoader;
import cn.rallatra.mforce.logic.loader.ContactSearchLoader;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class ContactAreaFragment extends TitleBarFragment {

    private String appId;
    private String contactId;
    private String contactName;
    private boolean readOnly;
    private int listMode;
    private int flags2;
    private String metaTypes;
    /**
     * Holds the last result of loader 0 and stays null until that loader first finishes. Searches
     * run against this list.
     */
    private List loadedItems;
    
    public static ContactAreaFragment newInstance(String appId, String parentId, String parentName, int flags, String metaTypes) {
        ContactAreaFragment f = new ContactAreaFragment();
        setFlags(f, flags);
        Bundle args = f.getArguments();
        args.putString("app_id", appId);
        args.putString("contact_id", parentId);
        args.putString("contact_name", parentName);
        args.putString("meta_types", metaTypes);
        f.setArguments(args);
        return f;
    }
    
    @Override
    protected void startSearch(Loader loader, String query) {
        // The cast holds because onCreateLoader returns a ContactSearchLoader for the search id.
        ContactSearchLoader csl = (ContactSearchLoader) loader;
        csl.setKeyword(query);
    }
    
    @Override
    protected void openItem(Contact contact) {
        // In read-only mode, taps on an item do nothing.
        if (!readOnly) {
            startActivity(
                    ContactInfo.createIntentWithAppMeta(getActivity(), contact.getType(), 
                            contact.getContactId(), contact.getName(), appId, metaTypes));
        }
    }


    @Override
    protected CharSequence getEmptyText() {
        return getString(R.string.new_area_no_sub_note);
    }
    
    @Override
    protected int getLoaderMode() {
        return listMode;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_btn:
            // Hides the keyboard, then opens the new-area screen with this area as the parent.
            UiUtil.hideSoftInput(getActivity(), getView());
            Intent i = NewOrganization.createNewAreaIntent(
                    getActivity(), contactId, contactName, appId);
            startActivity(i);
            break;
        default:
            super.onClick(v);
            break;
        }
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 1:
            // Searches the cached loadedItems and does not query again.
            return new ContactSearchLoader(getActivity(), loadedItems, args.getString("search_keyword"));
        default:
            // Every id other than 1 gets an AreaLoader, built from the fields that onViewCreated
            // fills.
            return new AreaLoader(getActivity(), appId, 
                    UserInfo.getInstance().getUserId(), listMode, flags2, contactId);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        switch (loader.getId()) {
        case 0:
            // Only loader 0's result is cached, so search results never replace the base list.
            loadedItems = (List) data;
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        
        UiUtils.setupTitleLeftBack(v, this).setText(R.string.back);
        
        Bundle args = getArguments();
        contactName = args.getString("contact_name");
        appId = args.getString("app_id");
        contactId = args.getString("contact_id");
        // getInt returns 0 when "get_flags" is absent, and newInstance does not put that key
        // itself.
        flags2 = args.getInt("get_flags");
        metaTypes = args.getString("meta_types");
        
        // An empty parent name falls back to the generic area-management title.
        if (StringUtil.isEmpty(contactName)) {
            UiUtils.setTextViewRes(v, R.string.area_info_manager_title);
        } else {
            UiUtils.setTitleTextOf(v, contactName);
        }
        
        boolean isCompany = UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId());
        
        // Company users get list mode 0 and are never read-only.
        if (isCompany) {
            listMode = 0;
        } else {
            if (StringUtil.isEmpty(contactId)) {
                // A non-company user with no parent contact gets flags2 forced to 7, whatever the
                // arguments held.
                flags2 = 7;
            } else {
                // With a parent contact, the list is read-only unless the user has a parent
                // relation of type "2" to it.
                readOnly = !ContactRelation2.existsParentRelation(getActivity(), 
                        UserInfo.getInstance().getUserId(), "2", contactId);
            }
            listMode = 1;
        }

        // Example: a non-company user with an empty contactId gets flags2 = 7 and listMode = 1,
        // and no add button.
        if (isCompany || !StringUtil.isEmpty(contactId)) {
            UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_add);
        }
    }
}
