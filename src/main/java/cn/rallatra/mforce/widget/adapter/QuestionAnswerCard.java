/*
 * Drives a submit button for answering the questions tied to the current message. deactivate and
 * every tap re-run hasUnansweredItems, which hides the button for operation type 7, after the last
 * scheduled end time, or when the category resolver finds no users for this message. A tap
 * collects the referenced answer ids stored in BusinessText and checks that every id without a
 * stored row is still unread. It then sends a type 3002 message whose children carry those ids,
 * under a fresh random refId. onResult matches the reply by that refId, hides the button and
 * deletes the stored rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BusinessText;
import cn.rallatra.mforce.logic.loader.CategoryResolver;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionAnswerCard extends BaseButtonItem {
    private Button button;
    /**
     * Holds the random id of the last sent submission. It is null before the first tap, and
     * onResult ignores replies whose refId differs from it.
     */
    private String targetId;

    @Override
    protected final void onViewBound(View v) {
        this.button = (Button) v;
        bindButton(button, getProperty());
        button.setOnClickListener(this);
    }

    @Override
    public final void onResult(MessageSender sender, String refId, String serverTime) {
        WidgetEnvironment env = getHost();
        // Replies are dropped when the host container is inactive or when the refId does not match
        // the last submission.
        if (WidgetHelper.isContainerInactive(env) || !StringUtil.equalsNonNull(refId, targetId)) {
            return;
        }
        button.setVisibility(View.GONE);
        Context context = env.getContext();
        String refMsgId = env.getMsgId();
        BusinessText bt = BusinessText.findByRef(context, refMsgId, UserInfo.getInstance().
                getUserId());
        if (bt != null) {
            String refIds = bt.getTextContent();
            if (!StringUtil.isEmpty(refIds)) {
                // The stored content is a comma-separated id list. The message's own id is
                // appended so that one delete covers the referenced rows and the row for this
                // message: a,b becomes a,b,refMsgId.
                String[] ids = refIds.split(",");
                String[] ids2 = new String[ids.length + 1];
                System.arraycopy(ids, 0, ids2, 0, ids.length);
                ids2[ids2.length - 1] = refMsgId;
                BusinessText.deleteByRefs(context, ids2, UserInfo.getInstance().getUserId());
            }
        }
    }

    @Override
    protected final void deactivate() {
        // Only the effect on the button's visibility is used here; the boolean result is
        // discarded.
        hasUnansweredItems();
    }

    private boolean hasUnansweredItems() {
        WidgetEnvironment env = getHost();
        MqttMessage msg = env.getAppInfo();
        String operationType = msg.getType();
        if ("7".equals(operationType)) {
            button.setVisibility(View.GONE);
            return false;
        }

        String userId = UserInfo.getInstance().getUserId();
        List<ScheduleItem> times = msg.getTimes();
        if (times != null && !times.isEmpty()) {
            // The items are sorted first, so the end time kept below comes from the last
            // non-deleted end or endChange item in that order.
            times = AppMsgManager.sortMessages(times);
            String status;
            String type;
            String endTime = null;
            for (ScheduleItem ti : times) {
                status = ti.getStatus();
                if (AppManager.isDeleteMarker(status)) {
                    continue;
                }
                type = ti.getType();
                if ("end".equals(type) || "endChange".equals(type)) {
                    endTime = ti.getSetTime();
                }
            }
            if (endTime != null) {
                env.getContext();
                Date enDate = TimeFormatUtil.parseGmtTime(endTime);
                Date now = new Date();
                // An end time that fails to parse leaves the button eligible.
                if (enDate != null && enDate.before(now)) {
                    button.setVisibility(View.GONE);
                    return false;
                }
            }
        }

        Context context = env.getContext();
        ArrayList<String> userIdsList = ContactManager.getUserIds(context,
                userId);
        ArrayList<String> contactGroupIds = new ArrayList<>();
        contactGroupIds.add(env.getMsgId());
        // The message id is passed as the only group name. The button stays visible only when at
        // least one user comes back.
        ArrayList<String> selectUserIds = CategoryResolver.queryByNames(contactGroupIds,
                context, env.getAppId(), userId, userIdsList);
        // The temporary lists are cleared after use, because only the emptiness test is kept.
        if (userIdsList != null) {
            userIdsList.clear();
        }
        boolean result = (selectUserIds != null && !selectUserIds.isEmpty());
        if (selectUserIds != null) {
            selectUserIds.clear();
        }
        if (result == false) {
            button.setVisibility(View.GONE);
            return false;
        } else {
            button.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void showUnansweredToast() {
        WidgetHelper.showMessageRes(getHost(), R.string.unanswered_question);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // When isAllowed reports true for the property, the tap ends after the parent's handling
        // and nothing is submitted.
        if (isAllowed(getProperty())) {
            return;
        }
        // This call also refreshes the button, so an expired or unassigned question hides it here
        // as well.
        if (!hasUnansweredItems()) {
            return;
        }
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        String refMsgId = env.getMsgId();
        String userId = UserInfo.getInstance().getUserId();
        BusinessText bt = BusinessText.findByRef(context, refMsgId,
                userId);
        // No stored row, or empty stored content, means nothing was answered, so a toast is shown
        // instead of sending.
        if (bt == null) {
            showUnansweredToast();
            return;
        }

        String refIds = bt.getTextContent();
        if (StringUtil.isEmpty(refIds)) {
            showUnansweredToast();
            return;
        }
        String[] ids = refIds.split(",");
        if (ids.length <= 0) {
            showUnansweredToast();
            return;
        }
        // validIds holds the ids that have their own stored row; all other ids are collected as
        // missing.
        ArrayList<String> validIds = BusinessText.findRefIds(context, ids, userId);
        ArrayList<String> unreadIds;
        // Suppose the ids are a,b,c and only a and b have rows, so c is missing. The submission
        // goes on only if getUnreadMsgIds returns c; otherwise the unanswered toast is shown.
        if (validIds == null || validIds.size() != ids.length) {
            ArrayList<String> missingIds = null;
            for (String s : ids) {
                if (validIds != null && validIds.contains(s)) {
                    continue;
                }
                if (missingIds == null) {
                    missingIds = new ArrayList<>();
                }
                missingIds.add(s);
            }
            if (validIds != null) {
                validIds.clear();
            }
            if (missingIds != null && !missingIds.isEmpty()) {
                int count = missingIds.size();
                unreadIds = AppMsg.getUnreadMsgIds(context,
                        missingIds.toArray(new String[count]), userId, env.getAppId());
                missingIds.clear();
                // Every missing id must come back as unread, and this is judged by count alone.
                if (unreadIds == null || unreadIds.size() != count) {
                    WidgetHelper.showMessageRes(env,R.string.unanswered_question );
                    return;
                }
            } else {
                unreadIds = null;
            }
        } else {
            unreadIds = null;
        }
        if (validIds != null) {
            validIds.clear();
        }

        // The children come from the comma-separated content of every stored row for the ids,
        // followed by the unread missing ids, with duplicates kept.
        List<BusinessText> list = BusinessText.findByRefs(context, ids,
                userId);

        MqttMessage msg = new MqttMessage();
        String appId = env.getAppId();
        msg.setAppId(appId);
        msg.setId(refMsgId);
        msg.setType("3002");

        List<MqttMessage> children = new ArrayList<MqttMessage>();
        MqttMessage child;
        if (list != null && !list.isEmpty()) {
            String tc;
            String[] refs;
            for (BusinessText b : list) {
                tc = b.getTextContent();
                if (StringUtil.isEmpty(tc)) {
                    continue;
                }
                refs = tc.split(",");
                for (String s : refs) {
                    child = new MqttMessage();
                    child.setId(s);
                    children.add(child);
                }
            }
        }
        if (unreadIds != null && !unreadIds.isEmpty()) {
            for (String s : unreadIds) {
                child = new MqttMessage();
                child.setId(s);
                children.add(child);
            }
        }
        // When there are no children, the message is sent without a children list.
        if (!children.isEmpty()) {
            msg.setChildren(children);
        }

        env.getAppId();
        // The new refId is stored before sending so that onResult can recognise the reply.
        targetId = AppMsgManager.randomId();
        msg.setRefId(targetId);
        NetworkUtils2.sendMessage(msg);
        loadData(msg);
    }
}
