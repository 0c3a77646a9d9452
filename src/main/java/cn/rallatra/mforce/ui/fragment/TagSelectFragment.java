/*
 * Single-choice screen for picking one of four fixed tags. onViewCreated builds the tag items with
 * tags "5" to "8", attaches them to a TagSelectAdapter and checks the row that matches the
 * "select_type" argument. Tapping a row closes the screen with that tag under "select_type". The
 * back button only goes back, with no result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class TagSelectFragment extends DualPanelFragment 
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static TagSelectFragment newInstance(Intent args) {
        TagSelectFragment fragment = new TagSelectFragment();

        Bundle arg = new Bundle();
        // A missing extra is stored as null. The list then checks no row.
        arg.putString("select_type", args.getStringExtra("select_type"));
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        listView = (ListView) view.findViewById(R.id.list);
        UiUtils.setupTitleLeftBack(view, this);
        UiUtils.setTitleTextOf(view, getString(R.string.widget_grow_tag));
        listView.setOnItemClickListener(this);
        // Single choice mode lets setItemChecked below mark just one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        Bundle arg = getArguments();
        // Keeps the null default when the key is absent.
        if (arg.containsKey("select_type")) {
            selectType = arg.getString("select_type");
        }

        ArrayList<TagItem> items = new ArrayList<TagItem>();
        TagItem item = new TagItem(this);
        item.setLabel(getString(R.string.widget_grow_life));
        item.setIconRes(R.drawable.ic_life);
        item.setTag("5");
        items.add(item);

        item = new TagItem(this);
        item.setLabel(getString(R.string.widget_grow_student));
        item.setIconRes(R.drawable.ic_student);
        item.setTag("6");
        items.add(item);

        item = new TagItem(this);
        item.setLabel(getString(R.string.widget_grow_opus));
        item.setIconRes(R.drawable.ic_opus);
        item.setTag("7");
        items.add(item);

        item = new TagItem(this);
        item.setLabel(getString(R.string.widget_grow_interest));
        item.setIconRes(R.drawable.ic_interest);
        item.setTag("8");
        items.add(item);

        adapter = new TagSelectAdapter(getActivity());
        adapter.setItems(items);

        listView.setAdapter(adapter);

        // The item index equals the list position because the adapter gets this same list in
        // order. A null or unknown selectType matches nothing, so no row is checked.
        int index = 0;
        for (TagItem i : items) {
            if (StringUtil.equalsNonNull(i.getTag(), selectType)) {
                listView.setItemChecked(index, true);
            }
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A null item is ignored, so no result is sent.
        TagItem item = (TagItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("select_type", item.getTag());
            finishWithResult(intent);
        }
    }


    private ListView listView;
    private String selectType;
    private TagSelectAdapter adapter;

}
