package cn.rallatra.mforce.widget.adapter;

/**
 * Children list of a health check ("healthChildList"): the signed-in user's children, as ContactListFragment2 lists them.
 */
public class GroupContactListFragment extends ContactListFragment2 {
}
