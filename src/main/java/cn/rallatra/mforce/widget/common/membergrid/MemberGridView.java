/*
 * Operations shared by the grid view and its controllers: bind data, set listeners and factory,
 * refresh, and get or set the grid flags.
 */
package cn.rallatra.mforce.widget.common.membergrid;

public interface MemberGridView {

    void bindItem(MemberGridItem item);

    void setOnGridStateListener(OnGridStateListener listener);

    void setItemListener(MemberGridListener listener);

    void setViewFactory(MemberGridViewFactory factory);

    void refresh();

    void setGridFlags(int position);

    int getGridFlags();

    MemberGridItem getDataSource();
}
