package cn.rallatra.mforce.widget.adapter;

/**
 * Subject selector ("subjectList"), picking a course like CourseSelector.
 */
public class CourseSelectField extends CourseSelector {
}
