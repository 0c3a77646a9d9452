/*
 * Wraps a SearchBarView, registers itself as the bar's listener and forwards text changes and
 * cancels to an optional SearchBarCallback, dropping them when none is set. A child event with id
 * 1023 carries an Integer group index: index 0 applies the section margin, and any other index
 * restores the normal margin. onStart releases the bar and clears both references.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class SearchBarWidget extends Widget implements SearchBarListener{
	private SearchBarView searchBar;
	private SearchBarCallback callback;
	
	@Override
	protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container){
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_search_bar, container, false);
			searchBar = (SearchBarView)rootView.findViewById(R.id.widget_search);
			searchBar.setSearchListener(this);
		}
		return rootView;
	}
	
	public final void setCallback(SearchBarCallback callback){
		this.callback  = callback;
	}
	
	@Override
	protected final void onChildEvent(Widget child, int eventId, Object eventData){
		// This needs searchBar to be set, which holds after loadView and before onStart releases
		// it, and it needs eventData to be an Integer.
		if (eventId == 1023) {
			int groupIndex = ((Integer)eventData).intValue();
			if (groupIndex == 0) {
				searchBar.setSectionMargin();
			}else {
				searchBar.restoreMargin();
			}
		}
	}
	
	@Override
	protected final void onStart(){
		super.onStart();
		if (searchBar != null) {
			searchBar.release();
			searchBar = null;
		}
		callback = null;
	}
	
	@Override
	public final void onSearchTextChanged(String query){
		if (callback != null) {
			callback.onSearchTextChanged(query);
		}
	}
	
	@Override
	public final void onSearchCancel(){
		if (callback != null) {
			callback.onSearchCancel();
		}
	}
}
