/*
 * Turns a list of T items into member-grid cells that all use one view-holder scheme. getView
 * inflates either the plain layout or the level layout and keeps the found views in a
 * GridViewHolder tagged on the cell. It wires any delete button to one shared DeleteClickListener
 * and leaves data binding to the subclass through bindItem. The delete button carries the cell
 * view and its position as tags, which the listener reads back. setLevelMode must be called before
 * cells are first built, because the layout is chosen only at inflation.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.soldalix.mforce.R;

import java.util.List;

public abstract class BaseMemberGridAdapter<T> extends MemberGridAdapter {

    /**
     * Held by reference, not copied. getCount treats null as empty, and clear() empties the
     * caller's own list.
     */
    private List<T> items;

    /**
     * Created when the first cell with a delete button is built, then shared by all cells.
     */
    private DeleteClickListener deleteListener;

    /**
     * Selects the level layout with its arrow icon. It is read at inflation and again on each
     * bind.
     */
    private boolean levelMode;

	/**
	 * Package-private so that DeleteClickListener can pass it the cell view and position.
	 */
	OnItemActionListener actionListener;

	/**
	 * Also read by DeleteClickListener, which calls it before actionListener.
	 */
	View.OnClickListener clickListener;

    /**
     * A given convertView is reused and its holder is read back from the tag, so each cell is
     * inflated once. The per-position steps (delete tag and visibility, arrow, bindItem) run on
     * every call because a recycled cell may now show a different position.
     */
    @Override
	public final View getView(View convertView, LayoutInflater inflater,
			ViewGroup parent, int position) {
        View itemView = convertView;
        GridViewHolder holder;

        if (itemView == null) {
            holder = new GridViewHolder();
            if (levelMode) {
                itemView = inflater.inflate(getLevelItemLayout(), parent, false);
                ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow);
                holder.arrowIcon = arrow;
            } else {
                itemView = inflater.inflate(getItemLayout(), parent, false);
            }
            itemView.setTag(holder);

            holder.icon = (ContactIcon) itemView.findViewById(R.id.icon);
            holder.nameText = (TextView) itemView.findViewById(R.id.name);

            holder.deleteButton = itemView.findViewById(R.id.widget_grid_delete);
            if (holder.deleteButton != null) {
                if (deleteListener == null) {
                    deleteListener = new DeleteClickListener(this);
                }
                holder.deleteButton.setOnClickListener(deleteListener);
                // The plain tag points to the cell view, and a keyed tag set below holds the
                // position. DeleteClickListener reads both.
                holder.deleteButton.setTag(itemView);
            }

            initHolder(holder, position, itemView);
        } else {
            holder = (GridViewHolder) itemView.getTag();
        }

        if (holder.deleteButton != null) {
            // Set again on each bind, otherwise a recycled cell's button would report its earlier
            // position.
            holder.deleteButton.setTag(R.id.widget_grid_delete, position);
            // state flag 4 enables the delete buttons
            int grantStatus = 4 & getPosition();
            // The button shows only when bit 4 is set and the subclass allows it. For example, 6 &
            // 4 = 4 shows it, while 2 & 4 = 0 hides it.
            if (grantStatus != 0 && isDeletable(position)) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        if (levelMode) {
            // Hides the arrow on the last cell only. With 3 items, positions 0 and 1 show it and
            // position 2 does not. INVISIBLE keeps the arrow's layout space.
            if (position >= getCount() - 1) {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
            }
        }
        bindItem(holder, position);
		return itemView;
	}

    /**
     * Fills the holder's views for the item at position. It runs last, after the shared parts are
     * set.
     */
    protected abstract void bindItem(GridViewHolder holder, int position);

    /**
     * Hook that runs once per newly inflated cell, after the standard views are found, for extra
     * lookups.
     */
    protected void initHolder(GridViewHolder holder, int position, View itemView) {

    }

    protected boolean isDeletable(int position) {
        return true;
    }

    @Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final T getItem(int position) {
		// Precondition: a list has been set and position is below getCount().
		return this.items.get(position);
	}

	public final void setItems(List<T> items) {
		this.items = items;
	}


    public final List<T> getItems() {
        return this.items;
    }

	public final void clear() {
		// Empties the list that was passed to setItems and then drops it, so getCount returns 0
		// afterwards.
		if (items != null) {
			items.clear();
		}
		this.items = null;
	}

    protected final void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected int getItemLayout() {
        return R.layout.widget_contact_grid_item;
    }

    protected int getLevelItemLayout() {
        return R.layout.widget_contact_grid_level_item;
    }

    public final void setLevelMode(boolean levelMode) {
        this.levelMode = levelMode;
    }
}
