package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints menu button of the title bar ("footprintsMenuButton"), opening its behavior for the page's contact.
 */
public class ContactNotifyButton extends ContactButtonItem {
}
