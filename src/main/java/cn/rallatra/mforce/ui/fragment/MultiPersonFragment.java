/*
 * Lets the user enter several people as list rows, each with name, mobile, position and
 * organization, and submits the filled rows through ContactManager. onActivityCreated reads the
 * arguments written by putArguments and builds the persons list: one row per local contact, or
 * three default rows plus an add-person footer. onClick handles row taps and opens pickers, and
 * onActivityResult writes each picker's result into the row stored in clickedPosition, keyed by
 * request codes 0 to 3. Submission checks rows with checkPerson and isDuplicateName, and
 * onDelayedResult reports the outcome. hasChanges drives the leave-confirmation dialog in
 * isSelectable, and the rows survive recreation as JSON in the saved state.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.message.CourseInfo;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * newPerson casts a plain PersonInfo to T, so a subclass that uses a narrower T must also override
 * newPerson and getPersonListType.
 */
public class MultiPersonFragment<T extends PersonInfo> extends LoginBaseFragment implements View.OnClickListener,
        ResultCallback, BooleanChecker, DialogInterface.OnClickListener {

    /**
     * Read from the "data" argument and turned into rows only when fromLocalContacts is true.
     */
    private ArrayList<LocalContactManager.ContactEntity> localContacts;

    private boolean fromLocalContacts;

    /**
     * Set from "can_choose_org"; when true, the adapter shows the group arrow and group_item opens
     * an organization picker for that row.
     */
    protected boolean groupMode;

    /**
     * Stays true unless the arguments contain "edit_text_enabled"; when false, name and mobile
     * taps open separate editor screens instead of inline editing.
     */
    private boolean editable = true;

    /**
     * Set to true whenever the "organization_id" key is present, even if its value is null.
     */
    private boolean hasOrganization;

    private AlertDialog exitDialog;

    /**
     * The rows the adapter shows and the list that submission validates; rows are edited in place
     * by index.
     */
    ArrayList<T> persons;

    private ListView listView;

    private MemberListAdapter adapter;

    /**
     * Parsed with Long.parseLong into each row's parentId, so any non-empty value must be numeric;
     * the group picker result can replace it.
     */
    protected String organizationId;

    public String organizationName;

    /**
     * A teacher added to a class (from_class), as AddTeacherFragment2 adds one: the class goes into
     * each row's course, and a row's department is the user's own until one is chosen on the row.
     */
    private String classId, className;

    private View footerView;

    /**
     * Row index stored before a picker is launched and read back in onActivityResult to find the
     * row to update.
     */
    protected Integer clickedPosition;

    /**
     * Loaded only when the user has a token, and released in onDestroyView.
     */
    ArrayList<String> accountNames;

    /**
     * Mobiles of the rows accepted in the last submission attempt; isDuplicateName counts matches
     * in this list.
     */
    ArrayList<String> selectedNames;

    /**
     * Mobiles the server reported back with code 1000006; entries are added once each and kept
     * until the view is destroyed.
     */
    ArrayList<String> serverErrorNames;

    /**
     * True while at least one row is filled or a picker changed a row; makes isSelectable show the
     * confirmation dialog.
     */
    boolean hasChanges;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_multi_person, container, false);
    }

    /**
     * The raw type gives T = PersonInfo; the options "can_choose_org", "from_class" and
     * "edit_text_enabled" are not set here, so such a fragment runs with groupMode false and
     * editable true.
     */
    public static MultiPersonFragment newInstance(boolean fromLocalContacts, String orgnizationId,
            String organizationName, ArrayList<LocalContactManager.ContactEntity> data) {
        MultiPersonFragment fragment = new MultiPersonFragment();

        putArguments(fragment, fromLocalContacts, orgnizationId, organizationName, data);
        return fragment;
    }

    /**
     * Called after a successful submission; here it just finishes with a null result, and
     * subclasses can override it to reset instead.
     */
    protected void clearAndReload() {
        finishWithResult(null);
    }

    protected static void putArguments(Fragment fragment, boolean fromLocalContacts,
            String orgnizationId, String organizationName, ArrayList<LocalContactManager.ContactEntity> data) {
        Bundle args = new Bundle();
        // These keys are read back in onActivityCreated; "organization_id" is always written, so
        // hasOrganization becomes true even for a null id.
        args.putString("organization_id", orgnizationId);
        args.putString("organization_name", organizationName);
        args.putBoolean("from_local_contact_list", fromLocalContacts);
        args.putParcelableArrayList("data", data);

        fragment.setArguments(args);
    }

    /**
     * A row counts as filled if either its name or its mobile is non-empty; used for hasChanges.
     */
    protected boolean isFilled(T person) {
        return !StringUtil.isEmpty(person.getName())
                || !StringUtil.isEmpty(person.getMobile());
    }

    protected void submitPersons(ArrayList<T> list) {
        ContactManager mgr = new ContactManager(getActivity());
        // The progress message appears only when sendContacts reports that the request was sent;
        // the callback wraps this fragment weakly.
        if (mgr.sendContacts(list, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    protected String getAddPersonLabel() {
        return getString(R.string.new_contact_add_person);
    }

    /**
     * Counts how often the mobile occurs in selectedNames and returns true at the second match;
     * for example, [a, b, a] with "a" gives true, and [a, b] with "a" gives false.
     */
    boolean isDuplicateName(String mobile) {
        boolean same = false;
        if (null != selectedNames && !selectedNames.isEmpty()) {
            int num = 0;
            for (String element : selectedNames) {
                if (element.equals(mobile)) {
                    num++;
                    if (num > 1) {
                        return true;
                    }
                }
            }
        }
        return same;
    }

    /**
     * Returns 2 for a row with neither name nor mobile, which is skipped; 1 for a name without a
     * mobile, which shows a toast; 0 otherwise. A row with only a mobile gives 0 and is accepted.
     */
    protected int checkPerson(T person) {
        int ret = 0;
        if (StringUtil.isEmpty(person.getName())
                && StringUtil.isEmpty(person.getMobile())) {
            ret = 2;
        } else if (!StringUtil.isEmpty(person.getName())
                && StringUtil.isEmpty(person.getMobile())) {
            showShortToast(R.string.new_contact_err_empty_phone);
            ret = 1;
        }
        return ret;
    }

    protected Type getPersonListType() {
        // The token always yields ArrayList<PersonInfo> whatever T is; both saving and restoring
        // state use this type.
        return new PersonListTypeToken(this).getType();
    }

    protected void setOkButton(View v) {
        UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_ok);
    }

    protected void fillFromContact(LocalContactManager.ContactEntity contact, T person) {
        person.setPersonId(contact.getContactId());
        person.setName(contact.getName());
        // Contact rows start with the default position title, like the rows from
        // newPersonWithDefaults.
        person.setTitle(getString(R.string.add_person_selector_default_position));
        ArrayList<String> mobiles = contact.getPhones();

        String mobile = null;

        // The loop keeps only the first phone number; null or empty phone lists leave the mobile
        // null.
        if (null != mobiles && !mobiles.isEmpty()) {
            for (String element : mobiles) {
                if (mobile == null) {
                    mobile = element;
                    break;
                }
            }
        }

        person.setMobile(mobile);
    }

    @Override
    protected final void onDelayedResult(Result data) {
        super.onDelayedResult(data);

        // The reply can arrive after the fragment is detached, so return before touching views,
        // strings or the activity.
        if (!isAdded()) {
            return;
        }
        dismissProgress();

        int statusCode = data.getStatus();
        BaseResp response = (BaseResp) data.getData();

        // Status 2 with no response body is treated as a plain failure, whatever the request was.
        if (2 == statusCode && response == null) {
            showShortToast(R.string.action_failed);
            return;
        }

        int req = data.getRequest().getId();
        int errCode = data.getErrorCode();
        switch (req) {
            // Request 769 carries a PimInfoResponse: code 1 is success, code 1000006 returns the
            // users whose mobiles were rejected, and anything else is a failure shown by status.
            case 769:
                PimInfoResponse resp = (PimInfoResponse) data.getData();
                String msg = null;
                if (resp != null) {
                    msg = resp.getMsg();
                }

                if (resp != null && 1 == resp.getCode()) {
                    // The server's message is preferred, and the generic success text is used only
                    // when it is empty.
                    msg = StringUtil.isEmpty(msg) ? getString(R.string.action_successful)
                            : msg;
                    showShortToast(msg);

                    AppMsgManager.getInstance(getActivity().getApplicationContext());
                    UserInfo.getInstance().getUserId();
                    AppMsgManager.isSupported();
                    if (hasOrganization) {
                        AppMsgManager.getInstance(getActivity().getApplicationContext());
                        UserInfo.getInstance().getUserId();
                        AppMsgManager.isSupported();
                    }

                    // After a success, control passes to clearAndReload, which finishes the screen
                    // by default.
                    clearAndReload();
                } else if (resp != null && 1000006 == resp.getCode()) {
                    UserSyncData data2 = resp.getPimInfo();
                    if (null != data2) {
                        List<OrgUser> orgUser = data2.getUsers();
                        // Rejected mobiles are added to serverErrorNames and the list is redrawn
                        // so the adapter can pick them up.
                        if (null != orgUser && !orgUser.isEmpty()) {
                            String account = null;
                            for (OrgUser user : orgUser) {
                                account = user.getMobile();
                                if (!serverErrorNames.contains(account)) {
                                    serverErrorNames.add(account);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    msg = StringUtil.isEmpty(msg) ? getString(R.string.action_failed)
                            : msg;
                    showShortToast(msg);
                } else {
                    // This branch treats status -3 as a timeout and status 0 as a failure; any
                    // other status shows the server message or the generic failure text.
                    if (-3 == data.getStatus()) {
                        showShortToast(R.string.action_timeout);
                    } else {
                        if (data.getStatus() == 0) {
                            showShortToast(R.string.action_failed);
                        } else {
                            msg = StringUtil.isEmpty(msg) ? getString(R.string.action_failed)
                                    : msg;
                            showShortToast(msg);
                        }
                    }
                }
                break;
            case 1282:
                // For request 1282 only the error code decides: 1 shows success and finishes the
                // screen, and any other code shows failure.
                if (errCode == 1) {
                    showLongToast(R.string.action_successful);
                    finishWithResult(null);
                } else {
                    showLongToast(R.string.action_failed);
                }
                break;
            default:
                // Other requests are judged by their status and message here.
                if (statusCode == 0) {
                    showShortToast(R.string.action_failed);
                } else if (-2 == statusCode) {
                    showShortToast(R.string.action_timeout);
                } else {
                    // With a null response and a status other than 0 or -2, no toast is shown.
                    if (response != null) {
                        String message = response.getMsg();
                        message = StringUtil.isEmpty(message) ? getString(R.string.action_failed)
                                : message;
                        showShortToast(message);
                    }
                }
        }
    }

    protected final void refreshList(ArrayList<T> persons) {
        // The same list is passed back in so the adapter shows in-place edits after the notify.
        adapter.setMembers(persons);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, every flag keeps its default and only three default rows are built.
        if (null != args) {
            fromLocalContacts = args.getBoolean("from_local_contact_list", false);
            localContacts = args.getParcelableArrayList("data");

            if (args.containsKey("organization_id")) {
                organizationId = args.getString("organization_id");
                hasOrganization = true;
            }
            organizationName = args.getString("organization_name");
            groupMode = args.getBoolean("can_choose_org", false);
            // The class id and name replace the organization fields, and the user's own department
            // takes their place; both organization fields become null if no department is found.
            if (args.getBoolean("from_class", false)) {
                classId = organizationId;
                className = organizationName;
                Contact department = ownDepartment();
                organizationId = department != null ? department.getContactId() : null;
                organizationName = department != null ? department.getName() : null;
            }
            if (args.containsKey("edit_text_enabled")) {
                editable = args.getBoolean("edit_text_enabled", false);
            }
        }

        UserInfo info = UserInfo.getInstance();
        // Account mobiles are loaded only for a logged-in user, that is, when the token is
        // non-null.
        if (null != info.getToken()) {
            accountNames = Contact.listMobilesByType(getActivity(), UserInfo.getInstance().getUserId());
        }

        selectedNames = new ArrayList<String>();
        serverErrorNames = new ArrayList<String>();

        // Rows already present, for example when the fragment instance is kept, are reused and
        // appended to.
        if (null == persons) {
            persons = new ArrayList<T>();
        }
        if (fromLocalContacts) {
            // With no contacts the method returns here, before the adapter is created or attached
            // to the list.
            if (null == localContacts
                    || localContacts.isEmpty()) {
                return;
            }

            for (LocalContactManager.ContactEntity contact : localContacts) {
                if (null != contact) {
                    T person = newPerson();
                    // An empty organization id leaves parentId unset; a non-numeric one makes
                    // parseLong throw.
                    if (!StringUtil.isEmpty(organizationId)) {
                        person.setParentId(Long.parseLong(organizationId));
                    }
                    person.setOrgName(organizationName);
                    fillFromContact(contact, person);
                    persons.add(person);
                }
            }
        }
        if (!fromLocalContacts) {
            // Manual entry starts with three rows that carry the default organization and
            // position.
            for (int i = 0; i < 3; ++i) {
                T person = newPersonWithDefaults();

                persons.add(person);
            }

            // The footer holds the add-person button; inflating against listView gives it list
            // layout params without attaching it.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_footer_button,
                    listView, false);
            footerView.setPadding(footerView.getPaddingLeft(), 0,
                    footerView.getPaddingRight(), footerView.getPaddingBottom());

            Button addPersonButton = (Button)footerView.findViewById(R.id.item);
            addPersonButton.setText(getAddPersonLabel());

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)addPersonButton.getLayoutParams();
            // The button's top margin is reduced by one section-item height and clamped at zero;
            // for example, 10 − 48 = −38, which becomes 0.
            lp.topMargin -= getResources().getDimensionPixelSize(
                    R.dimen.list_section_item_height);
            if (lp.topMargin < 0) {
                lp.topMargin = 0;
            }
            footerView.findViewById(R.id.item).setOnClickListener(this);
            // The footer is added as not selectable, so taps reach only its button through this
            // fragment's onClick.
            listView.addFooterView(footerView, null, false);
        }

        if (editable) {
            // Inline editing needs list items to pass focus to their text fields.
            listView.setItemsCanFocus(true);
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        adapter = createAdapter();

        if (!fromLocalContacts) {
            // Manual-entry rows get no delete button; contact rows keep it.
            adapter.hideDeleteButton();
        }
        adapter.setEditMode(editable);
        adapter.setShowGroupArrow(groupMode);

        adapter.setItemClickListener(this);

        ArrayList<T> pList;
        String jsonpList;
        // Restoring needs the key, a non-empty JSON string and a successful parse;
        // onSaveInstanceState writes "" when there are no rows, and that case falls through to the
        // fresh rows.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("state_json_string")
                && !StringUtil.isEmpty(jsonpList = savedInstanceState
                        .getString("state_json_string"))
                && (pList = (ArrayList<T>) GsonHolder.getGsonExcludeStatic()
                        .fromJson(jsonpList, getPersonListType())) != null) {
            if (!pList.isEmpty()
                    && null != footerView) {
                // Restored rows give the footer a top padding of 15 instead of the 0 set above.
                footerView.setPadding(footerView.getPaddingLeft(), 15,
                        footerView.getPaddingRight(), footerView
                                .getPaddingBottom());
            }
            adapter.setMembers(pList);
            adapter.notifyDataSetChanged();
        } else {
            pList = null;
        }
        // A non-empty restored list replaces the freshly built rows; otherwise the fresh rows
        // stay.
        if (null != pList && !pList.isEmpty()) {
            persons = pList;
        }
        adapter.setMembers(persons);
        listView.setAdapter(adapter);

        // Restored or contact-filled rows start with hasChanges true, so leaving asks for
        // confirmation.
        hasChanges = hasFilledPerson();
    }

    protected MemberListAdapter createAdapter() {
        return new MemberListAdapter(this, getActivity());
    }

    protected T newPerson() {
        T person = (T)new PersonInfo();
        // A class-mode row gets one course entry holding the class id and name; other rows get no
        // teach info.
        if (classId != null) {
            CourseInfo course = new CourseInfo();
            course.setClassId(classId);
            course.setClassName(className);
            person.setTeachInfo(new ArrayList<CourseInfo>(Collections.singletonList(course)));
        }
        return person;
    }

    /** The user's own department, found as AddTeacherFragment2 finds it. */
    private Contact ownDepartment() {
        String selfUserId = UserInfo.getInstance().getUserId();
        // Returns null when the user's record or its company id is missing; otherwise it tries the
        // unassigned department and falls back to the user's organization when checkContactState
        // returns 1.
        ContactRecord self = ContactRecord.findByUserId(getActivity(), selfUserId);
        if (self == null || StringUtil.isEmpty(self.getCompanyId())) {
            return null;
        }
        Contact department = ContactManager.newUnassignedDepartment(getActivity(), self.getCompanyId(), selfUserId);
        if (department == null && ContactManager.checkContactState(getActivity(), selfUserId) == 1) {
            department = Contact.getContactById(getActivity(), self.getOrgId(), selfUserId);
        }
        return department;
    }

    /**
     * In group mode the organization is left unset, because it is chosen per row through
     * group_item; a teacher added to a class starts in the user's own department.
     */
    protected T newPersonWithDefaults() {
        T person = newPerson();
        // The organization is applied when group mode is off, or for class-mode rows even in group
        // mode.
        if (!groupMode || classId != null) {
            if (!StringUtil.isEmpty(organizationId)) {
                person.setParentId(Long.parseLong(organizationId));
            }
            person.setOrgName(organizationName);
        }

        person.setTitle(getString(R.string.add_person_selector_default_position));
        return person;
    }

    protected final ArrayList<T> getPersons() {
        return persons;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_item:
                // Only in non-editable mode does a name tap open the editor; its result returns as
                // request 0.
                if (!editable) {
                    clickedPosition = (Integer)v.getTag();
                    TextView nameView = (TextView)v.findViewById(R.id.name);
                    startActivityForResult(OrganizationManagementEditor.newToastIntent(getActivity(),
                            getString(R.string.new_organization_member_name),
                            nameView.getText().toString(), 0), 0);
                }
                break;
            case R.id.delete: {
                // The row index comes from the view tag set by the adapter; the row's mobile is
                // removed from selectedNames before the row itself is removed.
                int position = (Integer)v.getTag();
                if (null != persons && persons.size() >= position) {
                    if (null != selectedNames && selectedNames.size() > position) {
                        String mobile = persons.get(position).getMobile();
                        if (mobile != null) {
                            selectedNames.remove(mobile);
                        }
                    }
                    persons.remove(position);
                    adapter.setMembers(persons);
                    adapter.notifyDataSetChanged();
                    // An emptied contact list leaves the screen; an emptied manual list only
                    // resets the footer padding.
                    if (fromLocalContacts && persons.isEmpty()) {
                        getActivity().onBackPressed();
                    } else if (!fromLocalContacts && persons.isEmpty()) {
                        footerView.setPadding(footerView.getPaddingLeft(), 0,
                                footerView.getPaddingRight(), footerView.getPaddingBottom());
                    }
                }
                // Recomputed from the remaining rows, so deleting the last filled row clears the
                // leave prompt.
                hasChanges = hasFilledPerson();
            }
                break;
            case R.id.mobile_num_item:
                // A mobile tap opens the account editor only in non-editable mode; its result
                // returns as request 1.
                if (!editable) {
                    clickedPosition = (Integer)v.getTag();
                    TextView mobileView = (TextView)v.findViewById(R.id.mobile_num);
                    startActivityForResult(EditLoginAccount.createTextTypeIntent(getActivity(),
                            mobileView.getText().toString()), 1);
                }
                break;
            case R.id.position_item: {
                clickedPosition = (Integer)v.getTag();
                FragmentActivity activity = getActivity();
                String orgId = organizationId;
                // The position picker is limited to the current organization, with "" passed when
                // there is none; its result returns as request 2.
                startActivityForResult(SelectEntityList.createOrgIntent(activity,
                        orgId != null ? orgId : "", ""), 2);
            }
                break;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Submission rebuilds selectedNames from scratch, skips empty rows and stops at
                // the first row with a name but no mobile; checkPerson has already shown that
                // row's toast.
                if (persons == null || persons.isEmpty()) {
                    showShortToast(R.string.add_person_selector_err_empty);
                    break;
                }
                selectedNames.clear();
                ArrayList<T> validPersons = new ArrayList<T>();
                for (T person : persons) {
                    int re = checkPerson(person);
                    if (1 == re) {
                        validPersons.clear();
                        return;
                    } else if (2 == re) {
                        continue;
                    } else {
                        validPersons.add(person);
                        String mobile = person.getMobile();
                        if (!StringUtil.isEmpty(mobile)) {
                            selectedNames.add(mobile);
                        }
                    }
                }

                // Reached when every row was empty.
                if (validPersons.isEmpty()) {
                    showShortToast(R.string.new_contact_err_empty_input);
                    break;
                }

                // A mobile that appears twice among the accepted rows stops the submission after a
                // redraw; no toast is shown here.
                for (T person : validPersons) {
                    boolean isDuplicate = isDuplicateName(person.getMobile());
                    if (isDuplicate) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }

                UiUtil.hideSoftInput(getActivity(), this.getView());
                submitPersons(validPersons);

                break;
            case R.id.item: {
                // The add-person footer appends one more default row.
                T person = newPersonWithDefaults();
                persons.add(person);
                refreshList(persons);
            }
                break;
            case R.id.group_item: {
                // The contact picker opens within the current organization id and returns as
                // request 3.
                if (groupMode) {
                    clickedPosition = (Integer)v.getTag();

                    String[] containerIds = new String[] {
                        organizationId
                    };
                    startActivityForResult(SelectContactList.buildSelectionWithFlagsIntent(
                            getActivity(), containerIds, "", true, false), 3);
                }
            }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied; cancelled or failed results go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            boolean needSetChanged = false;
            switch (requestCode) {
                case 1:
                    // For request 1, only the first occurrence of the old mobile is removed from
                    // selectedNames, and the row then gets the new mobile.
                    if (null != persons
                            && persons.size() >= clickedPosition) {
                        String account = data.getStringExtra("text");
                        String origin = persons.get(clickedPosition).getMobile();
                        if (!StringUtil.isEmpty(origin)
                                && null != selectedNames
                                && selectedNames.contains(origin)) {
                            int index = 0;
                            for (String element : selectedNames) {
                                if (origin.equals(element)) {
                                    selectedNames.remove(index);
                                    break;
                                }
                                index++;
                            }
                        }
                        persons.get(clickedPosition).setMobile(account);
                        refreshList(persons);
                    }
                    needSetChanged = true;
                    break;
                case 0:
                    if (null != persons
                            && persons.size() >= clickedPosition) {
                        String text = data.getStringExtra("text");
                        persons.get(clickedPosition).setName(text);
                        refreshList(persons);
                    }
                    needSetChanged = true;
                    break;
                case 3: {
                    // The picked organization also replaces organizationId and organizationName
                    // for the whole fragment, so later default rows and position pickers use it.
                    String val = data.getStringExtra("selected_ids_out");

                    if (!StringUtil.isEmpty(val)) {
                        Contact contact = Contact
                                .getContactById(
                                        getActivity(),
                                        val,
                                        UserInfo.getInstance()
                                                .getUserId());
                        if (contact != null) {
                            String oldOrgId = organizationId;

                            organizationId = contact.getContactId();
                            organizationName = contact.getName();

                            if (null != persons
                                    && persons.size() >= clickedPosition) {
                                if (!StringUtil.isEmpty(organizationId)) {
                                    persons.get(clickedPosition).setParentId(Long.parseLong(organizationId));
                                }
                                persons.get(clickedPosition).setOrgName(organizationName);
                                if (!StringUtil.equalsNonNull(oldOrgId, organizationId)) {
                                    // the position belongs to the previous organization
                                    persons.get(clickedPosition).setTitle("");
                                }
                                refreshList(persons);
                            }
                        }
                        // The change flag is set only when an id came back, even if no contact was
                        // found for it.
                        needSetChanged = true;
                    }
                    break;
                }
                case 2:
                    if (null != persons
                            && persons.size() >= clickedPosition) {
                        String pos = data.getStringExtra("selected_text");
                        persons.get(clickedPosition).setTitle(pos);
                        refreshList(persons);
                    }
                    needSetChanged = true;
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

            if (needSetChanged) {
                hasChanges = true;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // listView is looked up here, which runs before onActivityCreated, where the adapter and
        // footer are attached to it.
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        setOkButton(view);
        UiUtils.setTitleTextOf(view, AppConfig.getTitle(getActivity()));

        listView = (ListView)view.findViewById(R.id.list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A dialog still showing is dismissed and released along with the view.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }

        if (null != accountNames) {
            accountNames.clear();
            accountNames = null;
        }

        if (null != selectedNames) {
            selectedNames.clear();
            selectedNames = null;
        }

        if (null != serverErrorNames) {
            serverErrorNames.clear();
            serverErrorNames = null;
        }
    }

    /**
     * A name or mobile typed in edit mode (FieldTextWatcher): the leave prompt follows whether
     * any row is now filled.
     */
    final void checkInputValid() {
        hasChanges = hasFilledPerson();
    }

    /**
     * True as soon as any row has a name or a mobile; false for a null or empty list.
     */
    private boolean hasFilledPerson() {
        if (null != persons && !persons.isEmpty()) {
            for (T person : persons) {
                if (isFilled(person)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isSelectable() {
        // With changes, the confirmation dialog is shown and true is returned; otherwise the
        // method returns false.
        if (hasChanges) {
            exitDialog = UiUtils.createConfirmDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any dialog button clears hasChanges before going back, so the next isSelectable call
        // returns false instead of opening the dialog again.
        hasChanges = false;
        getActivity().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String jsonStr = null;
        // Rows are stored as JSON of the type from getPersonListType, and "" is stored when there
        // are none; onActivityCreated reads this key back.
        if (null != persons && !persons.isEmpty()) {
            jsonStr = GsonHolder.getGsonExcludeStatic().toJson(persons,
                            getPersonListType());
        } else {
            jsonStr = "";
        }
        outState.putString("state_json_string", jsonStr);
    }
}
