/*
 * Form row that shows the stage recorded for this message and can open a stage-editing screen.
 * deactivate loads the stage list for the current user and account and matches the account's
 * extension against stage ids to find the name to show and its position. It hides the whole widget
 * when there are no stages. onClick builds a type 3002 message with a fresh reference id, submits
 * it, and starts StageForm with the remembered position and the message as JSON.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.StageForm;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 阶段表格项
 */
public class StageCardItem extends SingleLineFormItem implements View.OnClickListener {
    /**
     * Null or empty hides the widget; onClick ignores clicks while it is null.
     */
    private ArrayList<ProductStage> stages;
    /**
     * Index of the matched stage in stages. It stays 0 when nothing matched or before deactivate
     * runs, so the form then opens on the first stage.
     */
    private int selectedPosition = 0;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, container);
            Context context = convertView.getContext();
            TextView keyView = getKeyView();
            // The icon is set once, on first inflation.
            ContactCard.setLeftDrawable(context, keyView, R.drawable.ic_card_stage);
        }
        return convertView;
    }

    @Override
    protected final void deactivate() {
        String name = null;
        WidgetEnvironment h = getHost();
        Context context = h.getContext();
        String userId = UserInfo.getInstance().getUserId();
        String account = UserManager.getUserAccount(context, userId);
        // A null account is replaced by an empty string before the query.
        if (account == null) {
            account = "";
        }
        stages = ProductStage.queryByCompanyUser(context, userId, account);
        if (stages != null && !stages.isEmpty()) {
            AppMsg m = h.getAccount();
            if (m != null) {
                String stageId = m.getExtension();
                if (!StringUtil.isEmpty(stageId) && stages != null && !stages.isEmpty()) {
                    // Linear search: with stage ids s1, s2 and s3 and extension s2, name becomes
                    // the name of s2 and selectedPosition becomes 1.
                    int i = 0;
                    for (ProductStage ps : this.stages) {
                        if (stageId.equals(ps.getStageId())) {
                            name = ps.getStageName();
                            selectedPosition = i;
                            break;
                        }
                        ++i;
                    }
                }
            }
            // With no match, the hint is empty.
            setValueHint(name == null ? "" : name);
            // The click listener is attached only when a member entry matches this message, app
            // and user with the literal values to and 1; other users see the stage but cannot open
            // the form.
            if (MsgMember2.hasMemberWithStatus(context, h.getMsgId(), h.getAppId(), userId, userId, "to", "1")) {
                getContainerView().setOnClickListener(this);
            }
            // The root is shown explicitly because an earlier pass may have hidden it.
            getWidgetRootView().setVisibility(View.VISIBLE);
        } else {
            getWidgetRootView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_child_container:
                // Stages is null only when deactivate has not run, so the click is then ignored.
                if (stages != null) {
                    WidgetEnvironment h = getHost();
                    Context context = h.getContext();
                    int position = selectedPosition;
                    WidgetEnvironment h2 = getHost();
                    String appId = h2.getAppId();
                    String msgId = h2.getMsgId();
                    // Each click gets a new random reference id.
                    String refer = AppMsgManager.randomId();
                    final MqttMessage message = new MqttMessage();
                    message.setRefId(refer);
                    message.setType("3002");
                    message.setAppId(appId);
                    message.setId(msgId);
                    NetworkUtils2.submit(message);
                    // The form receives the remembered position and the message as JSON.
                    Intent intent = StageForm.createIntent(context, position, message.toJson());
                    WidgetHelper.startIntentFromWidget(h, intent);
                }
                break;
        }
    }
}
