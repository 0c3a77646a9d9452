/*
 * Lets the user pick contacts to bind as system managers, with a cap of two in total. newInstance
 * stores how many managers already exist under "count". The title OK button checks the selection
 * against the remaining slots and sends a bind request through ContactManager. The reply arrives
 * later in onDelayedResult as request 780. A success code shows a toast and closes the screen with
 * a null result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class SystemManagerSelectFragment extends SelectListFragment implements ResultCallback {

    public static SystemManagerSelectFragment newInstance(int mode,
            String[] limitTypes, int limit, String[] limitRelationTypes, int systemManagerCount) {
        Bundle args = new Bundle();
        putSelectArgs(args, mode, limitTypes, limit, limitRelationTypes);
        // Read in onClick to work out how many more managers may be added.
        args.putInt("count", systemManagerCount);
        SystemManagerSelectFragment fragment = new SystemManagerSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        
        // The reply may come after the fragment is detached, so UI work stops here.
        if (!isAdded()) {
            return;
        }
        
        // Dismissed before the request id is checked, so any delayed result closes the progress
        // shown in onClick.
        dismissProgress();
        
        int requestId = result.getRequest().getId();
        switch (requestId) {
            case 780: {
                // Only status 2 goes on. Any other status returns with no toast.
                if (2 != result.getStatus()) {
                    return;
                }
                
                PimInfoResponse r = (PimInfoResponse) result.getData();
                // A null body or a code other than 1 counts as failure, and the screen stays open
                // for a retry.
                if (r == null || 1 != r.getCode()) {
                    showLongToast(R.string.action_failed);
                    return;
                }
                
                showLongToast(R.string.action_successful);
                finishWithResult(null);
                break;
            }

            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                // Slots left out of two. With count 1 the limit is 1, so picking two contacts
                // shows the limit toast. With count 2 or more the limit is 0 or below, so any
                // selection is refused.
                int limit = 2 - getArguments().getInt("count", 0);
                ArrayList<String> selectIds = getSelectedIds();
                if (selectIds == null || selectIds.isEmpty()) {
                    return;
                }
                
                if (selectIds.size() > limit) {
                    showShortToast(getString(
                            R.string.select_system_manager_list_count_limit,
                            2));
                    return;
                }
                
                ContactManager contactManager = new ContactManager(getActivity());
                String[] contactIds = selectIds.toArray(new String[selectIds.size()]);
                // Wraps this fragment so the pending request does not hold it strongly.
                WeakResultCallback callback = new WeakResultCallback(this);
                boolean success = contactManager.bindContacts(
                        contactIds,
                        "2",
                        callback);
                // Progress shows only when the request was accepted. Otherwise the user gets no
                // feedback.
                if (success) {
                    showProgressMessage(getString(R.string.submitting_data));
                }
                break;
            }
                
            default:
                super.onClick(v);
                break;
        }
    }

}
