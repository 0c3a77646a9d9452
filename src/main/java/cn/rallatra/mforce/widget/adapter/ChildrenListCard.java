package cn.rallatra.mforce.widget.adapter;

/**
 * Children list ("itemChildrenList"): the signed-in user's children, listed and opened as in ContactListFragment2.
 */
public class ChildrenListCard extends ContactListFragment2 {
}
