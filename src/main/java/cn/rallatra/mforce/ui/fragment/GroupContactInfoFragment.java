/*
 * Shows a group contact's members in a grid and, for a member who may edit, a chat button.
 * newInstance stores the contact arguments, and onViewCreated finds the grid and the action row.
 * onActivityCreated then reads contact_id and read_only, loads the members from the local Person
 * table, puts the current user first and adds the button. The chat button pops this fragment and
 * opens the chat, and this screen closes itself when the chat returns OK.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Person;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class GroupContactInfoFragment extends ContactFragmentBase implements View.OnClickListener, MemberGridListener {
    private ContactGridAdapter groupAdapter;
    private MFContactGrid memberGrid;
    /**
     * Read from the read_only argument and true when it is absent; a read-only view never gets the
     * chat button and opens members read-only.
     */
    private boolean readOnly;
    /**
     * Set only when the current user is found among the members; it starts false for each new
     * instance.
     */
    private boolean isMember;
    private LinearLayout actionsLayout;
    /**
     * Built once from the button spacing dimensions and reused for later buttons.
     */
    private LinearLayout.LayoutParams buttonParams;
    private String contactId;

    public static GroupContactInfoFragment newInstance(int type, String id, String name, boolean readOnly) {
        GroupContactInfoFragment f = new GroupContactInfoFragment();
        attachContactArgs(f, type, id, name, readOnly);
        return f;
    }

    /**
     * A tap on a cell without a Person tag is left unhandled. If loadPersonResult does not resolve
     * the member, the tap is consumed without opening anything; otherwise the resolved value goes
     * to the contact screen as the type, together with readOnly.
     */
    @Override
    public boolean onMemberClick(MemberGridView gridView, int position, View v, Object tag) {
        Person m = (Person) tag;
        if (m == null) {
            return false;
        }

        String memberId = m.getPersonId();
        ActionResult result = loadPersonResult(memberId, ContactManager.parseIntOrOne(m.getType()));
        if (!result.isResolved()) {
            return true;
        }

        startActivity(ContactInfo.createIntentWithAvatar(getActivity(), result.getValue(), memberId,
                m.getName(), m.getAvatar(), readOnly));
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        contactId = b.getString("contact_id");
        readOnly = b.getBoolean("read_only", true);

        // With no contact_id, nothing is loaded, no button is added and no scroll is posted.
        if (contactId != null) {
            String id = contactId;
            String userId = UserInfo.getInstance().getUserId();
            ArrayList<Person> persons = Person.queryPersons(getActivity(), id, userId);
            if (persons != null && !persons.isEmpty()) {
                if (memberGrid.getVisibility() != View.VISIBLE) {
                    memberGrid.setVisibility(View.VISIBLE);
                }

                // The current user is shown first.
                for (Person p : persons) {
                    if (StringUtil.equalsNonNull(p.getPersonId(), userId)) {
                        isMember = true;
                        persons.remove(p);
                        persons.add(0, p);
                        break;
                    }
                }

                // Created lazily because onDestroyView nulls it, so a recreated view gets a fresh
                // adapter.
                if (groupAdapter == null) {
                    groupAdapter = new ContactGridAdapter();
                }
                groupAdapter.setContacts(persons);
                memberGrid.setContactAdapter(groupAdapter);
            } else {
                memberGrid.setVisibility(View.GONE);
            }

            // The chat button appears only when editing is allowed and the current user is a
            // member.
            if (!readOnly) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                if (isMember) {
                    String text = getString(R.string.organization_info_action_chat);
                    Button button = (Button) layoutInflater.inflate(R.layout.btn_normal, actionsLayout, false);
                    button.setBackgroundResource(R.drawable.btn_blue);
                    button.setText(text);
                    // onClick matches this fixed id to start the chat.
                    button.setId(-11);
                    button.setOnClickListener(this);

                    LinearLayout.LayoutParams params = buttonParams;
                    if (params == null) {
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_height);
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_left);
                        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_right);

                        buttonParams = params;
                    }
                    actionsLayout.addView(button, params);
                }
            }

            // Posted to the grid's queue so that the scroll to the top runs after the new content
            // has been laid out.
            memberGrid.post(new ScrollToTopTask(this));
        }
    }

    /**
     * Code 1 is the chat started by the chat button, and an OK result closes this screen.
     * Cancelled results and other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                closeSelf();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }

            case -11: {
                // The back stack is popped before the chat starts, and the chat's result is
                // requested under code 1.
                getFragmentManager().popBackStack();
                startActivityForResult(Chat.createIntent(getActivity(), contactId), 1);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_info_group, container, false);
    }

    /**
     * Clearing and nulling the adapter lets onActivityCreated build a new one if the view is
     * recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupAdapter != null) {
            groupAdapter.clear();
            groupAdapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.contact_interim_group_title);
        TextView left = UiUtils.setupTitleLeftBack(view, this);
        left.setText(R.string.back);

        MFContactGrid grid = (MFContactGrid) view.findViewById(R.id.members);
        grid.setActionsEnabled(true);
        grid.setMemberGridListener(this);
        this.memberGrid = grid;

        actionsLayout = (LinearLayout) view.findViewById(R.id.actions);
    }
}
