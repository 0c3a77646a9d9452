/*
 * Fills a chat row for an image attachment. It picks the picture source from the external cache,
 * then the local file, then a placeholder, and shows send or download state depending on who sent
 * the message. Outgoing uploads register their progress text with the app-wide progress listeners
 * and add it to the caller's list as a weak reference. An error type of -14 forces the failure
 * icon on top of whatever the status chose. The content frame's tag carries the message id for the
 * click listener. The child views come from onFinishInflate, so bindMessage needs an inflated
 * instance.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.CachePaths;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.message.Attachment;
import cn.rallatra.mforce.ui.fragment.ImageClickListener;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReplyImageView extends RelativeLayout {

	private ContactIcon icon;
	private TextView title;
	private TextView time;
	private FrameLayout contentFrame;
	private CacheImageView pictureImage;
	private ProgressTextView progressText;
	private ProgressBar sendProgress;
	private ImageView sendFailImage;
	private FrameLayout loadingFrame;

	public ReplyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReplyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyImageView(Context context) {
		super(context);
	}

	/**
	 * progressLayout receives weak references to the progress texts of uploads in progress, and
	 * cache is handed to the image view. When resend is set, a failed incoming thumbnail is sent
	 * to MessageSender again.
	 */
	public final void bindMessage(Attachment attachment,
			ArrayList<WeakReference<ProgressTextView>> progressLayout,
			ImageClickListener itemClickListener, int errorType,
			BitmapCache cache, boolean resend) {
		icon.setIconByType(attachment.getFromUserType(), attachment.getFromUserId(), attachment.getAvatar());
		title.setText(attachment.getTitle() != null ? attachment.getTitle() : "");
		time.setText(attachment.getShowTime() != null ? attachment.getShowTime() : "");

		String url = attachment.getRemoteUri();
		String localUri = attachment.getLocalUri();
		// With neither a remote nor a local URI, only the header is updated, and the picture and
		// state views keep what a previous bind left.
		if (StringUtil.isEmpty(url) && StringUtil.isEmpty(localUri)) {
			return;
		}
		pictureImage.setImageCache(cache);
		String cachedPath = null;
		if (!StringUtil.isEmpty(url))
			cachedPath = CachePaths.externalCachePath(url);
		int status = attachment.getStatus();
		int thumbStatus = attachment.getThumbStatus();
		// The cached copy is used only when the SD card is mounted, the thumbnail status is 100
		// and the cached file exists. Otherwise an existing local file is loaded, and failing that
		// the placeholder drawable is shown.
		if (FileUtil.isSdCardMounted()) {
			if (thumbStatus == 100
					&& !StringUtil.isEmpty(cachedPath)
					&& new File(cachedPath).exists()) {
				pictureImage.tryLoadImage(cachedPath);
			} else {
				if (StringUtil.isEmpty(localUri)
						|| !new File(localUri).exists()) {
					pictureImage.setImageResource(R.drawable.picture);
				} else {
					pictureImage.loadImage(localUri);
				}
			}
		}else {
			pictureImage.setImageResource(R.drawable.picture);
		}
		String msgId = attachment.getMsgId();
		if (StringUtil.equalsNonNull(attachment.getFromUserId(), attachment.getUserId())){ // 我发出去
			// The key is set even when no upload is running, so the progress text stays matched to
			// the message bound here.
			progressText.setKey(msgId);
			switch (status) {
			case 1:
			case 2:
				MForceApp.addProgressListener(progressText);
				sendProgress.setVisibility(View.VISIBLE);
				sendFailImage.setVisibility(View.INVISIBLE);
				progressText.setVisibility(View.VISIBLE);
				progressLayout.add(new WeakReference<ProgressTextView>(progressText));
				break;
			case -1:
				sendProgress.setVisibility(View.GONE);
				sendFailImage.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.GONE);
				break;
			default:
				sendProgress.setVisibility(View.GONE);
				sendFailImage.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				loadingFrame.setVisibility(View.GONE);
				break;
			}
		} else {	//别人发的
			// Incoming images are judged by thumbStatus, not status, so only a failed thumbnail
			// (-1) shows the failure icon.
			switch (thumbStatus) {
			case -1:
				sendProgress.setVisibility(View.GONE);
				sendFailImage.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.GONE);
				// The attachment id must parse as a long, or Long.parseLong throws.
				if(resend)
					MessageSender.getInstance(getContext().getApplicationContext()).sendFile(null, attachment.getMsgId(), Long.parseLong(attachment.getAttachmentId()), attachment.getType(), attachment.getRemoteUri());
				break;
			default:
				sendProgress.setVisibility(View.GONE);
				sendFailImage.setVisibility(View.GONE);
				loadingFrame.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				break;
			}
		}
		// This check runs after both branches, so it overrides any visibility they set for the
		// failure icon.
		if (-14 == errorType) {
			sendFailImage.setVisibility(View.VISIBLE);
		}
		contentFrame.setTag(msgId);
		contentFrame.setOnClickListener(itemClickListener);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ContactIcon) findViewById(R.id.icon);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		contentFrame = (FrameLayout) findViewById(R.id.linear_chatcontent);
		pictureImage = (CacheImageView) findViewById(R.id.image_chatpicture_chat_item_image);
		// Downsampling is turned off only when the picture view exists; setBorderedImage below is
		// called either way.
		if (pictureImage != null) {
			pictureImage.disableDownsample();
        }
		UiUtils.setBorderedImage(pictureImage);
		progressText = (ProgressTextView) findViewById(R.id.txt_chatpicture_chat_item_progresstv);
		sendProgress = (ProgressBar) findViewById(R.id.progress_chatsend);
		sendFailImage = (ImageView) findViewById(R.id.image_chatsend_fail);
		loadingFrame= (FrameLayout) findViewById(R.id.loading_right);
	}
}
