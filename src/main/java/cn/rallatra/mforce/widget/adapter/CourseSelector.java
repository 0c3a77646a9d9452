/*
 * Lets a teacher pick one course for a message, keeping it in courseText and showing it as the
 * value text. onPrepare first restores the course from the message. If nothing was restored,
 * onStop picks the course on its own when the user has exactly one. A click opens the course
 * chooser, asking first when a course is already shown. Each change sends the host a bundle with
 * the text, and submitData writes the course into the message's extension field.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 老师选择的课程，二次类型小部件(class)。
 *
 */
public class CourseSelector extends InputHintWidget {

    /**
     * 选中的课程文本。
     */
    private String courseText;

    /**
     * 当前是否已经有选择过内容。
     */
    private boolean selectionMade;

    /**
     * 当前课程项是否仍然可以自动选择。
     */
    private boolean autoSelect = true;

    /**
     * Passed to the chooser intent. It is read from the "showAll" property in onStop, so it stays
     * false until onStop has run.
     */
    private boolean showAll = false;

    /**
     * Returns true only after a chooser result with RESULT_OK has set selectionMade.
     */
    @Override
    protected final boolean handleBack() {
        return selectionMade;
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Any OK result counts as a selection, even when the returned course equals the current
        // one.
        if (resultCode == Activity.RESULT_OK) {
            // 标识已经选择过内容
            selectionMade = true;
            switch (requestCode) {
                case 3022: {
                    // 处理从内容选择窗口返回的结果
                    String category = data.getStringExtra("selected_text");
                    // The host is told only when the course really changes, and only this path
                    // adds the change_class flag to the bundle.
                    if (!StringUtil.isEqual(category, courseText)) {
                        courseText = category;
                        setValueText(courseText);
                        Bundle bundle;
                        bundle = new Bundle();
                        bundle.putString("text", courseText);
                        bundle.putBoolean("change_class", true);
                        getHost().sendMessage(this, 1011, bundle);
                    }
                    break;
                } // END case
                default:
                    break;
            } // END switch
        } // END if
    } // END onActivityResult()

    @Override
    protected void onPrepare(final WidgetState state) {
        // Only messages with content are restored. The extension written by submitData wins;
        // otherwise the course comes from the score parsed out of the content. Either path turns
        // autoSelect off so that onStop will not override the course.
        MqttMessage data = state.getMessageContent();
        if (data != null && !StringUtil.isEmpty(data.getContent())) {
            String msg = data.getExtension();
            Bundle bundle;
            if (!StringUtil.isEmpty(msg)) {
                courseText = msg;
                setValueText(courseText);
                autoSelect = false;
                bundle = new Bundle();
                bundle.putString("text", courseText);
                getHost().sendMessage(this, 1011, bundle);
                return;
            }
            ScoreInfo scoreInfo = ScoreInfo.parseScore(data.getContent());
            if (scoreInfo != null) {
                courseText = scoreInfo.getCourse();
                setValueText(courseText);
                autoSelect = false;
                bundle = new Bundle();
                bundle.putString("text", courseText);
                getHost().sendMessage(this, 1011, bundle);
                // The base prepare runs only on the score path, because the extension path returns
                // before reaching it.
                super.onPrepare(state);
            }
        }
    }

    /**
     * 设置课程文本。
     *
     * @param text 课程文本。
     */
    public final void setCourseText(final String text) {
        this.courseText = text;
    }

    @Override
    protected boolean submitData(final WidgetState state, final boolean tips) {
        // With tips on, an empty course stops submission only for a required field. A null course
        // is written as an empty extension string.
        if (tips && (StringUtil.isEmpty(courseText))) {
            if (WidgetHelper.isNotNullEnabled(getProperty())) {
                // 未选择课程类型
                WidgetHelper.showMessageRes(getHost(), R.string.school_work_select_course_empty_err);
                return false;
            }
        }
        MqttMessage data = state.getMessageContent();
        if (data == null) {
            return false;
        }
        data.setExtension(courseText != null ? courseText : "");
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    /**
     * 得到课程文本。
     *
     * @return 课程文本。
     */
    public final String getCourseText() {
        return courseText;
    }

    /**
     * 触发课程选择窗口。
     */
    protected final void getStateKey() {
        // The chooser starts from the current course and showAll. Its result returns to
        // onActivityResult under request code 3022.
        WidgetEnvironment host = getHost();
        WidgetHelper.startIntentForResult(host,
                SelectEntityList.createTeacherCourseIntent(host.getContext(), courseText, showAll), 3022);
    }

    @Override
    public void onClick(final View v) {
        // With no course yet, the chooser opens at once. Otherwise the user must confirm the
        // switch in a dialog whose OK button reaches getStateKey through CourseSwitchListener.
        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        if (!StringUtil.isEmpty(courseText)) {
            // 询问是否切换课程
            String message = context.getString(R.string.widget_course_selector_switch_msg);
            DialogInterface.OnClickListener listener = new CourseSwitchListener(this);
            WidgetHelper.showAlertDialog(host, "", message,
                                         context.getString(R.string.cancel),
                                         context.getString(R.string.ok), listener);
        } else {
            getStateKey();
        }
    }

    @Override
    protected final void onStop() {
        WidgetEnvironment host = getHost();

        WidgetNode property = getProperty();
        if (property.hasKey("showAll")) {
            showAll = WidgetHelper.isTrueProperty(property, "showAll");
        }
        // Auto-selection runs only while the container is active and onPrepare restored nothing.
        // Example: if getContactIds returns exactly one id for the current user, that id becomes
        // the course and the host receives it under 1012; with zero or two ids nothing is chosen.
        if (!WidgetHelper.isContainerInactive(host)) {
            if (!autoSelect) {
                super.onStop();
                return;
            }
            ArrayList<String> contacts = ContactManager.
                getContactIds(host.getContext(), UserInfo.getInstance().getUserId(),
                              UserInfo.getInstance().getUserId());
            if (contacts != null && contacts.size() == 1) {
                String courseId = contacts.get(0);
                if (!StringUtil.isEmpty(courseId)) {
                    courseText = courseId;
                    setValueText(courseText);
                    autoSelect = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("text", courseText);
                    host.sendMessage(this, 1012, bundle);
                    super.onStop();
                    return;
                }
            }
        }
        super.onStop();
    }
}
