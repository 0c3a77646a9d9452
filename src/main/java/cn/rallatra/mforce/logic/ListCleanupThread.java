/*
 * Runs AppMsgManager.deleteFilesOf on a list away from the calling thread, then empties that same
 * list, which the creator of the thread still holds.
 */
package cn.rallatra.mforce.logic;

import java.util.ArrayList;

final class ListCleanupThread extends Thread {

	final IMManager owner;
	final ArrayList items;

	ListCleanupThread(IMManager owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run() {
		AppMsgManager.deleteFilesOf(items);
		if (items != null)
			items.clear();
	}
}
