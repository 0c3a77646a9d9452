/*
 * Sends a stage-deletion request when the positive button of the delete dialog built by
 * EditStageFragment is pressed. It reads the stage id, name, owner, app and behavior from that
 * fragment and wraps one CompanyStage with status "d" in a StageListData. It serializes that
 * wrapper to JSON as the message content and sends it as a "3002" message through the fragment's
 * own submitRequest. The shared request id it stores back on the fragment is what lets the
 * fragment's onResult recognise the reply.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.CompanyStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StageListData;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    final EditStageFragment owner;
    
    DeleteConfirmListener2(EditStageFragment owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MqttMessage message = new MqttMessage();
        message.setAppId(owner.appId);
        CompanyStage stage = new CompanyStage();
        if (!StringUtil.isEmpty(owner.stageId)) {
            // Only an empty id is skipped; a non-numeric stageId makes Long.parseLong throw a
            // NumberFormatException here.
            stage.setId(Long.parseLong(owner.stageId));
        }
        stage.setStageName(owner.stageName);
        stage.setCompanyId(owner.ownerId);
        stage.setStatus("d");
        List<CompanyStage> stageList = new ArrayList<CompanyStage>();
        StageListData data = new StageListData();
        data.setStageList(stageList);
        stageList.add(stage);
        message.setContent(GsonHolder.getGsonExcludeStaticTransient().toJson(data));
        message.setBehaviorId(owner.behaviorId);
        message.getAppId();
        // The new id is written to the fragment's requestId before sending, because onResult
        // ignores every reply whose refId differs from it.
        owner.requestId = AppMsgManager.randomId();
        message.setRefId(owner.requestId);
        message.setType("3002");
        NetworkUtils2.prepare(message);
        // The save path in EditStageFragment passes true here, while the delete path passes false.
        owner.submitRequest(message, false);
    }
}
