package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.MsgOrgChildMember;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * The members of an organization that a message was sent to (opened from MsgMemberListFragment):
 * its sub-organizations first, then its people. A person opens the contact details, a
 * sub-organization its own member list for the same message.
 */
public final class MsgOrgChildMemberFragment extends ProgressDialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /** Contact type of an organization. */
    private static final int TYPE_ORG = 2;
    /** Contact type of a person. */
    private static final int TYPE_PERSON = 1;

    private String appId;
    private String msgId;
    private String orgId;
    private String title;
    private ListView listView;
    private ContactListItemAdapter adapter;

    public static MsgOrgChildMemberFragment newInstance(String appId, String msgId, String orgId, String title) {
        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("msg_id", msgId);
        args.putString("org_id", orgId);
        args.putString("title", title);
        MsgOrgChildMemberFragment fragment = new MsgOrgChildMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set, as newInstance does. title may be null, and then the layout's
        // own title stays.
        Bundle args = getArguments();
        appId = args.getString("app_id");
        msgId = args.getString("msg_id");
        orgId = args.getString("org_id");
        title = args.getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_empty_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        if (title != null) {
            UiUtils.setTitleTextOf(view, title);
        }
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiUtils.setEmptyListView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts empty, so a null orgId gives an empty adapter and the empty-list view
        // shows.
        ArrayList<Contact> members = new ArrayList<Contact>();
        if (orgId != null) {
            String userId = UserInfo.getInstance().getUserId();
            // Organizations are added before persons, which puts sub-organizations at the top of
            // the list. A null result from either query is skipped.
            ArrayList<Contact> orgs = Contact.listChildContacts(getActivity(), orgId, userId, TYPE_ORG);
            if (orgs != null) {
                members.addAll(orgs);
            }
            ArrayList<Contact> persons = Contact.listChildContacts(getActivity(), orgId, userId, TYPE_PERSON);
            if (persons != null) {
                members.addAll(persons);
            }
        }
        adapter = new ContactListItemAdapter(getActivity());
        adapter.setItems(members);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not a Contact are ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Contact)) {
            return;
        }
        Contact contact = (Contact) item;
        // An organization opens this same screen one level down, for the same app and message.
        // Every other type opens the contact details.
        if (contact.getType() == TYPE_ORG) {
            startActivity(MsgOrgChildMember.createIntent(getActivity(), appId, msgId,
                    contact.getContactId(), contact.getName()));
        } else {
            startActivity(ContactInfo.createIntentWithAvatar(getActivity(), contact.getType(),
                    contact.getContactId(), contact.getName(), contact.getAvatar(), true));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; setupTitleLeftBack registered this fragment as its
        // listener.
        if (v.getId() == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }
}
