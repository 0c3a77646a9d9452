/*
 * Shows a back-titled list of strings from the card_array resource and returns the tapped string
 * to the caller. onViewCreated builds the adapter and wires item clicks. onItemClick reads the
 * string at the tapped position and passes it to finishWithResult under the "title" extra.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;

public final class CardPickFragment extends DualPanelFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	

	private ListView listView;
	private TextItemAdapter adapter;

	public static CardPickFragment newInstance() {
		return new CardPickFragment();
	}


	public final void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left button is handled, and it behaves like the system back key.
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		}
	}

	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = layoutinflater.inflate(R.layout.pref_list_view, viewgroup,
				false);
		return view;
	}

	public final void onItemClick(AdapterView<?> adapterview, View view, int position,
			long l) {
		// No header views are added in this fragment, so the click position indexes the adapter
		// directly.
		String s = (String) adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("title", s);
		finishWithResult(intent);
	}

	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		UiUtils.setTextViewRes(view, R.string.open_type);
		view.findViewById(R.id.window).setBackgroundResource(R.drawable.bg_window);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		
		// The resource array is copied into an ArrayList because setItems takes a list, and the
		// array's order is kept.
		String[] cardArray = getActivity().getResources().getStringArray(R.array.card_array);
		ArrayList<String> strings = new ArrayList<String>();
		Collections.addAll(strings, cardArray);
		adapter = new TextItemAdapter(getActivity());
        adapter.setItems(strings);
        listView.setAdapter(adapter);
	}
}
