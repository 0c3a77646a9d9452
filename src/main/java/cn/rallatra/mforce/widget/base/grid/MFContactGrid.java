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
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

/**
 * Contact grid that forwards item actions to one listener and can show an empty-text view in place
 * of the items.
 */
public class MFContactGrid extends MemberGridExtGridView implements ItemActionListener {
    private OnItemDeleteListener2 listener;
    private View emptyView;
    private TextView emptyText;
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

	public static void clearEditFlag(MemberGridView mgv) {
        int flag = mgv.getFlags();
        // Clears only bit value 4. The other flag bits stay as they were.
        flag &= ~4;
        mgv.setFlags(flag);
    }

	/**
	 * With no items, sets bit 1, clears bits 2 and 4, and returns true. Otherwise the flags are
	 * left untouched and the result is false.
	 */
	public static boolean applyItemSelection(MemberGridView mgv,
            BaseMemberGridAdapter adapter) {
        int size = adapter.getItemCount();
        int flag = mgv.getFlags();
        if (size == 0) {
            flag |= 1;
            flag &= ~2;
            flag &= ~4;
            mgv.setFlags(flag);
            return true;
        }
        return false;
    }

    @Override
    public final void onItemAction(View view, int action) {
        OnItemDeleteListener2 listener = this.listener;
        if (listener != null) {
            listener.onItemDelete(this, view, action);
        }
    }

    public final void setListener(OnItemDeleteListener2 listener) {
        this.listener = listener;
    }

    @Override
    public final void bindItem(MemberGridItem item) {
        super.bindItem(item);
        // Only BaseMemberGridAdapter items get this grid as their action listener, so only their
        // actions reach onItemAction.
        if (item instanceof BaseMemberGridAdapter) {
            ((BaseMemberGridAdapter)item).setActionListener(this);
        }
    }

    public final void showEmptyText(String text) {
        View view = emptyView;
        if (view  == null) {
            // Inflated once with attachToRoot false. onLayout adds it as a child only while the
            // grid is empty.
            emptyView = view = LayoutInflater.from(getContext()).inflate(R.layout.empty_grid_text, this, false);
            emptyText = (TextView)view.findViewById(R.id.text);
        }
        emptyText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left,
            int top, int right, int bottom) {
        View v = emptyView;
        if (v != null) {
            // Removed before the normal layout so the grid does not treat it as an item view. It
            // is re-added afterwards only when the grid is empty.
            removeViewInLayout(v);
        }

        super.onLayout(changed, left, top, right, bottom);

        v = emptyView;
        if (v != null) {
            if (getCount() <= 0) {
                ViewGroup.LayoutParams params = emptyLayoutParams;
                if (params == null) {
                    // Built once from the measured size at first use and reused afterwards, even
                    // if the grid's size later changes.
                    emptyLayoutParams = params = new AbsListView.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                }
                addViewInLayout(v, 0, params);
                // Vertically spans the grid's own height, from 0 to bottom - top.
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
                // Measured only while the grid is empty, which is exactly when onLayout adds it.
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
            // A press outside every item while bit 4 is set resets the grid's state and clears
            // that bit.
            if (pointToPosition(x, y) < 0) {
                if ((getFlags() & 4) != 0) {
                    resetState();
                    clearEditFlag(this);
                }
            }
        }

        final int size = getCount();
        // With no items every touch returns false, so the grid consumes nothing.
        return size <= 0 ? false : super.onTouchEvent(ev);
	}
}
