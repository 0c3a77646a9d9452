package cn.rallatra.mforce.widget.adapter;

/**
 * Class button of the footprints page ("footprintsClassButton"): a NotifyButtonItem with its count dot.
 */
public class PersonNotifyItem extends NotifyButtonItem {
}
