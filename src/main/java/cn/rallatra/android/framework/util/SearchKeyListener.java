package cn.rallatra.android.framework.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key so that it has no effect on the dialog.
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener {
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Returning true consumes the key; every other key keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}
	
}
