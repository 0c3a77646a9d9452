/*
 * Shows a list of areas to pick from: either the top level, or the children of one parent area
 * passed in the arguments. At the top level it first copies the area database through
 * LoadAreaTask, then lists the areas from getFavoriteAreas under one tip header and the child
 * areas under another; below a parent, the parent itself heads the list. Tapping an area that has
 * children opens another level for result with request 0. Each level returns the chosen area_id,
 * and a deeper level's result is passed straight up through finishWithResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AreaDatabase;
import cn.rallatra.mforce.logic.AreaInfo;
import cn.rallatra.mforce.ui.SelectArea;
import cn.rallatra.mforce.ui.adapter.DelegatingAdapter;
import cn.rallatra.mforce.ui.adapter.ListItem;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 区域的选择
 */
public final class SelectAreaFragment extends DualPanelFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Empty or null means the top level. It is read in onCreate, before the view and the list are
     * built.
     */
    private String parentAreaId;
    ProgressDialog progressDialog;
    /**
     * Kept only so onDestroyView can clear its data; it is replaced each time loadAreas runs.
     */
    private AreaListAdapter adapter;

    public static SelectAreaFragment newInstance(String parentAreaId){
        Bundle args = new Bundle();
        args.putString("parent_area_id", parentAreaId);
        SelectAreaFragment f = new SelectAreaFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds a new adapter on each call. At the top level with two favorites and three children,
     * the list is header 0, the two favorites, header 1, then the three children. Header 1 is
     * added even when there are no children.
     */
    void loadAreas() {
        Context applicationContext = getActivity().getApplicationContext();
        AreaListAdapter adapter = new AreaListAdapter(getActivity());
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        AreaInfo areaInfo = null;
        if (StringUtil.isEmpty(parentAreaId)) {

            ArrayList<AreaInfo> areaInfos = AreaDatabase.getFavoriteAreas(applicationContext);
            if (areaInfos != null && !areaInfos.isEmpty()) {
                list.add(new ListItem(0));
                for (AreaInfo area : areaInfos) {
                    list.add(new ListItem(area));
                }
                adapter.setFrequentAreas(areaInfos);
            }
            list.add(new ListItem(1));
        } else {
            areaInfo = AreaDatabase.getArea(applicationContext, parentAreaId);
        }
        ArrayList<AreaInfo> provinces = AreaDatabase.getChildAreas(applicationContext, parentAreaId);
        if (provinces != null && !provinces.isEmpty()) {
            // With a parent set and children found, the parent goes first unless its level is 5,
            // so it can be chosen itself; for parent P with children A and B the list is P, A, B.
            // If the parent has no children, the list stays empty.
            if (areaInfo != null && areaInfo.getLevel() != 5) {
                provinces.add(0, areaInfo);
            }
            for (AreaInfo area : provinces) {
                list.add(new ListItem(area));
            }
            adapter.setProvinceAreas(provinces);
        }
        adapter.setItems(list);
        listView.setAdapter(new DelegatingAdapter(adapter));
        this.adapter = adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the top level waits for the database copy; nested levels load directly on the main
        // thread.
        if (StringUtil.isEmpty(parentAreaId)) {
            new LoadAreaTask(this).runParallel();
            return;
        }
        loadAreas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request 0 is the nested level started in onItemClick, and its data intent is passed up
        // as is.
        switch (requestCode) {
            case 0:
                finishWithResult(data);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parentAreaId = args.getString("parent_area_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(cn.soldalix.mforce.R.layout.select_area, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        // clearData also empties the list from getChildAreas, because the adapter holds it by
        // reference.
        if (adapter != null) {
            adapter.clearData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ListItem listItem = (ListItem) adapterView.getItemAtPosition(position);
        // Only type 2 rows react, and header rows are ignored. The parent row at the top of a
        // nested list matches parentAreaId, so tapping it returns that area instead of opening the
        // same level again.
        if (2 == listItem.getType()) {
            AreaInfo areaInfo = (AreaInfo) listItem.getData();
            String areaId = areaInfo.getAreaId();
            if (!StringUtil.isEqual(areaId, parentAreaId)) {
                int countChildren = AreaDatabase.countChildren(getActivity(), areaId);
                if (countChildren > 0) {
                    startActivityForResult(SelectArea.newIntentWithArea(getActivity(), areaId), 0);
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("area_id", areaId);
            finishWithResult(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = UiUtils.setupTitleLeftBack(view, this);
        textView.setText(R.string.cancel);

        UiUtils.setTextViewRes(view, R.string.select_area_title);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        if (!StringUtil.isEmpty(parentAreaId)) {
            UiUtils.noOp();
        }
        UiUtils.addBottomPaddingFooter(layoutInflater, listView);
    }
}
