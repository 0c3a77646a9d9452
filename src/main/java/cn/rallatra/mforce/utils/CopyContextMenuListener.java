/*
 * Builds a context menu with one copy item. The item's intent carries the CharSequence that
 * UiUtils.setTextToCopy stored on the pressed view under the text_to_copy tag.
 */
package cn.rallatra.mforce.utils;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.mforce.R;

final class CopyContextMenuListener implements View.OnCreateContextMenuListener {
	CopyContextMenuListener() {
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// For adapter views, the text is read from the pressed row's view, not from the list
		// itself.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			View targetView = adapterMenuInfo.targetView;
			if (v instanceof ListView) {
				ListView lv = (ListView) v;
				int headerCount = lv.getHeaderViewsCount();
				int pos = adapterMenuInfo.position - headerCount;
				// A negative position means a list header row was pressed, so no menu is built for
				// it.
				if (pos < 0) {
					return;
				} else {
					v = targetView;
				}
			} else
				v = targetView;
		}
		
		menu.setHeaderTitle(R.string.tip);
		
		// The tag may be unset, in which case the extra is null.
		CharSequence textToCopy = (CharSequence) v.getTag(R.id.text_to_copy);
		MenuItem item = menu.add(Menu.NONE, 1000, Menu.NONE, R.string.copy);
		// The intent is only a carrier for the copy_text extra and is never started here.
		Intent intent = new Intent();
		intent.putExtra("copy_text", textToCopy);
		item.setIntent(intent);
	}
}
