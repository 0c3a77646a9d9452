/*
 * Grid view that hands all MemberGridView work to a MemberGridPresenter built in init. It passes
 * itself as both the GridView for the presenter to drive and the view that click listeners
 * receive. Binding, listeners, factory, refresh and flag calls go straight through getController.
 * For state changes, setOnGridStateListener keeps the outer listener and registers this view on
 * the presenter; onGridFlagsChanged then forwards only its own presenter's events, with this grid
 * as the source. With expandHeight set, measuring lets the grid take the full height of all its
 * rows.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.mforce.widget.core.ExtendGridView;

public class MemberGridExtGridView extends ExtendGridView implements MemberGridView,
        OnGridStateListener {

    /**
     * Built in init, which every constructor calls after super; getController is protected and may
     * be overridden to return another controller.
     */
    private MemberGridView presenter;
    private OnGridStateListener selectionListener;
    private boolean expandHeight;

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberGridExtGridView(Context context) {
        super(context);
        init();
    }

    @Override
    public void bindItem(MemberGridItem item) {
        this.getController().bindItem(item);
    }

    @Override
    public final void onGridFlagsChanged(MemberGridView view, int flags) {
        OnGridStateListener listener = this.selectionListener;
        // Events from any other view are dropped. The source is replaced so that outer listeners
        // see this grid, not the presenter.
        if (listener != null && view == this.getController()) {
            MemberGridView source = this;

            listener.onGridFlagsChanged(source, flags);
        }

    }

    @Override
    public final void setOnGridStateListener(OnGridStateListener listener) {
        this.selectionListener = listener;
        // The presenter's notifications now pass through onGridFlagsChanged before reaching the
        // stored listener.
        this.getController().setOnGridStateListener(this);
    }

    @Override
    public void setItemListener(MemberGridListener listener) {
        this.getController().setItemListener(listener);
    }

    @Override
    public final void setViewFactory(MemberGridViewFactory factory) {
        this.getController().setViewFactory(factory);
    }

    /**
     * A member adapter goes to the presenter, as with bindItem; the grid's own list adapter stays
     * the presenter's wrapper.
     */
    public final void setAdapter(MemberGridItem adapter) {
        bindItem(adapter);
    }

    public final void setExpandHeight(boolean expandHeight) {
        this.expandHeight = expandHeight;
    }

    @Override
    public void refresh(){
        this.getController().refresh();
    }

    protected void init() {
        // The presenter's constructor calls setAdapter and setOnItemClickListener on this grid, so
        // this must run only after the superclass constructor.
        this.presenter = new MemberGridPresenter(this, this);
    }

    protected MemberGridView getController() {
        return this.presenter;
    }

    @Override
    public final void setGridFlags(int position) {
        this.getController().setGridFlags(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.expandHeight) {
            // measure with a very large AT_MOST height so the grid shows all rows
            int expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandedHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public final int getGridFlags() {
        return this.getController().getGridFlags();
    }

    @Override
    public final MemberGridItem getDataSource() {
        return this.getController().getDataSource();
    }
}
