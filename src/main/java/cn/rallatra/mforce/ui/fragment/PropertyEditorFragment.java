/*
 * Editor for one property of an organization node. onCreate copies "organization_id",
 * "input_type", "property_id" and "meta_type" from the arguments, and onActivityCreated maps the
 * input type onto the field. The right button wraps the text in a NodeMetaData, inside a NodeInfo,
 * inside a NodeInfoHolder, for NodeManager.saveContact. The reply for request id 1537 closes the
 * screen with the text when its error code is 1, and otherwise shows the error.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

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
 * Edits one organization property. It saves a single NodeMetaData through NodeManager.saveContact,
 * and on success returns the trimmed text as "text".
 */
public class PropertyEditorFragment extends BaseFragment {
	
	private String propertyId;
	private String organizationId;
	private String metaType;
	private String inputType;

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// getEditText works here because onViewCreated has already assigned the editor. The input
		// type is set before the base class fills in the text and line mode.
		EditText et = this.getEditText();
		if (!StringUtil.isEmpty(inputType)) {
			// Any non-empty value not listed below, e.g. "url", keeps plain text input; an empty
			// or missing value leaves the layout's own type untouched.
			int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
			if ("mobile".equals(inputType) || "tel".equals(inputType)) {
				type = InputType.TYPE_CLASS_NUMBER;
			} else if ("email".equals(inputType)) {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			} else if ("number".equals(inputType)) {
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
			}
			et.setInputType(type);
		}
	    super.onActivityCreated(savedInstanceState);
    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.soldalix.mforce.R.id.title_right_btn:
                String s = getTrimmedInput();
                if (StringUtil.isEmpty(s)) {

                    // Only the toast string is checked here, so a toast resource id on its own
                    // gives a silent stop; empty input is never sent.
                    if (emptyToast != null) {
                        showShortToast(emptyToast);
                    }

                    break;
                }
                // Without an organization id the button does nothing; the id must parse as a long
                // or parseLong throws.
                if(organizationId != null){
                    final NodeManager nodeManager = new NodeManager(getActivity());
                    Long orgId = Long.parseLong(organizationId);
                    String text = getTrimmedInput();
                    NodeInfoHolder nodeInfoHolder = new NodeInfoHolder();
                    NodeInfo nodeInfo = new NodeInfo();
                    List<NodeMetaData> metaDataList = new ArrayList<NodeMetaData>();
                    NodeMetaData metadata = new NodeMetaData();
                    metadata.setMetaType(metaType);
                    metadata.setOwnerId(orgId);
                    metadata.setObj(text);
                    // A present property id makes this an update of that entry; without one, a new
                    // entry is sent with no id.
                    if(!StringUtil.isEmpty(propertyId))
                        metadata.setId(Long.parseLong(propertyId));
                    // Custom properties carry the editor title as their key.
                    if ("o_custom".equals(metaType))
                        metadata.setKey(title);
                    metaDataList.add(metadata);
                    nodeInfo.setNodeMetaDatas(metaDataList);
                    nodeInfoHolder.setNodeInfo(nodeInfo);
                    boolean ret = nodeManager.saveContact(nodeInfoHolder, UserInfo.getInstance().getUserId(), new WeakResultCallback(this));
                    if(ret){
                        showProgressMessage(getString(R.string.submitting_data));
                    }
                }
                break;
            // The left back button and any other view fall to the base handler.
            default:
                super.onClick(v);
                break;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey("organization_id")) {
				this.organizationId = bundle.getString("organization_id");
			}

			if (bundle.containsKey("input_type")) {
				this.inputType = bundle.getString("input_type");
			}
			
			if (bundle.containsKey("property_id")) {
				this.propertyId = bundle.getString("property_id");
			}
			
			if (bundle.containsKey("meta_type")) {
				this.metaType = bundle.getString("meta_type");
			}
		}
	}

	/**
	 * propertyType is stored under "meta_type".
	 */
	public static PropertyEditorFragment newPropertyInstance(String organizationId, String title,
			String text, int emptyTextToastResId, String emptyToast, String hint, int lines,
			int maxByteLength, boolean useByteLength, String inputType, String propertyType, String propertyId) {

		final PropertyEditorFragment f = new PropertyEditorFragment();

		final Bundle bundle = new Bundle();
		f.setArguments(bundle);

		putArguments(bundle, title, text, emptyTextToastResId, emptyToast, hint, lines,
				maxByteLength, useByteLength);

		bundle.putString("organization_id", organizationId);
		
		bundle.putString("input_type", inputType);
		
		bundle.putString("meta_type", propertyType);
		
		bundle.putString("property_id", propertyId);

		return f;
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		if (!isAdded())
			return;

		dismissProgress();
		switch (result.getRequest().getId()) {
			case 1537:
				// Other request ids, and error codes other than 1, keep the screen open. The
				// returned text is read from the editor at this moment.
				if (result.getErrorCode() == 1){
					UiUtil.hideSoftInput(getActivity(), getView());
					final Intent data = new Intent();
					data.putExtra("text", getTrimmedInput());
					finishWithResult(data);
				} else {
					NetworkUtils2.showResultError(getActivity(), result);
				}
                break;
		}
	}

}
