package cn.rallatra.mforce.widget.adapter;

/**
 * Pop-up button of an event in the title bar ("eventPopButton"), opening its behavior for the page's contact.
 */
public class GroupingButtonFragment extends ContactButtonItem {
}
