/*
 * Card body item that inflates event_content_item and hands its foot_content_view TextView to
 * EditableTextCardWidget as the value view; it offers no divider target.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class EventContentItem extends EditableTextCardWidget {

	@Override
	protected final View getDividerTarget() {
		return null;
	}

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.event_content_item, 
					systemParent, false);
			// Done only on a fresh inflation; a reused view is returned without a new lookup.
			setValueView((TextView) v.findViewById(R.id.foot_content_view));
		} else {
			v = oldView;
		}
		
        return v;
	}

}
