package cn.rallatra.mforce.widget.adapter;

/**
 * Daily sales report messages ("salesReportDayMessageList"), as MessageListFragment lists them.
 */
public class ProcessCursorAdapter extends MessageListFragment {
}
