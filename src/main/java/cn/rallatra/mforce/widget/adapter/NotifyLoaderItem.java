package cn.rallatra.mforce.widget.adapter;

/**
 * Message centre button of the footprints page ("footprintsMsgCenterButton"): a NotifyButtonItem with its count dot.
 */
public class NotifyLoaderItem extends NotifyButtonItem {
}
