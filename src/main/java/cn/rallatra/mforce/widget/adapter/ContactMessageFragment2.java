/*
 * Lists the messages exchanged with one contact, or with the current user when no contact id was
 * passed, grouped into time categories such as today and tomorrow. loadView reads the contact id
 * on first inflation, queryCursor fetches rows in ascending time, fillItemFromCursor copies each
 * row into a ChatMessage, and onFinishedItems re-sorts them newest first. Long-pressing a child
 * row records its id in selectedItemId and, unless another handler takes it, toggles an options
 * dialog whose first option submits a 3002 message for that id. onStart drops the cached dialog so
 * it is rebuilt on next use.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MessageTime;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;

public final class ContactMessageFragment2 extends ItemCategoryListFragment {
	private String contactId;

	/**
	 * fillItemFromCursor reads these columns by index, so reordering them shifts every field;
	 * index 4 is the constant "0" and is never read.
	 */
	protected final static String[] PROJECTION_COLUMNS = new String[] { "AppMsg.msgId",
		"AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus", "0",
		"AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
		"Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId", "AppMsg.status",
		"MsgTime.time", };

	protected final boolean shouldShowHeader() {
		return false;
	}

	protected final boolean dismissProgress() {
		return false;
	}

	protected final ReplyItemAdapter createItemAdapter() {
		return new ItemTimeProvider(getHost().getContext());
	}

	/**
	 * Labels come from ShortKeyExtractor, which reduces a category code to one character.
	 */
	protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
		return new ShortKeyExtractor(this);
	}

	/**
	 * Headers come from CodeCategoryMapper, which matches the whole code.
	 */
	protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
		return new CodeCategoryMapper(this);
	}

	@Override
	protected final String[] getProjection() {
		return PROJECTION_COLUMNS;
	}

	/**
	 * Before loadView has run, contactId is null, so the query falls back to the current user for
	 * both member and sender; rows come in ascending MsgTime.time order.
	 */
	public final Cursor queryCursor() {
		WidgetEnvironment ce = getHost();
		Context context = ce.getContext();
		String[] projection = PROJECTION_COLUMNS;
		String appId = ce.getAppId();
		ce.getMsgId();

		return MessageQueries.queryMsgsByMemberOrFrom(context, projection, appId,
				contactId != null ? contactId : UserInfo.getInstance().getUserId(),
				UserInfo.getInstance().getUserId(), "MsgTime.time ASC");
	}
	@Override
	protected final View loadView(View contentView, LayoutInflater inflater,
			ViewGroup container) {
		// A reused view skips the block, so contactId is read only on the first inflation.
		if (contentView != null) {
			return contentView;
		} else {
			contentView = super.loadView(contentView, inflater, container);
			WidgetEnvironment ce = getHost();
			// If the arguments have no contact_id this is null, and queryCursor then uses the user
			// id.
			contactId = ce.getArguments().getString("contact_id");
			return contentView;
		}
	}
	@Override
	protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> items) {
		return new ItemCategoryResolver2(this);
	}

	@Override
	protected final void fillItemFromCursor(Cursor cursor, ChatMessage item) {
		// Column 0 becomes the contact id used by long-press and dialog actions; column 11, the
		// message status, becomes the media type that ItemCategoryResolver2 tests for "7"; column
		// 12, the message time, becomes the attachment parsed as a GMT time for sorting and
		// grouping.
		item.setContactId(cursor.getString(0));
		item.setNickname(cursor.getString(1));
		item.setAvatar(cursor.getString(2));
		item.setType(cursor.getInt(3));
		item.setContent(cursor.getString(5));
		item.setSummary(cursor.getString(6));
		item.setUrl(cursor.getString(7));
		item.setUnreadCount(cursor.getInt(8));
		item.setStatus(cursor.getInt(9));
		item.setSenderName(cursor.getString(10));
		item.setMediaType(cursor.getString(11));
		item.setAttachment(cursor.getString(12));
	}

	protected final void onFinishedItems(ArrayList<ChatMessage> items) {
		// Reverses the query's ascending order: the item with the latest attachment time comes
		// first.
		Collections.sort(items, new DescendingDateComparator(getHost().getContext()));
	}
	
	/**
	 * Set on each long-press of a child row and read when dialog option 0 is clicked.
	 */
	private String selectedItemId;
	/**
	 * Compared by identity in onDialogItemClick to tell this fragment's dialog from others.
	 */
	private OptionsDialogBuilder optionsDialog;
	private Dialog optionsDialogWindow;
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (parent instanceof ExpandableListView) {
			ExpandableListView elv = (ExpandableListView) parent;
			long pp = elv.getExpandableListPosition(position);
			// Group header rows give child -1 and fall through to return false, leaving the
			// long-press unhandled.
			if (ExpandableListView.getPackedPositionChild(pp) != -1) {
				ChatMessage dataItem = (ChatMessage) parent.
						getItemAtPosition(position);
				if (dataItem != null) {
					int type = dataItem.getType();
					int status = dataItem.getStatus();
					selectedItemId = dataItem.getContactId();
					// consumeLongClick is tried first. A type or status of -12 or -13 goes to the
					// status handler, and its result is returned. Everything else opens the
					// options dialog and consumes the click.
					if (consumeLongClick(selectedItemId, type)) {
						return true;
					} else if (-12 == type
							|| -13 == type
							|| -12 == status
							|| -13 == status) {
						return handleSendFailure(selectedItemId, type, status);
					} else {
						showItemOptionsDialog();
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The dialog is built once and reused, and calling again while it is showing dismisses it. If
	 * createOptionsDialog returns null, nothing is shown and a later call tries the build again.
	 */
	private synchronized void showItemOptionsDialog() {
		if (optionsDialogWindow == null) {
			WidgetEnvironment host = getHost();
			optionsDialog = WidgetHelper.createOptionsDialog(host, this, true);
			if (optionsDialog != null) {
				Context context = host.getContext();
				Resources r = context.getResources();
				optionsDialog.setTitle(r.getString(R.string.widget_options_dialog_title));
				optionsDialog.addItems(getDialogItems());
				
				DialogHelper.update(optionsDialog);
				optionsDialogWindow = optionsDialog.getDialog();
				optionsDialogWindow.setCanceledOnTouchOutside(true);
			} else {
				return;
			}
		}
		
		if (!optionsDialogWindow.isShowing()) {
			optionsDialogWindow.show();
		} else {
			optionsDialogWindow.dismiss();
		}
	}
	
	@Override
	protected final void onStart() {
		// Releasing here forces showItemOptionsDialog to rebuild the builder and window, so
		// getDialogItems is read again after a restart.
		if(optionsDialog!=null){
			optionsDialog.release();
			optionsDialog=null;
		}
		// The window is dismissed if showing, and its reference is always cleared.
		if(optionsDialogWindow!=null){
			if(optionsDialogWindow.isShowing()){
				optionsDialogWindow.dismiss();
			}
			optionsDialogWindow=null;
		}
		super.onStart();
	}

	public final boolean onDialogItemClick(OptionsDialogBuilder builder, int which) {
		boolean ret = false;
		
		switch (which) {
		
		// Option 0 from this fragment's own dialog sends a 3002 message with status d for the
		// long-pressed item. It goes out through both NetworkUtils2 and submitWithProgress. Other
		// builders and other options go to super.
		case 0: {
			String appId = getHost().getAppId();
			if(builder == optionsDialog) {
				MqttMessage msg = new MqttMessage();
				msg.setType("3002");
				msg.setAppId(appId);
				msg.setId(selectedItemId);
				msg.setStatus("d");
				ret = true;
				NetworkUtils2.submitMessage(msg);
				submitWithProgress(msg);
			} else {
				ret = super.onDialogItemClick(builder, which);
			}
			break;
		}
		default:
			ret = super.onDialogItemClick(builder, which);
			break;
		}
		
		return ret;
	}

	@Override
	protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
		return new ContactMessageAdapter(this, getHost().getContext(), groups, getCategoryHelper());
	}

	@Override
	protected final void fillFirstPageTime(MqttMessage msg) {
		WidgetEnvironment ce = getHost();

		// Uses the newest MessageTime for this app and user; when none exists, msg keeps its id,
		// and an empty time keeps its previous last-modify time.
		MessageTime mt = MessageTime.findLatestEnd(ce.getContext(), ce.getAppId(), UserInfo.getInstance()
				.getUserId());
		if (mt != null) {
			msg.setId(mt.getMsgId());
			String time = mt.getTime();
			if (!StringUtil.isEmpty(time)) {
				msg.setLastModifyTime(time);
			}
		}

	}
}
