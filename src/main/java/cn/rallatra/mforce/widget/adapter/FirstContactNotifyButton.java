package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints menu button of a parent in the title bar ("footprintsMenuParentButton"), as ContactNotifyButton.
 */
public class FirstContactNotifyButton extends ContactNotifyButton {
}
