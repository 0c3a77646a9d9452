/*
 * Backs the identity ListView with a mixed list in which String entries become section headers and
 * all other entries become identity rows whose texts come from an ItemDisplayProvider.
 * getItemViewType picks one of three types, and getView inflates and caches a holder for each new
 * view, reusing recycled views of the same type. With highlightSecondRow set, position 1 gets a
 * layout with its texts pushed right and no arrow, and isEnabled makes it unclickable.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 身份列表适配器
 */
public final class IdentityListAdapter extends BaseListAdapter2 {
	private LayoutInflater inflater;

	/**
	 * Raw list mixing String header entries with provider items; while it is null the list counts
	 * as empty.
	 */
	private List items;

	private ItemDisplayProvider textProvider;

	/** 是否单独显示第二项（不可点击，不显示箭头） */
	private boolean highlightSecondRow;

	public IdentityListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent, int type) {
		if (type == 0) {
			SectionViewHolder2 holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_section_item, parent,
								false);
				holder = new SectionViewHolder2();
				convertView.setTag(holder);

				holder.sectionTitle = (TextView) convertView
						.findViewById(R.id.section_title);
			} else {
				holder = (SectionViewHolder2) convertView.getTag();
			}

			// String concatenation turns a null item into the text "null" instead of throwing.
			holder.sectionTitle.setText(getItem(position) + "");

		} else {
			IdentityViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.select_identity_list_item, parent,
						false);
				holder = new IdentityViewHolder();
				convertView.setTag(holder);

				holder.icon = (ContactIcon) convertView
						.findViewById(R.id.icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.positionName = (TextView) convertView
						.findViewById(R.id.position_name);
				holder.orgName = (TextView) convertView
						.findViewById(R.id.org_name);
				holder.mobileNum = (TextView) convertView
						.findViewById(R.id.mobile_num);
				holder.notify = (ImageView) convertView
						.findViewById(R.id.notify);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				
				// Right alignment and the hidden arrow are set only at inflation; this works
				// because the list hands back a recycled view only for the same type, here 2.
				if (type == 2) {
					((RelativeLayout.LayoutParams) holder.positionName.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					((RelativeLayout.LayoutParams) holder.orgName.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					holder.arrow.setVisibility(View.GONE);
				}
			} else {
				holder = (IdentityViewHolder) convertView.getTag();
			}

			// Without a provider the row keeps whatever it showed when inflated or last bound.
			if (textProvider != null) {
				Object item = getItem(position);
				holder.icon.setIconByType(1, null, textProvider
						.getMobileNum(item));
				String name = textProvider.getDisplayName(item);
				holder.name.setText(name != null ? name : "");
				String positionName = textProvider.getPositionName(item);
				holder.positionName.setText(positionName != null ? positionName : "");
				// The mobile number reaches only the icon; its own text is cleared on every bind.
				holder.mobileNum.setText("");
				String orgName = textProvider.getOrgName(item);
				holder.orgName.setText(orgName != null ? orgName : "");

				holder.notify.setVisibility((textProvider.getNotifyCount(item) > 0)
						? View.VISIBLE : View.GONE);
			}
		}

		return convertView;
	}

	public void setTextProvider(ItemDisplayProvider provider) {
		textProvider = provider;
	}

	public void setItems(List objects) {
		items = objects;
	}

	public void setHighlightSecondRow(boolean b) {
		highlightSecondRow = b;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check here: items must be set before any position is asked for.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: items [header, B, header, A] with the flag on give types 0, 2, 0, 1; with it
		// off, position 1 is type 1.
		if (getItem(position) instanceof String) {
			return 0;
		} else {
			return (highlightSecondRow && (position == 1)) ? 2 : 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns.
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		if (highlightSecondRow && (position == 1)) {
			return false;
		}
		return super.isEnabled(position);
	}
}
