/*
 * Lets the user pick a station node through SelectNodeList and stores the choice as the user's
 * type-3 contact binding for the app. Each time, it reports the choice to the host as event 1010
 * with the station id. The station can come from three places: an existing message in onPrepare,
 * the selector result in onActivityResult, or, once, the stored binding in onStop. needsLoad stops
 * onStop from loading when onPrepare has already restored a station. When a station is set and the
 * node defines "modifyConfirm" text, a click asks for confirmation first.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AcUri;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationSelectItem extends InputHintWidget
        implements View.OnClickListener {
    /**
     * Read from the node's "modifyConfirm" key when the view is built; null when the key is
     * absent.
     */
    private String confirmText;
    private boolean stationChosen;
    private String stationId;
    /**
     * One-shot flag: cleared by onPrepare when a station comes with the message, and by the first
     * onStop outside editing.
     */
    private boolean needsLoad = true;
    private AlertDialog confirmDialog;

    private synchronized void showConfirmDialog(String customHint) {
        Context context = getHost().getContext();
        // Built only once; later calls show the same dialog with the first message.
        if (confirmDialog == null) {
            confirmDialog = UiUtils.createDialog(context);
            confirmDialog.setTitle(context.getString(R.string.tip));
            confirmDialog.setMessage(customHint);
            DialogInterface.OnClickListener confirmListener = new StationConfirmListener(
                    this);
            // The cancel button has no listener, so it only closes the dialog.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    context.getString(R.string.confirm), confirmListener);
        }

        // Showing is skipped while the dialog is already up, so repeated clicks open it once.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    final void getStateKey() {
        WidgetEnvironment host = this.getHost();
        // Request code 3018 must match the case in onActivityResult that reads the chosen station.
        Intent intent = SelectNodeList.createIntent(host.getContext(),
                1, false, null, null,
                host.getAppId(), false, null, null,
                getEmptyMessage());
        WidgetHelper.startIntentForResult(host,
                intent, 3018);
    }

    @Override
    protected final boolean handleBack() {
        // True once the selector has returned a station.
        return stationChosen;
    }

    @Override
    protected final View loadView(View contentView,
                                  LayoutInflater inflater,
                                  ViewGroup parent) {
        if (contentView == null) {
            contentView = super.loadView(contentView, inflater,
                    parent);
            WidgetNode widget = this.getProperty();
            // Read once, when the view is first created.
            if (widget.hasKey("modifyConfirm")) {
                confirmText = widget.getString("modifyConfirm");
            }
        }

        return contentView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Cancelled or failed results go to the parent class; OK results with other request codes
        // are ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 3018: {
                    stationChosen = true;
                    WidgetEnvironment dispatcher = getHost();
                    String appId = dispatcher.getAppId();
                    String userId = UserInfo.getInstance().getUserId();
                    stationId = data
                            .getStringExtra("station_id");
                    // replace the user's stored station binding for this app
                    ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
                    // The old type-3 bindings for this app and user are deleted in the same batch
                    // as the insert, so only the new binding is left.
                    ops.add(ContentProviderOperation
                            .newDelete(AcUri.uri)
                            .withSelection(
                                    "appId=? AND contactType=? AND userId=?",
                                    new String[]{appId,
                                            String.valueOf(3), userId})
                            .build());

                    ContentValues values = new ContentValues();
                    // With an empty station id only the delete remains, which removes the stored
                    // binding.
                    if (!StringUtil.isEmpty(stationId)) {
                        ContactBinding contactBinding = new ContactBinding();
                        contactBinding.setAppId(appId);
                        contactBinding.setContactIds(stationId);
                        contactBinding.setUserId(userId);
                        contactBinding.setContactType(3);

                        contactBinding.fillValues(values);

                        ContentProviderOperation o = ContentProviderOperation
                                .newInsert(AcUri.uri)
                                .withValues(values).build();
                        ops.add(o);
                    }

                    try {
                        Context context = dispatcher.getContext();
                        ContentResolver r = context
                                .getContentResolver();
                        // The delete and the insert go to the provider in one applyBatch call on
                        // the "cn.soldalix.mforce" authority.
                        ContentProviderResult[] results = r
                                .applyBatch("cn.soldalix.mforce", ops);

                        if (results != null
                                && results.length == ops.size()) {
                            MFProvider.isBatchSuccessful(results);
                        }
                    } catch (Exception e) {

                    } finally {
                        // The list is cleared whether or not the batch succeeded.
                        ops.clear();
                    }

                    // The value text and event 1010 follow even when the batch throws.
                    this.setValueText(data
                            .getStringExtra("station_name"));
                    dispatcher.sendMessage(this, 1010, stationId);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        // The parent class prepares first, then a "node" entry from the message overrides its
        // value.
        super.onPrepare(state);
        MqttMessage msg = state.getMessageContent();
        if (msg != null) {
            List<ContactUser> selectedIds = msg
                    .getSupplementList();

            if (selectedIds != null && !selectedIds.isEmpty()) {
                ContactUser item;
                for (Iterator<ContactUser> iterator = selectedIds
                        .iterator(); iterator.hasNext(); ) {
                    item = iterator.next();

                    // Only the first entry of type "node" is used: its user id and name become the
                    // station id and text, and the method returns.
                    if ("node".equals(item.getType())) {
                        needsLoad = false;

                        stationId = item.getUserId();
                        this.setValueText(item.getUserName());

                        WidgetEnvironment host = this
                                .getHost();

                        host.sendMessage(this, 1010,
                                stationId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Null until a station is restored, selected or loaded.
     */
    public final String getStationId() {
        return stationId;
    }

    /**
     * The "addConfirm" text of the node (as PhotoItem and AttachmentItem use it): shown when no
     * station is chosen, and by the selector when it has nothing to list. "" when absent.
     */
    public final String getEmptyMessage() {
        return WidgetHelper.getAddConfirm(getProperty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_child_container: {
                // Without a current station or confirm text the selector opens directly; otherwise
                // the user must confirm first.
                if (StringUtil.isEmpty(stationId)
                        || StringUtil.isEmpty(confirmText)) {
                    getStateKey();
                } else {
                    showConfirmDialog(confirmText);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        WidgetEnvironment host = getHost();
        // Loads only outside edit mode, and only once.
        if (!WidgetHelper.isEditingAppMsg(host)
                && needsLoad) {
            needsLoad = false;

            Context context = host.getContext();

            // The stored binding is loaded only when the node defines confirm text.
            if (!StringUtil.isEmpty(confirmText)) {
                // Looks up with the host's behavior id first, and falls back to a lookup with null
                // when that returns null.
                String[] contactIds = ContactBinding
                        .getContactIds(
                                context,
                                host.getAppId(),
                                UserInfo.getInstance()
                                        .getUserId(), 3,
                                "0", host.getBehaviorId());

                if (contactIds == null) {
                    contactIds = ContactBinding.getContactIds(
                            context, host.getAppId(),
                            UserInfo.getInstance()
                                    .getUserId(), 3,
                            "0", null);
                }

                // The last id is used, so {"a","b"} gives "b"; if findOrg finds no node for it,
                // nothing changes.
                if (contactIds != null && contactIds.length > 0) {
                    ContactNode station = ContactNode
                            .findOrg(
                                    context,
                                    contactIds[contactIds.length - 1],
                                    UserInfo.getInstance()
                                            .getUserId());

                    if (station != null) {
                        stationId = station.getContactId();
                        String text = station.getName();
                        setValueText(text != null ? text : "");

                        host.sendMessage(this, 1010,
                                stationId);
                    }
                }
            }
        }
    }

}
