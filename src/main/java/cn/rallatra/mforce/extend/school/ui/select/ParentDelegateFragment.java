/*
 * Shows one contact's parent committee delegate in a grid that has an add button and holds at most
 * one member. On view creation it reads the contact id and name from the arguments, looks up the
 * contact owned by the current user, and loads that contact's details as the only grid entry. The
 * add button, handled by ParentDelegateGridListener, starts a selection screen under request code
 * 3054. onActivityResult then replaces the grid entry with the chosen contact, and the adapter is
 * cleared when the view is destroyed.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridItemViewProvider;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class ParentDelegateFragment extends DualPanelFragment implements OnClickListener {

    /**
     * Package-visible so that ParentDelegateGridListener can pass it to the selection screen; it
     * is set from the arguments in onViewCreated.
     */
    String contactId;

    String contactName;
    
    private MFContactGrid memberGrid;
    
    private ParentDelegateAdapter adapter;
    
    private List<Contact> members;
    
    
    /**
     * Copies contact_id and contact_name from the launching intent into the fragment arguments,
     * where onViewCreated reads them back.
     */
    public static ParentDelegateFragment newInstance(Intent intent) {
        ParentDelegateFragment f = new ParentDelegateFragment();
        
        Bundle args = new Bundle();
        args.putString("contact_id", intent.getStringExtra("contact_id"));
        args.putString("contact_name", intent.getStringExtra("contact_name"));
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_delegate, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.widget_title_text);
        textView.setText(getString(R.string.parent_committee_delegate));

        memberGrid = (MFContactGrid) view.findViewById(R.id.widget_grid);
        memberGrid.setShowAdd(true);
        adapter = new ParentDelegateAdapter();
        memberGrid
                .setListener(new GridActionListener(memberGrid, adapter,
                        new ParentDelegateGridListener(ParentDelegateFragment.this)));
        // only a single delegate can be chosen
        memberGrid.setMaxMembers(1);
        memberGrid.setItemViewProvider(new GridItemViewProvider(true));
        memberGrid.setAdapter(adapter);

        Bundle arg = getArguments();
        contactId = arg.getString("contact_id");
        contactName = arg.getString("contact_name");
        
        String userId = UserInfo.getInstance().getUserId();
        Contact contact = Contact.findOwnerContact(getActivity(), contactId, userId);
        // If no contact is found for this contact id and user, nothing is loaded into the grid.
        if (contact != null) {
            loadContact(contact.getContactId());
        }
        
        UiUtils.setupTitleLeftBack(view, this);
        UiUtils.setTitleTextOf(view, getString(R.string.selected_parent_committee_delegate));
    }
    
    /**
     * Replaces the grid content with the details of one contact. An empty or null id is ignored,
     * so the current entry stays in place.
     */
    private void loadContact(String member) {

        if (StringUtil.isEmpty(member)) {
            return;
        }
        // The list is handed to the adapter only when it is first created. Later calls clear it
        // and refill it in place, then refresh redraws the grid.
        if (members == null) {
            members = new ArrayList();
            adapter.setItems(members);
        } else {
            members.clear();
        }

        String userId = UserInfo.getInstance().getUserId();

        Contact c = Contact.getContactDetail(getActivity(),member, userId);
        members.add(c);

        memberGrid.refresh();
    }

    public void onClick(View v) {

        switch (v.getId()) {

        // setupTitleLeftBack bound the title's left button to this listener; tapping it acts as a
        // back press.
        case R.id.title_left_btn:
            getActivity().onBackPressed();
            break;
        default:
            break;

        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view goes away; a new adapter is built in the next
        // onViewCreated.
        if (adapter != null) {
            adapter.clear();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            // 3054 is the request code ParentDelegateGridListener uses to open the delegate
            // selection; the returned contact_id becomes the new single entry.
            case 3054:
                String contactId = data.getStringExtra("contact_id");
                loadContact(contactId);
                break;
            default:
                break;
            }
        } else {
            // Cancelled results and results without data go to the superclass; OK results with
            // other request codes are dropped.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
