/*
 * Shows one app's messages and lets the user act on a row according to its local status. Loader 0
 * fills the list through a CursorMessageFields helper. A tap or long press stores the row's
 * message id in selectedMessageId and then opens either one of two dialogs that are built on first
 * use and then cached, or the superclass action dialog. onDialogItemClick tells the dialogs apart
 * by comparing the builder it receives with the cached optionsBuilder or deleteBuilder. The
 * arguments read in onActivityCreated must be in place before the loader starts, because
 * onCreateLoader uses appId and showOnlyNotify.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

public class AppMessageListFragment extends AppMsgListFragment2 implements
        AdapterView.OnItemLongClickListener, DialogItemListener {

    /**
     * The row handlers read cursor columns by position, and in this array index 1 is AppMsg.msgId
     * and index 4 is AppMsg.localStatus, so reordering these entries would shift those reads;
     * unreadCount and the Child columns come from joined tables.
     */
    protected static final String messageProjection[] = {
            "AppMsg._id AS _id", "AppMsg.msgId",
            "AppMsg.summary", "AppMsg.preview",
            "AppMsg.localStatus", "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId", "AppMsg.fromUserId",
            "AppMsg.contentType", "Statictics.unreadCount AS unreadCount",
            "Child.localStatus", "Child.fromUserId", "AppMsg.importance"
    };

    protected String appId;
    protected String memberUserId;
    protected String memberType;
    protected boolean showOnlyNotify;

    private CursorMessageFields adapter4;
    private OptionsDialogBuilder optionsBuilder;
    private Dialog optionsDialog;
    private OptionsDialogBuilder deleteBuilder;
    private Dialog deleteDialog;

    /**
     * Holds the message id of the row last tapped or long-pressed; the dialog callbacks read it
     * later, so it must be set before any dialog that acts on it is shown.
     */
    String selectedMessageId;
    private AlertDialog deleteConfirmDialog;

    public static AppMessageListFragment newInstance(Bundle bundle) {
        AppMessageListFragment f = new AppMessageListFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Builds the options dialog on first use and reuses it afterwards; if DialogHelper.create
     * returns null, nothing is cached or shown, so the next call tries again. optionsBuilder is
     * kept because onDialogItemClick identifies this dialog by that exact reference.
     */
    private synchronized void showOptionsDialog() {
        if (optionsDialog == null) {
            OptionsDialogBuilder builder = DialogHelper.create(getActivity(), this, true);
            if (builder == null) {
                return;
            }
            optionsBuilder = builder;
            Resources res = getActivity().getResources();
            builder.setTitle(res.getString(R.string.widget_options_dialog_title));
            builder.addItems(res.getStringArray(R.array.widget_item_list_handle_failed));
            DialogHelper.update(builder);
            optionsDialog = builder.getDialog();
            optionsDialog.setCanceledOnTouchOutside(true);
        }
        // Skipping show() while the dialog is already visible stops a repeated tap from showing it
        // again.
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    /**
     * Uses the same build-once-and-cache pattern as showOptionsDialog, but with the delete item
     * list; deleteBuilder is the reference that onDialogItemClick matches.
     */
    private synchronized void showDeleteDialog() {
        if (deleteDialog == null) {
            OptionsDialogBuilder builder = DialogHelper.create(getActivity(), this, true);
            if (builder == null) {
                return;
            }
            deleteBuilder = builder;
            Resources res = getActivity().getResources();
            builder.setTitle(res.getString(R.string.widget_options_dialog_title));
            builder.addItems(res.getStringArray(R.array.widget_item_list_delete));
            DialogHelper.update(builder);
            deleteDialog = builder.getDialog();
            deleteDialog.setCanceledOnTouchOutside(true);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public Cursor queryMessages(Context context, String constraint) {
        "creator".equals(memberType);
        // Returns the member's ended messages for this app, newest first by lastModifyTimestamp
        // and narrowed by the filter constraint, with the same projection that the row handlers
        // index into.
        return MessageQueries.queryEndedMsgsFiltered(context, messageProjection, appId, memberType,
                memberUserId, "AppMsg.lastModifyTimestamp DESC",
                constraint, true, false, null, null, false);
    }

    @Override
    protected final StarredMsgAdapter createAdapter(Context context, Cursor cursor,
                                                    boolean showUnread, PickerItemAdapter<Cursor> pickerAdapter) {
        // Starts from the superclass adapter and only turns on stars for it.
        StarredMsgAdapter adapter = super.createAdapter(context, cursor, showUnread, pickerAdapter);
        adapter.enableStars();
        return adapter;
    }

    @Override
    protected final boolean isSelectionEnabled() {
        return false;
    }

    protected final void markMessageStatus(String messageId, String position) {
        // Passes position ahead of messageId to deleteFailedMessage and scopes the call to the
        // current user.
        AppMsgManager.getInstance(getActivity()).deleteFailedMessage(position, messageId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder source, int position) {
        // Sources are compared by identity, so a builder other than the two cached ones falls
        // through and returns false.
        if (source == optionsBuilder) {
            switch (position) {
                case 0:
                    String messageId = selectedMessageId;
                    final Context context = getActivity();
                    AppMsgManager manager =
                            AppMsgManager.getInstance(context.getApplicationContext());
                    try {
                        // In case 0, AppPreferences.resetIllegalStatusA runs first, and saveData
                        // is called only when markMessageRead returns true. Any exception is
                        // logged and the message is marked send-failed instead of being thrown on.
                        AppPreferences.resetIllegalStatusA(context);
                        if (manager.markMessageRead(appId, messageId, UserInfo.getInstance().getUserId())) {
                            ServiceCalls.saveData(appId, messageId);
                        }
                    } catch (Exception e) {
                        AppLogger.logError("CloseMessageListFragment", "onReCommitMessage error", e);
                        manager.markSendFailed(appId, messageId, UserInfo.getInstance().getUserId());
                    }
                    return true;
                case 1:
                    messageId = selectedMessageId;
                    // Case 1 needs the stored AppMsg and its JSON data parsed into an MqttMessage;
                    // a missing record or unparsable data only logs a warning, and the click still
                    // counts as handled.
                    final AppMsg appMsg = AppMsg.findByMsgIdInApp(getActivity(),
                            appId, messageId, UserInfo.getInstance().getUserId());
                    if (appMsg == null) {
                        AppLogger.logWarning("CloseMessageListFragment",
                                "onEditMessage failed, AppMsg is Null.");
                        return true;
                    }
                    MqttMessage message = null;
                    String json = appMsg.getData();
                    if (json != null) {
                        message = MqttMessage.parse(json);
                    }
                    if (message == null) {
                        AppLogger.logWarning("CloseMessageListFragment",
                                "onEditMessage failed, AppMsg data is Null.");
                        return true;
                    }
                    String behaviorId = message.getBehaviorId();
                    // The edit screen opens only when the parsed message carries a non-empty
                    // behavior id; otherwise the click is consumed without doing anything.
                    if (!StringUtil.isEmpty(behaviorId)) {
                        final Bundle b = new Bundle();
                        b.putBoolean("edit_app_msg", true);
                        Intent intent = WidgetActivity.createIntent(getActivity(), appId,
                                messageId, behaviorId, b);
                        startActivity(intent);
                    }
                    return true;
                case 2:
                    appId = appId;
                    selectedMessageId = selectedMessageId;
                    // The confirmation dialog is built once and reused. The negative button has no
                    // listener, so it only dismisses the dialog, and OwnerClickListener, given
                    // this fragment, handles the positive button.
                    if (deleteConfirmDialog == null) {
                        final Context context1 = getActivity();
                        deleteConfirmDialog = UiUtils.createDialog(context1);
                        deleteConfirmDialog.setTitle(R.string.tip);
                        deleteConfirmDialog.setMessage(context1
                                .getString(R.string.widget_delete_alert_message));
                        deleteConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                context1.getString(R.string.cancel),
                                (DialogInterface.OnClickListener) null);
                        deleteConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                context1.getString(R.string.ok), new OwnerClickListener(this));
                        deleteConfirmDialog.setCanceledOnTouchOutside(true);
                    }
                    deleteConfirmDialog.show();
                    return true;
            }
        } else if (source == deleteBuilder) {
            switch (position) {
                case 0:
                    // Item 0 is the only item handled in the delete dialog; it deletes by the
                    // selected id as a parent message id, for the current user.
                    String appId = this.appId;
                    String msgId = selectedMessageId;
                    final Context context = getActivity();
                    final AppMsgManager manager =
                            AppMsgManager.getInstance(context.getApplicationContext());
                    manager.deleteByParentMsgId(context, appId, msgId,
                            UserInfo.getInstance().getUserId(), true);
                    return true;
            }
        }
        // An unmatched source or position returns false, which tells the dialog that the click was
        // not consumed.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The string keys that are absent leave their fields null, and show_only_notify defaults
        // to false.
        Bundle bundle = getArguments();
        appId = bundle.getString("app_id");
        memberUserId = bundle.getString("member_user_id");
        memberType = bundle.getString("member_type");
        showOnlyNotify = bundle.getBoolean("show_only_notify", false);

        adapter4 = new CursorMessageFields();
        adapter4.setContextAndUser(getActivity(), UserInfo.getInstance().getUserId());
        // showOnlyNotify pins the field helper here, and its inverse is passed to both the loader
        // and initAdapter.
        adapter4.setPinned(showOnlyNotify);

        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        // Loader id 0 must match the case handled in onLoadFinished; initLoader reuses an existing
        // loader with that id instead of creating another.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle loaderArgs) {
        // The loader is given the same adapter4 helper and this fragment along with the app and
        // user ids.
        return new MessageLoader(getActivity(), appId,
                UserInfo.getInstance().getUserId(), adapter4, this,
                !showOnlyNotify);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        CursorMessageFields fields = this.adapter4;
        // Any status other than -14 goes to the superclass action dialog and leaves
        // selectedMessageId unchanged.
        int status = cursor.getInt(4);
        if (status != -14) {
            showActionDialog(cursor, this.adapter4, appId);
            return;
        }
        // Status -14 gets the options for handling a failed message
        this.selectedMessageId = cursor.getString(1);
        showOptionsDialog();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Cursor rowCursor = (Cursor) parent.getItemAtPosition(position);
        CursorMessageFields fields = this.adapter4;
        int status = rowCursor.getInt(4);
        // The id is recorded before branching so that whichever dialog opens acts on this row.
        // The long press is consumed only when the delete dialog opens.
        this.selectedMessageId = rowCursor.getString(1);
        if (status == -14) {
            showOptionsDialog();
            return false;
        }
        // Statuses -13 and -12 open no dialog and leave the press unconsumed; every other status
        // except -14 gets the delete dialog.
        if (status == -13) {
            // do nothing
        } else if (status == -12) {
            // do nothing
        } else {
            showDeleteDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {
            case 0:
                // Loader 0 delivers a CursorBundle to the shared helper; results from any other
                // loader id are ignored.
                initAdapter((CursorBundle) data, adapter4, !showOnlyNotify);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
