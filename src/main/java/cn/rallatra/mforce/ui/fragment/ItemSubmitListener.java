/*
 * Handles item deletion on an AreaEditFragment grid: it finds the Contact behind the tapped view,
 * builds a picker request for its relation id and saves it through NodeManager, showing a
 * submitting message only when the save is accepted.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;
import cn.soldalix.mforce.R;

final class ItemSubmitListener implements OnItemDeleteListener2 {

	final AreaEditFragment fragment;

	ItemSubmitListener(AreaEditFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemDelete(AdapterView adapterview, View view, int i) {
		// The position is taken from the view itself, not from the int argument.
		long relationId = ((Contact) adapterview.getItemAtPosition(adapterview.getPositionForView(view))).getRelationId();
		String s = AreaEditFragment.getSubmitKey();
		NodeManager manager = new NodeManager(fragment.getActivity());
		if(manager.saveContact(AreaEditFragment.buildPicker(relationId, "d"), s, new WeakResultCallback(fragment)))
			fragment.showProgressMessage(fragment.getString(R.string.submitting_data));
	}
}
