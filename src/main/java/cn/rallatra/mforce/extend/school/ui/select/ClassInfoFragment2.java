/*
 * Makes the class information screen editable. The manager, teacher and student grids get
 * listeners that open a contact's details, launch pickers to add people, or send removal requests.
 * The two info rows become tappable so the user can edit a name or pick a parent entry. Each
 * server request goes through a WeakResultCallback bound to this fragment and shows a progress
 * message. Its reply arrives in onDelayedResult, which reloads contacts and refreshes the grids on
 * success or shows the error; picker screens report back through onActivityResult by request code.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.AddPersonInto;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoFragment2 extends ClassInfoFragment {

    /**
     * Read from the show_dismiss_btn argument in onCreate; while false, addChatButton adds no
     * dismiss button.
     */
    private boolean showDismissButton;

    /**
     * Set by DeleteClassListener once the dismiss request (779) was sent, so that its success
     * closes this screen; cleared when a request fails.
     */
    boolean pendingRefresh;

    /**
     * Values go into the arguments Bundle rather than fields so they survive fragment recreation;
     * onCreate reads show_dismiss_btn back, defaulting to false.
     */
    public static ClassInfoFragment2 newInstance(int type, String id, String contactName, boolean defaultSelect, boolean showDismissBtn) {

        Bundle args = new Bundle();
        putContactArgs(args, type, id, contactName, defaultSelect);
        args.putBoolean("show_dismiss_btn", showDismissBtn);

        ClassInfoFragment2 f = new ClassInfoFragment2();
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean isObservingEnabled() {
        return true;
    }

    @Override
    protected boolean isShowEmptyHint() {
        return false;
    }

    /**
     * True only when UserManager reports the current user as a company user; getActivity supplies
     * the context, so this needs the fragment to be attached.
     */
    @Override
    protected boolean isShowAll() {
        Context ctx = getActivity();
        return UserManager.isCompanyUser(ctx, UserInfo.getInstance().getUserId());
    }

    /**
     * Each of the three grids gets two listeners: a GridActionListener built from the grid, its
     * adapter and a role-specific listener, and an item click listener. All six receive this
     * fragment.
     */
    @Override
    protected final void onDataPrepared() {
        managerGrid.setGridActionListener(new GridActionListener(managerGrid, managerAdapter, new ManagerGridListener(this)));
        managerGrid.setItemClickListener(new ManagerItemClickListener(this));

        memberGrid.setGridActionListener(new GridActionListener(memberGrid, memberAdapter, new TeacherGridListener(this)));
        memberGrid.setItemClickListener(new TeacherItemClickListener(this));

        studentGrid.setGridActionListener(new GridActionListener(studentGrid, studentAdapter, new StudentGridListener(this)));
        studentGrid.setItemClickListener(new StudentItemClickListener(this));
    }

    /**
     * Grid data for managers, members and students is rebuilt first, and the counts are updated
     * after it.
     */
    @Override
    protected final void refreshAllGrids() {
        updateManagerAndMemberGrids();
        refreshStudents();
        updateActivatedCount();
        updateCounts();
    }

    /**
     * Returns true only for action 2 or 0; any other action is reported as not handled.
     */
    @Override
    protected final boolean onManagerMemberClick(int action, Object data) {
        boolean performed = false;

        // action 2: an item was clicked, action 0: the add button was clicked
        if (action == 2) {
            Contact contact = (Contact)data;
            Intent intent = ContactInfo.createIntentWithAvatar(getActivity(), contact.getType(),
                            contact.getContactId(), contact.getName(), contact.getAvatar(), false);
            startActivity(intent);
            performed = true;
        } else if (action == 0) {
            // The current managers' ids become the picker's initial selection; a null or empty
            // manager list is passed as null rather than an empty array.
            List<Contact> managers = getManagerList();
            List<String> contactIds = new ArrayList<String>();
            if (managers != null && !managers.isEmpty()) {
                for (Contact contact : managers) {
                    contactIds.add(contact.getContactId());
                }
            }
            String[] initValues = contactIds.isEmpty() ? null
                    : contactIds.toArray(new String[contactIds.size()]);
            Intent intent = SelectContactList.buildServerIntent(getActivity(),
                    initValues, contactId, contactType);
            // Request code 3 makes onActivityResult reload contacts and refresh the manager and
            // member grids on success.
            startActivityForResult(intent, 3);
            performed = true;
        }
        return performed;
    }

    /**
     * Removes the clicked manager by sending its id with the class id and role "1"; the reply
     * comes back in onDelayedResult.
     */
    @Override
    protected final void onManagerItemClick(AdapterView<?> parent, View clickedView) {
        int pos = parent.getPositionForView(clickedView);
        Contact contact = (Contact)parent.getItemAtPosition(pos);
        String contactId = contact.getContactId();

        List<String> contactIds = new ArrayList<String>();
        contactIds.add(contactId);

        ContactManager cMamanger = new ContactManager(getActivity());
        // this.contactId is the class's id, while the local contactId is the clicked manager's;
        // progress shows only if the send call reports the request was issued.
        boolean s = cMamanger.sendContactIds(contactIds, this.contactId, "1", new WeakResultCallback(this));
        if (s) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    @Override
    protected final boolean onTeacherMemberClick(int action, Object data) {
        boolean performed = false;
        if (action == 2) {
            Contact contact = (Contact) data;
            Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
                    contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), false);
            startActivity(intent);
            performed = true;
        } else if (action == 0) {
            // Ids already in memberAdapter go to the add-teacher screen; it shares request code 3
            // with the manager picker, so both trigger the same reload.
            Intent intent = AddPersonInto.createAddTeacherIntent(getActivity(), contactId, contactName, toIdList(memberAdapter));
            startActivityForResult(intent, 3);
            performed = true;
        }
        return performed;
    }

    /**
     * Removal is sent only if a local ContactRelation links the clicked teacher to this class for
     * the current user; with no relation the click does nothing.
     */
    @Override
    protected final void onTeacherItemClick(AdapterView<?> parent, View clickedView) {
        final int pos = parent.getPositionForView(clickedView);
        Contact contact = (Contact)parent.getItemAtPosition(pos);
        final String contactId = contact.getContactId();

        ContactRelation relation = ContactRelation.findRelation(getActivity(),
                contactId, this.contactId, UserInfo.getInstance().getUserId());

        if (relation != null) {
            final String relationId = relation.getRelationId();
            SchoolContactManager gradeManager = new SchoolContactManager(getActivity());
            PimInfoBean request = new PimInfoBean();
            List<OrgUser> users = new ArrayList<OrgUser>();
            List<RelationData> relations = new ArrayList<RelationData>();
            // One RelationData carries the relation id, the teacher id and this class id, with
            // status "d"; the teacher is also listed as an OrgUser in the same request.
            RelationData data = new RelationData();
            data.setId(relationId);
            data.setUserId(contactId);
            data.setParentId(this.contactId);
            data.setStatus("d");
            relations.add(data);
            OrgUser user = new OrgUser();
            // Long.parseLong throws NumberFormatException if the contact id is not a decimal
            // number.
            user.setId(Long.parseLong(contactId));
            users.add(user);
            request.setUsers(users);
            request.setRelations(relations);
            boolean s = gradeManager.requestUpdateContact(UserInfo.getInstance().getUserId(), request, new WeakResultCallback(this));
            if (s) {
                showProgressMessage(getString(R.string.submitting_data));
            }
        }
    }

    @Override
    protected boolean onStudentMemberClick(int action, Object data) {
        boolean performed = false;
        if (action == 2) {
            Contact contact = (Contact)data;
            Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
                    contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), false);
            startActivity(intent);
            performed = true;
        } else if (action == 0) {
            // Request code 4 refreshes only the student grid when the screen returns.
            final Intent intent = AddPersonInto.createAddStudentIntent(getActivity(), contactId, contactName, toIdList(studentAdapter));
            startActivityForResult(intent, 4);
            performed = true;
        }
        return performed;
    }

    /**
     * The dismiss button gets view id -12, which onClick handles; it is added only when the
     * fragment was created with showDismissBtn true.
     */
    @Override
    protected final void addChatButton(LayoutInflater inflater) {
        if (showDismissButton) {
            addActionButton(inflater, getString(R.string.class_info_action_dismiss), -12, R.drawable.btn_red);
        }
    }

    /**
     * Asks for confirmation only when the student has a non-empty org id; with no org id the click
     * does nothing.
     */
    @Override
    protected void onStudentItemClick(AdapterView<?> parent, View clickedView) {
        int pos = parent.getPositionForView(clickedView);
        Contact contact = (Contact)parent.getItemAtPosition(pos);
        final String contactId = contact.getContactId();

        String orgId = Contact.getOrgIdById(getActivity(), contactId, UserInfo.getInstance().getUserId());
        if (!StringUtil.isEmpty(orgId)) {
            AlertDialog dialog = UiUtils.createDialog(getActivity());
            dialog.setTitle(R.string.tip);

            // For example, if orgId equals this class's id, the message for removing from the own
            // organization is shown, and true goes to MemberRemoveListener.
            boolean delFromOwnOrg = StringUtil.equalsNonNull(orgId, this.contactId);
            if (delFromOwnOrg) {
                dialog.setMessage(getString(R.string.organization_info_delete_alert_from_own));
            } else {
                dialog.setMessage(getString(R.string.organization_info_delete_alert));
            }

            // A button with a null listener just closes the dialog.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new MemberRemoveListener(this, contactId, delFromOwnOrg));
            dialog.show();
        }
    }

    @Override
    protected final void onContentViewCreated(View contentView) {
        UiUtils.findTitleRightButton(contentView).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDismissButton = getArguments().getBoolean("show_dismiss_btn", false);
    }

    /**
     * Shows the arrows on both info rows and makes the rows clickable so their taps reach onClick
     * below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parentNameArrow = parentNameItem.findViewById(R.id.parent_name_item_arrow);
        parentNameArrow.setVisibility(View.VISIBLE);

        View nameItemArrow = nameItem.findViewById(R.id.name_item_arrow);
        nameItemArrow.setVisibility(View.VISIBLE);

        parentNameItem.setClickable(true);
        nameItem.setClickable(true);

        parentNameItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
    }

    /**
     * Every click, including the back button after popBackStack, is also passed to super.onClick
     * once the switch is done.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case -12:
            {
                //删除班级
                String contactId = this.contactId;
                String userId = UserInfo.getInstance().getUserId();

                AlertDialog dialog = UiUtils.createDialog(getActivity());
                dialog.setTitle(R.string.tip);
                // A touch outside does not close this confirmation; only its buttons or back do.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getString(R.string.organization_info_delete_organization_msg));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteClassListener(this, contactId, userId));
                dialog.show();
            }
            break;
            // Sends the editor this class described as one OrgUser in JSON; the edited text
            // returns under request code 1.
            case R.id.parent_name_item:
            {
                FragmentActivity context = getActivity();
                String title = getString(R.string.class_editor_title);
                String text = parentNameText.getText().toString().trim();
                if (text == null) {
                    text = "";
                }

                String userId = contactId;
                String parentId = this.parentId;

                PimInfoBean request = new PimInfoBean();
                String companyId = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
                List<OrgUser> users = new ArrayList<OrgUser>();
                // parseLong throws if the class id or the account's company id is not numeric.
                long id = Long.parseLong(userId);
                if (parentId == null) {
                    parentId = "";
                }
                // An empty parentId leaves orgId null so setOrgId is skipped; for example,
                // parentId "42" gives orgId 42.
                Long orgId = StringUtil.isEmpty(parentId) ? null : Long.valueOf(parentId);
                long companyNumber = Long.parseLong(companyId);
                OrgUser user = new OrgUser();
                user.setId(id);
                if (orgId != null) {
                    user.setOrgId(orgId);
                }
                user.setCompanyId(companyNumber);
                String type = String.valueOf(11);
                user.setType(type);
                user.setOrgRole("1");
                users.add(user);
                request.setUsers(users);

                startActivityForResult(SingleTextEditor.newClassNameServerIntent(context, title, text, request.toJson()),
                        1);
            }
            break;
            case R.id.name_item:
            {
                // The picker gets the class id and the current parentId; its choice returns under
                // request code 0.
                Intent intent = SelectEntityList.createGradeIntentWithServer(getActivity(), contactId, parentId);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.title_left_btn:
            {
                getFragmentManager().popBackStack();
            }
            break;
        }
        super.onClick(v);
    }

    /**
     * Results that arrive after the fragment is detached go only to the superclass.
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        if (isAdded()) {
            dismissProgress();
            // Only these four request ids are handled here; for any other id, dismissing the
            // progress is all that happens.
            int type = result.getRequest().getId();
            switch (type) {
                case 770:
                case 771:
                case 779:
                case 1283:
                {
                    // Error code 1 counts as success.
                    if (result.getErrorCode() == 1) {
                        showShortToast(R.string.action_successful);
                        // 779 after dismissing the class: leave this screen
                        if (779 == type && pendingRefresh) {
                            closeToRoot();
                        } else {
                            // Contacts are reloaded before each grid's data is rebuilt; a grid's
                            // refresh is skipped when its is...Missing check reports it absent.
                            loadContacts();
                            updateStudentGrid(otherList);
                            updateManagerAndMemberGrids();
                            refreshStudents();
                            if (!isManagerGridMissing()) {
                                managerGrid.refresh();
                            }
                            if (!isMemberGridMissing()) {
                                memberGrid.refresh();
                            }
                            if (!isStudentGridMissing()) {
                                studentGrid.refresh();
                            }
                        }
                    } else {
                        // Any failure clears the flag, so a later successful 779 reply refreshes
                        // the grids instead of closing the screen.
                        pendingRefresh = false;
                        NetworkUtils2.showRequestError(getActivity(), result);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the superclass; OK results with codes 0, 1, 3, 4 and 9 are
        // handled here, and any other code goes to super.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 0: {
                    if (data != null) {
                        // The selected_id is looked up locally; if no contact is found, nothing
                        // changes.
                        String id = data.getStringExtra("selected_id");
                        Contact contact = Contact.getContactById(getActivity(), id, UserInfo.getInstance().getUserId());
                        if (contact != null) {
                            parentName = contact.getName();
                            parentId = contact.getContactId();
                            nameText.setText(parentName != null ? parentName : "");
                        }
                    }
                    break;
                }
                case 1: {
                    if (data != null) {
                        // The edited text from selected_text becomes contactName and is shown in
                        // parentNameText.
                        contactName = data.getStringExtra("selected_text");
                        parentNameText.setText(contactName);
                    }
                    break;
                }
                case 3: {
                    loadContacts();
                    updateManagerAndMemberGrids();
                    managerGrid.refresh();
                    memberGrid.refresh();
                    break;
                }
                case 4: {
                    // Unlike code 3, no loadContacts call comes first; the student grid is rebuilt
                    // from the current otherList.
                    updateStudentGrid(otherList);
                    refreshStudents();
                    studentGrid.refresh();
                    break;
                }
                case 9: {
                    closeSelf();
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }
}
