package cn.rallatra.mforce.widget.adapter;

/**
 * Summarizing button of the title bar ("summarizingButton"), opening its behavior for the page's contact.
 */
public class ContactSelectButton extends ContactButtonItem {
}
