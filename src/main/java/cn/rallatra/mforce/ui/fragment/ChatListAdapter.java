/*
 * Renders a chat conversation from a message cursor as list rows of sixteen view types, plus one
 * trailing prompt row that is added when the fragment's footerVisible flag is false. getCount
 * records the row total and whether that prompt row exists, and getItemViewType and getView read
 * those fields, so getCount must run before them. getItemViewType picks a type from the sender id,
 * the direction column, the message type column and a voice flag. newView inflates a left
 * (incoming) or right (outgoing) layout and stores its child views in a holder set as the tag, and
 * bindView fills that holder from cursor columns. Link-preview data fetched while choosing types
 * is kept in a map that bindView reads later. Attachment downloads started here are requested at
 * most once per sync id for the adapter's lifetime.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.CachePaths;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.IMManager;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UrlInfo;
import cn.rallatra.mforce.logic.transport.data.ImContent;
import cn.rallatra.mforce.ui.view.CacheImageView;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.FileIcon;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.bubble.VoiceAnimator;
import cn.rallatra.mforce.widget.common.bubble.VoiceBubbleView;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

final class ChatListAdapter extends CursorAdapter {

	/**
	 * Row total last returned by getCount, including the prompt row when there is one; the prompt
	 * row sits at position cursorCount - 1.
	 */
	private int cursorCount;
	/**
	 * True when fragment.footerVisible was set at the last getCount, meaning no extra prompt row
	 * follows the messages.
	 */
	private boolean complete;
	/**
	 * Sync ids already passed to ChatFragment.downloadAttachment, created on first use and never
	 * cleared here, so rebinding the same row does not request its attachment again.
	 */
	private ArrayList<Long> requestedIds;
	/**
	 * Normalized URL to link-preview info, filled by getItemViewType and read by bindView for
	 * types 14 and 15; null until the first preview is found and again after clearCache.
	 */
	private HashMap<String, UrlInfo> mediaCache;
	/**
	 * Obtained from the application context on the first URL lookup and reused afterwards.
	 */
	private URLInfoManager mediaManager;

	/**
	 * Owning fragment; the adapter reads its chatType, useAltQuery, pendingText and footerVisible
	 * fields and appends to its textProgressRefs and barProgressRefs lists.
	 */
	final ChatFragment fragment;

	private Context context;
	private View.OnClickListener clickListener;
	private NoopLongClickListener longClickListener;
	private LayoutInflater inflater;
	/**
	 * One animator shared by every voice row; it is started only on the row whose message id
	 * equals fragment.pendingText.
	 */
	private VoiceAnimator bubbleAnimator;
	private String chatId;

	public ChatListAdapter(ChatFragment fragment, Context context, Cursor c,
			View.OnClickListener clickListener,
			NoopLongClickListener longClickListener, String chatId) {
		// The third argument turns on CursorAdapter's auto-requery behavior for content changes.
		super(context, c, true);

		this.fragment = fragment;
		this.context = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		inflater = LayoutInflater.from(this.context);
		this.bubbleAnimator = new VoiceAnimator(this.context);
		this.chatId = chatId;

	}

	/**
	 * Shows the time header only when this message is more than two whole minutes after the
	 * previous row. The cursor is moved back one row and not restored, so callers make this the
	 * last cursor read in a bind.
	 */
	private void bindSendTime(ListItemHolder itemHolder, Cursor cursor) {

		final TextView txtSendtime = itemHolder.date;
		long cur = MessageCursorHelper.getTimestamp(cursor);

		// With no previous row, prev stays 0, so the gap is huge and the first message always
		// shows its time.
		long prev = 0;
		if (cursor.moveToPrevious()) {
			prev = MessageCursorHelper.getTimestamp(cursor);
		}

		// Integer division truncates: a gap of 180,000 ms gives 3 and shows the header, while
		// 150,000 ms gives 2 and hides it.
		final int minutes = (int) ((cur - prev) / 60000L);
		if (minutes > 2) {
			txtSendtime.setVisibility(View.VISIBLE);
			txtSendtime.setBackgroundResource(R.drawable.bg_chatsendtime);
			txtSendtime.setText(TimeFormatUtil.formatRelativeDateTime(context,
					cur));
		} else {
			txtSendtime.setVisibility(View.GONE);
		}

	}

	/**
	 * Dropping the map makes the next getItemViewType call for each URL ask mediaManager again.
	 */
	public final void clearCache() {
		if (mediaCache != null) {
			mediaCache.clear();
			mediaCache = null;
		}
	}

	/**
	 * Reads every shared column first, while the cursor is still on this row, then fills the
	 * holder created by newView for the same view type. The prompt row never reaches this method
	 * because getView builds it directly.
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		final int viewType = getItemViewType(cursor.getPosition());
		// Direction 1 marks an incoming message, which uses the even-numbered left layouts; other
		// values use the right layouts.
		final int direction = cursor.getInt(3);
		final int downloadState = MessageCursorHelper.getMessageState(cursor);
		final int progress = MessageCursorHelper.getProgress(cursor);
		final int isClicked = cursor.getInt(16);
		final int sendstatus = cursor.getInt(15);
		final String content = cursor.getString(5);
		final String msgId = cursor.getString(1);
		final String mediaPath = MessageCursorHelper.getMediaPath(cursor);

		// readFields returns the sender guid, display name, user-type text and biz id, which feed
		// the avatar in every branch that has one.
		final String[] messageFields = ChatFragment.readFields(fragment, cursor,
				direction, fragment.useAltQuery);
		final String senderGuid = messageFields[0];
		final String senderName = messageFields[1];
		final int userType = ContactManager
				.parseIntOrOne(messageFields[2]);
		final String senderBizId = messageFields[3];

		// Only left layouts have a sender-name view; it is shown in group-style chats (chat types
		// 2, 7 and 11) and hidden otherwise.
		if (direction == 1) {
			// received
			switch (viewType) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 10:
			case 12:
			case 14:
				ListItemHolder itemHolder = ((ListItemHolder) view.getTag());
				if (fragment.chatType == 2
						|| fragment.chatType == 7
						|| fragment.chatType == 11) {
					itemHolder.senderName.setVisibility(View.VISIBLE);
					itemHolder.senderName.setText(senderName != null ? senderName
							: "");
				} else {
					itemHolder.senderName.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		// Each case casts the tag to the holder type that newView created for that view type, so
		// the two switches must stay in step.
		switch (viewType) {
		case 0: {
			final StatusItemHolder statusItemHolder = (StatusItemHolder) view
					.getTag();
			statusItemHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);

			NetworkUtils2.setTextWithLinks(this.context, statusItemHolder.content,
					content);

			bindSendTime(statusItemHolder, cursor);
			break;
		}
		case 1: {
			final StatusItemHolder statusItemHolder = (StatusItemHolder) view
					.getTag();
			statusItemHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);

			NetworkUtils2.setTextWithLinks(this.context, statusItemHolder.content,
					content);

			// Text rows never show the spinner; only message state 5 shows the failure icon.
			switch (downloadState) {
			case 5:
				statusItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
				statusItemHolder.failWhenSending.setVisibility(View.VISIBLE);
				break;
			default:
				statusItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
				statusItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
				break;
			}

			bindSendTime(statusItemHolder, cursor);

			break;
		}
		case 2:
		case 3: {
			// imgPart
			final ImageItemHolder imageItemHolder = (ImageItemHolder) view
					.getTag();
			imageItemHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);
			final String thumbUrl = MessageCursorHelper.getThumbUrl(cursor);

			// Two cached-file candidates come from the thumbnail URL: the plain one and the
			// variant built by ImageDisplay.withThumbParam, with the variant preferred when both
			// exist.
			final String thumbPath = CachePaths.externalCachePath(thumbUrl);
			String thumbUrl90 = null;
			if (!StringUtil.isEmpty(thumbUrl)) {
				thumbUrl90 = ImageDisplay.withThumbParam(thumbUrl);
			}
			String thumbPath90 = null;
			if (!StringUtil.isEmpty(thumbUrl90)) {
				thumbPath90 = CachePaths.externalCachePath(thumbUrl90);
			}

			// Set when no local image could be shown; for incoming rows it triggers a one-time
			// download request below.
			boolean requestImageDown = false;
			// Without mounted storage only the placeholder is shown and no download is requested.
			if (FileUtil.isSdCardMounted()) {
				// When sendstatus is 100 and a cached thumbnail exists, the thumbnail is loaded;
				// otherwise the full image at mediaPath is tried, falling back to the placeholder.
				if (sendstatus == 100
						&& (FileUtil.fileExists(thumbPath) || FileUtil
								.fileExists(thumbPath90))) {
					if (FileUtil.fileExists(thumbPath90)) {
						imageItemHolder.image.tryLoadImage(thumbPath90);
					} else if (FileUtil.fileExists(thumbPath)) {
						imageItemHolder.image.tryLoadImage(thumbPath);
					} else {
						requestImageDown = true;
					}
				} else {
					if (!StringUtil.isEmpty(mediaPath)
							&& FileUtil.fileExists(mediaPath)) {
						imageItemHolder.image.loadImage(mediaPath);
					} else {
						requestImageDown = true;
						imageItemHolder.image
								.setImageResource(R.drawable.picture);
					}
				}
			} else {
				imageItemHolder.image
						.setImageResource(R.drawable.picture);
			}

			// For incoming images the sendstatus switch always sets both indicators, so it
			// overrides the downloadState switch before it; a pending download then overrides both
			// by showing the failure icon.
			if (direction == 1) {
				switch (downloadState) {
				case 0:
				case 1:
					imageItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;

				default:
					break;
				}

				// sendstatus -1 shows failure, 1 or 2 shows the spinner, and any other value hides
				// both.
				switch (sendstatus) {
				case -1:
					imageItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.VISIBLE);
					break;
				case 1:
				case 2:
					imageItemHolder.progressWhenSending
							.setVisibility(View.VISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;
				default:
					imageItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;
				}

				// The value returned by getFileSize is used as the sync id key, so two rows with
				// the same value share one request.
				if (requestImageDown) {
					imageItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.VISIBLE);
					int voiceFlag = MessageCursorHelper.getVoiceFlag(cursor);
					long syncId = MessageCursorHelper.getFileSize(cursor);

					if (requestedIds == null) {
						requestedIds = new ArrayList<Long>();
					}
					if (!requestedIds.contains(syncId)) {
						ChatFragment.downloadAttachment(fragment, msgId, syncId, voiceFlag,
								thumbUrl);
						requestedIds.add(syncId);
					}
				}

			} else {

				// Outgoing images get a progress-text overlay sized to the picture's current
				// laid-out width and height, keyed by the message id in column 1 so progress
				// updates can find it.
				FrameLayout.LayoutParams textProgressLayoutParams = (FrameLayout.LayoutParams) imageItemHolder.textProgress
						.getLayoutParams();
				textProgressLayoutParams.width = imageItemHolder.image
						.getWidth();
				textProgressLayoutParams.height = imageItemHolder.image
						.getHeight();
				imageItemHolder.textProgress
						.setLayoutParams(textProgressLayoutParams);
				imageItemHolder.textProgress.setKey(cursor
						.getString(1));

				// States 2 and 3 are in-flight uploads: the overlay is registered with MForceApp
				// and tracked weakly by the fragment so recycled rows are not kept alive; other
				// states hide it, and state 5 shows the failure icon.
				switch (downloadState) {
				case 2:
				case 3:
					MForceApp.addProgressListener(imageItemHolder.textProgress);
					imageItemHolder.progressWhenSending
							.setVisibility(View.VISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.INVISIBLE);

					imageItemHolder.textProgress
							.setVisibility(View.VISIBLE);
					if (fragment.textProgressRefs == null) {
						fragment.textProgressRefs = new ArrayList<>();
					}
					fragment.textProgressRefs
							.add(new WeakReference<>(
									imageItemHolder.textProgress));

					break;
				default:
					imageItemHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					imageItemHolder.textProgress.setVisibility(View.GONE);

					if (downloadState == 5) {
						imageItemHolder.failWhenSending
								.setVisibility(View.VISIBLE);
					}

					break;
				}

			}

			bindSendTime(imageItemHolder, cursor);
			break;
		}
		case 4:
		case 5: {

			final VoiceItemHolder voiceItemHolder = ((VoiceItemHolder) view
					.getTag());
			voiceItemHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);

			voiceItemHolder.failWhenSending.setOnClickListener(clickListener);
			// The value from getDownloadState is the input toVoiceSeconds turns into the clip
			// length.
			final int downloadSize = MessageCursorHelper.getDownloadState(cursor);
			int seconds = NetworkUtils2.toVoiceSeconds((long) downloadSize);
			// Bubble width in base units: 113 up to 2 s; plus 13 per second above 2 up to 9 s (5 s
			// gives 152); a flat 217 from 10 to 19 s; from 20 s, 113 + 104 + 13 per full ten
			// seconds above 10 (25 s gives 230).
			int width = 113;
			if (seconds > 2 && seconds < 10) {
				width += (seconds - 2) * 13;
			} else if (seconds >= 10 && seconds < 20) {
				width = 217;
			} else if (seconds >= 20) {
				width += ((seconds - 10) / 10) * 13 + 104;
			}
			// Scales from a 240 dpi baseline, so on a 480 dpi screen a 152-unit bubble becomes 304
			// pixels.
			float factor = fragment.getResources()
					.getDisplayMetrics().densityDpi / 240f;
			int newWidth = (int) (width * factor);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceItemHolder.bubble
					.getContent().getLayoutParams();
			layoutParams.width = newWidth;
			voiceItemHolder.bubble.getContent().setLayoutParams(layoutParams);

			// String.format prints the two apostrophes as-is, so 7 seconds shows as 7''.
			voiceItemHolder.time.setText(String.format("%1$d''", seconds));

			if (direction == 1) {
				// Flag 1 shows the unread dot and 2 hides it; any other value leaves whatever
				// visibility the recycled view already had.
				switch (isClicked) {
				case 1:
					voiceItemHolder.unread.setVisibility(View.VISIBLE);
					break;
				case 2:
					voiceItemHolder.unread.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Progress 1 or 2 shows the spinner. Otherwise a missing local file or progress -1
				// shows the failure icon and requests the audio once per sync id.
				switch (progress) {
				case 1:
				case 2:
					voiceItemHolder.progressWhenSending
							.setVisibility(View.VISIBLE);
					voiceItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;
				default:
					// A null path is checked as an empty string, which counts as missing and so
					// leads to a download request.
					if (!FileUtil.fileExists(mediaPath != null ? mediaPath : "")
							|| progress == -1) {

						voiceItemHolder.failWhenSending
								.setVisibility(View.VISIBLE);

						int voiceFlag = MessageCursorHelper.getVoiceFlag(cursor);
						long syncId = MessageCursorHelper.getFileSize(cursor);
						String thumb = MessageCursorHelper.getThumbUrl(cursor);

						if (requestedIds == null) {
							requestedIds = new ArrayList<Long>();
						}
						if (!requestedIds.contains(syncId)) {
							ChatFragment.downloadAttachment(fragment, msgId, syncId,
									voiceFlag, thumb);
							requestedIds.add(syncId);
						}

					} else {
						voiceItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					}

					voiceItemHolder.progressWhenSending
							.setVisibility(View.INVISIBLE);
					break;
				}

			} else {
				switch (isClicked) {
				case 1:
					voiceItemHolder.unread.setVisibility(View.VISIBLE);
					break;
				case 2:
					voiceItemHolder.unread.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				// Outgoing voice rows show the failure icon only for state 5.
				switch (downloadState) {
				case 5:
					voiceItemHolder.progressWhenSending
							.setVisibility(View.INVISIBLE);
					voiceItemHolder.failWhenSending.setVisibility(View.VISIBLE);
					break;
				default:
					voiceItemHolder.progressWhenSending
							.setVisibility(View.INVISIBLE);
					voiceItemHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;
				}
			}

			// The row whose id equals pendingText gets the running animation (mode 0 incoming, 1
			// outgoing); every other row gets the static icon, which also resets a recycled view
			// that was animating.
			if (!msgId.equals(fragment.pendingText)) {
				if (direction == 1) {
					voiceItemHolder.bubble.getVoiceImage().setBackgroundResource(
							R.drawable.voice_white_3);
				} else {
					voiceItemHolder.bubble.getVoiceImage().setBackgroundResource(
							R.drawable.voice_3);
				}
			} else {
				if (direction == 1) {
					bubbleAnimator.start(voiceItemHolder.bubble.getVoiceImage(), 0);
				} else {
					bubbleAnimator.start(voiceItemHolder.bubble.getVoiceImage(), 1);
				}

			}

			bindSendTime(voiceItemHolder, cursor);

			break;
		}
		case 6:
		case 7: {
			final TextItemHolder itemLocationHolder = (TextItemHolder) view
					.getTag();

			itemLocationHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);
			// The content is split by IMManager.splitChars and its third element is shown as the
			// address, so stored location content must produce at least three parts.
			itemLocationHolder.content.setText(IMManager.splitChars(cursor
					.getString(5))[2]);
			switch (downloadState) {
			case 5:
				itemLocationHolder.progressWhenSending.setVisibility(View.INVISIBLE);
				itemLocationHolder.failWhenSending.setVisibility(View.VISIBLE);
				break;
			default:
				itemLocationHolder.progressWhenSending.setVisibility(View.INVISIBLE);
				itemLocationHolder.failWhenSending.setVisibility(View.INVISIBLE);
				break;
			}
			bindSendTime(itemLocationHolder, cursor);
			break;
		}
		case 9: {
			final NoticeItemHolder noticeItemHolder = (NoticeItemHolder) view
					.getTag();
			NetworkUtils2.setTextWithLinks(this.context, noticeItemHolder.content,
					content);
			bindSendTime(noticeItemHolder, cursor);
			break;
		}
		case 10:
		case 11: {
			// For file rows the media path, the extra column and the getDownloadState value serve
			// as path, display name and byte size.
			final String filePath = MessageCursorHelper.getMediaPath(cursor);
			final String fileName = MessageCursorHelper.getExtra(cursor);
			final int fileSize = MessageCursorHelper.getDownloadState(cursor);

			final FileItemHolder itemFileHolder = (FileItemHolder) view
					.getTag();
			itemFileHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);
			itemFileHolder.fileIcon.setFileInfo(filePath, fileName);
			itemFileHolder.fileName.setText(fileName != null ? fileName : "");
			itemFileHolder.fileSize.setText(NetworkUtils2
					.formatFileSize(fileSize));

			if (direction == 1) {
				// Incoming files: progress 1 or 2 shows the spinner with the unfinished label,
				// progress 100 shows the downloaded label, and anything else the unfinished label.
				switch (downloadState) {
				case 0:
				case 1:
					itemFileHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				switch (progress) {
				case 1:
				case 2:
					itemFileHolder.progressWhenSending
							.setVisibility(View.VISIBLE);
					itemFileHolder.fileSend
							.setText(R.string.status_download_undone);
					break;
				default:
					itemFileHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					if (progress == 100) {
						itemFileHolder.fileSend.setText(R.string.status_downloaded);
					} else {
						itemFileHolder.fileSend
								.setText(R.string.status_download_undone);
					}
					break;
				}

			} else {
				// send
				switch (downloadState) {
				// States 2 and 3 are uploads in progress: the bar is keyed by the message id,
				// registered with MForceApp, and tracked weakly in fragment.barProgressRefs.
				case 2:
				case 3:
					MForceApp.addProgressListener(itemFileHolder.sendProgress);
					// add bar progress
					itemFileHolder.sendProgress.setTaskId(cursor
							.getString(1));

					itemFileHolder.progressWhenSending.setVisibility(View.VISIBLE);
					itemFileHolder.sendProgress.setVisibility(View.VISIBLE);

					itemFileHolder.failWhenSending.setVisibility(View.INVISIBLE);
					itemFileHolder.fileSend.setText(R.string.status_sending);
					if (fragment.barProgressRefs == null) {
						fragment.barProgressRefs = new ArrayList<>();
					}
					fragment.barProgressRefs
							.add(new WeakReference<>(
									itemFileHolder.sendProgress));
					break;
				default:
					itemFileHolder.progressWhenSending.setVisibility(View.INVISIBLE);
					itemFileHolder.failWhenSending.setVisibility(View.INVISIBLE);
					itemFileHolder.sendProgress.setVisibility(View.GONE);

					// State 5 shows the failure icon and then falls through to the unsent label;
					// states 4 and 1 break early with the sent label; any other state gets the
					// unsent label.
					if (downloadState == 5) {
						itemFileHolder.failWhenSending.setVisibility(View.VISIBLE);
					} else if (downloadState == 4
							|| downloadState == 1) {
						itemFileHolder.fileSend.setText(R.string.status_sent);
						break;
					}
					itemFileHolder.fileSend.setText(R.string.status_send_undone);
					break;
				}
			}
			bindSendTime(itemFileHolder, cursor);
			break;
		}
		case 12:
		case 13: {
			// Unsupported rows keep the fixed text set in newView, so only the avatar and time are
			// bound.
			final ListItemHolder unsupportedHolder = (ListItemHolder) view
					.getTag();
			unsupportedHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);
			bindSendTime(unsupportedHolder, cursor);
			break;
		}
		case 14:
		case 15: {

			final ImageTextItemHolder imageTextBoxHolder = (ImageTextItemHolder) view
					.getTag();
			// The same sender column that getItemViewType compares with "3017" decides here
			// between a fixed operations card and a link preview.
			final String msgType = MessageCursorHelper.getSenderName(cursor);

			String urlTitle = null;
			String urlDesc = null;

			if ("3017".equals(msgType)) {
				// Cancels any image load ImageDisplay has pending for this recycled icon before
				// the fixed icon is set.
				ImageDisplay.cancelDisplay(imageTextBoxHolder.icon);
				imageTextBoxHolder.icon.setImageResource(R.drawable.ic_operation_item_im);
				// One fixed keyword in the content maps to title and description string resources;
				// otherwise content that starts with {" and ends with } is parsed as an ImContent,
				// and a null parse leaves both texts empty.
				if ("##**\u8fd0\u8425\u7edf\u8ba1**##".equals(content)) {
					urlTitle = this.context.getString(R.string.keyword_operation_title);
					urlDesc = this.context.getString(R.string.keyword_operation_content);
				} else if (content.startsWith("{\"")
						&& content.charAt(content.length() - 1) == '}') {
					final ImContent imc = ImContent.fromJson(content);
					if (imc != null) {
						urlTitle = imc.getTitle();
						urlDesc = imc.getContent();
					}
				}
			} else {
				// The key is normalized in the same way as in getItemViewType, so it matches the
				// entry cached when the type was chosen.
				String url = URLInfoManager.normalizeUrl(content.trim());
				UrlInfo map = mediaCache.get(url);
				if (map != null) {
					ImageDisplay.displayUrlItem(imageTextBoxHolder.icon,
							map.getIco(), true);
					urlTitle = map.getTitle();
					urlDesc = map.getDescription();
				}
			}
			imageTextBoxHolder.userHead.setIconByType(userType, senderGuid,
					senderBizId);
			// Null texts become empty so the description line can be hidden by length below.
			if (urlTitle == null) {
				urlTitle = "";
			}
			if (urlDesc == null) {
				urlDesc = "";
			}
			imageTextBoxHolder.urlTitle.setText(urlTitle);

			if (urlDesc.length() <= 0) {
				imageTextBoxHolder.urlDesc.setVisibility(View.GONE);
			} else {
				imageTextBoxHolder.urlDesc.setVisibility(View.VISIBLE);
			}

			imageTextBoxHolder.urlDesc.setText(urlDesc);

			bindSendTime(imageTextBoxHolder, cursor);

			// Only the outgoing layout (type 15) has a failure icon, set in newView, so the state
			// check is limited to it.
			if (viewType == 15) {
				switch (downloadState) {
				case 5:
					imageTextBoxHolder.progressWhenSending
							.setVisibility(View.INVISIBLE);
					imageTextBoxHolder.failWhenSending
							.setVisibility(View.VISIBLE);
					break;
				default:
					imageTextBoxHolder.progressWhenSending
							.setVisibility(View.INVISIBLE);
					imageTextBoxHolder.failWhenSending.setVisibility(View.INVISIBLE);
					break;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final int getCount() {
		// With 20 messages and footerVisible false, this returns 21 and position 20 becomes the
		// prompt row of type 8.
		if (fragment.footerVisible) {
			this.complete = true;
			cursorCount = super.getCount();
			return cursorCount;
		} else {
			this.complete = false;
			cursorCount = super.getCount() + 1;
			return cursorCount;
		}
	}

	@Override
	public final int getItemViewType(final int position) {
		int returnValue = -1;
		// The prompt row is type 8; even types are incoming and odd types outgoing, except 8 and
		// 9.
		if (!complete && position == cursorCount - 1) {
			returnValue = 8;
		} else {

			// getItem moves the adapter's cursor to position, so when newView or bindView pass the
			// cursor's own position, their cursor stays where it was.
			Cursor cursor = (Cursor) getItem(position);
			String senderId = MessageCursorHelper.getSenderName(cursor);
			int direction = cursor.getInt(3);

			// Sender id "1" marks a notice row (9); "3017" always gives the card types 14 and 15.
			if ("1".equals(senderId)) {
				returnValue = 9;
			} else if ("3017".equals(senderId)) {
				returnValue = direction == 1 ? 14 : 15;
			} else {
				// Message type column: 0 is text, 1 is media split further by the voice flag, 2 is
				// location, and other values fall to the unsupported types.
				int type = cursor.getInt(4);

				if (type == 0) {
					String text = cursor.getString(5);
					// Text that is a web URL with preview info becomes a link card (14/15);
					// otherwise it stays a plain text row (0/1).
					if (text != null && text.length() > 0
							&& NetworkUtils2.isWebUrl(text)) {
						String key = URLInfoManager.normalizeUrl(text.trim());

						UrlInfo mapToCache = null;

						if (mediaCache != null) {
							mapToCache = mediaCache.get(key);
						}

						// A null result from getUrlInfo is not stored, so that URL is looked up
						// again on the next call.
						if (mapToCache == null) {
							if (mediaManager == null) {
								mediaManager = URLInfoManager
										.getInstance(context
												.getApplicationContext());
							}
							mapToCache = mediaManager.getUrlInfo(key, chatId);
							if (mapToCache != null) {
								if (mediaCache == null) {
									mediaCache = new HashMap<String, UrlInfo>();
								}
								mediaCache.put(key, mapToCache);
							}
						}

						if (mapToCache != null) {
							returnValue = direction == 1 ? 14 : 15;
						}
					}

					if (returnValue == -1) {
						returnValue = direction == 1 ? 0 : 1;
					}
				} else {
					// Voice flag 0 gives an image, 1 a voice clip, 2 or 3 a file, and anything
					// else an unsupported row.
					if (direction == 1) {
						if (type == 0) {
							returnValue = 0;
						} else if (type == 2) {
							returnValue = 6;
						} else if (type == 1) {
							int flag = MessageCursorHelper.getVoiceFlag(cursor);
							if (flag == 0) {
								returnValue = 2;
							} else if (flag == 1) {
								returnValue = 4;
							} else if (flag == 2 || flag == 3) {
								returnValue = 10;
							} else {
								returnValue = 12;
							}
						} else {
							returnValue = 12;
						}
					} else {
						if (type == 0) {
							returnValue = 1;
						} else if (type == 2) {
							returnValue = 7;
						} else if (type == 1) {
							int flag = MessageCursorHelper.getVoiceFlag(cursor);
							if (flag == 0) {
								returnValue = 3;
							} else if (flag == 1) {
								returnValue = 5;
							} else if (flag == 2 || flag == 3) {
								returnValue = 11;
							} else {
								returnValue = 13;
							}
						} else {
							returnValue = 13;
						}
					}
				}
			}
		}

		return returnValue;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The prompt row is inflated fresh on every call, skipping convertView and newView, so it
		// gets no holder tag.
		if (!complete && position == cursorCount - 1) {
			// the prompt holder

			TitleHolder holder = new TitleHolder();
			view = inflater.inflate(R.layout.chat_item_prompt_msg, parent,
					false);
			holder.title = (TextView) view.findViewById(R.id.propmt);

			// Chat types 0, 1 and 13, and type 12 when ContactManager.isUniversityCompany holds,
			// show the person-not-found text; type 7 hides it; all others show the out-of-group
			// text.
			if (fragment.chatType == 1
					|| fragment.chatType == 0
					|| fragment.chatType == 13
					|| (fragment.chatType == 12 && ContactManager
							.isUniversityCompany(fragment.getActivity()))) {
				holder.title.setText(R.string.person_info_not_found);
			} else if (fragment.chatType == 7) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setText(R.string.chat_out_of_group);
			}

		} else {
			// CursorAdapter.getView reuses convertView when it can and calls newView when it
			// cannot, then bindView.
			view = super.getView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public final int getViewTypeCount() {
		// Types run from 0 to 15, with 8 as the prompt row, so the count must stay above the
		// largest type returned.
		return 16;
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, ViewGroup parent) {

		final int viewType = getItemViewType(cursor.getPosition());
		View view = null;
		// Each case inflates the left layout for the even type and the right one for the odd type,
		// looks up every child once into a holder, and wires listeners here, so bindView only sets
		// data.
		switch (viewType) {

		case 0:
		case 1:
			final StatusItemHolder textHolder = new StatusItemHolder();
			// Only the left text layout has a sender name and only the right one has a failure
			// icon, which matches where bindView uses them.
			if (viewType == 0) {
				view = inflater.inflate(R.layout.chat_item_text_left,
						parent, false);
				textHolder.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(R.layout.chat_item_text_right,
						parent, false);
				textHolder.failWhenSending = (ImageView) view
						.findViewById(R.id.image_chatsend_fail);
				textHolder.failWhenSending.setOnClickListener(clickListener);
			}

			// txt_sendtime
			textHolder.date = (TextView) view
					.findViewById(R.id.txt_sendtime);
			// image_userhead
			textHolder.userHead = (ContactIcon) view
					.findViewById(R.id.image_userhead);
			// linear_chatcontent
			textHolder.contentPart = ((ViewGroup) view
					.findViewById(R.id.linear_chatcontent));
			textHolder.content = ((TextView) view
					.findViewById(R.id.txt_chatcontent_chat_item_text));
			// progress_chatsend
			textHolder.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);

			textHolder.contentPart.setOnClickListener(clickListener);
			textHolder.contentPart.setOnLongClickListener(longClickListener);
			textHolder.userHead.setOnClickListener(clickListener);
			view.setTag(textHolder);
			break;
		case 2:
		case 3:
			// The left image layout takes clicks on its content group, while the right one takes
			// them on a frame layout stored as focus.
			final ImageItemHolder imageTextItemHolder2 = new ImageItemHolder();
			if (viewType == 2) {
				view = inflater.inflate(R.layout.chat_item_image_left, parent,
						false);
				imageTextItemHolder2.contentPart = ((ViewGroup) view
						.findViewById(R.id.linear_chatcontent));
				imageTextItemHolder2.contentPart
						.setOnClickListener(clickListener);
				imageTextItemHolder2.contentPart
						.setOnLongClickListener(longClickListener);

				imageTextItemHolder2.senderName = (TextView) view
						.findViewById(R.id.chat_sender_name);
			} else {
				view = inflater.inflate(R.layout.chat_item_image_right, parent,
						false);
				imageTextItemHolder2.focus = (FrameLayout) view
						.findViewById(R.id.linear_chatcontent);
				imageTextItemHolder2.focus
						.setOnLongClickListener(longClickListener);
				imageTextItemHolder2.focus.setOnClickListener(clickListener);
			}

			// txt_sendtime
			imageTextItemHolder2.date = ((TextView) view
					.findViewById(R.id.txt_sendtime));

			imageTextItemHolder2.textProgress = (ProgressTextView) view
					.findViewById(R.id.txt_chatpicture_chat_item_progresstv);
			// image_userhead
			imageTextItemHolder2.userHead = ((ContactIcon) view
					.findViewById(R.id.image_userhead));
			// image_chatpicture_chat_item_image
			imageTextItemHolder2.image = ((CacheImageView) view
					.findViewById(R.id.image_chatpicture_chat_item_image));
			// progress_chatsend
			imageTextItemHolder2.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);
			// image_chatsend_fail
			imageTextItemHolder2.failWhenSending = (ImageView) view
					.findViewById(R.id.image_chatsend_fail);

			// Images load through the fragment's attachmentCleaner, set as the image cache.
			imageTextItemHolder2.image
					.setImageCache(fragment.attachmentCleaner);

			imageTextItemHolder2.userHead.setOnClickListener(clickListener);
			imageTextItemHolder2.failWhenSending.setOnClickListener(clickListener);
			view.setTag(imageTextItemHolder2);
			break;
		case 6:
		case 7:
			final TextItemHolder itemLocationHolder2 = new TextItemHolder();
			if (viewType == 6) {
				view = inflater.inflate(R.layout.chat_item_location_left,
						parent, false);
				itemLocationHolder2.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(
						R.layout.chat_item_location_right, parent, false);
			}

			// txt_sendtime
			itemLocationHolder2.date = (TextView) view
					.findViewById(R.id.txt_sendtime);
			// image_userhead
			itemLocationHolder2.userHead = (ContactIcon) view
					.findViewById(R.id.image_userhead);
			// linear_chatcontent
			itemLocationHolder2.contentPart = ((ViewGroup) view
					.findViewById(R.id.linear_chatcontent));
			// address
			itemLocationHolder2.content = ((TextView) view
					.findViewById(R.id.txt_address));
			// progress_chatsend
			itemLocationHolder2.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);
			// image_chatsend_fail
			itemLocationHolder2.failWhenSending = (ImageView) view
					.findViewById(R.id.image_chatsend_fail);

			// linear_chatcontent
			itemLocationHolder2.contentPart.setOnClickListener(clickListener);
			itemLocationHolder2.contentPart.setOnLongClickListener(longClickListener);
			itemLocationHolder2.userHead.setOnClickListener(clickListener);
			itemLocationHolder2.failWhenSending.setOnClickListener(clickListener);
			view.setTag(itemLocationHolder2);
			break;
		case 9:
			final NoticeItemHolder noticeItemHolder = new NoticeItemHolder();
			view = inflater.inflate(R.layout.chat_item_notify, parent, false);
			noticeItemHolder.date = ((TextView) view
					.findViewById(R.id.txt_sendtime));
			noticeItemHolder.content = (TextView) view
					.findViewById(R.id.txt_notify);

			view.setTag(noticeItemHolder);
			break;
		case 4:
		case 5:
			final VoiceItemHolder voiceHolder = new VoiceItemHolder();

			// inflateBubble gets 0 for the incoming bubble and 1 for the outgoing one, matching
			// the animator modes used in bindView.
			if (viewType == 4) {
				view = inflater.inflate(R.layout.chat_item_voice_left, parent,
						false);

				voiceHolder.bubble = ((VoiceBubbleView) view
						.findViewById(R.id.linear_bubble));
				voiceHolder.bubble.inflateBubble(0);
				voiceHolder.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(R.layout.chat_item_voice_right, parent,
						false);

				voiceHolder.bubble = ((VoiceBubbleView) view
						.findViewById(R.id.linear_bubble));
				voiceHolder.bubble.inflateBubble(1);
			}
			// txt_sendtime
			voiceHolder.date = (TextView) view.findViewById(R.id.txt_sendtime);
			// image_userhead
			voiceHolder.userHead = (ContactIcon) view
					.findViewById(R.id.image_userhead);
			// image_chatunread
			voiceHolder.unread = (ImageView) view
					.findViewById(R.id.image_chatunread);
			// txt_chatunread
			voiceHolder.time = (TextView) view.findViewById(R.id.txt_chatunread);
			// progress_chatsend
			voiceHolder.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);
			// image_chatsend_fail
			voiceHolder.failWhenSending = (ImageView) view
					.findViewById(R.id.image_chatsend_fail);

			// Voice bubble taps go to the fragment's own clickListener rather than the listener
			// passed to this adapter.
			voiceHolder.bubble.getContent().setOnClickListener(
					fragment.clickListener);
			voiceHolder.bubble.getContent().setOnLongClickListener(
					longClickListener);
			voiceHolder.userHead.setOnClickListener(clickListener);
			voiceHolder.failWhenSending.setOnClickListener(clickListener);

			view.setTag(voiceHolder);
			break;
		case 10:
		case 11:
			final FileItemHolder fileHolder = new FileItemHolder();
			if (viewType == 10) {
				view = inflater
						.inflate(R.layout.chat_item_file_left, parent, false);
				fileHolder.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(R.layout.chat_item_file_right, parent,
						false);
				// Only the outgoing file layout has the send progress bar and failure icon that
				// bindView uses for outgoing rows.
				fileHolder.sendProgress = (ProgressBarView) view
						.findViewById(R.id.send_progress);
				fileHolder.failWhenSending = (ImageView) view
						.findViewById(R.id.image_chatsend_fail);
				fileHolder.failWhenSending.setOnClickListener(clickListener);
			}

			// content
			fileHolder.contentPart = ((ViewGroup) view
					.findViewById(R.id.linear_chatcontent));
			// file icon
			fileHolder.fileIcon = (FileIcon) view.findViewById(R.id.file_icon);
			// file name
			fileHolder.fileName = ((TextView) view.findViewById(R.id.file_name));
			// file size
			fileHolder.fileSize = (TextView) view.findViewById(R.id.file_size);
			// file send\download
			fileHolder.fileSend = (TextView) view.findViewById(R.id.file_send);

			fileHolder.date = ((TextView) view
					.findViewById(R.id.txt_sendtime));
			fileHolder.userHead = ((ContactIcon) view
					.findViewById(R.id.image_userhead));
			fileHolder.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);
			fileHolder.contentPart.setOnClickListener(clickListener);
			fileHolder.contentPart.setOnLongClickListener(longClickListener);
			fileHolder.userHead.setOnClickListener(clickListener);

			view.setTag(fileHolder);
			break;
		case 14:
		case 15:
			final ImageTextItemHolder imageTextItemHolder = new ImageTextItemHolder();

			if (viewType == 14) {
				view = inflater
						.inflate(R.layout.chat_item_url_left, parent, false);
				imageTextItemHolder.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(R.layout.chat_item_url_right, parent,
						false);
				imageTextItemHolder.failWhenSending = (ImageView) view
						.findViewById(R.id.image_chatsend_fail);
				imageTextItemHolder.failWhenSending
						.setOnClickListener(clickListener);
			}
			imageTextItemHolder.date = ((TextView) view
					.findViewById(R.id.txt_sendtime));
			imageTextItemHolder.userHead = ((ContactIcon) view
					.findViewById(R.id.image_userhead));
			imageTextItemHolder.contentPart = ((ViewGroup) view
					.findViewById(R.id.linear_chatcontent));
			imageTextItemHolder.progressWhenSending = (ProgressBar) view
					.findViewById(R.id.progress_chatsend);
			imageTextItemHolder.contentPart.setOnClickListener(clickListener);
			imageTextItemHolder.contentPart
					.setOnLongClickListener(longClickListener);

			imageTextItemHolder.userHead.setOnClickListener(clickListener);

			imageTextItemHolder.icon = (ImageView) view.findViewById(R.id.url_icon);
			imageTextItemHolder.urlTitle = (TextView) view
					.findViewById(R.id.url_title);
			imageTextItemHolder.urlDesc = (TextView) view.findViewById(R.id.url_desc);

			view.setTag(imageTextItemHolder);
			break;
		// Reached for types 12 and 13; type 8 never arrives here because getView handles the
		// prompt row before calling super.
		default:
			// unsupported message type
			final ListItemHolder unsupportedHolder = new ListItemHolder();
			if (viewType == 12) {
				view = inflater.inflate(R.layout.chat_item_text_left,
						parent, false);
				unsupportedHolder.senderName = ((TextView) view
						.findViewById(R.id.chat_sender_name));
			} else {
				view = inflater.inflate(R.layout.chat_item_text_right,
						parent, false);
			}
			// The text layouts are reused with a fixed unsupported-message string set once here,
			// since bindView leaves that text alone.
			unsupportedHolder.contentPart = ((ViewGroup) view
					.findViewById(R.id.linear_chatcontent));
			((TextView) view.findViewById(R.id.txt_chatcontent_chat_item_text))
					.setText(R.string.chat_msg_type_unsupported);
			unsupportedHolder.date = (TextView) view
					.findViewById(R.id.txt_sendtime);
			unsupportedHolder.userHead = (ContactIcon) view
					.findViewById(R.id.image_userhead);
			unsupportedHolder.contentPart.setOnClickListener(clickListener);
			unsupportedHolder.contentPart.setOnLongClickListener(longClickListener);
			unsupportedHolder.userHead.setOnClickListener(clickListener);
			view.setTag(unsupportedHolder);
			break;
		}

		return view;
	}
}
