/*
 * Shows one customer contact and the contacts under it. The factory stores the contact id, its
 * name and a read-only flag, and writes the id both as contact_id and as parent_contact_id.
 * onViewCreated adds an info row and a section title as list headers, and onActivityCreated sets
 * the title to the name and shows an add button only when the screen is editable. Tapping the info
 * row opens the info screen with request 1, and that result refreshes the title and can close this
 * screen after a delete.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.ListAccessor;
import cn.soldalix.mforce.R;

public final class CustomerContactDetailFragment extends TitleBarFragment {

    /**
     * Defaults to true when the argument is missing, so editing needs an explicit false.
     */
    private boolean readOnly;
    private String contactId;
    private String contactName;

    public static CustomerContactDetailFragment newInstance(int flags, String parentContactId,
                        String parentContactName, boolean readOnly) {
        CustomerContactDetailFragment fragment = new CustomerContactDetailFragment();
        setFlags(fragment, flags);
        Bundle args = fragment.getArguments();
        args.putString("contact_id", parentContactId);
        args.putString("contact_name", parentContactName);
        args.putString("parent_contact_id", parentContactId);
        args.putBoolean("read_only", readOnly);
        return fragment;
    }

    @Override
    protected final void openItem(Contact contact) {
        // Type 5 entries open the info screen directly and carry this screen's read-only state
        // into it.
        if (contact != null && contact.getType() == 5) {
            startActivity(ContactInfo.createIntentWithAvatar(getActivity(),
                    contact.getType(), contact.getContactId(),
                    contact.getName(), contact.getAvatar(), readOnly));
        } else {
            super.openItem(contact);
        }
    }

    /**
     * No empty view is shown, so the two header rows stay visible even when there are no child
     * contacts.
     */
    @Override
    protected final boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    protected final int getLoaderMode() {
        return 0;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        contactName = args.getString("contact_name");
        readOnly = args.getBoolean("read_only", true);
        View rootView = getView();
        String containerName;
        // A null name gives an empty title.
        if (contactName != null)
            containerName = contactName;
        else
            containerName = "";
        cn.rallatra.mforce.utils.UiUtils.setTitleTextOf(rootView, containerName);
        if (!readOnly)
            cn.rallatra.mforce.utils.UiUtils.setupTitleRightImageButton(rootView, this, R.drawable.ic_add);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results other than RESULT_OK go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
            case 1:
                // The contact is read again so that a name edited on the info screen shows in the
                // title; if the contact is not found, the title stays as it was.
                Contact contact = Contact.getContactById(getActivity(),
                        contactId, UserInfo.getInstance().getUserId());
                if (contact != null) {
                    String name = contact.getName();
                    if (name != null)
                        contactName = name;
                    else
                        contactName = "";
                    cn.rallatra.mforce.utils.UiUtils.setTitleTextOf(getView(), contactName);
                }
                // When the info screen reports delete_success, this screen closes and passes the
                // same Intent on as its result.
                if (data != null
                        && data.getBooleanExtra("delete_success", false))
                    finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.item:
            // Opens the info screen with type 6 and request code 1, which onActivityResult
            // handles.
            startActivityForResult(ContactInfo.createIntentBasic(
                    getActivity(), 6, contactId, contactName, readOnly),
                    1);
            break;
        case R.id.title_right_btn:
            // Opens the editor for a new contact under this one, with request code 0, which falls
            // through to the base class.
            startActivityForResult(EditCustomerContact.createIntent(
                    getActivity(), contactId), 0);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first and sets Home, so this line replaces that label with Back.
        cn.rallatra.mforce.utils.UiUtils.findTitleLeftButton(view).setText(R.string.back);
        ListAccessor list = getListWrapper();
        ListView l = list.getListView();
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        View itemView = inflater.inflate(
                R.layout.list_button_item_with_section_indexer, l, false);
        list.addHeaderView(itemView, false);
        ((TextView) itemView.findViewById(R.id.key))
                .setText(R.string.view_customer_contact_list_action_info);
        View itemRoot = itemView.findViewById(R.id.item);
        itemRoot.setOnClickListener(this);
        itemRoot.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
        // The section title header is added after the info row, so it sits between that row and
        // the contacts.
        View child = inflater.inflate(R.layout.list_section_item, l, false);
        ((TextView) child.findViewById(R.id.section_title))
                .setText(R.string.view_customer_contact_list_section);
        list.addHeaderView(child, false);
    }
}
