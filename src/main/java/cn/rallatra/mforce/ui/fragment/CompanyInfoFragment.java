/*
 * Shows a company's short name, full name, account and admin member grid, and lets the user edit
 * the names and add or remove admins. onViewCreated binds the views; onActivityCreated then fills
 * the text rows, creates adminIds and starts loadData, whose asynchronous reply arrives in
 * onDelayedResult. That handler merges the returned user ids into adminIds and calls
 * refreshMembers, which rebuilds the grid from the local contact store. Removal goes through
 * onItemDelete, a confirm dialog and AdminSubmitListener, which set pendingAdminId and
 * pendingSubmit so that the next reply drops that id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.UserAccount;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class CompanyInfoFragment extends ProgressDialogFragment implements View.OnClickListener,
        OnItemDeleteListener2, MemberGridListener {
    /**
     * Set by AdminSubmitListener; while pendingSubmit is true, the next 780 or 781 reply that
     * reaches the refresh step removes this id from adminIds.
     */
    String pendingAdminId;
    boolean pendingSubmit;
    private TextView fullNameView;
    private TextView accountView;
    private TextView shortNameView;
    private MFContactGrid memberGrid;
    /**
     * Number of contacts in the grid after the last refresh, or zero when it is empty; it is
     * passed to the contact picker.
     */
    private int memberCount;
    /**
     * Admin ids to show, built from server replies; created in onActivityCreated and cleared in
     * onDestroyView.
     */
    private ArrayList<String> adminIds;
    private MemberAdapter memberAdapter;

    public static CompanyInfoFragment newInstance() {
        return new CompanyInfoFragment();
    }

    /**
     * Sends the current user's company account through ContactManager.rejectContact, and the reply
     * comes back to onDelayedResult; a missing account is sent as an empty string. The progress
     * message is shown only when the call reports that it started, and onDelayedResult dismisses
     * it.
     */
    private void loadData() {
        ContactManager c = new ContactManager(getActivity());
        String companyAccount = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
        if (companyAccount == null) {
            companyAccount = "";
        }

        if (c.rejectContact(companyAccount, new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.loading_data));
        }
    }

    /**
     * Rebuilds the grid from the local Contact table for the ids in adminIds, passing null when
     * the list is empty, then sets the grid's action flags. The list is reordered in place before
     * the adapter gets it, so the current user, when present, is the first item.
     */
    private void refreshMembers() {
        ArrayList<String> adminIds = this.adminIds;
        final String userId = UserInfo.getInstance().getUserId();
        String[] ids;
        if (adminIds == null || adminIds.isEmpty()) {
            ids = null;
        } else {
            ids = adminIds.toArray(new String[adminIds.size()]);
        }

        ArrayList<Contact> contacts = Contact.listByIdsSorted(getActivity(), ids, UserInfo.getInstance().getUserId(),
                String.valueOf(1));
        if (contacts != null && !contacts.isEmpty()) {
            memberGrid.setActionsEnabled(true);
            if (memberGrid.getVisibility() != View.VISIBLE) {
                memberGrid.setVisibility(View.VISIBLE);
            }

            // The current user is shown first.
            for (Contact controller : contacts) {
                if (StringUtil.equalsNonNull(controller.getContactId(), userId)) {
                    // Removes the user and re-adds them at index 0; the break right after stops
                    // the loop before it iterates over the changed list, which would throw
                    // ConcurrentModificationException.
                    contacts.remove(controller);
                    contacts.add(0, controller);
                    break;
                }
            }

            memberAdapter.setItems(contacts);
            memberGrid.setContactAdapter(memberAdapter);
            memberCount = contacts.size();
        } else {
            // With no contacts, the grid goes back to its empty layout and gets an empty list, so
            // stale members are not kept.
            UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
            memberAdapter.setItems(new ArrayList<Contact>());
            memberGrid.setContactAdapter(memberAdapter);
            memberCount = 0;
        }

        // When applyItemSelection returns false, the flags are set here from the adapter count.
        // For example, flags 0 with three items gives 2 (bit 2 set, bit 1 cleared), and flags 0
        // with one item gives 3.
        if (!MFContactGrid.applyItemSelection(memberGrid, memberAdapter)) {
            // Adjust the grid's action flags to the number of actions.
            int actionCount = memberAdapter.getCount();
            int flags = memberGrid.getActionFlags();
            if (actionCount >= 2) {
                flags |= 2;
                flags &= ~1;
            } else {
                flags |= 1 | 2;
            }

            memberGrid.setActionFlags(flags);
        }
        memberGrid.refreshGrid();
    }

    /**
     * The position comes from the view through the adapter view, not from i. The confirm dialog
     * appears only when the member exists as a contact of the current user; otherwise the tap does
     * nothing.
     */
    @Override
    public void onItemDelete(AdapterView adapterView, View view, int i) {
        int position = adapterView.getPositionForView(view);
        Contact controller = (Contact) adapterView.getItemAtPosition(position);
        String memberId = controller.getContactId();
        String userId = UserInfo.getInstance().getUserId();
        if (Contact.existsContact(getActivity(), memberId, userId)) {
            final AlertDialog dialog = UiUtils.createDialog(getActivity());
            dialog.setTitle(R.string.tip);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getString(R.string.company_info_delete_system_admin));
            // Cancel has no listener and just closes the dialog; OK runs AdminSubmitListener for
            // this member.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new AdminSubmitListener(this, memberId));
            dialog.show();
        }
    }

    /**
     * Position 2 opens the tapped member's contact screen under code 4, so an OK result refreshes
     * the grid. Position 0 opens the picker under code 2, excluding every current member's id (or
     * passing null when there are none). Other positions return false and leave the click
     * unhandled.
     */
    @Override
    public boolean onMemberClick(MemberGridView gridView, int position, View v, Object tag) {
        boolean userHandled = false;
        switch (position) {
            case 2:
                Contact controller = (Contact) tag;
                Intent intent = ContactInfo.createIntentWithAvatar(getActivity(), controller.getType(),
                        controller.getContactId(), controller.getName(), controller.getAvatar(), false);
                startActivityForResult(intent, 4);
                userHandled = true;
                break;
            case 0:
                List<Contact> controllers = memberAdapter.getItems();
                List<String> excludes = new ArrayList<String>();
                if (controllers != null && !controllers.isEmpty()) {
                    for (Contact controller1 : controllers) {
                        excludes.add(controller1.getContactId());
                    }
                }
                String[] excludeIds = null;
                if (!excludes.isEmpty()) {
                    excludeIds = excludes.toArray(new String[excludes.size()]);
                }
                intent = SelectContactList.buildFilteredCountIntent(getActivity(), excludeIds, this.memberCount);
                startActivityForResult(intent, 2);
                userHandled = true;
                break;
        }
        return userHandled;
    }

    /**
     * Handles asynchronous replies delivered through WeakResultCallback. It first dismisses the
     * progress dialog and does nothing once the fragment is no longer added.
     */
    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (isAdded()) {
            dismissProgress();
            Request request = result.getRequest();
            int status = result.getStatus();
            PimInfoResponse pimAccounts = null;

            int id = request.getId();
            switch (id) {
                case 780:
                case 781:
                    boolean ok = false;
                    // Only status 2 with response code 1 counts as success. The returned user ids
                    // not yet in adminIds are appended to it.
                    if (2 == status) {
                        pimAccounts = (PimInfoResponse) result.getData();
                        if (pimAccounts != null && 1 == pimAccounts.getCode()) {
                            ok = true;
                            UserSyncData pimInfo = pimAccounts.getPimInfo();
                            if (pimInfo != null) {
                                List<UserAccount> accounts = pimInfo.getAccounts();
                                if (accounts != null && !accounts.isEmpty()) {
                                    for (UserAccount account : accounts) {
                                        // Ids are converted with String.valueOf so they can be
                                        // matched against adminIds; an id that is already present
                                        // is not added twice.
                                        String accountId = String.valueOf(account.getUserId());
                                        if (!adminIds.contains(accountId)) {
                                            adminIds.add(accountId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A failed 781 reply stops here and leaves adminIds, the grid and
                    // pendingSubmit as they were; a failed 780 reply still goes on to refresh.
                    if (!ok && id == 781) {
                        break;
                    }

                    // Example: adminIds [7] and a reply with ids 7 and 9 gives [7, 9]. If
                    // pendingSubmit is true and pendingAdminId is 9, the list becomes [7] before
                    // the grid is rebuilt.
                    if (this.pendingSubmit && adminIds.contains(this.pendingAdminId)) {
                        adminIds.remove(this.pendingAdminId);
                    }
                    refreshMembers();
                    this.pendingSubmit = false;
                    break;
            }

            // Every reply gets a toast, whatever its id. Status 0 shows a failure and -2 a
            // timeout. Any other status, success included, shows the reply's message or the
            // generic failure text, except that request 781 shows nothing in that last case.
            final String msg;
            if (status == 0) {
                showShortToast(R.string.action_failed);
            } else if (-2 == status) {
                showShortToast(R.string.action_timeout);
            } else if (id != 781) {
                // pimAccounts is set only for 780 and 781 replies with status 2; every other case
                // falls back to the generic text.
                if (pimAccounts != null) {
                    msg = pimAccounts.getMsg();
                } else {
                    msg = null;
                }

                showShortToast(StringUtil.isEmpty(msg) ? getString(R.string.action_failed) : msg);
            }
        }
    }

    /**
     * Fills the text rows from the signed-in LoginAccount and the local contact store, replacing
     * any null with an empty string. It then starts loading the admins and wires up the grid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtils.setupEmptyContactGrid(getActivity(), memberGrid);
        String userId = UserInfo.getInstance().getUserId();

        FragmentActivity activity = getActivity();
        LoginAccount account = LoginAccount.querySignedInAccount(activity);

        String companyAccount = null;
        if (account != null) {
            companyAccount = account.getCompanyAccount();
        }

        if (companyAccount == null) {
            companyAccount = "";
        }
        accountView.setText(companyAccount);

        String name = null;
        String shortName = null;
        String parent = UserManager.getUserAccount(activity, userId);
        // The name and short name are looked up only when the user has a non-empty company account
        // id; otherwise both rows stay empty.
        if (!StringUtil.isEmpty(parent)) {
            name = Contact.getNameById(activity, parent, userId);
            shortName = ContactProperty.getValue(activity, parent, "o_shortName", userId);
        }
        if (name == null) {
            name = "";
        }
        fullNameView.setText(name);

        if (shortName == null) {
            shortName = "";
        }
        shortNameView.setText(shortName);

        // Created before loadData because the reply handler reads this list and appends to it.
        this.adminIds = new ArrayList<String>();

        loadData();
        MFContactGrid grid = memberGrid;
        grid.setItemAdapter(new ContactGridItemAdapter(false, grid));

        // This is the adapter that refreshMembers fills and that decides which cells can be
        // deleted.
        memberAdapter = new MemberAdapter(this);
        grid.setContactAdapter(memberAdapter);
        grid.setGridActionListener(new GridActionListener(grid, memberAdapter, this));
        grid.setOnItemDeleteListener((OnItemDeleteListener2) this);
    }

    /**
     * Codes 0 and 1 come from the name editors and copy the returned text extra into their row.
     * Code 2 comes from the picker and reloads from the server; code 4 comes from the contact
     * screen and only rebuilds the grid from local data. Cancelled results and other codes go to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0:
                shortNameView.setText(data.getStringExtra("text"));
                break;
            case 1:
                fullNameView.setText(data.getStringExtra("text"));
                break;
            case 2:
                loadData();
                break;
            case 4:
                refreshMembers();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Handles back, plus the short and full name rows, which open a single-line editor seeded with
     * the current text under codes 0 and 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.short_name_item:
                startActivityForResult(SingleTextEditor.newShortNameIntent(getActivity(),
                        getString(R.string.company_info_short_name), shortNameView.getText().toString()), 0);
                break;
            case R.id.full_name_item:
                startActivityForResult(SingleTextEditor.newFullNameIntent(getActivity(),
                        getString(R.string.company_info_full_name), fullNameView.getText().toString()), 1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View companyInfo = inflater.inflate(R.layout.company_info, container, false);
        return companyInfo;
    }

    /**
     * Drops the admin ids and the adapter together with the view; onActivityCreated builds both
     * again if the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        adminIds.clear();

        if (memberAdapter != null) {
            memberAdapter.clear();
            memberAdapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.company_info_title);
        TextView textView = UiUtils.setupTitleLeftBack(view, this);
        textView.setText(R.string.back);
        view.findViewById(R.id.short_name_item).setOnClickListener(this);
        view.findViewById(R.id.full_name_item).setOnClickListener(this);
        TextView v = (TextView) view.findViewById(R.id.tip);
        v.setText(getString(R.string.company_info_manager_label, Integer.valueOf(2)));

        shortNameView = (TextView) view.findViewById(R.id.short_name);
        fullNameView = (TextView) view.findViewById(R.id.full_name);
        accountView = (TextView) view.findViewById(R.id.account);
        this.memberGrid = (MFContactGrid) view.findViewById(R.id.grid);
        this.memberGrid.setActionsEnabled(true);
    }
}
