/*
 * Lists the course entries for one class: the class id comes from the arguments, each
 * ContactRelation for that class and the current user contributes its non-empty info string, those
 * strings go through ContactManager.splitCommaValues, and the result becomes the items, with no
 * add button.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;

import java.util.ArrayList;
import java.util.List;

public final class SelectClassFragment3 extends CourseSelectFragment {
    public SelectClassFragment3() {}

    public static SelectClassFragment3 newFragment(
            final String contactId,
            final String selectedId) {
        Bundle args = new Bundle();
        args.putString("class_id", contactId);
        args.putString("selected_text", selectedId);
        SelectClassFragment3 f = new SelectClassFragment3();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final boolean showAddButton() {
        return false;
    }

    @Override
    public final String getItemText(final Object item) {
        // Items are plain strings, so each one is its own display text.
        return (String)item;
    }

    @Override
    protected final void onDataReady() {
        Bundle args = getArguments();
        // Arguments must be present. "class_id" is set by newFragment.
        String classId = args.getString("class_id");
        ArrayList<ContactRelation> teachers = ContactRelation
                .findRelationsWithInfo(getActivity(), classId,
                        UserInfo.getInstance().getUserId());

        // Stays null when there are no relations or none carries info, and splitCommaValues then
        // receives that null.
        ArrayList<String> courses = null;
        if (teachers != null && !teachers.isEmpty()) {
            for (ContactRelation teacher : teachers) {
                String courseInfo = teacher.getInfo();
                if (!StringUtil.isEmpty(courseInfo)) {
                    if (courses == null) {
                        courses = new ArrayList<>();
                    }
                    courses.add(courseInfo);
                }
            }
        }

        List<String> formattedList = ContactManager.splitCommaValues(courses);
        setItems(formattedList);
    }
}
