package cn.rallatra.mforce.widget.adapter;

/**
 * Time table ("timeTable"), shown as an information table.
 */
public class EventDetailList extends InformationTableWidget {
}
