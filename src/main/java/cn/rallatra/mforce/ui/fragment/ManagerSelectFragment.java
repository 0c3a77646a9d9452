/*
 * Lets the user choose managers, capping how many chosen contacts may be added, then either
 * submits them to the server or returns the selection directly. The cap and the server switch come
 * from arguments written by newInstance and read in onCreate. With server support, onClick sends
 * the request with this fragment as a weakly held callback and shows progress. onDelayedResult
 * then handles the reply for request id 770, closing on success or showing a failure toast.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ManagerSelectFragment extends SelectListFragment implements ResultCallback {
    /**
     * Stays false when the argument is missing; when the key is present its value is used.
     */
    protected boolean supportServer;

    public static ManagerSelectFragment newInstance(int managerType, String[] currentMembers, int flags,
                                                    String[] managerOrOrg, String parentId, int maxCount,
                                                    boolean supportServer) {
        Bundle args = new Bundle();
        putSelectArgsWithParent(args, managerType, currentMembers, flags, managerOrOrg, parentId);
        args.putInt("count", maxCount);
        args.putBoolean("support_server", supportServer);
        ManagerSelectFragment fragment = new ManagerSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Despite its name, returns the "count" argument, or 0 when that is absent.
     */
    protected final int updateSelectAllState() {
        return getArguments().getInt("count", 0);
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // The reply can arrive after the fragment is detached, so the UI is only touched while it
        // is added.
        if (isAdded()) {
            dismissProgress();

            switch (result.getRequest().getId()) {
                case 770:
                    // Only error code 1 is treated as success.
                    if (result.getErrorCode() == 1) {
                        showLongToast(R.string.action_successful);
                        AppMsgManager.getInstance(getActivity().getApplicationContext());
                        UserInfo.getInstance().getUserId();
                        AppMsgManager.isSupported();
                        finishWithResult(null);
                    } else {
                        showLongToast(R.string.action_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // For example, a count of 1 gives memberCount 2, so three matching ids from
                // listContactIds trigger the limit toast and nothing is sent.
                int memberCount = 3 - updateSelectAllState();
                ArrayList<String> selectedIds = this.getSelectedIds();
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    int[] types = {1, 13, 12};
                    String userId = UserInfo.getInstance().getUserId();
                    // Filters the selected ids by the types array and the current user id; only
                    // the ids returned count against the limit and get sent.
                    ArrayList<String> freeMembers = Contact.listContactIds(this.getActivity(), selectedIds.toArray(new String[selectedIds.size()]), types, userId);
                    if (freeMembers.size() > memberCount) {
                        showShortToast(getString(R.string.select_manager_list_count_limit));
                    } else {
                        if (supportServer) {
                            ContactManager contactManager = new ContactManager(this.getActivity());
                            // Progress is shown only when the send call reports that the request
                            // started; WeakResultCallback wraps this fragment for the reply.
                            if (contactManager.sendDeleteContactIds(freeMembers, getParentContactId(), "2", new WeakResultCallback(this))) {
                                showProgressMessage(this.getString(R.string.submitting_data));
                            }
                        } else {
                            finishWithSelection();
                        }
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("support_server")) {
            this.supportServer = args.getBoolean("support_server", true);
        }
    }
}
