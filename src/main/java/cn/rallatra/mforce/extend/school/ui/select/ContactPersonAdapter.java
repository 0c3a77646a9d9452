/*
 * Builds the rows of the search results list that ContactSwitchFragment creates through
 * createSearchAdapter. It uses the same type 13 layout, holder choice and VIP icon handling as the
 * card adapter, but builds on the selectable index adapter base. VIP state comes from the owner's
 * vipLevels map and is re-applied on each getView.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.ContactSelectIndexAdapterBase;
import cn.soldalix.mforce.R;

public final class ContactPersonAdapter extends ContactSelectIndexAdapterBase {

	final ContactSwitchFragment owner;

	public ContactPersonAdapter(ContactSwitchFragment owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final int getItemLayout(Contact entity) {
		int layout;
		switch (entity.getType()) {
		case 13:
			layout = R.layout.contact_list_card_person;
			break;

		default:
			layout = super.getItemLayout(entity);
		}
		return layout;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent, int viewType) {
		View v = super.getView(position, convertView, parent, viewType);
		// Unlike the card adapter, this check runs for every view type, so every type 13 entry is
		// updated.
		Contact c = getEntry(position);
		switch (c.getType()) {
		case 13:
			ContactViewHolder h = (ContactViewHolder) v.getTag();
			// A null or empty map hides the icon on every type 13 row. Visibility is always set so
			// a recycled row never keeps a stale icon.
			if (owner.vipLevels == null || owner.vipLevels.isEmpty()) {
				h.vipIcon.setVisibility(View.GONE);
			} else {
				String cId = c.getContactId();
				boolean isVip = false;
				if (!StringUtil.isEmpty(cId)) {
					if (owner.vipLevels.containsKey(cId)) {
						String level = owner.vipLevels.get(cId);
						if ("1".equals(level)) {
							h.vipIcon.setBackgroundResource(R.drawable.ic_vip_2);
							isVip = true;
						} else if ("2".equals(level)) {
							h.vipIcon.setBackgroundResource(R.drawable.ic_vip_1);
							isVip = true;
						}
					}
				}
				// For example, level "2" sets ic_vip_1 and shows it, while a level of "3" or a
				// contact absent from the map hides it.
				if (!isVip) {
					h.vipIcon.setVisibility(View.GONE);
				} else {
					h.vipIcon.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		return v;
	}

	@Override
	protected final View createView(final int position, final Contact entity,
			ViewGroup p) {
		View v = super.createView(position, entity, p);
		getContext();
		switch (entity.getType()) {
		case 13:
			ContactViewHolder h = (ContactViewHolder) v.getTag();
			// Stored in the holder when the row is created so getView can reach the icon on each
			// bind.
			h.vipIcon = (ImageView) v.findViewById(R.id.widget_vip);
			break;
		}
		return v;
	}

	@Override
	protected final Object createHolder(final Contact entity) {
		cn.rallatra.mforce.ui.fragment.ContactViewHolder h;
		switch (entity.getType()) {
		case 2:
		case 6:
		case 7:
		case 11:
			h = new ContactPlaceholderHolder();
			break;

		default:
			h = new ContactViewHolder();
		}
		return h;
	}
}
