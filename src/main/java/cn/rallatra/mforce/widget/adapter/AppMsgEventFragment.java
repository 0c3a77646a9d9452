package cn.rallatra.mforce.widget.adapter;

/**
 * List of closed events ("itemEventCloseList"), shown as the event card list.
 */
public class AppMsgEventFragment extends AppMessageListFragment {
}
