/*
 * Fills a chat row for a file attachment: the sender avatar, title and time, a file icon, the
 * name, the formatted size, and a text and icon pair for the transfer state. Outgoing and incoming
 * messages are told apart by comparing the sender id with the attachment's user id. While an
 * outgoing transfer is in progress, the row's progress bar is registered with the app-wide
 * progress listeners and added to the caller's list as a weak reference. The child views come from
 * onFinishInflate, so bindMessage needs an inflated instance.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.message.Attachment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReplyFileView extends RelativeLayout {
	private ContactIcon icon;
	private TextView title;
	private TextView time;
	
	private FileIcon fileIcon;
	private TextView fileName;
	private TextView fileSize;
	private TextView fileSend;
	private ImageView sendStatus;		//失败图片显示
	private ProgressBarView sendProgress;	//文件发送进度条

	public ReplyFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReplyFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyFileView(Context context) {
		super(context);
	}

	/**
	 * list receives a weak reference to the progress bar of each row that is still sending, so the
	 * caller can reach those bars without keeping the rows alive.
	 */
	public final void bindMessage(Attachment attachment, ArrayList<WeakReference<ProgressBarView>> list) {
		icon.setIconByType(attachment.getFromUserType(), attachment.getFromUserId(), attachment.getAvatar());
		title.setText(attachment.getTitle() != null ? attachment.getTitle() : "");
		time.setText(attachment.getShowTime() != null ? attachment.getShowTime() : "");
		String url = attachment.getRemoteUri();
		String name = attachment.getFileName();
		// With neither a remote URI nor a file name, only the header is updated, and the file area
		// keeps whatever a previous bind left.
		if (StringUtil.isEmpty(url) && StringUtil.isEmpty(name))
			return;
		long size = attachment.getLength();
		fileIcon.setFile(url, name);
		fileName.setText(name != null ? name : "");
		fileSize.setText(NetworkUtils2.formatFileSize(size));
		int status = attachment.getStatus();
		// The sender is compared with the attachment's own user id, not with a global current
		// user.
		if (StringUtil.equalsNonNull(attachment.getFromUserId(),
				attachment.getUserId())) {
			// For outgoing files only statuses 1, 2, -1 and 100 change anything; any other status
			// leaves the previous visibilities and text in place.
			switch (status) {
			case 1:
			case 2:
				MForceApp.addProgressListener(sendProgress);
				// The message id becomes the bar's task id, which links the progress updates to
				// this message.
				sendProgress.setTaskId(attachment.getMsgId());
				sendProgress.setVisibility(View.VISIBLE);
				fileSend.setText(R.string.status_send_undone);
				sendStatus.setVisibility(View.GONE);
				list.add(new WeakReference<ProgressBarView>(sendProgress));
				break;
			case -1:
				sendStatus.setVisibility(View.VISIBLE);
				sendProgress.setVisibility(View.GONE);
				fileSend.setText(R.string.status_send_undone);
				break;
			case 100:
				sendStatus.setVisibility(View.GONE);
				sendProgress.setVisibility(View.GONE);
				fileSend.setText(R.string.status_sent);
				break;
			}
		}else {
			sendStatus.setVisibility(View.GONE);
			// For incoming files, 100 reads as downloaded and every other status as not yet
			// downloaded; the progress bar is hidden in every case.
			switch (status) {
			case 1:
			case 2:
				sendProgress.setVisibility(View.GONE);
				fileSend.setText(R.string.status_download_undone);
				break;
			default:
				sendProgress.setVisibility(View.GONE);
				if (status == 100) {
					fileSend.setText(R.string.status_downloaded);
				}
				else{
					sendProgress.setVisibility(View.GONE);
					fileSend.setText(R.string.status_download_undone);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ContactIcon) findViewById(R.id.icon);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		sendStatus = (ImageView) findViewById(R.id.send_status);
		fileIcon = (FileIcon) findViewById(R.id.file_icon);
		fileName = (TextView) findViewById(R.id.file_name);
		fileSize = (TextView) findViewById(R.id.file_size);
		fileSend = (TextView) findViewById(R.id.file_send);
		sendProgress = (ProgressBarView) findViewById(R.id.send_progress);
	}

}
