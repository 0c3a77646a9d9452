/*
 * Lets the user pick entries and submits them, in one NodeManager save request, as relations to a
 * parent area. The request type and parent area id are written by newInstance and read back in
 * onCreate. The right title button builds and sends the request. The delayed result of request
 * 1537 closes the screen on success.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class ManagerSubmitFragment extends ManagerSelectFragment {

    protected String requestType;

    private String parentAreaId;

    public static ManagerSubmitFragment newInstance(int select_flags,
                                                 String[] selectedIds, int getFlags, String[] excludeIds,
                                                 int limit, String requestType, String parentAreaId) {

        // No parent contact id goes into the select arguments; the parent area id is stored under
        // its own key and used only as the relation target.
        final Bundle args = new Bundle();
        putSelectArgsWithParent(args, select_flags, selectedIds, getFlags,
                excludeIds, null
        );

        args.putInt("count", limit);
        args.putString("request_type", requestType);
        args.putString("parent_area_id", parentAreaId);
        final ManagerSubmitFragment f = new ManagerSubmitFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds one NodeRelation per selected id, each pointing from that id to areaId with the same
     * role, status and type. Ids 7 and 9 with area A give relations 7→A and 9→A. A null or empty
     * list still yields a holder whose node info carries an empty relation list.
     */
    private static NodeInfoHolder buildSubmitRequest(
            ArrayList<String> selectedIds, String areaId, String role,
            String status, String type) {
        final NodeInfoHolder holder = new NodeInfoHolder();
        NodeInfo nodeInfo = new NodeInfo();
        List<NodeRelation> nodeRelations = new ArrayList<NodeRelation>();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            for (String id : selectedIds) {
                NodeRelation relation = new NodeRelation();
                relation.setAid(id);
                relation.setBid(areaId);
                relation.setRole(role);
                relation.setStatus(status);
                relation.setType(type);
                nodeRelations.add(relation);
            }
        }
        nodeInfo.setNodeRelations(nodeRelations);
        holder.setNodeInfo(nodeInfo);
        return holder;
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // The isAdded check keeps progress and toasts from running once the fragment is no longer
        // attached. Only request 1537 is handled: error code 1 counts as success and closes the
        // screen with no result data, and any other code shows a failure toast.
        if (isAdded()) {
            dismissProgress();
            int id = result.getRequest().getId();
            switch (id) {
                case 1537:
                    if (result.getErrorCode() == 1) {
                        showShortToast(R.string.action_successful);
                        finishWithResult(null);
                    } else {
                        showShortToast(R.string.action_failed);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // The allowance is 3 minus what updateSelectAllState returns; if it returns 1, at
                // most 2 ids may be sent under the "to" type.
                int count = 3 - updateSelectAllState();
                ArrayList<String> selectedIds = getSelectedIds();
                // An empty selection returns without any feedback.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return;
                }

                UserInfo info = UserInfo.getInstance();
                String uId = info.getUserId();

                // Only "to" checks the allowance. "to" and "cc" otherwise differ only in the role
                // string, and any other or missing request type sends nothing.
                if ("to".equals(requestType)) {
                    if (selectedIds.size() > count) {
                        showShortToast(getString(R.string.select_manager_list_count_limit));
                        return;
                    }

                    NodeManager manager = new NodeManager(getActivity());
                    // Progress is shown only when saveContact returns true; the outcome then
                    // arrives through onDelayedResult.
                    if (manager.saveContact(buildSubmitRequest(selectedIds,
                                            parentAreaId,
                                            "2", "1", "2"
                                    ), uId, new WeakResultCallback(this)
                    )) {
                        showProgressMessage(getString(R.string.submitting_data));
                    }
                } else if ("cc".equals(requestType)) {
                    NodeManager manager = new NodeManager(getActivity());
                    if (manager.saveContact(buildSubmitRequest(selectedIds,
                                            parentAreaId, "1", "1", "2"
                                    ), uId, new WeakResultCallback(this)
                    )) {
                        showProgressMessage(getString(R.string.submitting_data));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // A missing key leaves its field null, so onClick then matches no request type.
        if (args != null) {
            if (args.containsKey("request_type")) {
                requestType = args.getString("request_type");
            }

            if (args.containsKey("parent_area_id")) {
                parentAreaId = args
                        .getString("parent_area_id");
            }
        }
    }

}
