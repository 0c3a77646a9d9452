package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints button ("footprintsButton"): a button row with the count dot of NotifyButtonItem.
 */
public class ClassNotifyItem extends NotifyButtonItem {
}
