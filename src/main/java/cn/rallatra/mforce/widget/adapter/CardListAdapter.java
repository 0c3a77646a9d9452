/*
 * Supplies per-row values for card lists from a cursor laid out by CardListFragment's projection.
 * Column 1 is the message id, 4 the preview, 5 the local status, 6 the modification time, 8 the
 * sender id and 9 the raw card data. Parsed card bodies and file lists are cached per message id,
 * so repeated binds of a row skip parsing and database lookups. clearCaches empties both caches
 * before a new cursor is used. The owner fragment can install a batch-built file map and supplies
 * row levels.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends MappedItemAdapter {
	/**
	 * Keyed by message id. Rows with empty data are never stored here and are checked again on
	 * each call.
	 */
	protected HashMap<String, MessageBody> cardCache = new HashMap<String, MessageBody>();
	/**
	 * Keyed by message id. After setMessageCache, this holds the fragment's own map, so
	 * clearCaches empties that shared map.
	 */
	protected HashMap<String, List<MsgFile>> messageCache = new HashMap<String, List<MsgFile>>();
	private CardListFragment owner;
	private Context context;

	public CardListAdapter(WidgetEnvironment pageContext) {
		attachHost(pageContext);
		// The application context is used only for relative time formatting.
		this.context = pageContext.getContext().getApplicationContext();
	}

	public final void clearCaches() {
		if (cardCache != null) {
			cardCache.clear();
		}
		if (messageCache != null) {
			messageCache.clear();
		}
	}

	public final void setOwner(CardListFragment owner) {
		this.owner = owner;
	}

	public final void setMessageCache(HashMap<String, List<MsgFile>> map) {
		messageCache = map;
	}

	public static String getData(Cursor cursor) {
		return cursor.getString(9);
	}

	public static long getTimestamp(Cursor cursor) {
		return cursor.getLong(6);
	}

	public MessageBody getCard(Cursor cursor) {
		MessageBody result;
		String msgId = cursor.getString(1);
		String data = getData(cursor);
		// A cache hit wins even if the stored value is null; otherwise non-empty data is parsed
		// once and stored.
		if (cardCache.containsKey(msgId)) {
			result = cardCache.get(msgId);
		} else if (!StringUtil.isEmpty(data)) {
			result = MqttMessage.parse(data);
			cardCache.put(msgId, result);
		} else {
			result = null;
		}
		return result;
	}

	public List<MsgFile> getMessages(Cursor cursor) {
		List<MsgFile> result;
		MessageBody card = getCard(cursor);
		String msgId = cursor.getString(1);
		// Files come from the cache when present, else from one MsgFile.findByMsg query whose
		// result is cached even if null. The card is parsed first because its app id scopes that
		// query.
		if (messageCache.containsKey(msgId)) {
			result = messageCache.get(msgId);
		} else if (!StringUtil.isEmpty(msgId) && card != null) {
			result = MsgFile
					.findByMsg(getHost().getContext(), card.getAppId(),
							msgId, UserInfo.getInstance().getUserId());
			messageCache.put(msgId, result);
		} else {
			result = null;
		}
		return result;
	}

	public String getPreview(Cursor cursor) {
		return cursor.getString(4);
	}

	public String getSenderName(Cursor cursor) {
		String result;
		// The sender name is looked up with findTemplate on the fromUserId column; no match yields
		// null, which CardCursorAdapter shows as empty text.
		ContactInfo2 info = findTemplate(cursor.getString(8));
		if (info != null) {
			result = info.getName();
		} else {
			result = null;
		}
		return result;
	}

	public String getTimeText(Cursor cursor) {
		return TimeFormatUtil.formatRelativeDateTime(context,
				getTimestamp(cursor));
	}

	@Override
	public final int getLevel(Object item) {
		Cursor cursor = (Cursor) item;
		// With an owner, the level is the loader's sort rank for the row's message id; without
		// one, it falls back to the superclass.
		return owner != null ? owner.positionOf(cursor) : super
				.getLevel(cursor);
	}

	@Override
	public final String getItemKey(Object item) {
		return ((Cursor) item).getString(8);
	}

	@Override
	public final long getItemId(Object item) {
		// The row id is the row's lastModifyTimestamp value.
		return getTimestamp((Cursor) item);
	}

	@Override
	public MessageBody getIcon(Object item) {
		return getCard((Cursor) item);
	}

	@Override
	public String getTitle(Object item) {
		return getSenderName((Cursor) item);
	}

	@Override
	public String getSubtitle(Object item) {
		return getPreview((Cursor) item);
	}

	@Override
	public final int getItemState(Object item) {
		return 0;
	}

	@Override
	public List getChildren(Object item) {
		return getMessages((Cursor) item);
	}

	@Override
	public String getItemHint(Object item) {
		return getTimeText((Cursor) item);
	}

	@Override
	public final int getItemStatus(Object item) {
		// Reads the localStatus column, which CardCursorAdapter maps to committing or failed text.
		return ((Cursor) item).getInt(5);
	}
}
