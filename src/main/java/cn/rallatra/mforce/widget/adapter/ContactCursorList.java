/*
 * Lists the messages tied to one contact, whose id and name are read from the host arguments when
 * loadView first builds the view. loadCursor queries messages for the current app, message id,
 * user and that contact, applying the filter as the selection. Each loaded cursor also feeds
 * countUnread. Opening a message passes "contact_id" on, and also "contact_name" when a bundle is
 * used, so the next page stays on the same contact. The title sent to the host is built from the
 * configured title and the contact name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.RoleHelper;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 使用游标加载数据的联系人界面. <br />
 * 只显示与指定联系人相关的消息.
 */
public class ContactCursorList extends MessageListFragment {

    /**
     * Set in loadView from "contact_id" and null until then; loadCursor, openMessage and
     * updateFooterState all read it.
     */
    private String mContactId;
    
    private String mContactName;

    @Override
    public Cursor loadCursor(final ContactLoaderCallbacks loader) {
        final WidgetEnvironment host = getHost();
        final String appId = host.getAppId();
        final String userId = UserInfo.getInstance().getUserId();
        final String msgId = host.getMsgId();
        final String[] projection = getProjection();
        final String selection = getFilter();
        // Sorted by AppMsg.lastModifyTimestamp in descending order, so the most recently modified
        // message comes first.
        final String sortOrder = "AppMsg.lastModifyTimestamp DESC";
        return MessageQueries.queryMsgsByGroupRuleAndTime(host.getContext(), projection, appId, msgId, selection, sortOrder, userId, mContactId);
    }
    
	protected final String updateFooterState() {
		return mContactId;
	}

	@Override
    protected final boolean hasPullHeader() {
        return false;
    }
	
    @Override
    protected final View loadView(final View view, final LayoutInflater inflater, final ViewGroup container) {
        // A non-null view was already built and the arguments already read, so it is returned
        // without reading them again.
        if (view != null) {
            return view;
        }
        final View result = super.loadView(view, inflater, container);
        final WidgetEnvironment host = getHost();
        final Bundle arguments = host.getArguments();
        // The arguments are read after super.loadView and before getTitle, because getTitle needs
        // mContactName.
        mContactId = arguments.getString("contact_id");
        mContactName = arguments.getString("contact_name");
        final String title = getTitle();
        if (!StringUtil.isEmpty(title)) {
            // Message 1005 carries the computed title to the host, and it is sent only when the
            // title is non-empty.
            host.sendMessage(this, 1005, title);
        }
        return result;
    }

    @Override
    public final void onCursorLoaded(final ContactLoaderCallbacks loader, final Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // Unread counting runs after the superclass has handled the cursor.
        countUnread(cursor);
    }
    
    @Override
    protected final void openMessage(final WidgetEnvironment host, final String appId, final String appType, final String msgId) {
        final Bundle extra = new Bundle();
        extra.putString("contact_id", mContactId);
        WidgetHelper.openBehavior(host, appId, appType, msgId, extra);
    }
    
    @Override
    protected final void openMessageWithBundle(final WidgetEnvironment host, final String appId, final String appType, final String msgId, final Bundle extra) {
        // A null extra is replaced with a new Bundle so the contact keys can always be added; a
        // bundle from the caller is changed in place.
        final Bundle arguments = extra != null ? extra : new Bundle();
        arguments.putString("contact_id", mContactId);
        arguments.putString("contact_name", mContactName);
        super.openMessageWithBundle(host, appId, appType, msgId, arguments);
    }

    /**
     * With no contact name, the configured title is returned unchanged. For role 1 with a
     * non-empty title, the title and name fill widget_health_check_title: title T and name N give
     * that string formatted with T, then N. For role 1 without a title, and for every other role,
     * the name alone is the title.
     */
    protected String getTitle() {
        final String name = mContactName;
        String result = WidgetHelper.getTitle(getProperty());
        if (StringUtil.isEmpty(name)) {
            return result;
        }
        final WidgetEnvironment host = getHost();
        final Context context = host.getContext();
        UserInfo.getInstance().getUserId();
        final int role = RoleHelper.getRole();
        if (role == 1) {
            if (!StringUtil.isEmpty(result)) {
                result = context.getString(R.string.widget_health_check_title, result, name);
            } else {
                result = name;
            }
        } else {
            result = name;
        }
        return result;
    }
}
