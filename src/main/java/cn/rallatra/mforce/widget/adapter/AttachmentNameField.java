/*
 * A media picker limited to one file, where the media is not optional, paired with a name input
 * for an attachment. When a file is chosen and the name box is still empty, the file's base name
 * is filled in. If the host was opened with "msg_data" before activation, that message is bound
 * into the fields and a delete button is added. Tapping that button finishes the host with a
 * "deleted" result.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.io.File;

/**
 * 输入文件名的控件
 */
public class AttachmentNameField extends MultiMediaWidget implements
		View.OnClickListener {

	public AttachmentNameField() {
	}

	@Override
	protected final boolean isCutEnabled() {
		return true;
	}

	@Override
	protected final boolean isMediaOptional() {
		return false;
	}

	@Override
	protected final boolean requiresText() {
		return true;
	}

	@Override
	protected final boolean isInputField(String child) {
		// Adds the catalog title child to the inputs the base class already treats as input
		// fields.
		return super.isInputField(child) || "inputCatalogTitle".equals(child);
	}

	@Override
	protected final void onFileSelected(String filename) {
		EditText editText = getInputText();
		// Only an empty box is filled, so a name the user typed is never overwritten.
		if (editText.length() <= 0) {
			File file = new File(filename);

			if (file.exists()) {
				String name = file.getName();
				// Strips the last extension, so "report.final.pdf" becomes "report.final". A name
				// that begins with its only dot, such as ".profile", is kept whole because indexOf
				// returns 0.
				if (name.indexOf('.') > 0) {
					name = name.substring(0, name.lastIndexOf('.'));
				}
				editText.setText(name);
				editText.setSelection(editText.length());
			}
		}
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = super.loadView(view, inflater, parent);
			MFMediaGrid mediaGrid = getMediaGrid();

			mediaGrid.setMediaFlags(17);
			mediaGrid.limitToSingle();

			WidgetEnvironment host = getHost();
			// This setup runs only before the host is activated and only when "msg_data" is
			// present. An empty "msg_data" still gets the delete button but binds nothing.
			if (!host.isActivated()) {
				Bundle arguments = host.getArguments();

				if (arguments.containsKey("msg_data")) {
					String data = arguments.getString("msg_data");
					if (!StringUtil.isEmpty(data)) {
						bindMessage(MqttMessage.parse(data), true);
					}

					ViewGroup buttonContainer = (ViewGroup) view
							.findViewById(R.id.widget_child_container);
					TextView button = (TextView) inflater.inflate(
							R.layout.warn_button, buttonContainer, false);
					button.setText(R.string.widget_delete);
					buttonContainer.addView(button);
					button.setOnClickListener(this);
				}
			}
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("deleted", true);
		WidgetHelper.finishWithResult(getHost(), intent);
	}

}
