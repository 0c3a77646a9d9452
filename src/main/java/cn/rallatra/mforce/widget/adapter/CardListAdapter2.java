/*
 * Shows the ParentInfo items in cards as one text line per row for ContactCardListWidget, which
 * assigns cards directly and calls notifyDataSetChanged. Each recycled row keeps its title view in
 * a CardViewHolder2 stored as its tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.ParentInfo;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.soldalix.mforce.R;

import java.util.List;

final class CardListAdapter2 extends BaseListAdapter {

    /**
     * Set by the owning widget; null or empty gives zero rows.
     */
    List<ParentInfo> cards;
    private Context context;

    final ContactCardListWidget owner;

    public CardListAdapter2(ContactCardListWidget owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return cards != null && !cards.isEmpty() ? cards.size() : 0;
    }

    @Override
    public final long getItemId(int position) {

        return position;
    }

    @Override
    public final Object getItem(int position) {

        // There is no range check, so position must be below getCount.
        return cards == null ? null : cards.get(position);
    }

    @SuppressWarnings("null")
    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {

        CardViewHolder2 holder = null;
        View view = convertView;

        // A new row gets a holder in its tag; a recycled convertView already carries one.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.app_msg_class_contes_history_list_item_starred, null, false);

            holder = new CardViewHolder2(this);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (CardViewHolder2) view.getTag();
        }

        ParentInfo card = (ParentInfo) getItem(position);
        String cardAttr = "";

        String cardId;
        String contactName;
        String startTime;
        String endTime;

        if (card != null) {
            cardId = card.getName();
            contactName = card.getEntruster();
            startTime = card.getStartDate();
            endTime = card.getEndDate();

            // card_list_item receives the entruster, the name, the start date and the end date, in
            // that order; a null card leaves the line empty.
            cardAttr = context.getString(R.string.card_list_item,
                    contactName, cardId,
                    startTime, endTime
            );
        }

        holder.titleView.setText(cardAttr == null ? "" : cardAttr);

        return view;
    }

}
