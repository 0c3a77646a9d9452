/*
 * Shows the replies to the host message as a list, sends text replies typed in the footer, and
 * reacts to MQTT broadcasts. loadView inflates the view, registers an MqttMessageReceiver and
 * sends the first page request tagged with localMsgId. addFooterItem stores and sends a reply and
 * keeps its id in sentMsgId. MqttMessageHandler compares each broadcast's refId with these id
 * fields to decide whether to send a follow-up request and whether to post what 5 to this list's
 * handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterVoiceListener;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class AppMsgReplyList extends ShareCardList implements FooterVoiceListener {
    private String title;
    private TextView titleView;
    private Footer footer;

    /**
     * Id returned by notifyMessageUpdate for the last reply sent here; the handler matches
     * incoming refIds against it.
     */
    String sentMsgId;
    /**
     * Ref id of the follow-up 3009 request that the handler builds after it sees the echo of
     * sentMsgId.
     */
    String msgId;
    String pendingMsgId;
    String localMsgId;

    /**
     * Receives the intents that MqttMessageReceiver forwards as what 1; it is created with this
     * object, so it dispatches on the looper of the thread that constructs the list.
     */
    Handler handler12 = new MqttMessageHandler(this);

    private MqttMessageReceiver receiver;
    private ReplyListAdapter3 adapter7;

    @Override
    public final String getSelection() {
        // The two ? placeholders stand for the app id and the user id. Only type 3006 rows match,
        // the same type addFooterItem sends, and only those whose status is not '0' and whose
        // parent is the host message.
        String selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type=3006 AND AppMsg.status!='0' AND AppMsg.parentMsgId=" + getHost().getMsgId();

        // When new messages are pending, only rows created at or after the loader's last item id
        // are selected; e.g. a last item id of 1700 appends AND AppMsg.createTimestamp>=1700.
        if (hasNewMsg()) {
            selection += " AND AppMsg.createTimestamp>=" + getDataLoader().getLastItemId();
        }
        return selection;
    }

    @Override
    protected final void fillFirstPageTime(MqttMessage msg) {
        // The first page request starts from the loader's first item key; with no key the id is
        // cleared, so the request carries none.
        String parentMsgId = getDataLoader().getFirstItemKey();

        if (!StringUtil.isEmpty(parentMsgId)) {
            msg.setId(parentMsgId);
        } else {
            msg.setId(null);
        }
        msg.setType("3009");
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean validate) {
        // Without a footer, which loadView sets on first inflation, nothing can be read and
        // submission fails.
        if (footer != null) {
            ImEditText e = footer.getEditText();
            String s = e.getText().toString();
            MqttMessage msg = state.getMessageContent();
            // Only a validating submit trims the text and rejects blank text with a message;
            // otherwise the raw text, spaces included, goes into the message.
            if (validate) {
                s = s.trim();
                if (StringUtil.isEmpty(s)) {
                    WidgetHelper.showMessageRes(getHost(), R.string.widget_text_empty);
                    return false;
                }
            }
            msg.setContent(s);
            return true;
        }
        return false;
    }

    @Override
    protected final void syncRead() {
        WidgetEnvironment environment = getHost();
        MqttMessage app = environment.getAppInfo();
        AppMsgManager appMsgManager = AppMsgManager.getInstance(environment.getContext().getApplicationContext());
        // ServiceCalls.deleteDataList runs only when markMessagesRead returns true; an exception
        // from it is logged and not rethrown.
        if (appMsgManager.markMessagesRead(environment.getAppId(), environment.getMsgId(), app != null ? app.getParentId() : null, UserInfo.getInstance().getUserId())) {
            try {
                ServiceCalls.deleteDataList(new String[] {environment.getAppId()});
            } catch (Exception e) {
                AppLogger.logError("ShareReplyList", "syncRead error", e);

            }
        }
    }

    @Override
    protected final boolean shouldShowEmpty() {
        return false;
    }

    @Override
    protected final boolean showHeaderEnabled() {
        return false;
    }

    @Override
    protected final boolean supportsRefresh() {
        return false;
    }

    @Override
    protected final boolean useCachedData() {
        return false;
    }

    @Override
    protected final void onStart() {
        // The listener is dropped before super.onStart(). loadView registers a new one, whether
        // it inflates a fresh view or reuses the existing one.
        if (receiver != null) {
            MForceApp.removeListener(receiver);
            receiver = null;
        }
        super.onStart();
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final boolean hasHeaderPull() {
        return false;
    }
    @Override
    protected final int getLayoutId() {
        return isPullMode() ? R.layout.widget_reply_pull_list : R.layout.widget_reply_list;

    }

    /**
     * Sets the footer up for text replies as AppMessageListFragment does for its reply footer:
     * smiley and item buttons (input mode 3) and no voice button (footer type 1), since only the
     * typed text is sent (addFooterItem).
     */
    private void bindFooterInput() {
        footer.setInputMode(3);
        footer.setFooterType(1);
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // All setup, including the first page request, runs only on first inflation. A reused
        // view skips it, apart from registering the listener again when it was dropped.
        if (view == null) {
            view = super.loadView(view, inflater, container);
            WidgetEnvironment environment = getHost();
            // Falls back to the widget_reply string when the property gives no title; deactivate
            // later shows this title with the reply count.
            title = WidgetHelper.getTitle(getProperty());
            if (StringUtil.isEmpty(title)) {
                title = environment.getContext().getString(R.string.widget_reply);
            }

            footer = (Footer) view.findViewById(R.id.widget_media_keyboard);
            // Registers this widget as the footer's FooterVoiceListener, whose addFooterItem(View)
            // callback sends the reply.
            footer.addFooterItem(this);
            bindFooterInput();
            receiver = new MqttMessageReceiver(this);
            MForceApp.addListener(receiver, "cn.soldalix.mforce.action.RECV_MQTT_MSG");
            String appId = environment.getAppId();

            String parentId = environment.getMsgId();
            MqttMessage msg = new MqttMessage();
            NetworkUtils2.fillDefaults(msg);
            msg.setAppId(appId);
            msg.setParentId(parentId);
            msg.setBehaviorId(environment.getBehaviorId());
            fillFirstPageTime(msg);
            msg.getAppId();
            // This random ref id lets MqttMessageHandler recognise the answer to this request and
            // notify the list.
            localMsgId = AppMsgManager.randomId();
            msg.setRefId(localMsgId);
            sendIgnoringResult(msg);
            UiUtils.enableCopyContextMenu(getListContainer());
        } else if (receiver == null) {
            receiver = new MqttMessageReceiver(this);
            MForceApp.addListener(receiver, "cn.soldalix.mforce.action.RECV_MQTT_MSG");
        }
        return view;
    }

    @Override
    protected final void initHeaders(ViewGroup container) {
        // The base headers come first; the reply header is added after them and its title view is
        // kept for deactivate.
        super.initHeaders(container);
        ViewGroup listContainer = getListContainer();
        LayoutInflater inflater = getHost().getInflater();
        View header = inflater.inflate(R.layout.widget_reply_list_header, listContainer, false);
        titleView = (TextView) header.findViewById(R.id.section_title);
        addHeaderItem(header);
    }

    @Override
    protected final ShareCardAdapter createAdapter() {
        // Built once and installed on the list; later calls, and getAdapter, return the same
        // adapter.
        if (adapter7 == null) {
            adapter7 = new ReplyListAdapter3(this, getHost());
            setListAdapter(adapter7);
        }
        return adapter7;
    }

    @Override
    protected final ShareCardAdapter getAdapter() {
        return adapter7;
    }
    @Override
    public final void addFooterItem(View addBtn) {
        WidgetEnvironment environment = getHost();
        if (environment.setLoading(true)) {
            Context context = environment.getContext();
            // The reply is a copy of the menu helper's message content, retyped as a 3006 reply to
            // the host message. Its id is cleared before notifyMessageUpdate, which returns the id
            // used from here on.
            MqttMessage msg = environment.getMenuHelper().copyMessageContent();
            msg.setType("3006");
            msg.setParentId(environment.getMsgId());
            msg.setId(null);
            AppPreferences.resetIllegalStatusA(context);
            AppMsgManager appMsgManager = AppMsgManager.getInstance(context.getApplicationContext());
            String id = appMsgManager.notifyMessageUpdate(msg, environment.getAppInfo().getParentId());
            if (id != null) {
                // Kept before sending so the handler can match the echo of this reply by its
                // refId.
                sentMsgId = id;
                String appId = environment.getAppId();
                try {
                    ServiceCalls.saveData(appId, id);
                } catch (Exception e) {
                    AppLogger.logError("ShareReplyList", "sendMessage error.",e);
                    // A failed send is logged, and the stored message is marked failed for this
                    // user.
                    appMsgManager.markSendFailed(appId, id, UserInfo.getInstance().getUserId());
                }

                ImEditText i = footer.getEditText();
                i.setText("");
                if (!footer.isKeyboardVisible()) {
                    UiUtil.hideSoftInput(context, i.getWindowToken());
                }
            }
        }
    }

    @Override
    protected final void deactivate() {
        if (titleView != null) {
            WidgetEnvironment environment = getHost();
            MqttMessage app = environment.getAppInfo();
            String countStr = app.getChildCount();
            int count = 0;
            if (!StringUtil.isEmpty(countStr)) {
                try {
                    // A missing or non-numeric child count shows as 0; e.g. "12" yields the title
                    // with 12, while "abc" is logged and yields 0.
                    count = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                    AppLogger.logError("ShareReplyList", "parseInt error.", e);
                }
            }
            titleView.setText(environment.getContext().getString(R.string.widget_reply_with_count, title, count));
        }
    }

 }
