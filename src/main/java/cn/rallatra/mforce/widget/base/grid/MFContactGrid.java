/*
 * A contact grid with an optional add (header) cell, remove (footer) cell and delete state, plus
 * an empty-text view that is shown while the grid has no items. Binding a BaseMemberGridAdapter
 * makes this grid that adapter's action listener, and onItemAction passes each action on to the
 * registered OnItemDeleteListener2. A touch-down outside every cell while the delete flag is set
 * redraws the cells and clears that flag. All touches are refused while the grid is empty.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridExtGridView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridItem;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridViewFactory;
import cn.rallatra.mforce.widget.common.membergrid.OnGridStateListener;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.List;

public class MFContactGrid extends MemberGridExtGridView implements OnItemActionListener {
    /**
     * Gets the actions forwarded by onItemAction. While it is null, those actions are dropped.
     */
    private OnItemDeleteListener2 listener;
    private View emptyView;
    private TextView emptyText;
    /**
     * Built once in onLayout from the grid's measured size at that moment, then reused.
     */
    private ViewGroup.LayoutParams emptyLayoutParams;

	public MFContactGrid(Context context) {
		super(context);
	}

	public MFContactGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MFContactGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clears only bit 4, the delete state, and keeps the add and remove bits. For example, flags 7
	 * become 3.
	 */
	public static void clearEditFlag(MemberGridView mgv) {
        int flag = mgv.getGridFlags();
        flag &= ~4;
        mgv.setGridFlags(flag);
    }

	/**
	 * When the adapter has no items, sets the add bit, clears the remove and delete bits, and
	 * returns true; for example, flags 6 become 1. A non-empty adapter leaves the flags unchanged
	 * and returns false.
	 */
	public static boolean applyItemSelection(MemberGridView mgv,
            BaseMemberGridAdapter adapter) {
        int size = adapter.getCount();
        int flag = mgv.getGridFlags();
        if (size == 0) {
            flag |= 1;
            flag &= ~2;
            flag &= ~4;
            mgv.setGridFlags(flag);
            return true;
        }
        return false;
    }

    @Override
    public final void onItemAction(View view, int action) {
        // An action that arrives while no listener is set is ignored.
        OnItemDeleteListener2 listener = this.listener;
        if (listener != null) {
            listener.onItemDelete(this, view, action);
        }
    }

    public final void setListener(OnItemDeleteListener2 listener) {
        this.listener = listener;
    }

    /** A cell-tap listener given where the delete listener goes: it gets the cell taps. */
    public final void setListener(MemberGridListener listener) {
        setItemListener(listener);
    }

    /**
     * Limit read by applyMaxMembers. A value of 0 or less disables it.
     */
    private int maxMembers;

    /*
     * Callers reach the grid's few real operations under several names. Each group below hands on
     * to one of them: bindItem (the member adapter), setViewFactory (header and footer cells),
     * setItemListener (cell taps), setGridFlags (the flags), setListener (deletes) and
     * setExpandHeight (show every row).
     */

    public final void setGridAdapter(MemberGridItem adapter) {
        bindItem(adapter);
    }

    public final void bindAdapter(MemberGridItem adapter) {
        bindItem(adapter);
    }

    public final void setContactAdapter(MemberGridItem adapter) {
        bindItem(adapter);
    }

    public final void setMemberAdapter(MemberGridItem adapter) {
        bindItem(adapter);
    }

    public final MemberGridItem getMemberAdapter() {
        return getDataSource();
    }

    /**
     * The contacts of the bound adapter, null when it holds none or is not a contact adapter.
     */
    public final List<Contact> getMembers() {
        MemberGridItem item = getDataSource();
        if (item instanceof ContactGridAdapter) {
            List<Contact> items = ((ContactGridAdapter) item).getItems();
            return (items == null || items.isEmpty()) ? null : items;
        }
        return null;
    }

    public final void setItemAdapter(MemberGridViewFactory provider) {
        setViewFactory(provider);
    }

    public final void setItemViewProvider(MemberGridViewFactory provider) {
        setViewFactory(provider);
    }

    public final void setGridItemAdapter(MemberGridViewFactory provider) {
        setViewFactory(provider);
    }

    public final void setGridHelper(MemberGridViewFactory provider) {
        setViewFactory(provider);
    }

    public final void addHandler(MemberGridViewFactory provider) {
        setViewFactory(provider);
    }

    public final void setGridActionListener(MemberGridListener listener) {
        setItemListener(listener);
    }

    public final void setActionListener(MemberGridListener listener) {
        setItemListener(listener);
    }

    public final void setOnMemberClickListener(MemberGridListener listener) {
        setItemListener(listener);
    }

    public final void setMemberGridListener(MemberGridListener listener) {
        setItemListener(listener);
    }

    public final void addHandler(MemberGridListener listener) {
        setItemListener(listener);
    }

    public final void setOnItemDeleteListener(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void setDeleteListener(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void setItemRemoveListener(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void setItemDeleteListener(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void setItemClickListener(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void addHandler(OnItemDeleteListener2 listener) {
        setListener(listener);
    }

    public final void setStateListener(OnGridStateListener listener) {
        setOnGridStateListener(listener);
    }

    /** The flags: 1 shows the header (add) cell, 2 the footer (remove) cell, 4 the delete state. */
    public final int getFlags() {
        return getGridFlags();
    }

    /**
     * Replaces the whole flag word, like every flag setter below, so setFlags(4) also hides the
     * add and remove cells.
     */
    public final void setFlags(int flags) {
        setGridFlags(flags);
    }

    public final int getEditFlags() {
        return getGridFlags();
    }

    public final void setEditFlags(int flags) {
        setGridFlags(flags);
    }

    public final int getLayoutFlags() {
        return getGridFlags();
    }

    public final void setLayoutFlags(int flags) {
        setGridFlags(flags);
    }

    public final int getActionFlags() {
        return getGridFlags();
    }

    public final void setActionFlags(int flags) {
        setGridFlags(flags);
    }

    public final void setMode(int flags) {
        setGridFlags(flags);
    }

    public final void setSortMode(int flags) {
        setGridFlags(flags);
    }

    /** Shows or hides the add (header) cell. */
    public final void setShowAdd(boolean show) {
        int flags = getGridFlags();
        // Sets or clears bit 1 only, leaving the remove and delete bits unchanged.
        setGridFlags(show ? (flags | 1) : (flags & ~1));
    }

    /**
     * Most members the grid offers to hold: once the bound adapter has this many, the add cell is
     * left out. 0 means no limit.
     */
    public final void setMaxMembers(int max) {
        this.maxMembers = max;
        applyMaxMembers();
    }

    /**
     * Only clears the add bit and never sets it. With a limit of 5 and 5 items the add cell is
     * hidden, but dropping back to 4 items does not bring it back here; setShowAdd or a flag
     * setter must do that. It runs only from setMaxMembers and resetState, so a limit set before
     * an adapter is bound takes effect at the next resetState.
     */
    private void applyMaxMembers() {
        MemberGridItem item = getDataSource();
        if (maxMembers > 0 && item != null && item.getCount() >= maxMembers) {
            int flags = getGridFlags();
            if ((flags & 1) != 0) {
                setGridFlags(flags & ~1);
            }
        }
    }

    public final void setExpanded(boolean expanded) {
        setExpandHeight(expanded);
    }

    public final void setContentShown(boolean shown) {
        setExpandHeight(shown);
    }

    public final void setActionsEnabled(boolean enabled) {
        setExpandHeight(enabled);
    }

    public final void setGridEnabled(boolean enabled) {
        setExpandHeight(enabled);
    }

    public final void setEditMode(boolean editMode) {
        setExpandHeight(editMode);
    }

    public final void setEditable(boolean editable) {
        setExpandHeight(editable);
    }

    public final void setShowItems(boolean shown) {
        setExpandHeight(shown);
    }

    public final void refreshGrid() {
        refresh();
    }

    /** Redraws the cells, e.g. out of the delete state. */
    final void resetState() {
        refresh();
        applyMaxMembers();
    }

    @Override
    public final void bindItem(MemberGridItem item) {
        // Only BaseMemberGridAdapter instances get this grid as action listener. Other
        // MemberGridItem adapters never reach onItemAction.
        super.bindItem(item);
        if (item instanceof BaseMemberGridAdapter) {
            ((BaseMemberGridAdapter)item).setActionListener(this);
        }
    }

    /**
     * The empty view is inflated once, without being attached, and reused; each later call only
     * changes its text. It joins the grid only inside onLayout.
     */
    public final void showEmptyText(String text) {
        View view = emptyView;
        if (view  == null) {
            emptyView = view = LayoutInflater.from(getContext()).inflate(R.layout.empty_grid_text, this, false);
            emptyText = (TextView)view.findViewById(R.id.text);
        }
        emptyText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left,
            int top, int right, int bottom) {
        // The empty view is taken out before the list lays itself out, so super.onLayout sees only
        // the adapter's cells. It is added back afterwards only when there are no items.
        View v = emptyView;
        if (v != null) {
            removeViewInLayout(v);
        }

        super.onLayout(changed, left, top, right, bottom);

        v = emptyView;
        if (v != null) {
            if (getCount() <= 0) {
                ViewGroup.LayoutParams params = emptyLayoutParams;
                if (params == null) {
                    // These params keep the size measured on the first layout, even if the grid is
                    // later resized. The view itself is laid out to the current bounds just below.
                    emptyLayoutParams = params = new AbsListView.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                }
                addViewInLayout(v, 0, params);
                v.layout(left, 0, right, bottom - top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View v = emptyView;
        if (v != null) {
            if (getCount() <= 0) {
                // The empty view is measured with the grid's own specs, and only while the grid
                // has no items.
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        final int x = (int)ev.getX();
        final int y = (int)ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            // A down event that hits no cell (position below 0) while in the delete state leaves
            // that state: the cells are redrawn and bit 4 is cleared.
            if (pointToPosition(x, y) < 0) {
                if ((getFlags() & 4) != 0) {
                    resetState();
                    clearEditFlag(this);
                }
            }
        }

        final int size = getCount();
        // With no items, every event is reported as unhandled, including that down event, so the
        // rest of the gesture does not come back here.
        return size <= 0 ? false : super.onTouchEvent(ev);
	}
}
