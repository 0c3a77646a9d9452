/*
 * Shows an app's messages as cards read from a cursor and handles their actions: reply, like,
 * share, opening an image, file or link, and opening a contact. Each onStart drops any cached
 * MessageSender and runs loadFirstPage, which updates the app's message status and tells the
 * service. A reply click shows the footer input and stores the target in currentId. addFooterItem
 * later sends the typed text as a reply to that target, and submitData copies the text into the
 * widget state.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.ui.view.OnPersonClickListener;
import cn.rallatra.mforce.ui.view.OptionsBar;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.MessageHelper;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterVoiceListener;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Passes itself to the list adapter in several listener roles and to the footer as its listener,
 * so card clicks, person clicks, options-bar selections and footer events all arrive on this one
 * instance.
 */
public class AppMessageListFragment extends ShareCardList implements
		View.OnClickListener, OnPersonClickListener, OptionsBarListener, FooterVoiceListener {
	/**
	 * parseCursor reads columns by index, so this order must stay aligned with indices 0 to 14.
	 * Extra columns for onBindCursorExtras go after index 14.
	 */
	protected static final String[] projection = {
			"AppMsg._id", 
			"AppMsg.msgId",
			"AppMsg.appId",
			"AppMsg.behaviorId",
			"AppMsg.preview", 
			"AppMsg.summary",
			"AppMsg.localStatus", 
			"AppMsg.childCount",
			"AppMsg.praiseCount", 
			"AppMsg.fromUserId",
			"AppMsg.createTimestamp",
			"AppMsg.contentType", 
			"AppMsg.parentMsgId",
			"AppMsg.extensionType", 
			"AppMsg.extension" };
	/**
	 * The options bar most recently reported by onOptionsBarSelected, or null before any. It is
	 * kept so it can be hidden on touch scroll, on pause and before share, like and reply.
	 */
	private OptionsBar optionsBar;
	/**
	 * Reply input, package-private so ShowKeyboardTask can reach its edit text. It is assigned
	 * only when loadView inflates a new content view, so it is null before that.
	 */
	Footer footer;
	/**
	 * Id of the message the next reply targets, taken from the reply button's tag. It stays set
	 * after a send until another reply click replaces it.
	 */
	private String currentId;

	/**
	 * Created on the first like and reused after that; onStart destroys it and sets it back to
	 * null.
	 */
	private MessageSender sender;

	private EventListAdapter listAdapter;

	protected boolean isItemClickable() {
		return false;
	}

	/**
	 * Asks AppMsgManager to update this app's message status for the current user. deleteDataList
	 * is called with the app id only when that update returns true. Errors from the service call
	 * are logged and not rethrown, so a failed sync never aborts onStart.
	 */
	protected void loadFirstPage() {
		WidgetEnvironment env = getHost();
		AppMsgManager messageMgr = AppMsgManager.getInstance(env
				.getContext().getApplicationContext());
		if (messageMgr.setMessageStatus(env.getAppId(),
				UserInfo.getInstance().getUserId())) {
			try {
				ServiceCalls.deleteDataList(new String[]{env.getAppId()});
			} catch (Exception e) {
				AppLogger.logError("ThemeEventList", "syncRead error", e);
			}
		}
	}

	@Override
	protected ShareCardAdapter createAdapter() {
		// Built once: later calls return the same adapter, so setListAdapter and the two style
		// flags apply only on the first call.
		if (listAdapter == null) {
			listAdapter = new EventListAdapter(this, getHost(),
					getDataLoader(), this, this, this);
			listAdapter.setShowRoteIcon(isPullToRefreshEnabled());
			listAdapter.setNewStyle(isCompactMode());
			setListAdapter(listAdapter);
		}
		return listAdapter;
	}

	@Override
	protected ShareCardAdapter getAdapter() {
		return listAdapter;
	}

	protected boolean isCompactMode() {
		return false;
	}

	protected boolean isPullToRefreshEnabled() {
		return true;
	}

	@Override
	protected View loadView(View contentView, LayoutInflater inflater,
			ViewGroup parent) {

		// A recycled view is returned as is; only a fresh inflation looks up and sets up the
		// footer.
		if (contentView == null) {
			contentView = super.loadView(contentView, inflater, parent);
			
			footer = (Footer) contentView.findViewById(R.id.widget_media_keyboard);
			footer.setInputMode(3);
			footer.setFooterType(1);
			footer.setFooterListener(this);
			// Starts hidden. The reply action shows it, and touch scrolling, onPause and
			// addFooterItem hide it again.
			footer.setVisibility(View.GONE);
			
			// Brings the empty view, search bar and pull mode in line with the (still empty) list.
			refreshFooterState(this);
		}

		return contentView;
	}

	/**
	 * Reads columns 1 to 14 by position, in projection order; column 0, the row _id, is not
	 * copied. A null cursor yields a null item.
	 */
	@Override
	public final FootItem parseCursor(Cursor cursor) {
		FootItem item = null;
		if (cursor != null) {
			item = new FootItem();
			item.setMsgId(cursor.getString(1));
			item.setAppId(cursor.getString(2));
			item.setBehaviorId(cursor.getString(3));
			item.setPreview(cursor.getString(4));
			item.setSummary(cursor.getString(5));
			item.setLocalStatus(cursor.getInt(6));
			item.setChildCount(cursor.getInt(7));
			item.setPraiseCount(cursor.getInt(8));
			item.setFromUserId(cursor.getString(9));
			item.setCreateTimestamp(cursor.getLong(10));
			item.setContentType(cursor.getString(11));
			item.setParentMsgId(cursor.getString(12));
			item.setExtensionType(cursor.getString(13));
			item.setExtension(cursor.getString(14));

			onBindCursorExtras(cursor, item);
		}

		return item;
	}

	/**
	 * Empty by default. An override receives the item already filled from the fixed columns.
	 */
	protected void onBindCursorExtras(Cursor cursor, FootItem item) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// Only a finger-driven scroll closes the input: the footer panel is collapsed, and the
		// footer and any open options bar are hidden. Flings and the idle state leave them alone.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			footer.collapsePanel();
			footer.setVisibility(View.GONE);

			if (optionsBar != null) {
				optionsBar.setBarVisible(false);
			}
		}
	}

	@Override
	public void onPersonClick(Object user) {
		// instanceof is false for null, so anything other than a ContactUser with a non-empty user
		// id is ignored. The dialog's result value is used as the user type unless the contact
		// cache knows the user, in which case the cached type, name and avatar win. An uncached
		// user opens with the dialog's type and a null name and avatar.
		if (user != null && user instanceof ContactUser) {
			ContactUser contactUser = (ContactUser) user;
			String userId = contactUser.getUserId();
			if (!StringUtil.isEmpty(userId)) {
				WidgetEnvironment env = getHost();
				ActionResult result = env.openDialog(userId, 1);
				if (result.isResolved()) {
					String userName = null;
					String userAvatar = null;

					Context context = env.getContext();
					ContactInfo2 contactInfo = ContactCache.getInstance(context,
							UserInfo.getInstance().getUserId())
							.getContact(userId);
					int userType = result.getValue();
					if (contactInfo != null) {
						userType = contactInfo.getType();

						userName = contactInfo.getName();
						userAvatar = contactInfo.getAvatar();
					}
					WidgetHelper.startIntentFromWidget(env, ContactInfo
							.createIntentWithAvatar(context, userType,
									userId, userName, userAvatar, true));
				}
			}
		}
	}

	/**
	 * Empty hook for the share action; it receives the share view's tag as outerId.
	 */
	protected void onShare(String outerId) {
	}

	/**
	 * Keeps at most one options bar open: a different, previously selected bar is hidden before
	 * the new one is recorded. Always returns false.
	 */
	@Override
	public final boolean onOptionsBarSelected(OptionsBar bar) {
		if (optionsBar != null && optionsBar != bar) {
			optionsBar.setBarVisible(false);
		}

		optionsBar = bar;

		return false;
	}

	@Override
	protected final void onPause() {
		super.onPause();

		if (optionsBar != null) {
			optionsBar.setBarVisible(false);
		}

		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		switch (v.getId()) {
		case R.id.send_fail_view: {
			FootItem appMsg = (FootItem) v.getTag();
			if (appMsg != null) {
				// The view shows only for send status -14, for which handleItemAction opens the
				// resend / edit / delete options of the failed message.
				handleItemAction(null, 0, appMsg.getMsgId(), appMsg.getTitle(),
						appMsg.getSendStatus());
			}
			break;
		}
		case R.id.rote_icon:
			// Same contact flow as onPersonClick, but the contact id comes from this view's tag.
			String contactId = (String) v.getTag();
			if (!StringUtil.isEmpty(contactId)) {
				String userName = null;
				String userAvatar = null;
				if (!StringUtil.isEmpty(contactId)) {
					ActionResult result = env.openDialog(contactId, 1);
					if (result.isResolved()) {

						Context contextActivity = env.getContext();
						ContactInfo2 contactInfo = ContactCache
								.getInstance(contextActivity,
										UserInfo.getInstance().getUserId())
								.getContact(contactId);
						int userType = result.getValue();
						if (contactInfo != null) {
							userType = contactInfo.getType();

							userName = contactInfo.getName();
							userAvatar = contactInfo.getAvatar();
						}
						WidgetHelper.startIntentFromWidget(env, ContactInfo
								.createIntentWithAvatar(contextActivity,
										userType, contactId, userName,
										userAvatar, true));
					}
				}

			}		
			break;
		case R.id.foot_img_single: {
			// Wraps the one attached image in a single-item list and opens the viewer at index 0
			// with saving enabled.
			MsgFile contentFile = (MsgFile) v.getTag();
			if (contentFile != null) {
				ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
				ViewImagesFragment.Image image = new ViewImagesFragment.Image();
				image.setLocalUri(contentFile.getLocalUri());
				image.setRemoteUri(contentFile.getRemoteUri());
				image.setLength(contentFile.getLength());
				list.add(image);
				Intent intent = ViewImages.setTitleBarStrategy(
						ViewImages.enableSave(ViewImages.createImagesIntent(
								context, list, 0)), 9);
				context.startActivity(intent);
			}
			break;
		}
		case R.id.share:
			// Share
			if (optionsBar != null) {
				optionsBar.setBarVisible(false);
			}
			String outerId = (String) v.getTag();
			onShare(outerId);

			break;
		case R.id.like:
			// Favor
			if (optionsBar != null) {
				optionsBar.setBarVisible(false);
			}

			// The liked message is kept apart from currentId, the message addFooterItem replies to.
			String likedId = (String) v.getTag();
			if (!StringUtil.isEmpty(likedId)) {
				// Like works as a toggle. If the current user already has a praise record on this
				// message, the request carries praise -1; otherwise it carries 1.
				boolean hasPraised = MsgMember2.hasMember(env.getContext(),
						env.getAppId(), likedId, UserInfo.getInstance()
								.getUserId(), "praise", UserInfo.getInstance()
								.getUserId());

				MqttMessage message = new MqttMessage();
				message.setAppId(env.getAppId());
				message.setId(likedId);
				message.setType("3002");
				if (!hasPraised) {
					message.setPraise("1");
				} else {
					message.setPraise("-1");
				}

				ArrayList<ContactUser> toUsers = new ArrayList<ContactUser>();
				Contact member = Contact.getContactDetail(context,
						UserInfo.getInstance().getUserId(), UserInfo
								.getInstance().getUserId());
				// The one recipient is the current user; if their own contact record is missing,
				// toUsers stays empty. An existing praise record is reused, with status 0 when
				// unliking and 1 otherwise. With no record, the user's contact data is copied in
				// with status 1. Example: a first like sends praise 1 with status 1, and a second
				// click sends praise -1 with status 0.
				if (member != null) {
					ContactUser contactUser = new ContactUser();
					MsgMember2 memberItem = MsgMember2.findMemberByMsg(context,
							env.getAppId(), likedId, UserInfo.getInstance()
									.getUserId(), "praise");
					if (memberItem != null) {
						contactUser.setType("praise");
						contactUser.setId(memberItem.getMemberId());
						contactUser.setStatus("0");
						contactUser.setUserId(memberItem.getMemberUserId());
						contactUser.setAvatar(memberItem.getUserAvatar());
						contactUser.setUserName(memberItem.getUserName());
						
						if (!hasPraised) {
							contactUser.setStatus("1");
						}
					} else {
						QuestionUtils.copyFromRecord(member, contactUser);
						contactUser.setType("praise");
						contactUser.setStatus("1");
					}
					toUsers.add(contactUser);
				}
				message.setToUsers(toUsers);
				MessageHelper.prepare(message);

				if (sender == null) {
					sender = new MessageSender(getHost(), this);
				}
				sender.sendAndNotify(message, false);
			}
			break;
		case R.id.reply:
			if (optionsBar != null) {
				optionsBar.setBarVisible(false);
			}

			// The footer is shown only if it is hidden, and the keyboard request is posted 200 ms
			// later so it runs after the visibility change. currentId is updated even when the
			// footer was already open, so clicking reply on another card changes the pending
			// reply's target.
			if (footer != null) {
				if (footer.getVisibility() == View.GONE) {
					footer.setVisibility(View.VISIBLE);

					footer.postDelayed(
						new ShowKeyboardTask(AppMessageListFragment.this), 
						200);
				}
			}

			currentId = (String) v.getTag();
			break;
		case R.id.file_view:
			MsgFile file = (MsgFile) v.getTag(R.id.tag_obj);
			if (file != null) {
				int fileType = file.getType();
				if (9 == fileType) {
					AppMsg appMsg = AppMsg.findByMsgIdInApp(context,
							env.getAppId(), file.getMsgId(), UserInfo
									.getInstance().getUserId());
					if (appMsg != null) {
						String url = appMsg.getUrl();
						if (!StringUtil.isEmpty(url)) {
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							try {
								WidgetHelper.startIntentFromWidget(getHost(), intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if (3 == fileType) {
					FileOpener.openFile(env, file.getRemoteUri(), file.getLocalUri(), 
							file.getFileName(), file.getMimeType(), file.getLength(), 3017);
				}
			}
			break;
		}
	}

	@Override
	protected final int getLayoutId() {
		return isPullMode() ? R.layout.widget_reply_pull_list
				: R.layout.widget_list;
	}

	@Override
	protected final int getEmptyLayoutId() {
		return R.layout.empty_item_top;
	}

	protected final boolean hasExtraAction() {
		return true;
	}

	/**
	 * Sends the footer text as a reply to currentId. It stops early when no target is set or when
	 * setLoading(true) returns false.
	 */
	@Override
	public final void addFooterItem(View view) {
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
		
		if (StringUtil.isEmpty(currentId)) {
			return;
		}

		final WidgetEnvironment env = getHost();
		if (!env.setLoading(true)) {
			return;
		}

		MqttMessage message = env.getMenuHelper().copyMessageContent();
		message.setType("3006");
		message.setParentId(currentId);
		message.setId((String) null);

		MessageHelper.prepare(message);

		Context context = env.getContext();
		AppPreferences.resetIllegalStatusA(context);

		AppMsgManager messageMgr = AppMsgManager.getInstance(context.getApplicationContext());
		// notifyMessageUpdate stores the reply and returns its id; a null id ends the send. If the
		// service call then throws, the message is marked as failed for the current user.
		String messageId = messageMgr.notifyMessageUpdate(message, currentId);
		if (messageId == null) {
			return;
		}

		String appId = env.getAppId();
		try {
			ServiceCalls.saveData(appId, messageId);

		} catch (Exception exception) {
			messageMgr.markSendFailed(appId, messageId, UserInfo
					.getInstance().getUserId());
		}

		ImEditText editText = footer.getEditText();
		editText.setText("");

		// The soft keyboard is hidden only when collapsePanel returns false.
		if (!footer.collapsePanel()) {
			UiUtil.hideSoftInput(context, editText
					.getWindowToken());
		}
	}

	/**
	 * Without a footer, nothing is written and the check passes. With requiresTextContent, the
	 * text is trimmed and blank input is refused with a message. Otherwise the text is stored
	 * untrimmed, so "  hi " becomes "hi" only in the first case.
	 */
	@Override
	protected final boolean submitData(WidgetState state,
			boolean requiresTextContent) {
		if (footer == null) {
			return true;
		}

		String value = footer.getEditText().getText().toString();
		MqttMessage result = state.getMessageContent();

		if (requiresTextContent) {
			value = value.trim();
			if (StringUtil.isEmpty(value)) {
				WidgetHelper.showMessageRes(getHost(),
						R.string.widget_text_empty);
				return false;
			}
		}

		result.setContent(value);
		return true;
	}

	/**
	 * Returns the shared static array; a subclass that needs extra columns overrides this to
	 * return a longer one.
	 */
	@Override
	public String[] getProjection() {
		return projection;
	}

	/**
	 * Automatic sync is off and syncRead does nothing; the status update runs in loadFirstPage on
	 * each onStart instead.
	 */
	@Override
	protected final boolean shouldAutoSync() {
		return false;
	}

	@Override
	protected void syncRead() {
	}
	
	@Override
	protected final boolean isPreloading() {
		return true;
	}
	
	@Override
	protected final boolean isLoadingFromNet() {
		return true;
	}
	
	/**
	 * Any sender from an earlier run is destroyed, so the next like builds a new one against the
	 * current host; then the status update runs again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (sender != null) {
			sender.destroy();
			sender = null;
		}

		loadFirstPage();
	}
}
