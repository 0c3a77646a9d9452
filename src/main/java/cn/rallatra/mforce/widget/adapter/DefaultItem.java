package cn.rallatra.mforce.widget.adapter;

/**
 * Class list of attendance ("attendanceClassList"): the classes of the signed-in user, as ContactListLoaderPage lists them.
 */
public class DefaultItem extends ContactListLoaderPage {
}
