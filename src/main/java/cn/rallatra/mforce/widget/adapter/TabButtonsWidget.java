package cn.rallatra.mforce.widget.adapter;

/**
 * Two tab buttons ("tabButtons"): the two-state switch of TextSwitchItem.
 */
public class TabButtonsWidget extends TextSwitchItem {
}
