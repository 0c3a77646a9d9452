package cn.rallatra.mforce.widget.adapter;

/**
 * Course item list of a class ("classCourseItemList"), as MessageListFragment lists it.
 */
public class ClassCourseListFragment extends MessageListFragment {
}
