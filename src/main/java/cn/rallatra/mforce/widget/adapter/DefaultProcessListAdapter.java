package cn.rallatra.mforce.widget.adapter;

/**
 * Sales report summary button ("salesReportSummaryButton"): a button row that opens the behavior configured in its property.
 */
public class DefaultProcessListAdapter extends ButtonWidget {
}
