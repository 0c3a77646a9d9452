/*
 * Gives a behavior message table its title and description from the first contact of type 12 for
 * the signed-in user, and a label from the widget property unionBehaviorId. Items with extension
 * type "3" get that label, other items keep the parent's label, and detail display is turned off.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.ArrayList;

public class SchoolBehaviorTable extends BehaviorMessageTable {
	private String behaviorTitle;
	private String behaviorDescription;
	private String unionBehaviorId;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
		ArrayList<Contact> list = ContactRelation.findContactsByType(
				getHost().getContext(), UserInfo.getInstance().getUserId(),
				12, UserInfo.getInstance()
						.getUserId());

		// Only the first contact in the list is used; its contact id becomes the title and its
		// name the description.
		if (list != null) {
			Contact c = list.get(0);
			if (c != null) {
				behaviorTitle = c.getContactId();
				behaviorDescription = c.getName();
			}
		}

		WidgetNode node = getProperty();
		// Without the key, unionBehaviorId stays null, and so does the label for extension type
		// "3".
		if (node.hasKey("unionBehaviorId")) {
			unionBehaviorId = node.getString("unionBehaviorId");
		}

		convertView = super.loadView(convertView, inflater, parent);
		return convertView;
	}

	@Override
	protected final String getItemLabel(AppMsg item) {
		// A null item gets an empty label.
		if (item == null)
			return "";
		String extensionType = item.getExtensionType();
		if ("3".equals(extensionType)) {
			return unionBehaviorId;
		}
		return super.getItemLabel(item);
	}

	@Override
	protected final boolean showsDetail() {
		return false;
	}

	@Override
	protected final String getBehaviorTitle() {
		return behaviorTitle;
	}

	@Override
	protected final String getBehaviorDescription() {
		return behaviorDescription;
	}
}
