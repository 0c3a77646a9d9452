package cn.rallatra.mforce.widget.adapter;

/**
 * Course item list of a student ("studentCourseItemList"), listed like AppMsgListFragment2.
 */
public class AppMsgListFragment3 extends AppMsgListFragment2 {
}
