/*
 * Adapter for a mixed list in which String entries render as section headers (view type 0) and
 * every other entry, cast to HomeListItem, renders as a message row (type 1). The backing list is
 * held by reference, so setList and clearList act on the caller's own list and getList returns
 * that same list. Rows recycle their views through holder objects stored as the view tag, and
 * message rows choose their icon, content and activity label by the sender value.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.HomeListItem;
import cn.rallatra.mforce.logic.loader.ImMessageItem;
import cn.rallatra.mforce.logic.loader.ServiceListItem;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.List;

final class MessageListAdapter2 extends BaseListAdapter2 {
	
	private LayoutInflater inflater;
	private Context context;
	
	public MessageListAdapter2(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Expects a HomeListItem at this position. Sender 10000 that is not a ServiceListItem gets the
	 * notify backgrounds (the divider variant for headers), and everything else falls back to the
	 * base class.
	 */
	@Override
	protected final int getItemBackgroundResId(int position, boolean isHeader) {
		HomeListItem item = (HomeListItem) getItem(position);
		if ("10000".equals(item.getSender()) && !(item instanceof ServiceListItem)) {
			return isHeader ? R.drawable.bg_notify_list_item_divider
					: R.drawable.bg_notify_list_item;
		}
		
		return super.getItemBackgroundResId(position, isHeader);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent,
			int itemViewType) {
		
		switch (itemViewType) {
		case 0:
			final SectionViewHolder4 viewHolder;
			// The first inflation creates the holder and stores it as the tag, and recycled views
			// take it back from there instead of searching the tree again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_section_item_shrink, parent, false);
				viewHolder = new SectionViewHolder4();
				convertView.setTag(viewHolder);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.section_title);
			} else {
				viewHolder = (SectionViewHolder4) convertView.getTag();
			}
			
			String section = (String) getItem(position);
            // A null section title is shown as empty text.
            viewHolder.titleView.setText(section != null ? section : "");
			
			break;
		case 1:
			final MessageViewHolder3 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_center_list_item_normal, parent, false);
				holder = new MessageViewHolder3();
				convertView.setTag(holder);
				// The base holder fields are bound before the three extra views are looked up.
				MessageViewHolder3.bindViews(convertView, holder);
				holder.activityView = (TextView) convertView.findViewById(R.id.activity);
				holder.container = convertView.findViewById(R.id.container);
				holder.extTitleView = (TextView) convertView.findViewById(R.id.ext_title);
			} else {
				holder = (MessageViewHolder3) convertView.getTag();
			}
			
			Object o = convertView.getTag(R.id.tag_obj);
			HomeListItem item = (HomeListItem) getItem(position);
			// When the view's tag_obj is this very item instance, rebinding is skipped and the row
			// stays as it is.
			if (o == item) {
				break;
			}
			convertView.setTag(R.id.tag_obj, o);
			
			String sender = item.getSender();
			// Sender 9_1 gets a fixed drawable instead of a loaded avatar; for other senders a
			// null avatar is passed on as an empty string.
			if ("9_1".equals(sender)) {
				ImageDisplay.cancelDisplay(holder.icon);
				holder.icon.setImageResource(R.drawable.ic_identity_notify);
			} else {
				String url = item.getAvatar();
				if (url == null) {
					url = "";
				}
				ImageDisplay.displayAppIcon(holder.icon, url);
			}
			
			final int state = item.getState();
			// The item state becomes the badge count.
			holder.notifyNumber.setCount(state);
			
			String title = item.getSubtitle();
			holder.title.setText(title != null ? title : "");
			String sourceId = item.getSourceId();
			// The source id fills the extra title only when non-empty; otherwise that view is
			// removed from the layout.
			if (!StringUtil.isEmpty(sourceId)) {
				holder.extTitleView.setVisibility(View.VISIBLE);
				holder.extTitleView.setText(sourceId);
			} else {
				holder.extTitleView.setVisibility(View.GONE);
			}
			
			CharSequence value = TimeFormatUtil.formatRelativeTime(context, item.getTime());
			holder.time.setText(value);

			// Items from sender 515151 must be ImMessageItem instances. Their content joins the
			// headline (null shown as empty) and the local path through home_im_content_fmt, and
			// their activity label is hidden.
			if ("515151".equals(sender)) {
				holder.updateSendStatus(0, item.getType());
				ImMessageItem msgItem = (ImMessageItem) item;
				String snippet = item.getLocalPath();
				value = msgItem.getHeadline();
				holder.content.setText(context.getString(
						R.string.home_im_content_fmt, value != null ? value
								: "", snippet));
				holder.activityView.setVisibility(View.INVISIBLE);
			} else {
				holder.updateSendStatus(1,
						item.getType());
				value = item.getLocalPath();
				sourceId = item.getLabel();
				// A non-empty label is shown. Without one, senders other than 10000 keep an
				// invisible placeholder that still takes space, while sender 10000 drops the label
				// from the layout.
				if (!StringUtil.isEmpty(sourceId)) {
					holder.activityView.setText(sourceId);
					holder.activityView.setVisibility(View.VISIBLE);
				} else if (!"10000".equals(sender)) {
					holder.activityView.setText("");
					holder.activityView.setVisibility(View.INVISIBLE);
				} else {
					holder.activityView.setVisibility(View.GONE);
				}

				holder.content.setText(value != null ? value : "");
			}
			break;
		}
		
		return convertView;
	}
	
	
	/**
	 * Null until setList runs; a null list reads as zero items and null entries.
	 */
	private List items;
	
	public final List getList() {
		return items;
	}

	public final void setList(List list) {
		this.items = list;
	}
	
	public final void clearList() {
		if (this.items != null) {
			this.items.clear();
		}
	}
	
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		Object item = getItem(position);
		return (item instanceof String) ? 0 : 1;
	}
}
