/*
 * Shows a person's class and course pairs as one inflated row per entry in the PersonInfo
 * class-course list, and edits that list in place. bindData stores the person, host fragment,
 * entity id and edit flag, then builds the rows. Clicks add an empty entry, delete one, or open a
 * picker through the fragment with request code 5 for the class or 6 for the course. The row index
 * is remembered so handleActivityResult can write the pick back into that entry and rebuild the
 * rows. The host fragment must forward its results to handleActivityResult.
 */
package cn.rallatra.mforce.extend.school.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.message.CourseInfo;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class AddClassCourseView extends LinearLayout implements View.OnClickListener {

    private LinearLayout classRoomLayout;
    private LinearLayout addClassRoomButton;

    /**
     * Person whose class-course list the rows mirror; a row's tag is its entry's position in that
     * list.
     */
    private PersonInfo data;
    private Fragment fragment;
    private String entityId;
    private boolean editable;
    /**
     * Row index saved when a picker opens and read back by the matching result case, so the list
     * must keep its order until the result arrives.
     */
    private int clickedClassIndex;
    private int clickedCourseIndex;

    private Context context;
    private LayoutInflater inflater;

    public AddClassCourseView(Context context) {
        super(context);
        this.context = context;
    }

    public AddClassCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are looked up by id here, so these fields are only set when the view is
        // inflated from a layout that contains them.
        classRoomLayout = (LinearLayout) findViewById(R.id.teacher_classroom_layout);

        addClassRoomButton = (LinearLayout) findViewById(R.id.teacher_add_classroom);
    }

    public final void bindData(PersonInfo data, Fragment f, String entityId, boolean editable) {
        this.data = data;
        this.fragment = f;
        this.entityId = entityId;
        this.editable = editable;
        // data must be non-null here, but its list may be null, and refreshClassList then just
        // clears the rows.
        refreshClassList(this.data.getClassCourses());
        if (canEdit()) {
            addClassRoomButton.setOnClickListener(this);
            addClassRoomButton.setVisibility(VISIBLE);
        } else {
            addClassRoomButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_add_classroom: {
                // The person and its list are created on demand. The new entry is appended without
                // rebuilding, so with two entries the new row gets index 2 (size 3 minus 1).
                if (data == null) {
                    data = new PersonInfo();
                }

                List<CourseInfo> classroom = data.getClassCourses();
                if (classroom == null) {
                    classroom = new ArrayList<>();
                    data.setClassCourses(classroom);
                }

                CourseInfo c = new CourseInfo();
                classroom.add(c);
                addClassRow(c, classroom.size() - 1);
                break;
            }
            case R.id.class_room_group_item : {
                // The tag is the row index set in addClassRow, and request code 5 is handled by
                // case 5 of handleActivityResult.
                clickedClassIndex = (Integer)v.getTag();
                CourseInfo c = (CourseInfo) data.getClassCourses().get(clickedClassIndex);
                String classroomId = c.getClassId() ;
                Intent i = SelectEntityList.createClassIntent(context, classroomId, true);
                fragment.startActivityForResult(i, 5);
                break;
            }
            case R.id.course_item : {
                clickedCourseIndex = (Integer)v.getTag();
                CourseInfo c = (CourseInfo) data.getClassCourses().get(clickedCourseIndex);
                String courseId = c.getCourseName();
                Intent i = SelectEntityList.createCourseIntent(context, courseId, null);
                fragment.startActivityForResult(i, 6);
                break;
            }
            case R.id.class_room_delete_layout : {
                // The list is rebuilt after removal so every later row is re-tagged; deleting
                // index 1 of three turns the old index 2 into 1.
                Integer index =(Integer)v.getTag();
                List<CourseInfo> classroom = data.getClassCourses();
                Object o = classroom.get(index);
                classroom.remove(o);
                refreshClassList(classroom);
                break;
            }
        }
    }

    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5: {
                String newClassroomName = data.getStringExtra("selected_text");
                String newClassroomId = data.getStringExtra("selected_id");
                List<CourseInfo> classroom = this.data.getClassCourses();
                // Removing and re-inserting at the same index keeps the entry's position while its
                // class name and id change.
                CourseInfo c = classroom.get(clickedClassIndex);
                classroom.remove(c);
                c.setClassName(newClassroomName);
                c.setClassId(newClassroomId);
                classroom.add(clickedClassIndex, c);
                refreshClassList(classroom);
                break;
            }
            case 6: {
                // Only the course name comes back from the course picker; no id is stored.
                String newCourseName = data.getStringExtra("selected_text");
                List<CourseInfo> classroom = this.data.getClassCourses();
                CourseInfo c = classroom.get(clickedCourseIndex);
                classroom.remove(c);
                c.setCourseName(newCourseName);
                classroom.add(clickedCourseIndex, c);
                refreshClassList(classroom);
                break;
            }
        }
    }

    private void addClassRow(CourseInfo myClassroom, int index) {
        if (myClassroom != null) {
            // The inflater is created once and reused for later rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(this.context);
            }
            // attachToRoot is false; the row is added at the end, after its listeners and tags are
            // set.
            View row = inflater.inflate(R.layout.school_teacher_class_base, classRoomLayout, false) ;

            LinearLayout classroomLayout = (LinearLayout) row.findViewById(R.id.class_room_group_item);
            if (canEdit()) {
                classroomLayout.setOnClickListener(this);
            } else {
                classroomLayout.setOnClickListener(null);
            }
            classroomLayout.setTag(index);


            LinearLayout courseTv = (LinearLayout) row.findViewById(R.id.course_item);
            int classAuthType;
            // Editors count as auth type 1. Other users get the value checkRelation returns for
            // the class and entity, and an empty class id also yields 1.
            if (canEdit()) {
                classAuthType = 1;
            } else {
                String classroomId = myClassroom.getClassId();
                classAuthType = getAuthType(classroomId);
            }
            // The course part is clickable only for auth type 1 or 2, while the class part is
            // clickable only for editors.
            if (1 != classAuthType && 2 != classAuthType) {
            } else{
                courseTv.setTag(index);
                courseTv.setOnClickListener(this);
            }

            TextView classTv = (TextView) row.findViewById(R.id.classroom_name);
            String className = myClassroom.getClassName();
            classTv.setText(className != null ? className : "");


            LinearLayout classroomDelLayout = (LinearLayout) row.findViewById(R.id.class_room_delete_layout);
            if (canEdit() || 1 == classAuthType || 2 == classAuthType) {
                classroomDelLayout.setVisibility(VISIBLE);
                classroomDelLayout.setTag(index);
                classroomDelLayout.setOnClickListener(this);
            } else {
                classroomDelLayout.setVisibility(GONE);
            }

            TextView courseView = (TextView) row.findViewById(R.id.course);
            String course = myClassroom.getCourseName();
            courseView.setText(course != null ? course : "");

            classRoomLayout.addView(row);

        }
    }

    private void refreshClassList(List<CourseInfo> list) {
        // Every call drops all rows and rebuilds them so tags match list positions; before
        // inflation it does nothing.
        if (classRoomLayout != null) {
            classRoomLayout.removeAllViews();
            if (list != null && !list.isEmpty()) {
                int index = 0;
                for (CourseInfo ci : list) {
                    addClassRow(ci, index++);
                }
            }
        }
    }

    private int getAuthType(String classId) {
        if (!StringUtil.isEmpty(classId)) {
            return ContactManager.checkRelation(context, classId, entityId, false);
        }
        return 1;
    }

    /**
     * Queried on every call rather than cached, using the entity id passed to bindData.
     */
    private boolean canEdit() {
        return UserManager.isCompanyUser(context, entityId);
    }

}
