/*
 * Row that inflates its own layout holding a single-line member grid and fills that grid with
 * contact avatars through a CardMemberAdapter. Positions selected in the grid are passed on to an
 * optional OnCardItemSelectListener.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.MFSingleLineMsgMemberGrid;
import cn.rallatra.mforce.widget.base.grid.OnPositionSelectedListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 多人显示
 */
public class CardRelatedPersonView extends RelativeLayout implements OnPositionSelectedListener {
    private MFSingleLineMsgMemberGrid memberGrid;
    private CardMemberAdapter adapter;
    private OnCardItemSelectListener listener;

    public CardRelatedPersonView(Context context) {
        super(context);
        initView();
    }

    public CardRelatedPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardRelatedPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor runs this: it inflates the layout into this view and registers the view as
     * the grid's layout listener, so onPositionSelected receives the grid's positions.
     */
    private void initView() {
        inflate(getContext(), R.layout.widget_card_related_people_item, this);
        memberGrid = (MFSingleLineMsgMemberGrid) findViewById(R.id.widget_grid);
        memberGrid.setLayoutListener(this);
    }

    @Override
    public final void onPositionSelected(int position) {
        // Without a listener the selection is dropped.
        if (listener != null) {
            listener.onSelect(position);
        }
    }

    public final void setListener(OnCardItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new adapter on every call, using the group id as its session id for the contact
     * cache, wires a click listener joining grid and adapter, and sets a fresh item adapter. A
     * null or empty list sets up the grid's empty state with an empty item list. Otherwise the
     * grid is made visible and shows the users.
     */
    public final void setMembers(ArrayList<ContactUser> users, String groupId) {
        CardMemberAdapter memberAdapter = new CardMemberAdapter(getContext(), groupId);
        GridClickListener l = new GridClickListener(memberGrid, memberAdapter);
        memberAdapter.setClickListener(l);
        adapter = memberAdapter;
        memberGrid.setItemAdapter(
                new ContactGridItemAdapter(false, memberGrid));
        memberGrid.setExpandHeight(true);
        if (users == null || users.isEmpty()) {
            UiUtils.setupEmptyContactGrid(getContext(), memberGrid);
            adapter.setItems(new ArrayList<ContactUser>());
            memberGrid.setGridAdapter(adapter);
        } else {
            memberGrid.setExpandHeight(true);
            if (memberGrid.getVisibility() != VISIBLE) {
                memberGrid.setVisibility(VISIBLE);
            }
            adapter.setItems(users);
            memberGrid.setGridAdapter(adapter);
        }
    }
}
