package cn.rallatra.mforce.widget.adapter;

/**
 * History summary table of class contests ("classContestHistorySummaryTable"), shown as an information table.
 */
public class ContactMessageFragment extends InformationTableWidget {
}
