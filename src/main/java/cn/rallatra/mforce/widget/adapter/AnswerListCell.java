/*
 * Shows a single- or multiple-choice question from a message as a column of checkable answer rows,
 * and on submit turns the checked rows into a comma-separated list of answer ids. loadView reads
 * the question from the host's "question_data" argument, along with the end time and the cc flag.
 * It takes the answers from the message's children or, failing that, from a database query, and
 * preloads the saved selection. It then builds one row per answer with text, a label, a checkbox
 * and a media grid of attached files. onClick keeps a single row checked when the selection mode
 * is "1", and submitData walks the container's children, shifting the index by one when the
 * warning row sits at child 0.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.db.BusinessText;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息中单选/多选问题&答案显示
 */
public class AnswerListCell extends Widget implements View.OnClickListener {

    ///列表项容器
    LinearLayout container;

    ///列表子项(图片部件)列表
    List<MediaListAdapter> gridItems;

    ///问题id
    private String questionId;

    ///问题状态
    private String status;

    ///答案选择方式
    private String selectionMode;

    ///已选答案
    private String selectedValues;

    ///答案列表
    private List<MqttMessage> answers;

    ///是否抄送自己
    private boolean ccMyself;

    /**
     * Deadline parsed from the "end_time" argument; it stays null when the key is absent, and null
     * means the deadline test never locks anything.
     */
    private Date endTime;

    /// Whether loadView put the warning row at index 0.
    private boolean warningShown;

    public AnswerListCell() {
    }

    /**
     * 标签可见且不是最后一项时使用无分隔线背景，否则使用单项背景
     */
    private static void setDividerBackground(View label, View container, int i, int length) {
        // Example: with count 3 and a visible label, i = 0 and i = 1 get the no-divider background
        // and i = 2 gets the single-item one; a hidden label always gives the single-item
        // background.
        if (label.getVisibility() == View.VISIBLE && i != length - 1) {
            container.setBackgroundResource(R.drawable.bg_pref_item_divider_none_normal);
        } else {
            container.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
        }
    }

    /**
     * 状态为"7"、未抄送自己或已过截止时间时返回true
     */
    final boolean isAnswerable() {
        // && binds tighter than ||, so the deadline only counts when endTime is non-null. Example:
        // status "3", ccMyself true and endTime one hour ago gives true; the same with endTime
        // null gives false.
        return "7".equals(status) || !ccMyself || endTime != null
               && endTime.before(new Date());
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Everything below runs only on first inflation; a view passed back in is returned
        // unchanged, so the arguments are read once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_view_list, container, false);

            this.container = (LinearLayout) view.findViewById(R.id.widget_container);

            WidgetEnvironment env = getHost();
            Bundle bundle = env.getArguments();
            String str = "";
            MqttMessage m = null;

            if (bundle != null) {
                if (bundle.containsKey("question_data")) {
                    str = bundle.getString("question_data");

                    if (!StringUtil.isEmpty(str)) {
                        m = MqttMessage.parse(str);

                        if (m != null) {
                            env = getHost();

                            Context context = env.getContext();
                            questionId = m.getId();
                            // The question's status is carried in the parent id field; status "7"
                            // locks every row.
                            status = m.getParentId();
                            answers = m.getChildren();

                            // When the parsed message carries no child answers, they are loaded
                            // from storage by app id, question id and the current user.
                            if (answers == null || answers.isEmpty()) {
                                answers = MessageQueries.getMsgDataList(context, env.getAppId(),
                                        m.getId(), UserInfo.getInstance().getUserId());
                            }
                            selectionMode = m.getGrouping();

                            // The saved selection is stored as business text keyed by question id
                            // and user, and holds a comma-separated id list; a null question id is
                            // replaced by an empty string for the lookup.
                            BusinessText questionText = BusinessText.findByRef(context,
                                    (questionId != null ? questionId : ""), UserInfo.getInstance()
                                            .getUserId());

                            if (questionText != null) {
                                selectedValues = questionText.getTextContent();
                            }
                        }
                    }
                }

                // endTime is reassigned only when the key is present; a null string is passed to
                // the parser as an empty string.
                if (bundle.containsKey("end_time")) {
                    env.getContext();
                    str = bundle.getString("end_time");
                    endTime = TimeFormatUtil
                            .parseGmtTime(str != null ? str : "");
                }

                if (bundle.containsKey("cc_myself")) {
                    // An absent key leaves ccMyself at its default false, which locks the rows.
                    ccMyself = bundle.getBoolean("cc_myself", false);
                }
            }

            // The warning row becomes child 0 when isAnswerable returns false; warningShown
            // records this so later loops can offset child indices by one.
            warningShown = !isAnswerable();
            if (warningShown) {
                View v = getHost().getInflater().inflate(R.layout.full_warn_text,
                        this.container, false);
                this.container.addView(v);
            }

            // Rows are built only when there is at least one answer and the layout supplied the
            // container.
            if (answers != null && !answers.isEmpty() && this.container != null) {
                env = getHost();

                Context context = env.getContext();
                gridItems = new ArrayList<MediaListAdapter>();

                final int count = answers.size();
                final LayoutInflater inflater2 = env.getInflater();
                final Date now = new Date();
                // One item-click listener is shared by every row's grid.
                final MediaGridClickListener listener = new MediaGridClickListener(this);
                final String userId = UserInfo.getInstance().getUserId();

                for (int i = 0; i < count; i++) {
                    View item = null;

                    // Row i lives at child i + 1 when the warning occupies child 0.
                    if (warningShown) {
                        item = this.container.getChildAt(i + 1);
                    } else {
                        item = this.container.getChildAt(i);
                    }

                    // An existing child at that index is reused; otherwise a new row is inflated
                    // and appended, so child order follows answer order plus the warning offset.
                    if (item == null) {
                        item = inflater2.inflate(R.layout.widget_answer_list_item, this.container,
                                false);

                        this.container.addView(item);
                    }

                    // 256 标识整行点击
                    item.setId(256);
                    // Row clicks and checkbox clicks both go to onClick, which tells them apart by
                    // view id.
                    item.setOnClickListener(this);

                    CheckBox check = (CheckBox) item.findViewById(R.id.check);
                    TextView inputText = (TextView) item.findViewById(R.id.widget_input_text);
                    TextView labelText = (TextView) item.findViewById(R.id.lable_txt);
                    MFMediaGrid grid = (MFMediaGrid) item.findViewById(R.id.widget_grid);
                    LinearLayout container1 = (LinearLayout) item
                            .findViewById(R.id.widget_child_container_1);
                    LinearLayout container2 = (LinearLayout) item
                            .findViewById(R.id.widget_child_container_2);
                    MediaListAdapter adapter = new MediaListAdapter(context);

                    // Each row gets its own adapter, and gridItems keeps those adapters in answer
                    // order.
                    grid.setMaxCount(0);
                    grid.setAutoAdd(true);
                    // The delete listener is given the negation of isEditingAppMsg for this host.
                    adapter.setDeleteClickListener(new GridDeleteClickListener(grid, adapter,
                            !WidgetHelper.isEditingAppMsg(env)));
                    grid.setItemClickListener(listener);
                    check.setOnClickListener(this);
                    gridItems.add(adapter);
                    grid.setAdapter(adapter);

                    MqttMessage m1 = answers.get(i);

                    if (m1 != null) {
                        String qid = m1.getParentId();
                        String remoteUri = m1.getExtension();
                        String choiceText = m1.getContent();
                        String appId = m1.getAppId();
                        String msgId = m1.getId();
                        List<MsgFile> files = MsgFile.findByMsg(context,
                                (appId != null ? appId : ""),
                                (msgId != null ? msgId : ""), userId);

                        inputText.setText((choiceText != null ? choiceText : ""));
                        // The label starts hidden and is shown only for locked rows whose
                        // extension text is non-empty.
                        labelText.setVisibility(View.GONE);

                        // Same test as isAnswerable, with the current time taken once for the
                        // whole loop.
                        boolean locked = "7".equals(status)
                                         || !ccMyself;

                        locked |= endTime != null && endTime.before(now);

                        if (locked && !StringUtil.isEmpty(remoteUri)) {
                            labelText.setVisibility(View.VISIBLE);
                            labelText.setText(remoteUri);
                        }

                        // A parent id of "7" forces the row checked. Otherwise the row is checked
                        // when its id is one of the comma-separated saved ids.
                        if ("7".equals(qid) || selectedValues != null
                            && ("," + selectedValues + ",").contains("," + msgId + ",")) {
                            // Wrapping both sides in commas stops id "b" from matching inside
                            // "ab": a saved "a,b" becomes ",a,b,", which contains ",b,".
                            check.setChecked(true);
                        }

                        // Locked rows can't be toggled; an unchecked locked row is made INVISIBLE,
                        // which still keeps its space in the layout.
                        if (locked) {
                            check.setClickable(false);
                            item.setClickable(false);
                            if (!check.isChecked()) {
                                check.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Attached files fill the grid; files with an empty remote URI are
                        // skipped.
                        if (files != null && !files.isEmpty()) {
                            long size = 0;
                            int type = -1;
                            String path = null;
                            String remoteUri1 = null;
                            String fileName = null;
                            String typeName = null;

                            for (MsgFile file : files) {
                                if (file != null) {
                                    remoteUri1 = file.getRemoteUri();
                                    size = file.getLength();

                                    if (!StringUtil.isEmpty(remoteUri1)) {
                                        type = file.getType();

                                        // Type 0 goes in as a media item and type 3 as a file
                                        // item; any other type adds nothing, though
                                        // updateFlags(false) still runs for it.
                                        if (type == 0) {
                                            path = file.getLocalUri();
                                            fileName = file.getFileName();
                                            typeName = String.valueOf(file.getType());
                                            adapter.addMediaItem(path, null, size,
                                                    fileName, typeName, file.getRemoteUri());
                                        } else if (type == 3) {
                                            path = file.getLocalUri();
                                            fileName = file.getFileName();
                                            typeName = String.valueOf(file.getType());
                                            adapter.addFileItem(fileName, path, typeName, file.getRemoteUri());
                                        }

                                        grid.updateFlags(false);
                                    }
                                }
                            }

                            // With files but no text, the text part is hidden and only the grid
                            // shows.
                            if (StringUtil.isEmpty(choiceText)) {
                                container1.setVisibility(View.GONE);
                            }

                            grid.setVisibility(View.VISIBLE);
                        } else {
                            // Without files the grid part is hidden.
                            container2.setVisibility(View.GONE);
                        }

                        if (StringUtil.isEmpty(choiceText)) {
                            container1.setVisibility(View.GONE);
                        }

                        // A row with neither text nor files is hidden and left unchecked.
                        if ((files == null || files.isEmpty()) && StringUtil.isEmpty(choiceText)) {
                            // Unchecking here also undoes a check set above from status "7" or the
                            // saved ids, so a hidden row adds nothing in submitData.
                            check.setChecked(false);
                            item.setVisibility(View.GONE);
                        }

                        // The background goes on container2 whenever it is visible, otherwise on
                        // container1; when both are hidden no background is set.
                        if (container1.getVisibility() == View.VISIBLE && container2.getVisibility() == View.VISIBLE) {
                            setDividerBackground(labelText, container2, i, count);
                        } else if (container1.getVisibility() == View.GONE && container2.getVisibility() == View.VISIBLE) {
                            setDividerBackground(labelText, container2, i, count);
                        } else if (container1.getVisibility() == View.VISIBLE && container2.getVisibility() == View.GONE) {
                            setDividerBackground(labelText, container1, i, count);
                        }
                    }
                }
            }
        }

        return view;
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean report) {
        // Without a message to write into, nothing is collected and the submit returns false.
        MqttMessage message = state.getMessageContent();

        if (message == null) {
            return false;
        }

        StringBuilder values = new StringBuilder();
        // The child count includes the warning row when it is present.
        final int count = container.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);

            if (view != null) {
                CheckBox check = (CheckBox) view.findViewById(R.id.check);

                if (check != null && check.isChecked()) {
                    // Child i maps to answers.get(i - 1) because loadView put the warning at child
                    // 0.
                    if (warningShown) {
                        values.append((answers.get(i - 1).getId()));
                    } else {
                        values.append((answers.get(i).getId()));
                    }

                    // A comma follows each checked row that is not the last child. Example: three
                    // rows with rows 0 and 2 checked give "idA,idC".
                    if (count > 1 && i < (count - 1)) {
                        values.append(",");
                    }
                }
            }
        }

        // Written on every submit, so unchecking every box clears the value loaded from storage.
        selectedValues = values.toString();

        // An empty selection fails only when reporting and the property marks the field as
        // required.
        if (report && StringUtil.isEmpty(selectedValues)
            && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showMessageRes(getHost(), R.string.answer_list_selector_empty);
            return false;
        }

        // The question id goes into the message id and the id list into its content; nulls are
        // written as empty strings.
        message.setId(questionId != null ? questionId : "");
        message.setContent(selectedValues != null ? selectedValues : "");

        return true;
    }

    @Override
    protected final void onStart() {
        // After the base start runs, the adapters and answers are emptied; the rows already built
        // in the container stay in place.
        super.onStart();

        if (gridItems != null) {
            gridItems.clear();
        }

        if (answers != null) {
            answers.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // 256 is the id loadView gives each row, and R.id.check is the checkbox inside it.
        switch (view.getId()) {
            case 256:
            case R.id.check: {
                // "1" 为单选
                if ("1".equals(selectionMode)) {
                    CheckBox checkBox = null;

                    // A row click toggles its checkbox by hand, while a direct checkbox click has
                    // already been toggled by the CheckBox before onClick runs.
                    if (view.getId() == 256) {
                        checkBox = (CheckBox) view.findViewById(R.id.check);
                        checkBox.toggle();
                    } else {
                        checkBox = (CheckBox) view;
                    }

                    if (checkBox != null) {
                        final int childCount = container.getChildCount();
                        int position = -1;

                        // position is the index of the child holding the clicked checkbox, matched
                        // by identity, so it already includes the warning offset.
                        for (int i = 0; i < childCount; i++) {
                            View container = this.container.getChildAt(i);

                            if (container != null && checkBox == container.findViewById(R.id.check)) {
                                position = i;
                            }
                        }

                        // Only the clicked row is left checked, so clicking a box that was already
                        // checked leaves it checked.
                        if (position != -1) {
                            final int count = this.container.getChildCount();

                            for (int i = 0; i < count; i++) {
                                View container = this.container.getChildAt(i);

                                if (container != null) {
                                    CheckBox check = (CheckBox) container.findViewById(R.id.check);

                                    if (check != null) {
                                        if (i == position) {
                                            check.setChecked(true);
                                        } else {
                                            check.setChecked(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (view.getId() == 256) {
                    // In multiple-choice mode only row clicks need handling, because a checkbox
                    // toggles itself.
                    CheckBox check = (CheckBox) view.findViewById(R.id.check);
                    check.toggle();
                }
                break;
            }
        }
    }
}
