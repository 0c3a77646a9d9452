package cn.rallatra.mforce.widget.adapter;

/**
 * Signpost position list ("itemPositionSignpostList"), listed like AppMsgCursorFragment.
 */
public class AppMsgPositionListFragment extends AppMsgCursorFragment {
}
