/*
 * Row helper for the contact message list that returns fixed placeholder values: child status and
 * item state -15, content type and reply count 0, and empty strings for reply author and sender
 * name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

public final class ContactMessageCallbacks extends MessageDataHelper {

	final ContactMessageListFragment owner;
	
	public ContactMessageCallbacks(ContactMessageListFragment owner) {
		this.owner = owner;
	}

	@Override
	public final int getChildStatus(Cursor cursor) {
		return -15;
	}
	
	@Override
	public final int getContentType(Cursor cursor) {
		return 0;
	}
	
	@Override
	public final String getReplyBy(Object data) {
		return "";
	}
	
	@Override
	public final int getReplyCount(Object data) {
		return 0;
	}
	
	@Override
	public final String getSenderName(Cursor cursor) {
		return "";
	}
	
	@Override
	public final int getItemState(Object data) {
		return -15;
	}

}
