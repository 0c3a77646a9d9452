/*
 * A course selector variant that keeps the chosen course as a user-list entry of the message
 * rather than in its extension field. onPrepare reads the course name from the entry found under
 * the id "course". submitData drops any earlier "course" entries from the supplement list, adds
 * one new entry for the current user, and stores the list with setToUsers.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义表单 课程选择控件
 *
 *
 */
public class CourseItemSelector extends CourseSelector {

    @Override
    protected final void onPrepare(final WidgetState state) {
        MqttMessage appInfo = state.getMessageContent();
        // The course name is carried in the entry's user name. A null name shows as empty, and
        // when no entry is found the value text is left unchanged.
        ContactUser data = QuestionUtils.findQuestionById(appInfo, "course");
        if (data != null) {
            String courseText = data.getUserName();
            setValueText(courseText != null ? courseText : "");
        }
    }

    @Override
    protected final boolean submitData(final WidgetState state, final boolean tips) {
        // An empty course blocks submission only when tips are asked for and the property marks
        // the field as required; in every other case an empty course is still written.
        if (tips && (StringUtil.isEmpty(getCourseText()))) {
            if (WidgetHelper.isNotNullEnabled(getProperty())) {
                // 未选择课程类型
                WidgetHelper.showMessageRes(getHost(), R.string.school_work_select_course_empty_err);
                return false;
            }
        }
        MqttMessage appInfo = state.getMessageContent();
        if (appInfo == null) {
            return false;
        }
        List<ContactUser> datas = appInfo.getSupplementList();
        String courseText = getCourseText();
        // 课程
        if (datas != null && !datas.isEmpty()) {
            // The iterator removes old "course" entries while looping, so after the add below the
            // list holds a single course entry.
            Iterator<ContactUser> it = datas.iterator();
            while (it.hasNext()) {
                ContactUser item = it.next();
                String type = item.getType();
                if ("course".equals(type)) {
                    it.remove();
                }
            }
        }
        if (datas == null) {
            datas = new ArrayList<ContactUser>();
        }
        ContactUser item = new ContactUser();
        getHost();
        item.setUserId(UserInfo.getInstance().getUserId());
        item.setUserName(courseText);
        item.setType("course");
        item.setUserType(String.valueOf(1));
        datas.add(item);
        appInfo.setToUsers(datas);
        return true;
    }
}
