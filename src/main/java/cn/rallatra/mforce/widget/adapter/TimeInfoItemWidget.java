package cn.rallatra.mforce.widget.adapter;

/**
 * Time info button ("newTimeInfoBtn"): a row that opens the behavior configured in its property.
 */
public class TimeInfoItemWidget extends ButtonWidget {
}
