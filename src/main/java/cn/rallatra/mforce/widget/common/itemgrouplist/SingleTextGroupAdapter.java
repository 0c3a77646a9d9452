/*
 * Section adapter over contacts. It shows each contact's name as the row's primary text, using an
 * empty string when the name is null.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;

public final class SingleTextGroupAdapter extends ObjectGroupAdapter<Contact> {

    public SingleTextGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindView(int position, ItemViewHolder holder) {
        Contact item = getItem(position);
        final String text1 = item.getName();
        holder.primaryText.setText(text1 != null ? text1 : "");
    }

}
