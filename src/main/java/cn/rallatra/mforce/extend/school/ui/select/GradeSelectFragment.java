/*
 * Grade picker built on SelectClassFragment. Choosing a grade either returns its id and name at
 * once or, when "support_server" is set, sends an update with one OrgUser whose id is the class
 * contact id and whose org id is the chosen grade's id, then waits. onDelayedResult handles
 * request 1283 and returns the parent id of the first user in the reply. The add button opens an
 * editor under request code 0, and its result is returned as the new grade's id and text.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级。
 */
public class GradeSelectFragment
        extends SelectClassFragment {

    /**
     * From "support_server"; chooses between the server update and returning the choice directly.
     */
    private boolean supportServer;

    /**
     * From "class_contact_id"; it is parsed as a long for the update, so it must hold a number
     * when supportServer is set.
     */
    private String classContactId;

    /**
     * 创建选择年级实例。
     *
     * @param selectedGrade 已选择的年级
     * @return 选择年级实例
     */
    public static GradeSelectFragment newInstance(String selectedGrade,
                                                  boolean supportServer, String classContactId) {
        Bundle args = new Bundle();
        args.putString("selected_id", selectedGrade);
        args.putBoolean("support_server", supportServer);
        args.putString("class_contact_id", classContactId);
        GradeSelectFragment fragment = new GradeSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void onItemChosen(int position, String text) {
        // Header views shift list positions, so they are subtracted before indexing getItems().
        int p = position - getListView().getHeaderViewsCount();
        Contact contact = (Contact) getItems().get(p);

        if (supportServer) {
            SchoolContactManager contactManager = new SchoolContactManager(getActivity());

            PimInfoBean pimInfoBean = new PimInfoBean();
            List<OrgUser> users = new ArrayList<OrgUser>();
            String contactId = contact.getContactId();
            OrgUser orgUser = new OrgUser();
            // The user account value is parsed as the company id, so it must be numeric as well.
            String companyId = UserManager.getUserAccount(getActivity(),
                    UserInfo.getInstance().getUserId());
            // The single OrgUser links the class contact (id) to the chosen grade (org id); type
            // and org role are fixed values.
            orgUser.setId(Long.parseLong(classContactId));
            orgUser.setOrgId(Long.parseLong(contactId != null ? contactId : ""));
            orgUser.setCompanyId(Long.parseLong(companyId));
            orgUser.setType(String.valueOf(11));
            orgUser.setOrgRole("1");
            users.add(orgUser);
            pimInfoBean.setUsers(users);
            // The progress message is shown only if the request was accepted; onDelayedResult
            // dismisses it.
            if (contactManager.requestUpdateContact(
                    UserInfo.getInstance().getUserId(),
                    pimInfoBean,
                    new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.submitting_data));
            }

        } else {
            sendResult(contact.getContactId(), contact.getName());
        }
    }

    @Override
    protected final boolean showAddButton() {
        // Subclasses decide through readShowAddArgument; GradeExistingFragment returns false.
        return readShowAddArgument();
    }

    @Override
    protected final void onDataReady() {
        FragmentActivity activity = getActivity();
        String userId = UserInfo.getInstance().getUserId();
        // Items are sorted by _id cast to an integer, so "9" comes before "10", unlike a text
        // sort.
        setItems(Contact.listContactsNoOrder(activity, new int[]{10}, null,
                "CAST(_id AS INTEGER) ASC", userId));
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // After the base handling, a result that arrives once the fragment is no longer added is
        // ignored before any UI work.
        if (!isAdded()) {
            return;
        }
        dismissProgress();

        switch (result.getRequest().getId()) {
            case 1283:

                // Success needs status 2 and a reply code of 1; the first user's parent id is then
                // returned with an empty id. A success without users ends silently, and any other
                // outcome goes to handleResultError.
                if (2 == result.getStatus()) {
                    PimInfoResult pimInfoResult = (PimInfoResult) result.getData();
                    if (pimInfoResult != null && 1 == pimInfoResult.getCode()) {

                        PimInfoJson pimjson = pimInfoResult.getPimInfo();
                        if (pimjson != null) {
                            List<OrgUser> lstOrgUser = pimjson.getUsers();
                            if (lstOrgUser != null && !lstOrgUser.isEmpty()) {
                                OrgUser orgUser = pimjson.getUsers().get(0);
                                if (orgUser != null) {
                                    sendResult("", String.valueOf(orgUser.getParentId()));
                                    break;
                                }
                            }

                        }
                        break;
                    }
                }

                NetworkUtils2.handleResultError(getActivity(), result);

                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList<Contact> loadClasses() {
        return Contact.listContactsWithOrder(
                getActivity(),
                new int[]{10}, null, null, UserInfo.getInstance().getUserId());
    }

    @Override
    protected final void onAddClicked() {
        startActivityForResult(
                OrganizationManagementEditor.newHintIntent(getActivity(),
                        getString(R.string.add_grade_title), getString(R.string.add_grade_hint)),
                0);
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.select_grade_from_existed);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.select_grade_from_add);
    }

    @Override
    protected final String getAddTitle() {
        return getString(R.string.select_grade_action_add);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK goes to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 0: {
                    // The editor returns the new grade's text and a long contact id, which
                    // defaults to 0, and the id is sent in its string form.
                    String title = data.getStringExtra("text");
                    sendResult(String.valueOf(data.getLongExtra("contact_id", 0)), title);
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("support_server")) {
                supportServer = args.getBoolean("support_server", false);
            }
            if (args.containsKey("class_contact_id")) {
                classContactId = args.getString("class_contact_id");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item's label is taken from the adapter and passed with the raw position;
        // onItemChosen subtracts the header views itself.
        onItemChosen(position, itemLabel(parent.getItemAtPosition(position)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.select_grade_second_title);
    }
}
