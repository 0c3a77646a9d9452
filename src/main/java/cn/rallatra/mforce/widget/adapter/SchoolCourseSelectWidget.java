/*
 * Course picker widget that restores a previously chosen course from the stored message content
 * and, on submit, checks that a course was chosen when the property requires a value.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.GradeCourse;
import cn.rallatra.mforce.widget.core.WidgetState;

import cn.soldalix.mforce.R;

public class SchoolCourseSelectWidget extends CourseSelector {

    @Override
    protected final void onPrepare(WidgetState messageContent) {
        // 之前存在选择
        String content = messageContent.getMessageContent().getContent();
        if (!StringUtil.isEmpty(content)) {

            GradeCourse gradeCourse = GradeCourse.parse(content);
            if (gradeCourse != null) {
                setValueText(gradeCourse.getCourseName());
                setCourseText(gradeCourse.getCourseName());
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState messageContent, boolean validateable) {
        // 做校验
        if (validateable) {
            String courseText = getCourseText();

            // 检查
            if (StringUtil.isEmpty(courseText) && WidgetHelper.isNotNullEnabled(getProperty())) {
                WidgetHelper.showMessageRes(getHost(), R.string.school_work_select_course_empty_err);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // 课程选择
        getStateKey();
    }

}
