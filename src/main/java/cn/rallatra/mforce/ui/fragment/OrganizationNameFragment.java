/*
 * Edits an organization name. submit rejects an empty name, navigates back when the name equals
 * the original "text" argument, and refuses a name that ContactRelation.hasParentOfName reports as
 * already used. In result-only mode the name is returned as the "organization_name" extra.
 * Otherwise a NodeInfoHolder holding one Node is saved through NodeManager, and onDelayedResult
 * finishes only when the reply to request 1537 carries error code 1. organizationId and getResult
 * are inherited fields.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class OrganizationNameFragment extends
        EditOrganizationNameFragment implements ResultCallback {

    public static OrganizationNameFragment newFragment(String orgId,
            String text, boolean resultOnly) {
        Bundle state = new Bundle();
        state.putString("organization_id", orgId);
        state.putString("text", text);
        state.putBoolean("get_result", resultOnly);

        OrganizationNameFragment f = new OrganizationNameFragment();
        f.setArguments(state);
        return f;
    }

    @Override
    protected void onDelayedResult(Result r) {
        super.onDelayedResult(r);
        // A reply that arrives after detaching is dropped, because the toasts and finishWithResult
        // need an attached fragment.
        if (isAdded()) {
            dismissProgress();

            switch (r.getRequest().getId()) {
            case 1537:
                // Error code 1 counts as success; any other code keeps the screen open so the user
                // can retry.
                if (r.getErrorCode() == 1) {
                    showLongToast(R.string.edit_organization_name_save_successful);
                    finishWithResult(null);
                } else {
                    showLongToast(R.string.edit_organization_name_err_save_failed);
                }
                break;
            }
        }
    }

    @Override
    protected void submit() {
        final String newName = getTrimmedInput();
        final String uid = UserInfo.getInstance().getUserId();
        if (newName.length() <= 0) {
            showShortToast(R.string.edit_area_name_err_empty_name);
        } else if (StringUtil.equalsNonNull(getArguments().getString("text"),
                newName)) {
            getActivity().onBackPressed();
        } else {
            String pid = organizationId;
            // When there is no organization id and result-only mode is off, submit does nothing at
            // all.
            if (!StringUtil.isEmpty(pid) || getResult) {
                if (ContactRelation.hasParentOfName(getActivity(), pid,
                        newName, uid)) {
                    showShortToast(R.string.edit_area_name_same_name_existed);
                } else {
                    // Result-only mode hands the name back without any server call.
                    if (getResult) {
                        Intent data = new Intent();
                        data.putExtra("organization_name", newName);
                        finishWithResult(data);
                    } else {
                        NodeManager nm = new NodeManager(getActivity());
                        NodeInfoHolder ni = new NodeInfoHolder();
                        {
                            NodeInfo nodeInfo = new NodeInfo();
                            List<Node> nodes = new ArrayList<Node>();
                            {
                                Node parentNode = new Node();
                                // This branch runs only when getResult is false, which means the
                                // check above required a non-empty pid; pid must still be numeric
                                // for parseLong.
                                parentNode.setId(Long.parseLong(pid != null ? pid : ""));
                                parentNode.setName(newName);
                                nodes.add(parentNode);
                            }
                            nodeInfo.setNodes(nodes);
                            ni.setNodeInfo(nodeInfo);
                        }
                        // The progress message is shown only when saveContact reports that the
                        // request started.
                        if (nm.saveContact(ni, uid, new WeakResultCallback(this))) {
                            showProgressMessage(getString(R.string.submitting_data));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        UiUtils.setTextViewRes(view, R.string.edit_area_name_title);
        // The hint is the area-name title wrapped in hint_input_what.
        getEditor()
                .setHint(getString(R.string.hint_input_what,
                        getString(R.string.edit_area_name_title)));
    }
}
