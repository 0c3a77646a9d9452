/*
 * Extends the text-editing fragment so that, in single-submit mode, the entered text goes into one
 * product's row of a table carried by a stored MQTT message, which is then sent. onActivityCreated
 * reads the arguments and parses that message. submit edits the row and sends it through a
 * MessageSender. onResult handles the reply and finishes with the returned message id. Outside
 * single-submit mode, the parent's submit runs.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.soldalix.mforce.R;

import java.util.List;

public final class SubmitFormFragment extends EditProductTextFragment implements ResultListener2 {
    private String productId;
    private boolean singleSubmit;
    private String submitData;
    /**
     * Stays null when single_submit_data is absent or empty, and then submit sends nothing.
     */
    private MqttMessage pendingMessage;
    /**
     * Created on the first send with this fragment as the result listener, and destroyed in
     * onDestroyView.
     */
    private MessageSender sender;

    public static SubmitFormFragment newInstance(String title, String text,
                                                 String hintText, String emptyToastText,
                                                 int maxByteLength, int lines,
                                                 String productId,
                                                 String singleSubmitData, String desc) {
        Bundle args = new Bundle();
        args.putString("text", text);
        if (title != null) {
            args.putString("title", title);
        }
        if (hintText != null) {
            args.putString("hint_text", hintText);
        }
        SubmitFormFragment f = new SubmitFormFragment();
        f.setArguments(args);
        args = f.getArguments();
        args.putString("empty_text_toast", emptyToastText);
        args.putString("product_id", productId);
        // single_submit is stored as true here, so fragments made by newInstance take the
        // single-submit path.
        args.putBoolean("single_submit", true);
        args.putString("single_submit_data", singleSubmitData);
        f.setArguments(args);
        args = f.getArguments();
        args.putInt("maxByteLength", maxByteLength);
        args.putInt("lines", lines);
        args.putString("desc", desc);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void submit() {
        if (!singleSubmit) {
            super.submit();
        } else {
            String inputText = getTrimmedInput();
            int len = inputText.length();
            // For empty input, a positive resource id toast is shown first, else the text toast.
            // If neither is set, the empty text goes on to be submitted.
            if (len <= 0) {
                if (emptyToastResId > 0) {
                    showShortToast(emptyToastResId);
                    return;
                }
                if (emptyToast != null) {
                    showShortToast(emptyToast);
                    return;
                }
            }
            if (pendingMessage != null && !StringUtil.isEmpty(productId)) {
                Table table = pendingMessage.getTable();
                if (table != null) {
                    String currentUserId;
                    String currentUserName;
                    // The current user's contact supplies the operator name and id. Without a
                    // contact, the name is empty and the id is left unset.
                    Contact ownerContact = Contact.getContactById(getActivity(),
                            UserInfo.getInstance().getUserId(),
                            UserInfo.getInstance().getUserId());
                    if (ownerContact != null) {
                        currentUserId = ownerContact.getContactId();
                        currentUserName = ownerContact.getName();
                    } else {
                        currentUserId = "";
                        currentUserName = "";
                    }
                    List<String> rows = table.getData();
                    int index = 0;
                    // replace the row of this product with the edited record
                    for (String rowValue : rows) {
                        TableRecord tableRecord = TableRecord.fromJson(rowValue);
                        if (StringUtil.equalsNonNull(productId, tableRecord.getProductId())) {
                            tableRecord.setOperator(currentUserName);
                            if (!StringUtil.isEmpty(currentUserId)) {
                                // A non-empty contact id must be numeric, or Long.parseLong throws
                                // NumberFormatException.
                                tableRecord.setOperatorId(Long.parseLong(currentUserId));
                            }
                            tableRecord.setData(inputText);
                            // Removing and re-adding at the same index keeps row order: rows A, B,
                            // C with B matching become A, B', C. The break that follows ends the
                            // loop over the changed list.
                            rows.remove(index);
                            rows.add(index, tableRecord.toJson());
                            break;
                        }
                        index++;
                    }
                    // If no row matches, the table is sent with its rows unchanged.
                    table.setData(rows);
                    pendingMessage.setContent(table);
                    if(sender == null) {
                        sender = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()), this);
                    }
                    if (pendingMessage != null) {
                        sender.sendAndNotify(pendingMessage, true);
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(MessageSender sender, String message, String data) {
        // The reply's id goes back to the caller as msg_id. A null parse result shows a failure
        // toast instead.
        MqttMessage mqttMsg = MqttMessage.parse(data);
        if (mqttMsg != null) {
            String msgId = mqttMsg.getId();
            Intent intent = new Intent();
            intent.putExtra("msg_id", msgId);
            finishWithResult(intent);
        } else {
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Only single_submit, single_submit_data and product_id are read here.
            if (args.containsKey("single_submit")) {
                singleSubmit = args.getBoolean("single_submit", false);
                if (singleSubmit) {
                    setSaveButtonText(getString(R.string.submit));
                }
            }
            if (args.containsKey("single_submit_data")) {
                submitData = args.getString("single_submit_data");
                if (!StringUtil.isEmpty(submitData)) {
                    pendingMessage = MqttMessage.parse(submitData);
                }
            }
            if (args.containsKey("product_id")) {
                productId = args.getString("product_id");
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after destroy makes the next submit create a new sender.
        if (sender != null) {
            sender.destroy();
            sender = null;
        }
    }
}
