package cn.rallatra.mforce.widget.adapter;

/**
 * Course list ("courseList"), as MessageListFragment lists it.
 */
public class CourseList extends MessageListFragment {
}
