package cn.rallatra.mforce.widget.adapter;

/**
 * Local position summary list ("itemPositionLocalSummaryList"), listed like AppMsgCursorFragment.
 */
public class AppMsgUnreadListFragment extends AppMsgCursorFragment {
}
