/*
 * Collects a teacher's name, mobile number, organization positions and class-course assignments
 * into a PersonInfo and returns it as JSON through the activity result. Launch arguments are
 * copied from intent extras by buildArgs and read in onActivityCreated, which parses the person
 * and then calls refreshViews to fill defaults and bind the two custom views. Tapping the name or
 * mobile row launches an editor for request code 0 or 1; onActivityResult writes the returned text
 * back, hands codes 2 to 4 to the position view and codes 5 and 6 to the class-course view. Any
 * accepted result sets hasChanges, which makes isSelectable show a discard confirmation.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.view.AddClassCourseView;
import cn.rallatra.mforce.extend.school.ui.view.AddMultiOrgPositionView;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.message.CourseInfo;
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

public class AddTeacherFragment2 extends ProgressDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener, BooleanChecker {
    /**
     * Passed to the position view as a flag; read from "can_choose_org" and false when absent.
     */
    private boolean canChooseOrg;
    private AddClassCourseView classCourseView;
    private TextView mobileView;
    private TextView nameView;
    private AlertDialog dialog;
    /**
     * When true, orgId and orgName name a class that prefills the first course entry; when false,
     * they name an organization that prefills the first relation.
     */
    private boolean fromClass;
    private String orgId;
    private String orgName;
    /**
     * Null until a non-empty "person_info" argument is parsed; refreshViews replaces a null with
     * an empty PersonInfo, so later methods can rely on it.
     */
    private PersonInfo contact;
    private AddMultiOrgPositionView positionView;
    /**
     * Set by any RESULT_OK activity result and cleared only when the discard dialog is clicked.
     */
    private boolean hasChanges;

    /**
     * The intent must carry extras, or getExtras returns null and the first lookup fails; missing
     * strings are copied as null and missing flags as false.
     */
    protected static Bundle buildArgs(Intent intent) {
        Bundle bundle = new Bundle();
        Bundle intent_data = intent.getExtras();
        bundle.putString("person_info", intent_data.getString("person_info"));
        bundle.putString("organization_id", intent_data.getString("organization_id"));
        bundle.putString("organization_name", intent_data.getString("organization_name"));
        bundle.putBoolean("can_choose_org", intent_data.getBoolean("can_choose_org", false));
        bundle.putBoolean("from_class", intent_data.getBoolean("from_class", false));

        return bundle;
    }

    /**
     * Runs from onViewCreated, so the view fields exist before onActivityCreated calls
     * refreshViews. The right title button is wired to onClick, but onClick has no case for it
     * here.
     */
    protected void initViews(View view) {
        UiUtils.setTitleText(getActivity(), getHeaderTitle());
        UiUtils.setupTitleLeftBack(view, this).setText(getString(R.string.back));

        UiUtils.setTitleRightButton(view, this).setText(getSaveText());

        view.findViewById(R.id.mobile_item).setOnClickListener(this);
        mobileView = (TextView) view.findViewById(R.id.mobile);
        view.findViewById(R.id.name_item).setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.name);
        positionView=(AddMultiOrgPositionView)view.findViewById(R.id.add_org_view);
        classCourseView=(AddClassCourseView)view.findViewById(R.id.add_class_course);
    }

    protected String getHeaderTitle() {
        return "";
    }

    @Override
    public final boolean isSelectable() {
        if (hasChanges) {
            dialog = UiUtils.createConfirmDialog(getActivity(), this);
            dialog.show();
            return true;
        }

        return false;
    }

    protected String getSaveText() {
        return getString(R.string.new_teacher_save);
    }

    protected final PersonInfo getContact() {
        return contact;
    }

    /**
     * Ensures the person has at least one relation and one course entry before binding, so both
     * views always get a non-null list to show.
     */
    protected void refreshViews() {
        if (contact == null) {
            contact = new PersonInfo();
        }

        if (contact.getRelationInfos() != null) {
            List<RelationInfo> relations = contact.getRelationInfos();
            // Moves the relation whose target is orgId to the front; the break right after the
            // move stops the for-each from going on over the list it just changed.
            for (RelationInfo relation : relations) {
                if (StringUtil.equalsNonNull(relation.getTargetId(), orgId)) {
                    relations.remove(relation);
                    relations.add(0, relation);
                    break;
                }
            }
        } else {
            final List<RelationInfo> list = new ArrayList<RelationInfo>();
            contact.setRelationInfos(list);
            final RelationInfo info = new RelationInfo();
            // orgId must parse as a long here, or Long.parseLong throws NumberFormatException.
            if (!fromClass && !StringUtil.isEmpty(orgId) && !StringUtil.isEmpty(orgName)) {
                info.setOrgName(orgName);
                info.setTargetId(orgId);
                info.setInfo(getString(R.string.add_person_selector_default_position));
                contact.setOrgId(Long.parseLong(orgId));
                contact.setOrgName(orgName);
            } else {
                // With no usable organization, the first relation defaults to the current user's
                // own department: the unassigned department for the user's company, or, when that
                // is null and checkContactState returns 1, the user's contact in the org from
                // their own record.
                String selfUserId = UserInfo.getInstance().getUserId();
                FragmentActivity activity = getActivity();
                ContactRecord selfContactRecord = ContactRecord.findByUserId(activity, selfUserId);
                if (selfContactRecord != null) {
                    String companyId = selfContactRecord.getCompanyId();
                    if (!StringUtil.isEmpty(companyId)) {
                        // 检查是否已经存在部门成员(我的部门)
                        Contact selfDepartment = ContactManager.newUnassignedDepartment(activity,
                                companyId, selfUserId);
                        if (selfDepartment == null) {
                            final int state = ContactManager.checkContactState(activity, selfUserId);
                            if (state == 1) {
                                selfDepartment = Contact.getContactById(activity,
                                        selfContactRecord.getOrgId(), selfUserId);
                            }
                        }
                        if (selfDepartment != null) {
                            info.setOrgName(selfDepartment.getName());
                            info.setTargetId(selfDepartment.getContactId());
                            String positionString = selfDepartment.getPosition();
                            if (StringUtil.isEmpty(positionString)) {
                                positionString = getString(R.string.add_person_selector_default_position);
                            }
                            info.setInfo(positionString);
                        }
                    }
                }
            }

            // The relation is added even if no department was found; it then has no org name, and
            // validateInput rejects it with the empty-organization toast.
            list.add(info);
        }

        if (contact.getTeachInfo()==null){
            List<CourseInfo> courseInfoList=new ArrayList<CourseInfo>();
            contact.setTeachInfo(courseInfoList);
            final CourseInfo info=new CourseInfo();
            courseInfoList.add(info);

            if (fromClass && !StringUtil.isEmpty(orgId) && !StringUtil.isEmpty(orgName)){
                info.setClassName(orgName);
                info.setClassId(orgId);
            }
        }

        String mobile = contact.getMobile();
        // Shows the phone number when no mobile is set, but contact.setMobile is only called from
        // an editor result.
        if (StringUtil.isEmpty(mobile)) {
            mobile = contact.getPhone();
        }
        mobileView.setText(mobile == null ? "" : mobile);

        nameView.setText(contact.getName() != null ? contact.getName() : "");

        // Both views receive the same PersonInfo, so edits they make land in the object that
        // saveAndFinish serializes.
        positionView.bindData(contact,canChooseOrg,this,
                UserInfo.getInstance().getUserId(), 2);

        classCourseView.bindData(contact,this,UserInfo.getInstance().getUserId(),fromClass);
    }

    /**
     * Writes the result under "person_info", the same key buildArgs reads, so the JSON can be fed
     * back as input.
     */
    protected final void saveAndFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("person_info", contact.toJsonString());
        intent.putExtras(bundle);
        finishWithResult(intent);
    }

    /**
     * Checks stop at the first failure and show one toast: mobile, name, then each relation's org
     * name and position, then each course entry.
     */
    protected final boolean validateInput() {
        if (StringUtil.isEmpty(contact.getMobile())) {
            showShortToast(R.string.new_contact_err_empty_phone);
            return false;
        } else if (StringUtil.isEmpty(contact.getName())) {
            showShortToast(R.string.new_contact_err_empty_name);
            return false;
        }
        List<RelationInfo> infos = contact.getRelationInfos();
        if (infos == null || infos.isEmpty()) {
            showShortToast(R.string.new_contact_add_org_empty_toast);
            return false;
        } else {
            for (final RelationInfo ci : infos) {
                if (StringUtil.isEmpty(ci.getOrgName())) {
                    showShortToast(R.string.new_contact_err_empty_org);
                    return false;
                } else if (StringUtil.isEmpty(ci.getInfo())) {
                    showShortToast(R.string.new_contact_err_empty_position);
                    return false;
                }
            }
        }

        List<CourseInfo> courseInfos=contact.getTeachInfo();
        if (courseInfos !=null && !courseInfos.isEmpty()){
            for(final CourseInfo info:courseInfos){
                // Blank course entries are skipped, so the default empty entry passes; one with a
                // class but no course, or a course but no class, fails.
                if (StringUtil.isEmpty(info.getClassName())&&StringUtil.isEmpty(info.getCourse())){
                    continue;
                }

                if (StringUtil.isEmpty(info.getClassName())){
                    showShortToast(getString(R.string.err_empty_toast,getString(R.string.new_teacher_classroom_class)));
                    return false;
                }else if (StringUtil.isEmpty(info.getCourse())){
                    showShortToast(getString(R.string.err_empty_toast,getString(R.string.new_teacher_classroom_course)));
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set, for example from buildArgs, because containsKey is called on them
        // without a null check.
        Bundle data = getArguments();
        if (data.containsKey("organization_id")) {
            orgId = data.getString("organization_id");
        }

        if (data.containsKey("organization_name")) {
            orgName = data.getString("organization_name");
        }

        if (data.containsKey("person_info")) {
            String contactString = data.getString("person_info");
            if (!StringUtil.isEmpty(contactString)) {
                contact = PersonInfo.parsePerson(contactString);
            }
        }

        if (contact != null) {
            // Parsing comes first so that a missing organization id can fall back to the person's
            // own id.
            if (StringUtil.isEmpty(orgId)) {
                orgId = String.valueOf(contact.getId());
            }
        }

        if (data.containsKey("can_choose_org")) {
            canChooseOrg = data.getBoolean("can_choose_org", false);
        }

        if (data.containsKey("from_class")) {
            fromClass = data.getBoolean("from_class", false);
        }

        // Runs last because refreshViews depends on orgId, orgName, fromClass and canChooseOrg all
        // being read.
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Set before the switch, so an OK result for any request code, even one passed on to
            // super, counts as a change.
            hasChanges = true;
            final String text;

            switch (requestCode) {
                case 0:
                    text = data.getStringExtra("text");
                    contact.setName(text);
                    nameView.setText(text);
                    break;

                case 1:
                    text = data.getStringExtra("text");
                    mobileView.setText(text);
                    contact.setMobile(text);
                    break;

                case 2:
                case 3:
                case 4:
                    positionView.handleActivityResult(requestCode,resultCode,data);
                    break;

                case 5:
                case 6:
                    classCourseView.handleActivityResult(requestCode,resultCode,data);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hasChanges = false;
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_left_btn:
                activity.onBackPressed();
                break;

            case R.id.name_item:
                intent = OrganizationManagementEditor.newToastIntent(activity,
                        getString(R.string.new_organization_member_name),
                        nameView.getText().toString(), R.string.new_organization_member_err_empty_name);
                startActivityForResult(intent, 0);
                break;

            case R.id.mobile_item:
                intent = EditLoginAccount.createTextIntent(activity, mobileView.getText().toString());
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_add_teacher, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
