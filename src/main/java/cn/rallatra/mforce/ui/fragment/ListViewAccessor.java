/*
 * Implements ListAccessor by forwarding each call to the one ListView given at construction, so
 * ContactListFragment can work through the interface.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewAccessor implements ListAccessor {
    private ListView listView;

    public ListViewAccessor(ListView listView) {
        this.listView = listView;
    }

    @Override
    public View getEmptyView() {
        return listView.getEmptyView();
    }

    @Override
    public void setEmptyView(View emptyView) {
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void addHeaderView(View v, boolean isSelectable) {
        // The header is added with no data object, so getItemAtPosition returns null at its
        // position.
        listView.addHeaderView(v, null, isSelectable);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        listView.setAdapter(listAdapter);
    }

    @Override
    public final void disableSaveState() {
        // Turns off view-state saving, so the ListView does not restore its scroll position or
        // checked items after recreation.
        listView.setSaveEnabled(false);
    }

    @Override
    public final void appendHeaderView(View v) {
        listView.addHeaderView(v);
    }

    @Override
    public final ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    @Override
    public final boolean removeHeaderView(View v) {
        // Returns the ListView's result: true only if the view was a header and has been removed.
        return listView.removeHeaderView(v);
    }

    @Override
    public final ListView getListView() {
        return listView;
    }

    @Override
    public final void setSingleChoice() {
        // In single-choice mode at most one row can be checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
}
