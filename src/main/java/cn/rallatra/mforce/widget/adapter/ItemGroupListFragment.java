/*
 * Builds a sectioned contact list for the current user and opens a configured behavior when a
 * contact is tapped. On the first load it inflates the layout, moves the container's children into
 * the list header and adds footer padding. It then looks up contact relations. If relations of
 * type 4 exist, those contacts form the first section and their parent contacts (types 4 and 3)
 * form a second. Otherwise the user's active relations of types 4 and 3 form the only section.
 * onStart calls clear on the list view each time the widget starts.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.widget.common.itemgrouplist.GroupSection;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupListView;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupWrapper;
import cn.rallatra.mforce.widget.common.itemgrouplist.SingleTextGroupAdapter;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ItemGroupListFragment extends Widget implements AdapterView.OnItemClickListener {	
	private ItemGroupListView listView;

	@Override
	protected final View loadView(View currentView, LayoutInflater inflater,
			ViewGroup container) {
		// Everything is built only when no view exists yet, so a reused view keeps its list view
		// and sections without querying again.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.widget_item_group_list, container, false);
			listView = (ItemGroupListView)currentView.findViewById(R.id.widget_item_group_list);
			getProperty();
			getHost();
			
			WidgetHelper.moveChildrenToHeader(listView, container);
			WidgetHelper.addFooterPadding(listView);
			listView.setOnItemClickListener(this);
						
			WidgetEnvironment host = getHost();
			String currentUserId = UserInfo.getInstance().getUserId();
			Context context = host.getContext();
			
			ArrayList<String> validIds = null;
			
			ArrayList<GroupSection> sections = null;
			// first section: relations of type 4 only
			validIds = ContactRelation.findActiveContactIds(
					context, 
					new String[] { currentUserId }, 
					currentUserId, 
					new int[] { 4 }, 
					false);
			ArrayList<String> relationIds;
			// When there are no type-4 ids, relationIds comes from the fallback query instead, so
			// at most one section can come from the second block.
			if (validIds != null && !validIds.isEmpty()) {
				String[] ids = validIds.toArray(new String[validIds.size()]);
				
				ArrayList<Contact> list = Contact.listContactsByIdsPlain(context, ids, currentUserId);
				// A section is added only when the ids resolve to contacts, so sections stays null
				// when nothing is found, and that null reaches setSections.
				if (list != null && !list.isEmpty()) {
					sections = new ArrayList<GroupSection>();
					ItemGroupWrapper section = new ItemGroupWrapper();
					SingleTextGroupAdapter adapter = new SingleTextGroupAdapter(context);
					adapter.setItems(list);
					section.setSection(adapter);
					sections.add(section);
				}
				
				// The type-4 ids are passed as the children, so this section lists the contacts
				// above them through relations of type 4 or 3.
				relationIds = ContactRelation.findParentContactIds(
						context, 
						ids, 
						currentUserId, 
						new int[] { 4, 3 });
				
				validIds.clear();
			}
			else {			
				relationIds = ContactRelation.findActiveContactIds(
						context, 
						new String[] { currentUserId }, 
						currentUserId, 
						new int[] { 4, 3 }, 
						false);
			}
			
			if (relationIds != null && !relationIds.isEmpty()) {
				String[] ids = relationIds.toArray(new String[relationIds.size()]);
				
				ArrayList<Contact> list = Contact.listContactsByIdsPlain(context, ids, currentUserId);
				if (list != null && !list.isEmpty()) {
					// Sections can still be null here when the first ids matched no stored
					// contacts.
					if (sections == null) {
						sections = new ArrayList<GroupSection>();
					}
					ItemGroupWrapper section = new ItemGroupWrapper();
					SingleTextGroupAdapter adapter = new SingleTextGroupAdapter(context);
					adapter.setItems(list);
					section.setSection(adapter);
					sections.add(section);
				}
				
				relationIds.clear();
			}
			
			listView.setSections(sections);
		}
		
		return currentView;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		
		if (listView != null) {
			listView.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WidgetNode root = getProperty();
		// A tap does nothing unless the widget property has a behaviorId key.
		if (root.hasKey("behaviorId")) {
			Bundle bundle = new Bundle();
			// The cast holds because both section adapters were filled with Contact lists.
			Contact contact = (Contact)parent.getItemAtPosition(position);
			bundle.putString("caption_title", contact.getName());
			bundle.putString("item_group_list_item_id", contact.getContactId());
			
			WidgetHelper.openBehaviorFromProperty(root, getHost(), bundle);
		}
	}
}
