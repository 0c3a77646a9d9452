/*
 * Wraps a MemberGridAdapter2 and can append a header row and a footer row after the data rows,
 * controlled by bits in flags. Bit 1 adds the header, 2 adds the footer and 4 hides the footer's
 * view. The count is cached and recomputed only in notifyDataSetChanged, so setFlags takes effect
 * after the next notify. Rows whose type the data adapter calls selectable come from the data
 * adapter. Other rows come from the view factory and yield a null item and an id of 0.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MemberGridWrapperAdapter<T extends MemberGridAdapter2>
        extends cn.rallatra.android.framework.ui.adapter.WrappedAdapter<T> {

    private final Context context;
    private MemberGridViewFactory viewFactory;
    private int flags;
    private LayoutInflater inflater;
    /**
     * -1 means not yet computed; getCount fills it on first use.
     */
    private int cachedCount = -1;


    public MemberGridWrapperAdapter(Context context, T dataAdapter, MemberGridViewFactory viewFactory) {
        super(dataAdapter);
        this.context = context;
        this.viewFactory = viewFactory;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Identity, because the extra rows sit after the data and data positions need no shift;
     * subclasses may remap.
     */
    protected int getDataPosition(int position) {
        return position;
    }

    protected void bindFooter(int viewType, View view) {
        if (viewType == 0 || viewType == 1) {
            // INVISIBLE hides the row's view while keeping its space in the grid.
            view.setVisibility(this.isFooterHidden() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * With super.getCount of 5 and flags 3, the count is 7.
     */
    protected int computeCount() {
        int count = super.getCount();
        if (this.hasHeader()) {
            ++count;
        }

        if (this.hasFooter()) {
            ++count;
        }

        return count;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    protected boolean hasHeader() {
        return (this.flags & 1) != 0;
    }
    protected final T getDataSource() {
        return super.getWrapped();
    }
    protected final int getFlags() {
        return this.flags;
    }
    protected final boolean isFooterHidden() {
        return (this.flags & 4) != 0;
    }
    protected final boolean hasFooter() {
        return (this.flags & 2) != 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.cachedCount >= 0) {
            count = this.cachedCount;
        } else {
            this.cachedCount = this.computeCount();
            count = this.cachedCount;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        int viewType = this.getItemViewType(position);
        return ((MemberGridAdapter2)super.getWrapped()).isSelectableType(viewType) ? super.getItem(this.getDataPosition(position)) : null;

    }

    @Override
    public long getItemId(int position) {
        int viewType = this.getItemViewType(position);
        return ((MemberGridAdapter2)super.getWrapped()).isSelectableType(viewType) ? super.getItemId(this.getDataPosition(position)) : 0L;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 data rows and flags 3 (count 7), position 6 is type 1, position 5 is type 0, and
        // 0 to 4 go to the data adapter. With flags 1 only, the count is 6 and position 5 is type
        // 0. Relies on cachedCount, so getCount must have run first.
        if (position == this.cachedCount - 1) {
            if (this.hasFooter()) {
                return 1;
            }
            if (this.hasHeader()) {
                return 0;
            }
        } else if (position == this.cachedCount - 2 && this.hasHeader() && this.hasFooter()) {
            return 0;
        }

        MemberGridAdapter2 dataAdapter = (MemberGridAdapter2)super.getWrapped();
        return dataAdapter.getItemViewType(getDataPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every type to be below this count, so data view types must stay within
        // 0 to 2.
        return 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        View view;
        if (((MemberGridAdapter2)super.getWrapped()).isSelectableType(viewType)) {
            view = super.getView(this.getDataPosition(position), convertView, parent);

        } else {
            // Extra rows are built by the factory with the wrapper's position, then bindFooter
            // applies the hide bit.
            view = this.viewFactory.getView(position, viewType, convertView, this.inflater, parent);
            this.bindFooter(viewType, view);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounts before notifying, so observers that query getCount see the rows added or
        // removed by new flags or data.
        this.cachedCount = this.computeCount();
        super.notifyDataSetChanged();
    }
}
