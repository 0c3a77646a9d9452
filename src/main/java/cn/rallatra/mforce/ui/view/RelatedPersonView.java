/*
 * View that shows related contacts in a single-line contact grid inflated into itself. initViews
 * wires the grid to a click-handling adapter and registers this view as the grid's position
 * listener. setPersons fills the adapter or switches the grid to its empty setup, and
 * onPositionSelected forwards each reported position to the count listener.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.MFSingleLineContactGrid;
import cn.rallatra.mforce.widget.base.grid.NoCheckGridAdapter;
import cn.rallatra.mforce.widget.base.grid.OnPositionSelectedListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 用于显示相关人员的视图
 */
public class RelatedPersonView extends LinearLayout implements OnPositionSelectedListener {
    private NoCheckGridAdapter gridAdapter;
    private RelatedCountListener listener;
    private MFSingleLineContactGrid grid;

    public RelatedPersonView(Context context) {
        super(context);

        initViews();
    }

    public RelatedPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Inflates the layout into this view, then gives the adapter a click listener that refers to
     * both the grid and the adapter.
     */
    private void initViews() {
        Context context = getContext();
        inflate(context, R.layout.related_people_item, this);
        grid = (MFSingleLineContactGrid) findViewById(R.id.members);
        grid.setLayoutListener(this);

        NoCheckGridAdapter adapter = new NoCheckGridAdapter();
        adapter.setClickListener(new GridClickListener(grid, adapter));
        gridAdapter = adapter;

        grid.setItemAdapter(new ContactGridItemAdapter(false, grid));
        grid.setShowItems(true);
    }

    public final MFSingleLineContactGrid getGrid() {
        return grid;
    }

    /**
     * The selected position is passed on to the listener as the new count.
     */
    @Override
    public final void onPositionSelected(int position) {
        if (listener != null) {
            listener.onCountChanged(position);
        }
    }

    /**
     * 提供一个监听器用于响应事件
     */
    public final void setListener(RelatedCountListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty list makes the grid visible and shows the contacts. A null or empty list sets up
     * the empty grid and gives the adapter an empty list, so earlier contacts are not kept.
     */
    public final void setPersons(ArrayList<Contact> persons) {
        if (persons != null && !persons.isEmpty()) {
            grid.setShowItems(true);
            if (grid.getVisibility() != View.VISIBLE) {
                grid.setVisibility(View.VISIBLE);
            }

            gridAdapter.setItems(persons);
            grid.setGridAdapter(gridAdapter);
        } else {
            UiUtils.setupEmptyContactGrid(getContext(), grid);

            gridAdapter.setItems(new ArrayList<Contact>());
            grid.setGridAdapter(gridAdapter);
        }
    }
}
