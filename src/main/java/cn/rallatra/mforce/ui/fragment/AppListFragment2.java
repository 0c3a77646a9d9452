package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.AppMenuInfo;
import cn.rallatra.mforce.extend.school.data.AppMenuType;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of apps in sections, one per app type (R.id.list of the subclass's layout). The subclass
 * requests the app list in loadData; handleResponse turns an AppMenuResp into sections, and the
 * rows come from createTitleProvider, createKeyProvider and createAdapter.
 */
public abstract class AppListFragment2 extends ProgressDialogFragment {
    private ListView listView;
    private SectionedListAdapter adapter;
    private ListModel data;

    /**
     * Starts the request of the app list; its result reaches onDelayedResult.
     */
    protected abstract void loadData();

    protected SectionedListAdapter createAdapter() {
        return new SectionedListAdapter(getActivity());
    }

    /**
     * Section title: the type's name.
     */
    protected SectionTitleProvider createTitleProvider() {
        return new BaseLabelFormatter() {
            @Override
            public String getTitle(AppMenuType appMenuType) {
                return appMenuType.getName();
            }
        };
    }

    protected KeyFormatter createKeyProvider() {
        return new AppItemKeyProvider();
    }

    /**
     * One section per type, in the order of types, holding the apps of that type ordered by their
     * sort; a type without apps gets no section, and each type's count is its number of apps.
     * Returns null when there are no types or no apps.
     */
    protected ArrayList<Section> buildSections(List<AppMenuType> types, List<AppMenuInfo> apps) {
        if (types == null || types.isEmpty() || apps == null || apps.isEmpty()) {
            return null;
        }
        ArrayList<Section> sections = new ArrayList<Section>();
        for (AppMenuType type : types) {
            String typeId = type.getId();
            ArrayList<AppMenuInfo> items = null;
            for (AppMenuInfo app : apps) {
                // A type with an empty id matches no app, so it never gets a section.
                if (!StringUtil.isEmpty(typeId) && typeId.equals(app.getTypeId())) {
                    if (items == null) {
                        items = new ArrayList<AppMenuInfo>();
                    }
                    items.add(app);
                }
            }
            if (items == null) {
                continue;
            }
            // Collections.sort is stable, so apps with equal sort keep their order from the
            // answer. The comparison avoids subtraction, which could overflow for far-apart
            // values.
            Collections.sort(items, new Comparator<AppMenuInfo>() {
                @Override
                public int compare(AppMenuInfo lhs, AppMenuInfo rhs) {
                    int l = lhs.getSort();
                    int r = rhs.getSort();
                    return l < r ? -1 : (l == r ? 0 : 1);
                }
            });
            // Writes the count into the AppMenuType from the answer itself.
            type.setCount(items.size());
            GroupItem group = new GroupItem();
            group.setValue(type);
            group.setItems(items);
            sections.add(group);
        }
        // Empty, not null, when types and apps exist but none match. An empty list is then shown.
        return sections;
    }

    /**
     * Puts the model into the list; null empties it.
     */
    protected void setData(ListModel data) {
        this.data = data;
        // Before onActivityCreated or after onDestroyView there is no adapter. The model is kept
        // and given to the next adapter.
        if (adapter != null) {
            adapter.setDataSource(data);
            adapter.notifyDataSetChanged();
        }
    }

    protected final ListModel getData() {
        return data;
    }

    protected final void showSections(ArrayList<Section> sections) {
        SectionData model = new SectionData();
        model.setSections(sections);
        model.setSectionProvider(createTitleProvider());
        model.setItemProvider(createKeyProvider());
        setData(model);
    }

    /**
     * Shows the apps of a successful app list answer (code 1); any other answer leaves the list as
     * it is.
     */
    protected final void handleResponse(Result result) {
        Object o = result.getData();
        if (o instanceof AppMenuResp) {
            AppMenuResp resp = (AppMenuResp) o;
            if (resp.getCode() == 1) {
                showSections(buildSections(resp.getAppTypes(), resp.getApps()));
            }
        }
    }

    protected final ListView getListView() {
        return listView;
    }

    protected final void showProgressMessage(int resId) {
        showProgressMessage(getString(resId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        // A subclass gets row clicks just by implementing OnItemClickListener.
        if (this instanceof AdapterView.OnItemClickListener) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter();
        // Section headers are the AppMenuType rows (view type 0).
        adapter.setItemClass(AppMenuType.class);
        // A model set while there was no adapter, for example one kept across onDestroyView, goes
        // into the new adapter.
        if (data != null) {
            adapter.setDataSource(data);
        }
        listView.setAdapter(adapter);
        // Runs for every new view, so the list is requested again even when a model is already
        // held.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view. Until the next onActivityCreated, setData only stores the model.
        adapter = null;
    }
}
