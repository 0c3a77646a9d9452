/*
 * Lists card rows scoped by contact_id and parent_contact_id, which are read from the host
 * arguments when the view is first created. Rows come from AppMsgQuery.queryByKeyword filtered by
 * searchText. onLoadError sets searchText and onLoadRecovered clears it, and each then restarts
 * the loader. ShareCardDataAdapter turns the rows into cards. syncRead and fillNextPageTime work
 * on the same contact scope: the first through AppMsgQuery.updateAndNotify, the second by stamping
 * an outgoing MqttMessage with the scope and the last queried message id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.AppMsgQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class InteractionShareCardFragment extends CardListFragment {
    /**
     * Only index 0, the message id, is read from rows queried with these columns.
     */
    private static final String[] columns = {"AppMsg.msgId", "AppMsg.lastModifyTimestamp"};
    /**
     * Keyword passed to the query. It is null until onLoadError or onLoadRecovered sets it, and
     * updateFooterState also returns it.
     */
    private String searchText;
    private String contactId;
    private String parentContactId;

    @Override
    protected final boolean hasFooter() {
        return true;
    }

    @Override
    protected final MappedItemAdapter loadFirstPage() {
        return new ShareCardDataAdapter(getHost());
    }

    @Override
    protected final String updateFooterState() {
        return this.searchText;
    }

    @Override
    protected final void syncRead() {
        WidgetEnvironment env = getHost();
        // deleteDataList runs only when updateAndNotify returns true. Its exceptions are logged
        // and not rethrown.
        if (AppMsgQuery.getInstance(env.getContext().getApplicationContext()).updateAndNotify(env.getAppId(), UserInfo.getInstance().getUserId(), this.contactId, this.parentContactId)) {
            try {
                ServiceCalls.deleteDataList(new String[] {env.getAppId()});
            } catch (Exception e) {
                AppLogger.logError("InteractionShareCardList", "syncRead error", e);
            }
        }
    }

    @Override
    public final Cursor loadCursor(ContactLoaderCallbacks loaderCallbacks) {
        WidgetEnvironment widgetHost = getHost();
        Context context = widgetHost.getContext();
        return AppMsgQuery.queryByKeyword(context, dismissProgress(), widgetHost.getAppId(), UserInfo.getInstance().getUserId(), this.contactId, this.parentContactId, this.searchText);
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            WidgetEnvironment env = getHost();
            String userId = UserInfo.getInstance().getUserId();
            Bundle bundle = env.getArguments();
            // A missing argument key leaves its field unchanged, possibly null.
            if (bundle != null) {
                if (bundle.containsKey("contact_id"))
                    this.contactId = bundle.getString("contact_id");
                if (bundle.containsKey("parent_contact_id"))
                    this.parentContactId = bundle.getString("parent_contact_id");
            }
            Context context = env.getContext();
            // When countRelationUp returns 12 for the parent scope, the parent id is replaced by
            // the contact found for the current user, if one exists.
            if (12 == Contact.countRelationUp(context, this.parentContactId, userId)) {
                Contact contact = Contact.getContactById(context, userId, userId);
                if (contact != null)
                    this.parentContactId = contact.getContactId();
            }
        }
        return view;
    }

    @Override
    public final void onCursorLoaded(ContactLoaderCallbacks loaderCallbacks, Cursor cursor) {
        super.onCursorLoaded(loaderCallbacks, cursor);
        // The host gets message 1004 with argument 0 after every load, once the base class has
        // handled the cursor.
        getHost().sendMessage(this, 1004, Integer.valueOf(0));
    }

    @Override
    public final void onLoadError(String text) {
        super.onLoadError(text);
        this.searchText = text;
        restartLoader();
    }

    @Override
    public final void onLoadRecovered() {
        super.onLoadRecovered();
        // An empty string rather than null, so the restarted query runs with an empty keyword.
        this.searchText = "";
        restartLoader();
    }

    @Override
    protected final void fillNextPageTime(MqttMessage message) {
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        String appId = env.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        message.setExtension(this.contactId);
        message.setGrouping(this.parentContactId);
        Cursor cursor = AppMsgQuery.queryMemberMessages(context, columns, appId, userId, this.contactId, this.parentContactId);
        String msgId = null;
        // The last row in the query's order supplies the id. A null or empty cursor leaves msgId
        // null, and the message then keeps its existing id.
        if (cursor != null && cursor.moveToLast())
            msgId = cursor.getString(0);
        // The cursor is closed whenever it is non-null, whether or not a row was found.
        if (cursor != null)
            cursor.close();
        if (!StringUtil.isEmpty(msgId))
            message.setId(msgId);
    }

    @Override
    protected final boolean hasHeaderPull() {
        return false;
    }

    @Override
    protected final boolean allowsSend() {
        return false;
    }

    @Override
    protected final boolean showsSendingTip() {
        return true;
    }
}
