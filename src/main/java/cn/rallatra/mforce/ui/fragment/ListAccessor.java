package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lets ContactListFragment drive its list through these calls; only getListView exposes the
 * ListView itself.
 */
public interface ListAccessor {

    public abstract View getEmptyView();

    public abstract void setEmptyView(View emptyView);

    /**
     * isSelectable decides whether the header row can be selected and clicked.
     */
    public abstract void addHeaderView(View v, boolean isSelectable);

    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    public abstract void setAdapter(ListAdapter listAdapter);

    /**
     * Disables saving the state of the list.
     */
    public abstract void disableSaveState();

    /**
     * Adds the specified view as a header of the list.
     */
    public abstract void appendHeaderView(View v);

    public abstract ListAdapter getAdapter();

    /**
     * Removes the specified header view.
     *
     * @return {@code true} if the specified view has been removed actually.
     */
    public abstract boolean removeHeaderView(View v);

    public abstract ListView getListView();

    /**
     * Set the list to single choice.
     */
    public abstract void setSingleChoice();

}
