/*
 * Lets the user fill in or edit one person's mobile, name and organization/position relations,
 * then returns the person as JSON. Lifecycle order matters: onCreateView inflates the layout,
 * onViewCreated finds the views and hooks up the buttons, and onActivityCreated reads the
 * arguments and fills those views. Each field is edited in a separate activity whose result comes
 * back through onActivityResult and sets the changed flag. Save validates the person and finishes
 * with a "person_info" extra. While changed is set, isSelectable shows a confirm dialog whose
 * button clears the flag and goes back.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig2;
import cn.rallatra.mforce.extend.school.ui.view.AddMultiOrgPositionView;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class AddPersonDetailFragment extends ProgressDialogFragment
        implements DialogInterface.OnClickListener, View.OnClickListener, BooleanChecker {
    /**
     * Organization id as text. It starts from the arguments, is replaced by the person's own org
     * id when there is one, and is matched against relation target ids; it is parsed as a long
     * when the default relation is built.
     */
    private String orgId;

    private String orgName;

    private String position;

    private PersonInfo person;

    private boolean canChooseOrg;

    private TextView mobileView;

    private TextView nameView;

    private AddMultiOrgPositionView orgPositionView;

    /**
     * Set by every RESULT_OK sub-edit and cleared only when the user confirms in the dialog;
     * isSelectable reads it.
     */
    private boolean changed;

    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing.
     */
    private AlertDialog dialog;

    @Override
    public final boolean isSelectable() {
        // Returns false and shows nothing when there are no edits. With edits it returns true and
        // opens a confirm dialog whose clicks go to onClick(DialogInterface, int).
        boolean selectable = false;
        if (this.changed) {
            selectable = true;
            this.dialog = UiUtils.createConfirmDialog(getActivity(), this);
            this.dialog.show();
        }
        return selectable;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must have been set before this call; every key below is optional.
        Bundle arguments = getArguments();
        if (arguments.containsKey("organization_id")) {
            this.orgId = arguments.getString("organization_id");
        }
        if (arguments.containsKey("organization_name")) {
            this.orgName = arguments.getString("organization_name");
        }
        if (arguments.containsKey("person_info")) {
            String str = arguments.getString("person_info");
            if (!StringUtil.isEmpty(str)) {
                this.person = PersonInfo.parsePerson(str);
            }
        }
        if (arguments.containsKey("can_choose_org")) {
            this.canChooseOrg = arguments.getBoolean("can_choose_org", false);
        }

        // A parsed person's title, org name and org id take priority over the organization
        // arguments.
        if (person != null) {
            position = person.getTitle();
            orgName = person.getOrgName();
            if (person.getOrgId() != null) {
                orgId = String.valueOf(person.getOrgId());
            }
        }
        // With no org id the name becomes a placeholder. Because of this, the check at the default
        // relation depends only on orgId.
        if (StringUtil.isEmpty(orgId)) {
            orgName = getString(R.string.add_person_selector_no_org_title);
        }
        if (StringUtil.isEmpty(position)) {
            position = getString(R.string.add_person_selector_default_position);
        }

        if (person == null) {
            person = new PersonInfo();
        }
        // Existing relations are kept, and the one for the current org is moved to index 0.
        // Removing and adding inside the for-each loop only works because the loop breaks right
        // after, before the iterator advances again.
        if (person.getRelationInfos() != null) {
            // move the relation of the current organization to the front
            List<RelationInfo> relations = person.getRelationInfos();
            for (RelationInfo r : relations) {
                if (StringUtil.equalsNonNull(r.getTargetId(), orgId)) {
                    relations.remove(r);
                    relations.add(0, r);
                    break;
                }
            }
        } else {
            // With no relations, exactly one is built: from the org arguments when present,
            // otherwise from the current user's own contact.
            List<RelationInfo> relations = new ArrayList<RelationInfo>();
            person.setRelationInfos(relations);

            RelationInfo info = new RelationInfo();
            // Example: orgId "12" and orgName "Sales" give a relation targeting "12" with the
            // default position, and the person's org id becomes 12L. A non-numeric orgId makes
            // Long.parseLong throw NumberFormatException.
            if (!StringUtil.isEmpty(orgId) && !StringUtil.isEmpty(orgName)) {
                info.setOrgName(orgName);
                info.setTargetId(orgId);
                info.setInfo(getString(R.string.add_person_selector_default_position));

                person.setOrgId(Long.parseLong(orgId));
                person.setOrgName(orgName);
            } else {
                // Fallback: the user's contact is looked up first in the org from their record,
                // then by the record's company id.
                String myUserId = UserInfo.getInstance().getUserId();

                ContactRecord record = ContactRecord.findByUserId(getActivity(), myUserId);

                if (record != null) {
                    String orgId = record.getOrgId();
                    if (!StringUtil.isEmpty(orgId)) {
                        Contact contact = ContactManager.findContact(getActivity(), orgId, myUserId);
                        if (contact == null) {
                            contact = Contact
                                    .getContactById(getActivity(), record.getCompanyId(), myUserId);
                        }

                        // 联系人不为空
                        if (contact != null) {
                            info.setOrgName(contact.getOrgName());
                            info.setTargetId(contact.getOrgId());

                            String workTitle = contact.getPosition();
                            info.setInfo(StringUtil.isEmpty(workTitle) ? getString(R.string.add_person_selector_default_position)
                                    : workTitle);
                        }
                    }
                }
            }
            // The relation is added even when no contact was found. It then has no org name, so
            // the save check rejects it with the empty-org toast.
            relations.add(info);
        }

        // A null mobile or name is shown as empty text.
        mobileView.setText(person.getMobile() == null ? "" : person.getMobile());
        nameView.setText(person.getName() == null ? "" : person.getName());

        orgPositionView.setEditable(false);
        // The org/position view gets the person, the choose-org flag, this fragment and the
        // current user id. Save later validates whatever relations the person holds.
        orgPositionView.bindData(person, canChooseOrg, this, UserInfo.getInstance()
                .getUserId(), 2);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // Any RESULT_OK result marks the form changed, even if the returned value equals the
            // old one.
            changed = true;

            switch (requestCode) {
                // Codes 2–4 are handed to the org/position view. Codes 1 and 0 match the mobile
                // and name requests started in onClick(View).
                case 3:
                case 4:
                case 2:
                    orgPositionView.handleActivityResult(requestCode, resultCode, data);
                    break;

                case 1: {
                    String mobile = data.getStringExtra("text");
                    mobileView.setText(mobile);
                    // A null mobile is stored as "", so the save check reports it as empty.
                    person.setMobile((mobile == null ? "" : mobile));
                    break;
                }

                case 0: {
                    String text = data
                            .getStringExtra("text");
                    person.setName(text);
                    nameView.setText(text == null ? "" : text);
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the flag first means a later isSelectable call returns false, so this back
        // press goes through without asking again.
        this.changed = false;
        getActivity().onBackPressed();

    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:

                // Checks run in order: mobile, name, a non-empty relation list, then each
                // relation's org name and position. The first failure shows a toast and blocks
                // saving; for example, an empty mobile with an empty name only reports the mobile.
                boolean finishFlow = false;

                // 判断手机号
                if (StringUtil.isEmpty(person.getMobile())) {
                    showShortToast(R.string.new_contact_err_empty_phone);
                } else if (StringUtil.isEmpty(person.getName())) {
                    showShortToast(R.string.new_contact_err_empty_name);
                } else {

                    List<RelationInfo> relations = person.getRelationInfos();

                    if (relations == null || relations.isEmpty()) {
                        showShortToast(R.string.new_contact_add_org_empty_toast);
                    } else {
                        finishFlow = true;
                        for (RelationInfo r : relations) {
                            // 判断机构
                            if (StringUtil.isEmpty(r.getOrgName())) {
                                finishFlow = false;
                                showShortToast(R.string.new_contact_err_empty_org);
                                break;
                            } else if (StringUtil.isEmpty(r.getInfo())) {
                                finishFlow = false;
                                showShortToast(R.string.new_contact_err_empty_position);
                                break;
                            }
                        }
                    }
                }

                if (finishFlow) {
                    Intent result = new Intent();
                    Bundle b = new Bundle();
                    // Uses the same "person_info" key this fragment reads from its arguments.
                    b.putString("person_info", person.toJson());
                    result.putExtras(b);
                    finishWithResult(result);
                }

                break;

            case R.id.mobile_item: {
                // Request code 1 is handled by the mobile case in onActivityResult.
                this.startActivityForResult(
                        EditLoginAccount.createTextTypeIntent(getActivity(), mobileView.getText().toString()),
                        1);
                break;
            }

            case R.id.name_item: {
                // Request code 0 is handled by the name case in onActivityResult.
                this.startActivityForResult(
                        OrganizationManagementEditor.newToastIntent(getActivity(),
                                getString(R.string.new_organization_member_name),
                                nameView.getText().toString(),
                                R.string.new_organization_member_err_empty_name),
                        0);
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle args) {
        View v = inflater.inflate(R.layout.add_person_detail, root, false);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Dismissing here stops the confirm dialog from outliving the fragment's view.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setTitleRightButton(view, this).setText(R.string.save);
        UiUtils.setBackgroundKeepPadding(view, AppConfig2.getBackground(getActivity()));

        view.findViewById(R.id.mobile_item).setOnClickListener(this);
        view.findViewById(R.id.name_item).setOnClickListener(this);

        // These lookups must happen before onActivityCreated, which writes to these views.
        mobileView = (TextView) view.findViewById(R.id.mobile);
        nameView = (TextView) view.findViewById(R.id.name);

        orgPositionView = (AddMultiOrgPositionView) view.findViewById(R.id.add_org_view);
    }

}
