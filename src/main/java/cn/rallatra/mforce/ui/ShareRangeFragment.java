/*
 * Shows a contact selection list with an extra "public" header row, stored as the current user's
 * account name, that cannot be selected together with individual contacts. A click on that row
 * goes through openItem(null); contact clicks reach openItem with the contact. The header row is
 * removed while a search is active and added back when the list is restored.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.SelectListFragment;
import cn.rallatra.mforce.ui.fragment.ListAccessor;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 共享范围
 * 
 */
public final class ShareRangeFragment extends SelectListFragment
	implements View.OnClickListener {

    /**
     * 共享范围
     * 
     * @param selected
     *            已选的ID
     * @return ShareRangeFragment
     */
    public static ShareRangeFragment newInstance(String[] selected) {

	Bundle args = new Bundle();
	putSelectArgs(args, 2, selected, 0, null);

	ShareRangeFragment fragment = new ShareRangeFragment();
	fragment.setArguments(args);
	return fragment;
    }

    private View publicItem;

    private String publicName;

    private CheckBox checkBox;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	UiUtils.setTextViewRes(view, R.string.widget_share_select_share_range);
	UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
	UiUtils.setTitleRightButton(view, this).setText(R.string.ok);
	ListAccessor accessor = getListWrapper();
	ListView list = accessor.getListView();
	publicItem = getLayoutInflater(savedInstanceState).inflate(
		R.layout.contact_list_contact_public, list, false);
	checkBox = (CheckBox) publicItem.findViewById(R.id.check);
	publicItem.setOnClickListener(this);
	accessor.addHeaderView(publicItem, true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The public row's selected id is the current user's account name.
	publicName = UserManager.getUserAccount(getActivity(), UserInfo
		.getInstance().getUserId());
	ArrayList<String> selected = getSelectedIds();
	// The checkbox shows whether that id is already among the selections passed in.
	if (selected != null) {
	    checkBox.setChecked(selected.contains(publicName));
	}
    }

    /**
     * 点击保存已选的共享范围
     */
    @Override
    protected final void openItem(Contact contact) {
	ArrayList<String> selectedIds = getSelectedIds();
	// Picking a contact removes the public id and unchecks the public row.
	if (contact != null) {
	    if (selectedIds != null) {
	        selectedIds.remove(publicName);
	    }
	    checkBox.setChecked(false);
	} else {
	    // Clicking the public row while it is already checked returns before super.openItem, so
	    // that click cannot uncheck it.
	    if (checkBox.isChecked()) {
		return;
	    }
	    // Otherwise every contact selection is cleared and the public id is added; the box is
	    // unchecked at this point, so it always ends up checked.
	    clearSelection();
	    if (!checkBox.isChecked()) {
		addSelectedId(publicName);
	    }
	    checkBox.setChecked(!checkBox.isChecked());
	}
	// The superclass receives null for a click on the public row.
	super.openItem(contact);
    }

    @Override
    public final void onClick(View v) {
	switch (v.getId()) {
	    case R.id.contact_public:
		openItem(null);
		break;
	    default:
		super.onClick(v);
		break;
	}
    }

    @Override
    public final void onSearchTextChanged(String keyword) {
	// The public row is hidden so that only matching contacts show; restoreList adds it back.
	getListWrapper().removeHeaderView(publicItem);
	super.onSearchTextChanged(keyword);
    }

    @Override
    public final void restoreList() {
	getListWrapper().appendHeaderView(publicItem);
	super.restoreList();
    }
}
