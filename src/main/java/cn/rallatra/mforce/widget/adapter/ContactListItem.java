/*
 * Adds nothing to BaseFormItem; all of its behavior is inherited.
 */
package cn.rallatra.mforce.widget.adapter;

public class ContactListItem extends BaseFormItem {
}
