/*
 * Card that shows the icon, name and formatted size of a local file. The path comes from the
 * "file_path" argument in loadView or from the first media of an existing message in onPrepare. An
 * empty path, or a file that does not exist, sends the host back via WidgetHelper.goBack.
 * submitData turns the path into a single "file" media on the outgoing message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCardFragment extends Widget {
	
	private boolean fileSelected = false;
	
	private ImageView iconView;
	
	private TextView titleView, contentView;
	
	private String filePath;
	
	/**
	 * Needs the views bound by loadView. The icon is chosen from the file name's extension and the
	 * size text from file.length().
	 */
	private void refreshFileView() {
		final WidgetEnvironment environment = getHost();
		
		final File file = new File(filePath);
		if(file.exists()) {
			fileSelected = true;
			String fileName = file.getName();
			int resId = NetworkUtils2.getFileIconRes(NetworkUtils2.getFileExtension(fileName));
			iconView.setImageResource(resId);
			String filePart = NetworkUtils2.formatFileSize(file.length());
			titleView.setText(fileName != null ? fileName : "");
			contentView.setText(filePart != null ? filePart : "");
		} else {
			WidgetHelper.goBack(environment);
		}
		
	}

	@Override
	protected final View loadView(View root, LayoutInflater inflater,
			ViewGroup container) {
		if (root == null) {
			root = inflater
					.inflate(R.layout.widget_card_file_show, container, false);
			
			iconView = (ImageView)root.findViewById(R.id.icon);
			titleView = (TextView)root.findViewById(R.id.title);
			contentView = (TextView)root.findViewById(R.id.content);
			
			final WidgetEnvironment environment = getHost();
			Bundle arg = environment.getArguments();
			// Arguments must be non-null; without the key, filePath keeps its earlier value.
			if(arg.containsKey("file_path")) {
				filePath = arg.getString("file_path");
			}
			
			if(StringUtil.isEmpty(filePath)) {
				WidgetHelper.goBack(environment);
			} else {
				refreshFileView();
			}
		}

		return root;
	}
	
	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);
		MqttMessage msg = state.getMessageContent();
		List<Media> mediaList = msg.getMedias();
		// Only the first media is used. A null or empty list, or a null first entry, leaves the
		// current path and view untouched.
		if (mediaList != null && !mediaList.isEmpty()) {
			Media media = mediaList.get(0);
			if (media != null) {
				filePath = media.getFileUri();
				if(StringUtil.isEmpty(filePath)) {
					WidgetHelper.goBack(getHost());
				} else {
					refreshFileView();
				}
			}
		}
	}
	
	@Override
	protected final boolean submitData(WidgetState state, boolean forceChanged) {
		// Returns false without touching the message when no path is set. Otherwise the media list
		// is replaced by one entry with type "file", status "1", the file name and its length in
		// bytes, which java.io.File reports as 0 for a missing file.
		boolean result = false;
		if(!StringUtil.isEmpty(filePath)) {
			final File file = new File(filePath);
			
			List<Media> mediaList = new ArrayList<Media>();
			
			Media media = new Media();
			media.setType("file");
			media.setFileUri(filePath);
			media.setFileName(file.getName());
			media.setSize(file.length());
			media.setStatus("1");
			
			mediaList.add(media);
			
			state.getMessageContent().setMedias(mediaList);
			
			result = true;
		}
		return result;
	}
}
