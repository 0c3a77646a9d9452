package cn.rallatra.mforce.widget.adapter;

/**
 * Check results of a student ("studentCheckResultList"), listed like ContactCursorList.
 */
public class ContactCursorFragment extends ContactCursorList {
}
