/*
 * Lists the device's local contact groups so the user can pick one to import contacts from. The
 * arguments read in onCreate are organization id and name, whether an organization may be chosen,
 * and a from-class flag; they are passed unchanged to the next screen. With no groups, the
 * fragment hands over to ContactSelectFragment2. Otherwise it shows an all-contacts entry plus
 * each group, and a tap opens SelectLocalContactList. When that activity returns OK, this fragment
 * finishes with a null result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ConfigIdName;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.ui.SelectLocalContactList;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class LocalContactsFragment extends DualPanelFragment
implements 
    View.OnClickListener,
    AdapterView.OnItemClickListener {

    private ListView listView;
    
    private LocalContactGroupAdapter adapter;

    private String organizationId;

    private String organizationName;

    private boolean canChooseOrg;
    
    private boolean fromClass;
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // This runs after onViewCreated, so listView is already set when the adapter is attached
        // below.
        LocalContactManager manager = new LocalContactManager(getActivity());
        List<ConfigIdName> items = manager.getGroups();
        // With no groups the list is skipped: the selector opens in its place with group id -1.
        // The target fragment and request code are handed on so the result still reaches the
        // original caller.
        if (items == null || items.isEmpty()) {
            ContactSelectFragment2 fragment2 
            = ContactSelectFragment2.newInstance(-1L, organizationId, organizationName, canChooseOrg, fromClass);
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                fragment2.setTargetFragment(targetFragment, getTargetRequestCode());
            }
            FragmentManager fm = getFragmentManager();
            // In dual-panel mode the top back-stack entry is popped before the new fragment is
            // added; otherwise the content fragment is replaced directly.
            if (isInDualPanel()) {
                getFragmentManager().popBackStack();
                UiUtils.addFragmentToContent(fm, fragment2);
            } else {
                UiUtils.replaceContentFragment(fm, fragment2);
            }
            return;
        }
        
        // The list from getGroups is changed in place, so it must be mutable. The inserted first
        // entry uses id -1, the same value passed above when there are no groups.
        ConfigIdName item = new ConfigIdName();
        item.setConfigName(getString(R.string.all_contacts));
        item.setConfigId(-1L);
        items.add(0, item);
        
        adapter = new LocalContactGroupAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
        
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, and any request code other than the one used in onItemClick, goes to
        // the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        
        switch (requestCode) {
        case 4002:
            finishWithResult(null);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            getActivity().onBackPressed();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle, and fields whose key is absent
        // stay null or false.
        Bundle bundle = getArguments();
        if (bundle.containsKey("organization_id")) {
            organizationId = bundle.getString("organization_id");
        }

        if (bundle.containsKey("organization_name")) {
            organizationName = bundle.getString("organization_name");
        }

        if (bundle.containsKey("can_choose_org")) {
            canChooseOrg = bundle.getBoolean("can_choose_org", false);
        }

        if (bundle.containsKey("from_class")) {
            fromClass = bundle.getBoolean("from_class", false);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            // Adapter indexes are list positions minus the header rows. With the one header added
            // in onViewCreated, position 0 gives -1 and is ignored, and position 1 maps to the
            // all-contacts item. The last list position is ignored as well.
            if (position - headerCount < 0 || position == parent.getCount() - 1) {
                return;
            }

            ConfigIdName item = (ConfigIdName) adapter.getItem(position - headerCount);
            // The chosen group's id goes to SelectLocalContactList, so the all-contacts entry
            // sends -1.
            if (item != null) {
                startActivityForResult(
                        SelectLocalContactList.buildLocalContactIntent(
                                getActivity(),
                                item.getConfigId(),
                                organizationId,
                                organizationName,
                                canChooseOrg,
                                fromClass),
                        4002);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setTitleTextOf(view, AppConfig.getTitle(getActivity()));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        
        // The header is added here, before onActivityCreated sets the adapter, because older
        // ListView versions require headers to be added before setAdapter.
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        View headerView = inflater.inflate(R.layout.list_tip_line_item, listView, false);
        TextView tv = (TextView) headerView.findViewById(R.id.title);
        tv.setText(R.string.import_from_local_contacts);
        listView.addHeaderView(headerView);
        
        UiUtils.addBottomPaddingFooter(inflater, listView);
        
        view.findViewById(R.id.window).setBackgroundResource(R.drawable.bg_window);
    }
}
