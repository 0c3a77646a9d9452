package cn.rallatra.mforce.widget.adapter;

/**
 * Event list ("itemEventList"), shown as the event card list.
 */
public class AppMsgEventListFragment extends AppMessageListFragment {
}
