/*
 * Edits one custom property of a node, reusing the key and value fields of the parent text editor
 * but sending the result to the server instead of returning it directly. The arguments carry the
 * node id and an optional property id. onActivityCreated reads them before the parent runs, so the
 * parent's isInputValid check sees the property id and shows the delete button only for an
 * existing property. Save and delete both build a one-entry metadata request and submit it through
 * NodeManager with a weak callback. onDelayedResult closes the progress dialog and, for request id
 * 1537 with error code 1, finishes with the key as "text"; otherwise it reports the error.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.NodeMetaData;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加联系人自定义属性
 * 
 * 
 */
public final class CustomPropertyEditorFragment extends MultiTextEditorFragment {

    /**
     * Parsed as a long in save and delete; save does nothing while it is null.
     */
    private String nodeId;
    /**
     * Null or empty means a new property; otherwise it must parse as a long, since it is sent as
     * the metadata id.
     */
    private String propertyId;

    /**
     * Wraps a single NodeMetaData of type "o_custom" owned by userId, with the key taken from the
     * single-line field and obj carrying the value. The id is set only for an existing property
     * and delete adds status "d", so one request shape serves create, update and delete.
     */
    private NodeInfoHolder buildRequest(long userId, String obj,
                                        boolean delete) {
        NodeInfoHolder holder = new NodeInfoHolder();

        NodeInfo nodeInfo = new NodeInfo();

        List<NodeMetaData> metaDatas = new ArrayList<NodeMetaData>();
        NodeMetaData mata = new NodeMetaData();
        mata.setMetaType("o_custom");
        mata.setOwnerId(Long.valueOf(userId));
        mata.setObj(obj);
        if (!StringUtil.isEmpty(propertyId)) {
            mata.setId(Long.valueOf(Long.parseLong(propertyId)));
        }
        mata.setKey(getSingleText());
        if (delete) {
            mata.setStatus("d");
        }
        metaDatas.add(mata);
        nodeInfo.setNodeMetaDatas(metaDatas);
        holder.setNodeInfo(nodeInfo);

        return holder;
    }

    public static CustomPropertyEditorFragment newInstance(String nodeId,
                                                           String propertyId, String title, String key, String value) {
        CustomPropertyEditorFragment f = new CustomPropertyEditorFragment();
        Bundle arg = new Bundle();
        arg.putString("title", title);
        arg.putString("single_text", key);
        arg.putString("multi_text", value);
        arg.putString("property_id", propertyId);
        arg.putString("nodeId", nodeId);
        f.setArguments(arg);
        return f;
    }

    @Override
    protected final boolean isInputValid() {
        // Here validity means an existing property is being edited; the parent calls this to
        // decide whether the delete button is shown.
        return !StringUtil.isEmpty(propertyId);
    }

    @Override
    protected final void save() {
        // The progress message is shown only when saveContact returns true.
        if (nodeId != null) {
            NodeManager mgr = new NodeManager(getActivity());
            NodeInfoHolder holder = buildRequest(Long.parseLong(nodeId),
                    getMultiText(), false);
            String userId = UserInfo.getInstance().getUserId();
            if (mgr.saveContact(holder, userId,
                    new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.submitting_data));
            }
        }
    }

    @Override
    protected final void onDelayedResult(Result r) {
        super.onDelayedResult(r);
        
        // Results can arrive after the fragment is detached, when getActivity and getView no
        // longer give usable objects.
        if (!isAdded()) {
            return;
        }
        
        dismissProgress();
        switch (r.getRequest().getId()) {
            case 1537: {
                // Only error code 1 counts as success here; any other code goes to
                // NetworkUtils2.handleError and the editor stays open.
                if (r.getErrorCode() == 1) {
                    UiUtil.hideSoftInput(getActivity(),getView());
                    Intent data = new Intent();
                    data.putExtra("text",getSingleText());
                    finishWithResult(data);
                }else {
                    NetworkUtils2.handleError(getActivity(), r);
                }
                break;
            }
        }
    }

    @Override
    protected final void onDeleteConfirmed() {
        // Sends the same request as save but with the delete flag, so the current key and value go
        // along with status "d".
        NodeManager mgr = new NodeManager(getActivity());
        NodeInfoHolder holder = buildRequest(Long.parseLong(nodeId),
                getMultiText(), true);
        String userId = UserInfo.getInstance().getUserId();
        if (mgr.saveContact(holder, userId,
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg.containsKey("nodeId")) {
            nodeId = arg.getString("nodeId");
        }

        if (arg.containsKey("property_id")) {
            propertyId = arg.getString("property_id");
        }
        // The fields are set before super runs because the parent calls isInputValid there, which
        // reads propertyId.
        super.onActivityCreated(savedInstanceState);
    }
}
