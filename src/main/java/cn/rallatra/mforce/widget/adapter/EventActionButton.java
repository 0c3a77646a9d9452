package cn.rallatra.mforce.widget.adapter;

/**
 * Edit button of an event in the title bar ("eventEDButton"), opening its behavior for the page's contact.
 */
public class EventActionButton extends ContactButtonItem {
}
