/*
 * Handles the MQTT broadcast intents that MqttMessageReceiver forwards for an AppMsgReplyList,
 * reading and writing that list's id fields. When a message for the host app echoes the reply held
 * in sentMsgId, it sends a type 3009 request built from the latest stored reply and the echoed
 * message, and records that request's ref id in msgId. Any message whose refId matches sentMsgId,
 * msgId or localMsgId then posts what 5 to the owner's handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.Date;

final class MqttMessageHandler extends Handler {

    final AppMsgReplyList owner;

    MqttMessageHandler(AppMsgReplyList owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only what 1, the code MqttMessageReceiver uses, is handled here; a what-1 message with a
        // null intent returns without reaching super.handleMessage.
        switch (msg.what) {
            case 1:
                Intent i = (Intent) msg.obj;
                if (i != null) {
                    String action = i.getAction();
                    if ("cn.soldalix.mforce.action.RECV_MQTT_MSG".equals(action)) {
                        String s = i.getStringExtra("msg_data");
                        if (!StringUtil.isEmpty(s)) {
                            MqttMessage m = MqttMessage.parse(s);
                            if (m != null) {
                                String appId = m.getAppId();
                                String mId = m.getRefId();
                                // Only messages for the host's app can trigger the follow-up
                                // request, and only when their refId equals the ref id of the
                                // reply sent in addFooterItem.
                                if (StringUtil.equalsNonNull(appId, owner.getHost().getAppId())) {
                                    if (StringUtil.equalsNonNull(m.getRefId(), owner.sentMsgId)) {
                                        //本人的回复
                                        owner.pendingMsgId = m.getId();
                                        WidgetEnvironment ec = owner.getHost();
                                        String appId2 = ec.getAppId();
                                        String groupId = ec.getMsgId();
                                        String userId = UserInfo.getInstance().getUserId();
                                        Context context = ec.getContext();
                                        // The latest stored message under the host message
                                        // supplies the start id and the last modify time; when
                                        // there is none, the request carries neither.
                                        AppMsg am =AppMsg.findLatestInParent(context, appId2, groupId, userId);
                                        MqttMessage msg2 = new MqttMessage();
                                        if (am != null) {
                                            msg2.setId(am.getMsgId());
                                            msg2.setLastModifyTime(TimeFormatUtil.formatFullTime(new Date(am.getLastModifyTimestamp())));
                                        }
                                        NetworkUtils2.fillDefaults(msg2);
                                        msg2.setAppId(appId2);
                                        msg2.setParentId(groupId);
                                        msg2.setBehaviorId(ec.getBehaviorId());
                                        msg2.setType("3009");
                                        // The ref id left after fillDefaults is kept as msgId;
                                        // when it is null, a random one is created and set, so the
                                        // later match on msgId has a value.
                                        owner.msgId = msg2.getRefId();
                                        if (owner.msgId == null) {
                                            msg2.getAppId();
                                            owner.msgId = AppMsgManager.randomId();
                                            msg2.setRefId(owner.msgId);
                                        }

                                        // When the echoed reply has a server id, the request
                                        // starts from its previous sibling, or from the echoed
                                        // message itself when it has no previous sibling. This
                                        // replaces the id taken from the latest message.
                                        if (!StringUtil.isEmpty(owner.pendingMsgId)) {
                                            AppMsg a = AppMsg.findPreviousSibling(context, appId2, groupId, owner.pendingMsgId, userId);

                                            if (a != null) {
                                                msg2.setId(a.getMsgId());
                                            } else {
                                                msg2.setId(owner.pendingMsgId);
                                            }
                                        }
                                        owner.sendIgnoringResult(msg2);
                                    }
                                }

                                // This check is not limited to the host's app. Any message
                                // answering the sent reply, the follow-up request or the first
                                // page request posts what 5; all others stop here.
                                if (!(StringUtil.equalsNonNull(mId, owner.sentMsgId) || StringUtil.equalsNonNull(mId, owner.msgId) || StringUtil.equalsNonNull(mId, owner.localMsgId))) {
                                    break;
                                }
                                owner.getHandler().sendEmptyMessage(5);

                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                return;
        }
        super.handleMessage(msg);
    }
}
