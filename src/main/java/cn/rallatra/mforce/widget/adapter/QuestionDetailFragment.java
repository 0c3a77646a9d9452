/*
 * Shows a question message as a title followed by one numbered row per question, and ticks the
 * questions that already have answers. deactivate loads the host's app message, its questions
 * (from the message itself or from the database), the answered and checked ids, the alreadyRead
 * flag and the end time, then renders. loadView builds the container and registers a content
 * observer that is given this widget's handler, and handler message 0 refreshes the answered ids,
 * re-renders and notifies the host. onActivityResult records an answer returned for request 3013,
 * saves it and re-renders. onStart unregisters the observer and clears the state.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CategoryResolver;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BusinessText;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionDetailFragment extends Widget implements Handler.Callback {

    /**
     * 显示内容的容器
     */
    private LinearLayout container;

    /**
     * 消息变化的监听器
     */
    private HandlerContentObserver listener;

    /**
     * 题目列表
     */
    private List<MqttMessage> questions;

    /**
     * 标题的布局参数
     */
    private LinearLayout.LayoutParams titleParams;

    /**
     * 各个题目的Id
     */
    private List<String> questionIds;

    /**
     * 已经回复了的题目Id
     */
    private List<String> checkedIds;

    /**
     * 自己回复了的题目Id
     */
    private List<String> answeredIds;

    /**
     * 处理消息的Handler
     */
    private Handler handler = new Handler(this);

    /**
     * 消息的类型
     */
    String messageType;

    /**
     * 对应的寄语信息
     */
    private String displayTitle;

    /**
     * 结束时间
     */
    String finishedBy;

    /**
     * 是否已经阅读
     */
    boolean alreadyRead;

    /**
     * Stores msgId under "msg_id" and answerIds under "question_ids", and onActivityResult reads
     * these two keys back as the question id and the answer text.
     */
    public static Intent newIntent(String msgId, String answerIds) {
        Intent intent = new Intent();
        Bundle arg = new Bundle();
        arg.putString("msg_id", msgId);
        arg.putString("question_ids", answerIds);
        intent.putExtras(arg);
        return intent;
    }

    /**
     * 取得的问题Id列表
     */
    private static List<String> extractIds(List<MqttMessage> questions) {
        // Returns an empty list rather than null for null or empty input, and keeps the ids in
        // question order.
        final List<String> ids = new ArrayList<String>();
        if (null == questions || questions.isEmpty()) {
            return ids;
        }

        for (MqttMessage info : questions) {
            ids.add(info.getId());
        }
        return ids;
    }

    /**
     * 绘制View
     * 
     * @param questions 消息的内容列表
     * @param type 消息的类型
     * @param displayTitle 寄语信息
     */
    private void renderQuestions(List<MqttMessage> questions, String type,
            String displayTitle) {
        // Does nothing until loadView has set container. Each call rebuilds from scratch: all
        // children are removed, then the title view and one row per question are added.
        if (null != container) {
            container.removeAllViews();

            WidgetEnvironment we;
            if (null != container) {
                we = getHost();
                Context context = we.getContext();
                final View titleView =
                        we
                                .getInflater()
                                .inflate(
                                        R.layout.widget_question_detail_title,
                                        null);
                TextView title = (TextView) titleView.findViewById(
                        R.id.widget_title_text);
                // For any type other than 7, when alreadyRead is set and the end time has not
                // passed, the widget's configured title replaces the one passed in. For example, a
                // finishedBy in the future gives the property title, and one in the past keeps
                // displayTitle.
                if (!"7".equals(type)) {
                    if (this.alreadyRead) {
                        Date date = new Date();
                        String deadline =
                                (null != this.finishedBy) ? this.finishedBy
                                        : "";
                        Date date2 = TimeFormatUtil.parseGmtTime(deadline);
                        // 未过结束时间时显示控件的标题
                        if (!date2.before(date)) {
                            // Only the parameter is reassigned here; the displayTitle field keeps
                            // the extension text for later renders.
                            displayTitle = WidgetHelper.getTitle(getProperty());
                        }
                    }
                }

                // An empty title falls back to the generic question string.
                if (StringUtil.isEmpty(displayTitle)) {
                    displayTitle = context.getString(R.string.widget_question);
                }
                title.setText(displayTitle != null ? displayTitle : "");
                // The layout params are built on the first render and reused for the title on
                // every later render.
                if (null == titleParams) {
                    titleParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    context.getResources().getDimensionPixelSize(
                                            R.dimen.warn_height));
                    titleParams.leftMargin =
                            context.getResources().getDimensionPixelSize(
                                    R.dimen.question_title_padding_left);
                }
                container.addView(titleView, titleParams);
            }

            // qCount also counts null entries, so numbering follows list position: with a null
            // second question, the third question is still labeled 3.
            int qCount = 0;
            for (MqttMessage question : questions) {
                qCount++;
                if (null != question) {
                    we = getHost();
                    Context context = we.getContext();
                    final String questionId = question.getId();
                    View view =
                            we.getInflater().inflate(
                                    R.layout.widget_question_detail_list_item,
                                    container, false);
                    TextView itemTitle =
                            (TextView) view
                                    .findViewById(R.id.widget_form_item_key);
                    CheckBox checkBox =
                            (CheckBox) view.findViewById(R.id.check);
                    // A question is ticked and its box disabled when its id is in checkedIds or in
                    // answeredIds. For other questions the box is INVISIBLE, so it keeps its
                    // space.
                    if ((null != checkedIds && checkedIds.contains(questionId))
                        || (null != answeredIds && answeredIds.contains(questionId))) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    // The label combines the position number with the question content, using an
                    // empty string when there is no content.
                    itemTitle.setText(context.getString(
                            R.string.widget_question_item_describe,
                            qCount, question.getContent() == null ? ""
                                    : question.getContent()));
                    // Each row's click handler receives this widget and its own question.
                    view.findViewById(R.id.widget_child_container)
                            .setOnClickListener(
                            new QuestionAnswerListener(this, question));
                    container.addView(view);
                }
            }
        }
    }

    /**
     * 重新加载已经回复的信息
     */
    private void refreshAnsweredIds() {
        WidgetEnvironment we = getHost();
        Context context = we.getContext();
        String appId = we.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        // Does nothing without questionIds, which deactivate sets only when there are questions.
        if (null == questionIds) {
            return;
        }
        // Replaces answeredIds with the result of the query for these question ids, this app and
        // the current user.
        answeredIds = AppMsg.getChildIdsByFromUser(context,
                questionIds.toArray(new String[questionIds.size()]),
                appId, userId);
    }

    @Override
    protected final View loadView(View view, final LayoutInflater inflater,
            final ViewGroup parent) {
        // The observer is created and registered once, when the view is first built, and it gets
        // the same handler that handleMessage serves.
        if (null == view) {
            WidgetEnvironment we = getHost();
            listener = new HandlerContentObserver(handler);
            WidgetHelper.registerObserver(we,
                    AppMsgManager.getSingleMsgNotifyUri(we.getAppId(),
                            we.getMsgId()),
                    true, listener);

            view = inflater.inflate(R.layout.widget_view_list, parent, false);
            container = (LinearLayout) view.findViewById(R.id.widget_container);
        }
        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only successful results for request 3013 are handled; every other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3013:
                    WidgetEnvironment we = getHost();

                    String question_id = null;
                    String answer_id = null;
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("msg_id")) {
                        question_id =
                                bundle.getString("msg_id");
                    }
                    if (bundle.containsKey("question_ids")) {
                        answer_id =
                                bundle.getString("question_ids");
                    }

                    String msgId = we.getMsgId();
                    // A result that lacks the question id or the answer, or that arrives when the
                    // widget has no message id, changes nothing.
                    if (StringUtil.isEmpty(question_id)
                        || StringUtil.isEmpty(answer_id)
                        || StringUtil.isEmpty(msgId)) {
                        break;
                    }

                    // checkedIds can be null after onStart or after deactivate returned early, so
                    // it is created here when needed.
                    if (null == checkedIds) {
                        checkedIds = new ArrayList<String>();
                    }
                    checkedIds.add(question_id);

                    // The answer is saved with the question id as its reference and the current
                    // user as owner. The list is then redrawn so that question shows as ticked.
                    BusinessText text = new BusinessText();
                    text.setRefBusinessId(question_id);
                    text.setTextContent(answer_id);
                    text.setUserId(UserInfo.getInstance().getUserId());
                    BusinessText.save(we.getContext(), text);
                    renderQuestions(questions, messageType,
                            displayTitle);
                    break;
            }
        }
    }

    @Override
    protected final void onStart() {
        // Runs after the base class start. It removes the observer and any pending refresh
        // message, drops the handler, and clears and drops the three id lists.
        super.onStart();
        if (null != listener) {
            WidgetHelper.unregisterObserver(getHost(), listener);
        }

        if (null != handler) {
            handler.removeMessages(0);
            handler = null;
        }

        if (null != questionIds) {
            questionIds.clear();
            questionIds = null;
        }

        if (null != answeredIds) {
            answeredIds.clear();
            answeredIds = null;
        }

        if (null != checkedIds) {
            checkedIds.clear();
            checkedIds = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the refresh: it reloads answered ids, redraws, then tells the host with
        // code 1018. Other codes return false, so the Handler falls back to its own handleMessage.
        switch (msg.what) {
            case 0:
                refreshAnsweredIds();
                renderQuestions(questions, messageType,
                        displayTitle);
                getHost().sendMessage(this, 1018);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected final void deactivate() {
        // The previous lists are emptied in place before reloading. questionIds is not cleared
        // here.
        if (null != questions) {
            questions.clear();
        }

        if (null != checkedIds) {
            checkedIds.clear();
        }

        if (null != answeredIds) {
            answeredIds.clear();
        }

        WidgetEnvironment we = getHost();
        Context context = we.getContext();
        MqttMessage info = we.getAppInfo();
        String userId = UserInfo.getInstance().getUserId();

        // personIds is used only for the alias query below and is cleared right after it.
        ArrayList<String> personIds =
                ContactManager.getUserIds(context, userId);
        ArrayList<String> names = new ArrayList<String>();
        names.add(we.getMsgId());
        ArrayList<String> aliasName =
                CategoryResolver.queryByNames(names, context, we.getAppId(),
                        userId, personIds);

        if (null != personIds) {
            personIds.clear();
        }

        // alreadyRead is true when the query finds at least one alias for this message id.
        alreadyRead = (null != aliasName && !aliasName.isEmpty());
        if (null != aliasName) {
            aliasName.clear();
        }

        // The type and extension come from the host's app message, and the extension serves as the
        // default title.
        this.messageType = info.getType();
        this.displayTitle = info.getExtension();
        // Questions carried in the message are used first; only when it carries none are they
        // loaded from the database by the message id.
        questions = info.getChildren();
        if (null == questions || questions.isEmpty()) {
            questions = MessageQueries.getMsgDataList(
                    context, we.getAppId(), info.getId(), userId);
        }

        // With no questions the view is not redrawn, questionIds keeps its earlier value, and
        // finishedBy is not updated.
        if (null == questions || questions.isEmpty()) {
            return;
        }
        questionIds = extractIds(questions);

        // For types other than 7, the answered and checked ids are loaded, and the full question
        // id list is saved as a BusinessText keyed by this message id for the current user. For
        // example, questions q1 and q2 save "q1,q2".
        if (!"7".equals(messageType)) {
            refreshAnsweredIds();

            Context context2 = getHost().getContext();
            String the_id = UserInfo.getInstance().getUserId();
            checkedIds =
                    BusinessText.findRefIds(
                            context2,
                            questionIds.toArray(new String[questionIds.size()]),
                            the_id);
            String msgid = we.getMsgId();

            StringBuilder sb = new StringBuilder();
            for (MqttMessage question : questions) {
                sb.append(question.getId());
                sb.append(",");
            }

            // questions is non-empty at this point, so there is always a trailing comma to remove.
            sb.deleteCharAt(sb.length() - 1);
            BusinessText text = new BusinessText();
            text.setRefBusinessId(msgid);
            text.setTextContent(sb.toString());
            text.setUserId(UserInfo.getInstance().getUserId());
            BusinessText.save(context, text);
        }

        List<ScheduleItem> times = info.getTimes();
        if (null != times && !times.isEmpty()) {
            // The first time entry of type "end" that is not marked as deleted gives finishedBy.
            // If none is found, finishedBy keeps its earlier value.
            for (ScheduleItem time : times) {
                if (!AppManager.isDeleteMarker(time.getStatus())) {
                    if ("end".equals(time.getType())) {
                        finishedBy = time.getSetTime();
                        break;
                    }
                }
            }
        }
        // Renders with the reloaded questions, the type and the extension title.
        renderQuestions(questions, messageType,
                displayTitle);
    }

}
