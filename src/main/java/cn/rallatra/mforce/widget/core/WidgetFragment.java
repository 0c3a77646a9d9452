/*
 * Shows a form built from behavior data and fills it from one stored app message, then keeps it in
 * step with later changes to that message. onCreate reads the ids from the arguments. onCreateView
 * loads the behavior text and the AppMsg, builds a WidgetEnvironment and a FormItemBase
 * controller, and puts the built view in a FrameLayout. It loads data only when the parsed message
 * has an id. Outside edit mode, onActivityCreated registers an AppMsgObserver whose debounced
 * what-0 message reloads the record, may rebuild the form for a new behavior id, and reloads its
 * data. The later lifecycle callbacks forward to the controller, and onDestroyView unregisters the
 * observer, clears the queue and destroys the controller.
 */
package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.soldalix.mforce.R;

public class WidgetFragment extends DualPanelFragment implements Handler.Callback, BooleanChecker {

    private String appId;

    private String appMsgId;

    private String appBehaviorId;

    /**
     * Stays null until onCreateView creates it and becomes null again in onDestroyView, so every
     * lifecycle callback checks it first.
     */
    private FormItemBase uiController;

    private AppMsgObserver observer;

    /**
     * Uses this fragment as its callback. What 0 reloads the message and what 1 syncs its local
     * status, and onDestroyView removes both.
     */
    private Handler handler = new Handler(this);

    /**
     * Defaults to true. When set, a reload that finds a different behavior id on the message
     * rebuilds the whole form.
     */
    private boolean observeBehaviorChanging;

    /**
     * Created only when the message record is found on creation; its current ids are cleared in
     * onDestroyView.
     */
    private AppPreferences msgLoader;

    private WidgetEnvironment widgetContext;

    /**
     * The root returned from onCreateView. It holds exactly one content view, which a behavior
     * change replaces.
     */
    private FrameLayout container;

    /**
     * Stays true unless onCreateView loads a message with an id, in which case it takes the value
     * of hasSelectedChild.
     */
    private boolean dataLoaded = true;

    /**
     * The bundle must not be null, because onCreate and onCreateView read arguments without
     * checking.
     */
    static WidgetFragment newInstance(Bundle bundle) {
        WidgetFragment f = new WidgetFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Sets the recipient list from the member records of this message, app and user; a null
     * message is skipped.
     */
    private void fillMessageInfo(MqttMessage message, String id, String appId, String userId) {
        if (message != null) {
            message.setToUsers(MessageQueries.getMsgMemberRecords(getActivity(), id, appId, userId));
        }
    }

    /**
     * Reloads the message from the database and rebinds the form, as a change notification does.
     */
    final void refresh() {
        // Posts at once with no debounce. A reload the observer has already queued still runs
        // later as well.
        handler.sendEmptyMessage(0);
    }

    /**
     * Hook for subclasses, called after each content view is added, both on creation and after a
     * behavior rebuild.
     */
    protected void onWidgetViewAdded(View contentView) {

    }

    /**
     * Every parse, build or load failure ends here. By default it only closes the fragment.
     */
    protected void finishWithError() {
        closeSelf();
    }

    @Override
    public final boolean isSelectable() {
        // Without a controller nothing can have changed, so the result is false.
        if (uiController != null) {
            return uiController.hasRootChanges();
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        if (isAdded()) {
            switch (message.what) {
                case 0:
                    Activity activity = getActivity();
                    //重新从数据库取Msg对象 (a window without a message, as onCreateView, has none)
                    AppMsg account = StringUtil.isEmpty(appMsgId) ? null
                            : AppMsg.findByMsgIdInApp(activity, appId, appMsgId, UserInfo.getInstance().getUserId());
                    // Set only when the stored data parses to a message with a non-empty id, and
                    // only then is the form reloaded below.
                    boolean dataChanged = false;
                    if (account == null) {
                        AppLogger.logWarning("AppMsgContentObserver", String.format("App Msg[id: %s] not found while data changed.", appMsgId));
                    } else {
                        String data = account.getData();
                        if (!StringUtil.isEmpty(data)) {
                            // The account is updated even when the parsed id is empty and the form
                            // will not reload.
                            widgetContext.setAccount(account);
                            MqttMessage newData = MqttMessage.parse(data);
                            //注意：当ID为空的时候，表示消息尚未加载
                            if (!StringUtil.isEmpty(newData.getId())) {
                                fillMessageInfo(newData, appMsgId, appId, UserInfo.getInstance().getUserId());
                                widgetContext.setAppInfo(newData);
                                dataChanged = true;
                            }
                        }
                        // Labelled so that a failed rebuild can skip straight past the rest of the
                        // rebuild. The dataChanged step after this block is still reached.
                        behaviorChange:
                        if (observeBehaviorChanging) {
                            String newBehaviorId = account.getBehaviorId();
                            // The new id is stored before its record is loaded. If the record is
                            // missing, the next change carrying the same id will not try again.
                            if (!StringUtil.isEmpty(newBehaviorId) && !StringUtil.equalsNonNull(newBehaviorId, appBehaviorId)) {
                                appBehaviorId = newBehaviorId;
                                widgetContext.setBehaviorId(newBehaviorId);
                                BehaviorRecord app = BehaviorRecord.load(activity, appBehaviorId, UserInfo.getInstance().getUserId());
                                if (app == null) {
                                    AppLogger.logWarning("WidgetFragment", String.format("App behavior[id: %s] not found on appBehaviorIdChanged.", appBehaviorId));
                                } else {
                                    String behaviorData = app.getData();
                                    // The old view and the old controller are removed before the
                                    // new one is parsed. A failure after this point leaves the
                                    // container empty.
                                    container.removeAllViews();
                                    uiController.onDestroy();
                                    try {
                                        // The new controller shares widgetContext, which already
                                        // holds the new account, the app info and the behavior id.
                                        uiController = FormItemBase.create(behaviorData, widgetContext);
                                    } catch (RuntimeException e) {
                                        AppLogger.logError("WidgetFragment", "onAppBehaviorIdChanged WidgetUIController parseBehavior error.", e);
                                        showLongToast(R.string.widget_behavior_data_error);
                                        finishWithError();
                                        break behaviorChange;
                                    }

                                    View contentView = null;
                                    try {
                                        contentView = uiController.buildView(container);
                                    } catch (RuntimeException e) {
                                        AppLogger.logError("WidgetFragment", "onAppBehaviorIdChanged WidgetUIController buildUI error.", e);
                                        showLongToast(R.string.widget_build_ui_error);
                                        finishWithError();
                                        break behaviorChange;
                                    }

                                    // Uses the same full-size layout as onCreateView.
                                    container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    onWidgetViewAdded(contentView);
                                }
                            }
                        }

                        //注意：当ID为空的时候，表示消息尚未加载
                        if (dataChanged) {
                            // After a rebuild, this is what first loads the message into the new
                            // controller. layoutAll runs only when hasSelectedChild reports true.
                            try {
                                uiController.onResume();
                                if (uiController.hasSelectedChild()) {
                                    uiController.layoutAll();
                                }
                            } catch (RuntimeException e) {
                                AppLogger.logError("WidgetFragment", "onLoadData error.", e);
                                showLongToast(R.string.widget_load_data_error);
                                finishWithError();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 1:
                    // The parsed message that onCreateView posted for a record whose local status
                    // was -10.
                    MqttMessage data = (MqttMessage) message.obj;
                    // ServiceCalls.deleteDataList for this app runs only when updateLocalStatus
                    // returns true, and a failure there is only logged.
                    if (data != null && AppMsgManager.getInstance(getActivity().getApplicationContext()).updateLocalStatus(appId, data.getId(), data.getParentId(), UserInfo.getInstance().getUserId())) {
                        try {
                            ServiceCalls.deleteDataList(new String[]{ appId });
                        } catch (Exception e) {
                            AppLogger.logError("WidgetFragment", "syncRead error", e);
                        }
                    }
                    break;
            }
        }

        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // In edit mode the controller refreshes its data unless the saved state carries
        // "state:msg_data", so restored edits are kept.
        if (arguments != null && arguments.getBoolean("edit_app_msg", false)) {
            if (savedInstanceState == null || !savedInstanceState.containsKey("state:msg_data")) {
                if (uiController != null) {
                    uiController.refreshData();
                }
            }
        }
        // Both ids must be set, and edit mode turns the observer off, so stored changes never
        // reload a form that is being edited.
        if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(appMsgId) && (arguments == null || !arguments.getBoolean("edit_app_msg", false))) {
            observer = new AppMsgObserver(handler);
            Uri uri = AppMsgManager.getSingleMsgNotifyUri(appId, appMsgId);
            // With notifyForDescendants false, only changes to this exact message URI are
            // reported.
            getActivity().getContentResolver().registerContentObserver(uri, false, observer);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uiController != null) {
            uiController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        appId = args.getString("app_id");
        appMsgId = args.getString("app_msg_id");
        appBehaviorId = args.getString("app_behavior_id");
        // The flag is removed after it is read. A recreated fragment that reuses these arguments
        // falls back to the default of true.
        observeBehaviorChanging = args.getBoolean("observe_app_behavior_id_changing", true);
        args.remove("observe_app_behavior_id_changing");
        StatusNotifier.cancelNotifications(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();

        // Behavior data passed inline takes precedence over looking up the stored record by id.
        String behaviorData = arguments.getString("app_behavior_data");
        if (StringUtil.isEmpty(behaviorData)) {
            behaviorData = BehaviorRecord.getData(activity, appBehaviorId, UserInfo.getInstance().getUserId());
        }
        if (StringUtil.isEmpty(behaviorData)) {
            AppLogger.logWarning("WidgetFragment", String.format("App behavior data[id: %s] found nothing on creating.", appBehaviorId));
            finishWithError();
            return null;
        }
        MqttMessage messageContent = null;
        AppMsg account = null;
        if (!StringUtil.isEmpty(appMsgId)) {
            String userId = UserInfo.getInstance().getUserId();
            account = AppMsg.findByMsgIdInApp(activity, appId, appMsgId, userId);
            if (account == null) {
                AppLogger.logWarning("WidgetFragment", String.format("App Msg[id: %s] not found on creating.", appMsgId));
            } else {
                String msgBehaviorId = account.getBehaviorId();
                // The message's own behavior id replaces the requested one only when all of these
                // hold: it is non-empty and not "0", no inline data was given, it differs from the
                // current id, and app_msg_behavior_id_decide is true.
                if (!StringUtil.isEmpty(msgBehaviorId) && !"0".equals(msgBehaviorId) && !arguments.containsKey("app_behavior_data")
                        && !StringUtil.equalsNonNull(msgBehaviorId, appBehaviorId)
                        && arguments.getBoolean("app_msg_behavior_id_decide", false)) {
                    appBehaviorId = msgBehaviorId;
                    behaviorData = BehaviorRecord.getData(activity, appBehaviorId, userId);
                    if (StringUtil.isEmpty(behaviorData)) {
                        AppLogger.logWarning("WidgetFragment", String.format("App behavior data[id: %s] found nothing on creating.", appBehaviorId));
                        finishWithError();
                        return null;
                    }
                }

                msgLoader = new AppPreferences(getActivity());
                // Records the message sender and the app as the current pair. onDestroyView clears
                // them.
                msgLoader.setCurrentAppAndContact(account.getFromUserId(), appId);

                String msgContent = account.getData();
                // Null, empty or whitespace-only data closes the fragment before any environment
                // is built.
                if (msgContent == null || msgContent.trim().length() <= 0) {
                    AppLogger.logWarning("WidgetFragment", String.format("App Msg[id: %s] msgData is Empty.", appMsgId));
                    finishWithError();
                    return null;
                }

                messageContent = MqttMessage.parse(msgContent);
                fillMessageInfo(messageContent, appMsgId, appId, userId);
            }
        }

        // Built even when there is no message, in which case the account and the app info stay
        // null.
        widgetContext = new WidgetEnvironment();
        widgetContext.setAppId(appId);
        widgetContext.setMsgId(appMsgId);
        widgetContext.setBehaviorId(appBehaviorId);
        widgetContext.setContainer(new WidgetContainer(this));
        widgetContext.attachContext(getActivity());
        widgetContext.setInflater(LayoutInflater.from(getActivity()));
        widgetContext.setArguments(getArguments());
        widgetContext.setAccount(account);
        widgetContext.setAppInfo(messageContent);

        try {
            uiController = FormItemBase.create(behaviorData, widgetContext);
        } catch (RuntimeException e) {
            AppLogger.logError("WidgetFragment", "onCreateView WidgetUIController parseBehavior error.", e);
            showLongToast(R.string.widget_behavior_data_error);
            finishWithError();
            return null;
        }

        // The saved state is visible to widgets only while buildView runs and is cleared straight
        // after.
        widgetContext.setState(savedInstanceState);
        this.container = new FrameLayout(activity);

        View contentView = null;
        try {
            contentView = uiController.buildView(this.container);
        } catch (RuntimeException e) {
            AppLogger.logError("WidgetFragment", "onCreateView WidgetUIController buildUI error.", e);
            showLongToast(R.string.widget_build_ui_error);
            finishWithError();
            return null;
        }

        widgetContext.setState((Bundle) null);

        //注意：当ID为空的时候，表示消息尚未加载
        if (messageContent != null && !StringUtil.isEmpty(messageContent.getId())) {
            try {
                uiController.onResume();
                // Layout runs only when the controller reports a selected child.
                dataLoaded = uiController.hasSelectedChild();
                if (dataLoaded) {
                    uiController.layoutAll();
                }
            } catch (RuntimeException e) {
                AppLogger.logError("WidgetFragment", "onCreateView WidgetUIController loadData error.", e);
                showLongToast(R.string.widget_load_data_error);
                finishWithError();
                return null;
            }

            if (account != null && account.getLocalStatus() == -10) {
                // A stored local status of -10 schedules the what-1 status sync 500 ms later,
                // carrying the parsed message.
                handler.sendMessageDelayed(handler.obtainMessage(1, messageContent), 500);
            }
        }

        this.container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onWidgetViewAdded(contentView);

        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (observer!= null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (uiController != null) {
            uiController.onDestroy();
            uiController = null;
        }
        if (msgLoader != null) {
            msgLoader.clearCurrentIds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiController != null) {
            FormItemBase.releaseStatics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uiController != null) {
            FormItemBase.initStatics();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uiController != null) {
            uiController.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (uiController != null) {
            uiController.onStart();
        }
        StatusNotifier.cancelNotifications(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (uiController != null) {
            uiController.onPause();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (uiController != null) {
            uiController.loadState(savedInstanceState);
        }
    }
}
