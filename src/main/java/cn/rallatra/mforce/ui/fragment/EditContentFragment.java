/*
 * Edits the text content of an app message. The field is prefilled from the stored preview for the
 * current user; confirm sends a type "3002" MqttMessage with the app id, message id and trimmed
 * text through submitData. A result marks the edit saved and goes back.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

public final class EditContentFragment extends MediaEditFragment {

	public static EditContentFragment newInstance(String appId, String msgId) {
		EditContentFragment f = new EditContentFragment();
		Bundle args = new Bundle();
		putIds(args, appId, msgId);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onResult(MessageSender sender, String msgType, String notice) {
		// Marks the edit saved before going back.
		markSaved();
		getActivity().onBackPressed();
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.edit_app_msg_content_title);
	}

	@Override
	protected void onConfirm() {
		EditText text = getInputText();
		// No message is sent when there is no input field.
		if (text != null) {
			UiUtil.hideSoftInput(getActivity(), text);
			final String value = text.getText().toString().trim();
			MqttMessage msg = new MqttMessage();
			NetworkUtils2.initMessage(msg);
			msg.setType("3002");
			msg.setAppId(getAppId());
			msg.setId(getMsgId());
			msg.setContent(value);

			submitData(msg);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final String content = AppMsg.getPreview(getActivity(),
				getAppId(), getMsgId(), UserInfo.getInstance()
						.getUserId());
		if (content != null) {
			EditText editView = getInputText();
			editView.setText(content);
			// Puts the cursor after the prefilled text.
			editView.setSelection(editView.length());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showInput();
	}
}
