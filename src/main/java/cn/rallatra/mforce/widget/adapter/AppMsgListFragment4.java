package cn.rallatra.mforce.widget.adapter;

/**
 * Event list in its optimized layout ("ItemEventOptimizeList"), listed like AppMsgEventListFragment.
 */
public class AppMsgListFragment4 extends AppMsgEventListFragment {
}
