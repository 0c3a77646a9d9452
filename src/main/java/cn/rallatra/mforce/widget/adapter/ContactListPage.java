package cn.rallatra.mforce.widget.adapter;

/**
 * Grade summary list ("gradeSummaryList"): the classes of the signed-in user, as ContactListLoaderPage lists them.
 */
public class ContactListPage extends ContactListLoaderPage {
}
