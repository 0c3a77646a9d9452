/*
 * Holds the state behind a MemberGridView: the bound data source, item-click listener, view
 * factory, state listener and selected position. setGridFlags notifies the state listener only
 * when the position actually changes. It then pushes the position into a PositionAware data source
 * and stores it. Subclasses reach the click listener and the factory through protected getters.
 */
package cn.rallatra.mforce.widget.common.membergrid;

public abstract class MemberGridControllerBase implements MemberGridView {

    private MemberGridItem dataSource;
    private MemberGridListener itemClickListener;
    private MemberGridViewFactory viewFactory;
    private OnGridStateListener selectionListener;
    /**
     * Starts at 0, so a first setGridFlags(0) does not notify the listener.
     */
    private int selectedPosition;

    public MemberGridControllerBase(){

    }

    protected final MemberGridListener getItemClickListener(){
        return itemClickListener;
    }

    @Override
    public void bindItem(MemberGridItem item){
        this.dataSource = item;
    }
    @Override
    public final void setOnGridStateListener(OnGridStateListener listener){
        this.selectionListener = listener;
    }
    @Override
    public final void setItemListener(MemberGridListener listener){
        this.itemClickListener = listener;
    }
    @Override
    public final void setViewFactory(MemberGridViewFactory factory){
        this.viewFactory = factory;
    }
    protected final MemberGridViewFactory getViewFactory(){
        return this.viewFactory;
    }
    @Override
    public void setGridFlags(int position){
        OnGridStateListener listener = this.selectionListener;
        // Repeating the current value skips the listener, but a PositionAware source is still
        // updated.
        if (listener != null && this.selectedPosition != position) {
            listener.onGridFlagsChanged(this, position);
        }

        // instanceof is false for a null source, so nothing is pushed before bindItem.
        if (this.dataSource instanceof PositionAware) {
            ((PositionAware) this.dataSource).setPosition(position);
        }

        // Stored after notifying, so a listener reading getGridFlags still sees the old
        // value.
        this.selectedPosition = position;
    }
    @Override
    public final int getGridFlags(){
        return this.selectedPosition;
    }
    @Override
    public final MemberGridItem getDataSource(){
        return this.dataSource;
    }
}
