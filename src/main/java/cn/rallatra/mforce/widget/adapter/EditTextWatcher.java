/*
 * Copies the text of an input in one row of AddressDateListWidget into that row's SyncState. It
 * also records on the adapter whether there is a non-empty pending change.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;

final class EditTextWatcher implements TextWatcher {
		final AddressDateListWidget adapter;
		private EditText editText;
	
		public EditTextWatcher(AddressDateListWidget adapter, 
				EditText editText) {
			this.adapter = adapter;
			this.editText = editText;
		}
	
		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}
	
		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	
		@Override
		public final void afterTextChanged(Editable s) {
			// The EditText's tag holds its row view, and the row's position among its parent's
			// children picks the entry; for example, the third child gives index 2. If the row is
			// not found, the index stays 0.
			View view = (View) editText.getTag();
			ViewGroup pv = (ViewGroup) view.getParent();
			int index = 0;
			int childCount = pv.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (view == pv.getChildAt(i)) {
					index = i;
					break;
				}
			}
			
			if (adapter.entries != null 
					&& adapter.entries.size() > index) {
		    	SyncState state = adapter.entries.get(index);
		    	state.setSyncKey(String.valueOf(s));
		    }
			
			// Any non-empty text sets pendingChange, and clearing the field resets it.
			adapter.pendingChange = !StringUtil.isEmpty(s.toString());
			// One-shot flag, as in the other input watchers: it is cleared by the first change
			// after a row's watcher is attached.
			if (adapter.suppressWatch) {
				adapter.suppressWatch = false;
			}
		}
	}
