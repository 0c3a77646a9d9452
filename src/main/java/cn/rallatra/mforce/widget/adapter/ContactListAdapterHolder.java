/*
 * Row holder for ReplyListAdapter4. It keeps the text view found in bindItemView and the adapter
 * that created it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

public final class ContactListAdapterHolder extends MessageHolder {
    TextView textView;
    
    final ReplyListAdapter4 owner;
    
    public ContactListAdapterHolder(ReplyListAdapter4 owner) {
        this.owner = owner;
    }
}
