/*
 * Text editor that writes the entered text into one product's record inside a table carried by a
 * parsed MqttMessage, then sends that message. onActivityCreated reads the arguments set by
 * newInstance, parsing single_submit_data into submitMessage and storing productId. submit needs
 * both of these plus a non-null table before it edits anything. The MessageSender is created on
 * the first send and reports back through onResult, which finishes the screen with the returned
 * message id; the sender is destroyed along with the view.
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

public final class SingleSubmitFragment extends ProductTextEditorFragment implements
        ResultListener2 {

    private boolean newInstance;
    private String singleSubmitData;
    private MqttMessage submitMessage;
    private MessageSender submitTask;
    private String productId;

    public static SingleSubmitFragment newInstance(String title, String hint, int maxWords,
                                                   String emptyToast, String confirmRemoveText, int emptyToastResId,
                                                   int lines, boolean limitByByteLength, String singleSubmitData, String productId, String desc) {
        SingleSubmitFragment f = new SingleSubmitFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        ProductTextEditorFragment.putArguments(bundle, title, hint, maxWords, emptyToast,
                confirmRemoveText, emptyToastResId, lines, limitByByteLength);
        bundle.putBoolean("single_submit", true);
        bundle.putString("single_submit_data", singleSubmitData);
        bundle.putString("product_id", productId);
        bundle.putString("desc", desc);
        return f;
    }


    @Override
    protected final void submit() {
        String content = getTrimmedInput();
        // Empty input stops with a toast, and the resource id takes precedence over the text; when
        // neither is configured, submission goes on with an empty string.
        if (content.length() <= 0) {
            if (emptyToastResId > 0) {
                showShortToast(emptyToastResId);
                return;
            } else if (null != emptyToast) {
                showShortToast(emptyToast);
                return;
            }
        }
        if (null != submitMessage && !StringUtil.isEmpty(productId)) {
            Table table = submitMessage.getTable();
            if (null != table) {
                String name = null;
                String userId = null;
                // The current user's own contact entry, looked up with the user id as both owner
                // and contact, supplies the operator name and id; without it both become empty
                // strings and operatorId is left as it was.
                Contact contact = Contact.getContactById(getActivity(), UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (null != contact) {
                    name = contact.getName();
                    userId = contact.getContactId();
                } else {
                    name = "";
                    userId = "";
                }
                List<String> datas = table.getData();
                // For example, with records for p1 and p2 and productId p2, index reaches 1 and
                // the p2 record is rebuilt and stored back at position 1; if no record matches,
                // the unchanged list is still sent.
                int index = 0;
                // Replace the record of this product with the edited content
                for (String data : datas) {
                    TableRecord record = TableRecord.fromJson(data);
                    if (!StringUtil.equalsNonNull(productId, record.getProductId())) {
                        index++;
                        continue;
                    }
                    record.setOperator(name);
                    if (!StringUtil.isEmpty(userId)) {
                        // Long.parseLong throws NumberFormatException if the contact id is not
                        // numeric.
                        record.setOperatorId(Long.parseLong(userId));
                    }
                    record.setData(content);
                    // Removing and then re-adding at the same index keeps the record order, and
                    // the break right after is needed because changing the list while the for-each
                    // iterator goes on can throw ConcurrentModificationException.
                    datas.remove(index);
                    datas.add(index, record.toJson());
                    break;
                }
                table.setData(datas);
                submitMessage.setTable(table);

                // The sender is built once and reused for later submits, with a progress-dialog
                // callback and this fragment as its result listener.
                if (null == submitTask) {
                    submitTask = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()), this);
                }
                if (null != submitMessage) {
                    submitTask.sendAndNotify(submitMessage, true);
                }
            }
        }
    }

    @Override
    public final void onResult(MessageSender sender, String topic, String data2) {
        // A reply that parses as a message returns its id to the caller as msg_id; otherwise a
        // failure toast is shown and the screen stays open.
        MqttMessage msg = MqttMessage.parse(data2);
        if (null != msg) {
            String msgId = msg.getId();
            Intent it = new Intent();
            it.putExtra("msg_id", msgId);
            finishWithResult(it);
        } else {
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {

            if (bundle.containsKey("single_submit")) {
                // Only a true single_submit flag relabels the save button as submit.
                newInstance = bundle.getBoolean("single_submit", false);
                if (newInstance) {
                    setSaveButtonText(getString(R.string.submit));
                }
            }

            if (bundle.containsKey("single_submit_data")) {
                singleSubmitData = bundle.getString("single_submit_data");
                // An empty payload leaves submitMessage null, so submit does nothing beyond the
                // empty-input check.
                if (!StringUtil.isEmpty(singleSubmitData)) {
                    submitMessage = MqttMessage.parse(singleSubmitData);
                }
            }
            if (bundle.containsKey("product_id")) {
                productId = bundle.getString("product_id");
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Destroying and clearing the sender means a submit after the view is recreated builds a
        // new one.
        if (null != submitTask) {
            submitTask.destroy();
            submitTask = null;
        }
    }
}
