/*
 * Edits a customer contact's relations through a manager grid and a member grid, built on
 * CustomerMembersFragment. Each grid has a click listener for opening or picking contacts and a
 * remover for deleting them; both call back into this fragment's adapters, item lists and refresh
 * methods. On confirm, at least one manager is required, change requests are built from both
 * lists, and they are either sent through ContactManager with a progress message or, when nothing
 * changed, the fragment finishes at once. For request id 774, onDelayedResult treats error code 1
 * as success and finishes; any other code shows a failure toast.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑联系人Fragment
 *
 */
public final class EditCustomerContactFragment extends CustomerMembersFragment {

    /**
     * 关系数据是否发生变化
     */
    private boolean hasChanges;

    /**
     * 创建Fragment的实例对象
     *
     * @param sessionId 会话Id
     * @param readOnly  只读
     * @return 编辑联系人Fragment的实例对象
     */
    public static EditCustomerContactFragment newFragment(String sessionId, boolean readOnly) {
        EditCustomerContactFragment f = new EditCustomerContactFragment();
        putArguments(f, sessionId, readOnly);
        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        // A result that arrives after the fragment has left its activity is dropped before any UI
        // is touched.
        if (!isAdded()) {
            return;
        }

        // The progress message is dismissed for every request id, not only 774.
        dismissProgress();
        switch (result.getRequest().getId()) {
        case 774:
            if (result.getErrorCode() == 1) {
                showLongToast(R.string.edit_customer_edit_successful);
                finishWithResult(null);
            } else {
                showLongToast(R.string.edit_customer_err_save_failed);
            }
            break;

        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getAddButtonText() {
        return getString(R.string.submit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void bindGrids() {
        super.bindGrids();

        // These are set after super.bindGrids, so the removers are the listeners the grids end up
        // with.
        managersGrid.setListener(new PendingContactRemover(this));
        membersGrid.setListener(new SelectedContactRemover(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void refreshManagers() {
        // Flags are recomputed only when applyItemSelection returns false. With 3 or more
        // managers, bit 1 is cleared and bit 2 is set; with fewer, both bits are set. For example,
        // flags 3 with four managers become 2, and flags 0 with two managers become 3.
        if (!MFContactGrid.applyItemSelection(managersGrid, managersAdapter)) {
            final int size = managersAdapter.getCount();
            int position = managersGrid.getGridFlags();
            if (size >= 3) {
                position &= ~1;
                position |= 2;
            } else {
                position |= 2;
                position |= 1;
            }
            managersGrid.setGridFlags(position);
            managersGrid.refresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void refreshMembers() {
        if (!MFContactGrid.applyItemSelection(membersGrid, membersAdapter)) {
            int bits = membersGrid.getGridFlags();
            bits |= 2;
            bits |= 1;
            membersGrid.setGridFlags(bits);
        }
        // Unlike refreshManagers, this refresh runs whether or not applyItemSelection handled the
        // grid.
        membersGrid.refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final ManagerClickListener createManagerListener() {
        return new ContactGridClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final MemberClickListener createMemberListener() {
        return new ContactSelectListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onConfirm() {
        ArrayList<Contact> managers = getManagerItems();
        ArrayList<Contact> members = getMemberItems();
        // Members may be empty, but confirming needs at least one manager.
        if ((managers == null) || managers.isEmpty()) {
            showShortToast(R.string.edit_customer_err_empty_to);
            return;
        }

        // 检查关系集合是否存在变化，有变化则发起关系数据变更请求
        List<RelationData> requests = buildSyncRequests(managers, members);
        // A null or empty request list counts as no change.
        hasChanges = ((requests != null) && !requests.isEmpty());
        if (hasChanges) {
            ContactManager contactManager = new ContactManager(getActivity());
            // The keyboard is hidden and progress shown only when sendRelationList returns true;
            // if it returns false the screen stays as it is.
            if (contactManager.sendRelationList(requests, new WeakResultCallback(this))) {
                UiUtil.hideSoftInput(getActivity(), getView());
                showProgressMessage(getString(R.string.submitting_data));
            }
        } else {
            // 关系数据没有发生变化
            finishWithResult(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        case R.id.title_right_btn:
            onConfirm();
            break;

        default:
            super.onClick(v);
            break;
        }
    }
}
