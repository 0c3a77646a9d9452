package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one person row of MemberListAdapter (add_person_item and its edit-mode layout), filled
 * by MemberListAdapter.initHolder.
 */
final class PersonItemHolder {
    /**
     * The owning adapter is fixed at construction. The view fields stay null until initHolder
     * fills them.
     */
    final MemberListAdapter adapter;

    View deleteButton;
    ImageView groupArrow;
    TextView nameView;
    TextView mobileView;
    TextView orgNameView;
    TextView positionView;
    TextView errorView;
    TextView nameKeyView;
    TextView mobileKeyView;
    View nameItem;
    View mobileItem;
    View groupItem;
    View positionItem;
    TextView tipView;

    PersonItemHolder(MemberListAdapter adapter) {
        this.adapter = adapter;
    }
}
