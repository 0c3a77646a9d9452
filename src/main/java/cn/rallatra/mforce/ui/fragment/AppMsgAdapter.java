/*
 * Binds rows of an app-message cursor into list items that carry an extra title line. That title
 * is built from the address data in the row's data column and wrapped in a bracket format string.
 * Both holder-binding hooks go through one helper, which first runs the parent binding and then
 * looks up the extra title view. bindView runs two shared binders, then takes the title from a
 * per-message cache or computes and stores it; onDataUpdated drops that cache so titles are
 * rebuilt from new data.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.logic.message.AddressInfo;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.utils.AddressFormatUtil;
import cn.rallatra.mforce.widget.adapter.ItemViewBinder;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.rallatra.mforce.widget.adapter.ReplyItemBase;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.soldalix.mforce.R;

import java.util.HashMap;

public final class AppMsgAdapter extends StarredMsgAdapter {

    /**
     * The item adapter given to the constructor, cast to MessageFields so its getMsgId and
     * getBehaviorId can read key values from each cursor row.
     */
    private MessageFields<Cursor> messageAdapter;
    /**
     * Titles keyed by "msgId_behaviorId"; created on the first cache miss and set back to null by
     * onDataUpdated.
     */
    private HashMap<String, String> titleCache;

    public AppMsgAdapter(Context context, Cursor c, boolean autoRequery,
            PickerItemAdapter<Cursor> adapter) {
        super(context, c, autoRequery, adapter);
        // A raw cast; an adapter that is not a MessageFields throws ClassCastException here at
        // construction.
        messageAdapter = (MessageFields) adapter;
    }

    protected final void bindBaseHolder(MessageHolder holder, View convertView) {
        // createHolder and createStarredHolder both return AppMsgTitleHolder, so this cast holds
        // for holders made by this adapter.
        final AppMsgTitleHolder titleHolder = (AppMsgTitleHolder)holder;
        bindTitleHolder(titleHolder, convertView);
    }

    @Override
    protected final void bindItemView(StarredMsgHolder holder, View convertView) {
        final AppMsgTitleHolder titleHolder = (AppMsgTitleHolder)holder;
        bindTitleHolder(titleHolder, convertView);
    }

    private void bindTitleHolder(AppMsgTitleHolder titleHolder, View convertView) {
        // Calls the parent's bindItemView, not this class's override, which would call
        // bindTitleHolder again and recurse.
        super.bindItemView(titleHolder, convertView);
        titleHolder.extTitle = (TextView)convertView.findViewById(R.id.ext_title);
        titleHolder.extTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        final AppMsgTitleHolder holder = (AppMsgTitleHolder)view.getTag();
        ItemViewBinder.bindItemView(context, (MessageViewHolder)holder, (ReplyItemBase)messageAdapter, (Object)cursor);
        ItemViewBinder.bind(context, holder, messageAdapter, cursor);

        TextView extTitle = holder.extTitle;

        final String behaviorId = messageAdapter.getBehaviorId(cursor);
        // Example: msgId "m7" and behaviorId "b2" give key "m7_b2"; the same message under another
        // behavior gets its own cache entry.
        final String key = String.format("%s_%s", messageAdapter.getMsgId(cursor), behaviorId);
        String title = null;
        if (titleCache != null && titleCache.containsKey(key)) {
            title = titleCache.get(key);
        } else {
            // column 12 is AppMsgData.data
            String msgData = cursor.getString(12);
            AddressInfo info = AddressInfo.parse(msgData);
            String contactName = null;
            if (info != null) {
                contactName = AddressFormatUtil.getClientContactName(info);
            }
            // When parsing yields nothing or no contact name is found, the format receives an
            // empty string instead of null.
            title = mContext.getString(R.string.bracket_fmt_zh, contactName != null ? contactName : "");
            if (titleCache == null) {
                titleCache = new HashMap<String, String>();
            }
            titleCache.put(key, title);
        }
        extTitle.setText(title);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.app_msg_list_item_ext_title;
    }

    @Override
    protected final MessageHolder createHolder() {
        return new AppMsgTitleHolder();
    }

    @Override
    public final void onDataUpdated() {
        // The cache is dropped after the parent handles the update, so the next bindView of every
        // row recomputes its title from current data.
        super.onDataUpdated();
        if (titleCache != null) {
            titleCache.clear();
            titleCache = null;
        }
    }

    @Override
    protected final StarredMsgHolder createStarredHolder() {
        return new AppMsgTitleHolder();
    }
}
