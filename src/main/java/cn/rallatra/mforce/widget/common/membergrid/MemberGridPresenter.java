/*
 * Installs a MemberGridWrapperAdapter on the given GridView and handles its item clicks. The
 * wrapper wraps a MemberGridAdapter2 that receives each bound MemberGridItem. For extra rows it
 * asks this presenter, as its MemberGridViewFactory, for views, and the presenter passes those
 * requests on to the factory set through setViewFactory. Every bind, refresh and flag change ends
 * in notifyDataSetChanged, so the wrapper recomputes its count.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class MemberGridPresenter extends MemberGridControllerBase implements
        AdapterView.OnItemClickListener, MemberGridViewFactory {

    private MemberGridWrapperAdapter<? extends MemberGridAdapter2> adapter;
    /**
     * The outer view named as the source in click callbacks.
     */
    private MemberGridView controller;

    public MemberGridPresenter(GridView gridView, MemberGridView controller) {
        super();
        this.adapter = this.createAdapter(gridView);
        gridView.setAdapter(this.adapter);
        gridView.setOnItemClickListener(this);
        this.controller = controller;
    }

    @Override
    public final View getView(int position, int viewType, View convertView, LayoutInflater inflater, ViewGroup parent) {
        // setViewFactory must have been called before the grid shows a header or footer row.
        return this.getViewFactory().getView(position, viewType, convertView, inflater, parent);
    }

    protected MemberGridWrapperAdapter<? extends MemberGridAdapter2> createAdapter(GridView gridView) {
        // The adapters hold the application context rather than the grid's own context.
        Context appContext = gridView.getContext().getApplicationContext();
        MemberGridAdapter2 dataAdapter = new MemberGridAdapter2(appContext);
        return new MemberGridWrapperAdapter<>(appContext, dataAdapter, this);
    }

    @Override
    public final void bindItem(MemberGridItem item) {
        super.bindItem(item);
        MemberGridAdapter2 dataAdapter = this.adapter.getDataSource();
        dataAdapter.setDataSource(item);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void refresh(){
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void setGridFlags(int position) {
        // The same value is both the base class's selection and the wrapper's bit flags; for
        // example, 3 adds both a header and a footer row.
        super.setGridFlags(position);
        this.adapter.setFlags(position);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is null for header and footer rows, because the wrapper returns items only for
        // selectable types. The listener's return value is not used.
        if (this.getItemClickListener() != null) {
            int viewType = this.adapter.getItemViewType(position);
            MemberGridListener listener = this.getItemClickListener();
            MemberGridView source = this.controller;
            Object item = this.adapter.getItem(position);
            listener.onMemberClick(source, viewType, view, item);
        }

    }


}
