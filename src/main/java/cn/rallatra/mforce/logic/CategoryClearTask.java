/*
 * Runnable that hands a list to AppMsgManager.deleteFilesOf and then empties it. Because the list
 * reference is shared, the caller's list is cleared once run finishes.
 */
package cn.rallatra.mforce.logic;

import java.util.ArrayList;

final class CategoryClearTask implements Runnable {
	
	final AppMsgManager owner;
	
	final ArrayList items;
	
	CategoryClearTask(AppMsgManager owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void run() {
		AppMsgManager.deleteFilesOf(items);
		if (items != null) {
			items.clear();
		}
	}
}
