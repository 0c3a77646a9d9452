/*
 * Lists the members of one contact and opens a behaviour when a row is tapped. On first view
 * creation, loadView reads the contact id and name from the host arguments, sends the name to the
 * host, and takes a behaviour id and a category title from the property node before the parent
 * class builds the view. onCreateLoader keeps one loader per id (20016 and 20017) and reuses it.
 * onLoadFinished puts the contact's own entry and a title entry at the front of the 20016 list.
 * Every other loader id and event goes to ContactListFragment2.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.loader.SimpleGroupListLoader;
import cn.rallatra.mforce.extend.school.loader.UnreadGroupMapLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends ContactListFragment2 {

	private String memberCategoryId;

	private String behaviourId;

	private String contactId;
	
	private String contactName;

	private SimpleGroupListLoader contactLoader;

	private UnreadGroupMapLoader contactGroupLoader;

	@Override
	protected final boolean dismissProgress() {
		return false;
	}

	/**
	 * Not final, so a subclass can return false. The 20016 case in onLoadFinished then falls
	 * through to default and passes the data on unchanged.
	 */
	protected boolean loadFirstPage() {
		return true;
	}

	@Override
	protected View loadView(View convertView,
			LayoutInflater inflater, ViewGroup container) {

		// Runs only when no view exists yet, so a reused view does not read the arguments again.
		// The contactId field set here is later used by onLoadFinished.
		if (convertView == null) {
			WidgetEnvironment host = getHost();
			Bundle args = host.getArguments();
			contactId = args.getString("contact_id");
			contactName = args.getString("contact_name");

			if (!StringUtil.isEmpty(contactName)) {
                host.sendMessage(this, 1005, contactName);
            }
			
			WidgetNode node = getProperty();

			if (node.hasKey("studentBehaviorId")) {
				behaviourId = node.getString("studentBehaviorId");
			}

			if (node.hasChildren()) {
				List<WidgetNode> children = node.getChildren();
				// Only the first child of type classMemberCategoryList counts. If there is none,
				// memberCategoryId stays null, and so does the name of the title entry.
				for (WidgetNode cn : children) {
					// find the first class member category node
					if ("classMemberCategoryList"
							.equals(cn.getType())) {
						memberCategoryId = WidgetHelper.getTitle(cn);
						break;
					}
				}
			}

			convertView = super.loadView(convertView, inflater, container);
		}
		return convertView;
	}

	protected final void setBehaviourId(String behaviourId) {
		this.behaviourId = behaviourId;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;

		WidgetEnvironment host = getHost();
		Bundle bundle = host.getArguments();

		// This local hides the field and is read again from the bundle on each call; it is null
		// when the key is missing.
		String contactId = null;

		if (bundle.containsKey("contact_id")) {
			contactId = bundle.getString("contact_id");
		}

		switch (id) {
		case 20016:
			// The loader is built once and then returned again each time. Later calls only call
			// onContentChanged so the same instance loads again.
			if (contactLoader == null) {
				contactLoader = new SimpleGroupListLoader(host.getContext(),
						contactId, UserInfo.getInstance().getUserId());
			} else {
				contactLoader.onContentChanged();
			}
			loader = contactLoader;
			break;
		case 20017:
			if (contactGroupLoader == null) {
				contactGroupLoader = new UnreadGroupMapLoader(
						host.getContext(), host.getAppId(), contactId,
						UserInfo.getInstance().getUserId());
			} else {
				contactGroupLoader.onContentChanged();
			}
			loader = contactGroupLoader;
			break;
		default:
			loader = super.onCreateLoader(id, args);
			break;
		}

		return loader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on list header rows are ignored: with one header view, position 0 gives -1 and
		// returns.
		if (parent instanceof ListView
				&& (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
			return;
		}

		Contact contact = ((Contact) parent.getItemAtPosition(position));

		if (contact == null) {
			return;
		}

		Bundle args = new Bundle();
		args.putString("contact_id", contact.getContactId());
		args.putString("contact_name", contact.getName());

		// Check contact type
		if (12 == contact.getType()) {
			// Type 12 contacts open only when a behaviour id is set; otherwise the tap does
			// nothing.
			if (!StringUtil.isEmpty(behaviourId)) {
				WidgetEnvironment host = getHost();
				WidgetHelper.openBehavior(host, host.getAppId(),
						host.getMsgId(), behaviourId, args);
			}
		} else {
			WidgetNode node = getProperty();
			WidgetEnvironment host = getHost();
			WidgetHelper.openBehaviorFromProperty(node, host, args);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
		case 20016:
			if (loadFirstPage()) {
				ArrayList<Contact> list = (ArrayList<Contact>) data;
				// A null or empty result is replaced with a new list so the entries below can be
				// added.
				if (list == null || list.isEmpty()) {
					list = new ArrayList<Contact>();
				}
				Contact contactSelf = Contact.getContactDetail(getHost()
						.getContext(), contactId, UserInfo.getInstance()
						.getUserId());
				if (contactSelf != null) {
					list.add(0, contactSelf);
				}

				// This entry has type Integer.MIN_VALUE and uses the category title as its name.
				// It goes right after the contact's own entry, or first if there is none. Example:
				// loaded [A, B] with self found gives [self, title, A, B].
				Contact tab = new Contact();
				tab.setType(Integer.MIN_VALUE);
				tab.setName(memberCategoryId);

				list.add(contactSelf != null ? 1 : 0, tab);

				super.onLoadFinished(loader, list);
				break;
			}
		// Also reached by fall-through from 20016 when loadFirstPage returns false.
		default:
			super.onLoadFinished(loader, data);
			break;
		}
	}
}
