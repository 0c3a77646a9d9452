/*
 * Delete handler for the manager grid in AreaEditFragment: it finds the contact shown in the
 * tapped view, wraps its relation id in a one-relation request with status "d", and submits it
 * through NodeManager.saveContact for the signed-in user.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

final class ManagerItemClickListener implements OnItemDeleteListener2 {

	final AreaEditFragment fragment;

	ManagerItemClickListener(AreaEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemDelete(AdapterView parent, View view, int position) {
		// The row is located from the view through getPositionForView, not from the position
		// argument.
		int touchPosition = parent.getPositionForView(view);
		Contact saveContact = (Contact) parent.getItemAtPosition(touchPosition);

		// The id is sent as decimal text, e.g. relation id 15 goes out as "15".
		long relationId = saveContact.getRelationId();

		String userId = UserInfo.getInstance().getUserId();
		NodeManager manager = new NodeManager(fragment.getActivity());

		NodeInfoHolder nodeInfoHolder = new NodeInfoHolder();

		NodeInfo nodeInfo = new NodeInfo();
		List<NodeRelation> relations = new ArrayList<NodeRelation>();
		NodeRelation relation = new NodeRelation();
		relation.setId(String.valueOf(relationId));
		relation.setStatus("d");

		relations.add(relation);
		nodeInfo.setNodeRelations(relations);
		nodeInfoHolder.setNodeInfo(nodeInfo);

		// Progress shows only when saveContact returns true; the reply reaches the fragment
		// through a WeakResultCallback.
		if (manager.saveContact(nodeInfoHolder, userId,
				new WeakResultCallback(fragment))) {
			fragment.showProgressMessage(fragment
					.getString(R.string.submitting_data));
		}
	}
}
