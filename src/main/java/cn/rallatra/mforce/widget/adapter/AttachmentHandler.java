/*
 * Runs the fragment's updates from the adapter and the content observer on this handler's thread,
 * switching on the message code.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.logic.loader.AttachmentItem;

import java.util.ArrayList;

final class AttachmentHandler extends Handler {

	static final int MSG_ON_REQUEST_TOP = 1;

	static final int MSG_ON_ITEMS_LOADED = 4;

	static final int MSG_OBSERVER_CHANGED = 5;

	final AttachmentAlbumFragment owner;
	
	AttachmentHandler(AttachmentAlbumFragment fragment) {
		this.owner = fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		final AttachmentAlbumFragment widget = this.owner;
		switch (msg.what) {
        case MSG_ON_REQUEST_TOP: {
        	widget.getHost().sendMessage(widget, 1001);
			return;
		}
        case MSG_ON_ITEMS_LOADED: {
			ArrayList<AttachmentItem> items = (ArrayList<AttachmentItem>) msg.obj;
			// A null or empty result also asks the host for code 1001 through MSG_ON_REQUEST_TOP,
			// and is still stored and given to the grid.
			if (items == null || items.isEmpty()) {
				owner.handler.sendEmptyMessage(MSG_ON_REQUEST_TOP);
			}
			owner.items = items;
			owner.gridView.setItems(items);
			return;
		}
        case MSG_OBSERVER_CHANGED: {
			// dataChanged narrows getSelection until onSyncFinished clears it.
			widget.dataChanged = true;
			widget.getAdapter().loadAll();
			return;
		}
        default:
			break;
        }
	}

}
