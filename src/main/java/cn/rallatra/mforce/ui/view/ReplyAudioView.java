/*
 * Fills a chat row for a voice message from an Attachment: the avatar, title and time, a bubble
 * whose width grows with the clip's duration, the duration label, an unread dot and a send-state
 * indicator. The child views are looked up once in onFinishInflate, so bindMessage works only on
 * an instance inflated from a layout, and it can be called again each time the row is reused.
 * setSelectedId records one message id, and the next bindMessage for that id starts the bubble
 * animation instead of showing the static icon.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.message.Attachment;
import cn.rallatra.mforce.ui.fragment.ImageClickListener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.bubble.VoiceAnimator;
import cn.rallatra.mforce.widget.common.bubble.VoiceBubbleView;
import cn.soldalix.mforce.R;

public class ReplyAudioView extends RelativeLayout {
	
	private ContactIcon icon;
	private TextView title;
	private TextView time;
	private VoiceBubbleView bind;
	
	private ProgressBar sendProgress;
	private FrameLayout loadingFrame;
	private ImageView sendFailImage;
	private TextView unreadText;
	private ImageView unreadImage;
	
	private VoiceAnimator bubbleHelper;
	
	/**
	 * Id of the message whose voice bubble should animate; bindMessage compares each bound message
	 * id against it.
	 */
	private String messageId;

	public ReplyAudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReplyAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyAudioView(Context context) {
		super(context);
	}
	
	public final void bindMessage(Attachment attachment, ImageClickListener listener, boolean resend) {
		icon.setIconByType(attachment.getFromUserType(), attachment.getFromUserId(), attachment.getAvatar());
		title.setText(attachment.getTitle() != null ? attachment.getTitle() : "");
		time.setText(attachment.getShowTime() != null ? attachment.getShowTime() : "");
		
		String msgId = attachment.getMsgId();
		// Width on a 240 dpi basis is 113 up to 2 seconds and grows by 13 per second up to 9
		// seconds. It is capped at 217 for 10 to 19 seconds, then grows by 13 per further full 10
		// seconds. For example, 5 s gives 113+13*3=152 and 35 s gives 217+13*2=243.
		int length = NetworkUtils2.getAudioDuration(attachment.getLength());
		int width = 113;
		if(length > 2 && length < 10) {
			width = width + 13*(length-2);
		}
		else if(length >= 10 && length < 20) {
			width = width + 13*8;
		}
		else if(length >= 20) {
			width = width + 13*8 + 13*((length-10)/10);
		}
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)bind.getContent().getLayoutParams();
		// Scales from the 240 dpi basis to the screen's density, so 152 becomes 304 pixels at 480
		// dpi.
		llp.width = (int) ((getResources().getDisplayMetrics().densityDpi / 240.0f) * width);
		bind.getContent().setLayoutParams(llp);
		// Shows the duration followed by two apostrophes, e.g. 5''.
		unreadText.setText(String.format("%d''", length));
		
		// Messages from the current user never show the unread dot; other messages show it unless
		// their view status is 2.
		if (StringUtil.equalsNonNull(attachment.getFromUserId(),
				UserInfo.getInstance().getUserId())) {
			unreadImage.setVisibility(View.GONE);
		}
		else {
			switch (attachment.getViewStatus()) {
			case 2:
				unreadImage.setVisibility(View.GONE);
				break;
			default:
				unreadImage.setVisibility(View.VISIBLE);
				break;
			}
		}

		// Status 1 or 2 shows the spinner and -1 shows the failure icon. loadingFrame is changed
		// only in the default branch, so the other branches leave it as a previous bind set it.
		switch (attachment.getStatus()) {
		case 1:
		case 2:
			sendProgress.setVisibility(View.VISIBLE);
			sendFailImage.setVisibility(View.GONE);
			break;
		case -1:
			sendProgress.setVisibility(View.GONE);
			sendFailImage.setVisibility(View.VISIBLE);
			// When resend is set, a failed message is passed to MessageSender again. The
			// attachment id must parse as a long, or Long.parseLong throws.
			if(resend)
				MessageSender.getInstance(getContext().getApplicationContext()).sendFile(null, attachment.getMsgId(), Long.parseLong(attachment.getAttachmentId()), attachment.getType(), attachment.getRemoteUri());
			break;
		default:
			sendProgress.setVisibility(View.GONE);
			sendFailImage.setVisibility(View.GONE);
			loadingFrame.setVisibility(View.GONE);
			break;
		}
		// The click listener learns which message was tapped from the content view's tag.
		bind.getContent().setTag(msgId);
		bind.getContent().setOnClickListener(listener);
		
		// msgId must be non-null here. A reused row that is not the selected message goes back to
		// the static voice icon.
		if (!msgId.equals(messageId)) {
			bind.getVoiceImage().setBackgroundResource(R.drawable.voice_white_3);
		} else {
			bubbleHelper.start(bind.getVoiceImage(), 0);
		}
	}
	
	public final void setSelectedId(String id) {
		this.messageId = id;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The animator is created here, before bindMessage can run, because bindMessage may start
		// it.
		bubbleHelper = new VoiceAnimator(getContext());
		icon = (ContactIcon) findViewById(R.id.icon);
		time = (TextView) findViewById(R.id.time);
		title = (TextView) findViewById(R.id.title);
		bind = (VoiceBubbleView) findViewById(R.id.linear_bubble);
		if (bind != null) {
			bind.inflateBubble(0);
			bind.resetMargin();
		}
		unreadImage = (ImageView) findViewById(R.id.image_chatunread);
		unreadText = (TextView) findViewById(R.id.txt_chatunread);
		sendProgress = (ProgressBar) findViewById(R.id.progress_chatsend);
		sendFailImage = (ImageView) findViewById(R.id.image_chatsend_fail);
		loadingFrame= (FrameLayout) findViewById(R.id.loading_right);
	}
}
