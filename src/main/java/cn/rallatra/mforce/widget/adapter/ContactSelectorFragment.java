/*
 * A contact-picking widget that shows the selected members in a grid. Members come from the picker
 * screen, or from all contacts of a chosen class. loadView wires the clear button. bindGrid builds
 * the adapter and listeners and then calls initGrid. refreshGrid moves the grid between flag state
 * 1 (empty) and flag state 3 (filled) before redrawing. The clear dialog is shared with
 * ClearClickListener and dropped in onStart.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridClickListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.OnGridStateListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectorFragment extends ContactSelectorWidget implements OnGridStateListener {
    
    /**
     * ClearClickListener creates this on first use, which is why it is package-visible. onStart
     * resets it to null.
     */
    AlertDialog clearDialog;


    private ContactGridAdapter gridHelper;
    private View clearButton;
    
    
    /**
     * Read from the isNotNull property. When true, canSubmitEmpty returns false.
     */
    private boolean filterNotNull = false;
    
    /**
     * Set when ContactManager reports a university company. It lets acceptMember also take type 12
     * contacts.
     */
    private boolean canSelectAll = false;
    
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup root) {
        // Only a fresh view is set up. A reused view keeps the listener and flags from its first
        // load.
        if (view == null) {
            view = super.loadView(view, inflater, root);
            filterNotNull = WidgetHelper.isTrueProperty(getProperty(), "isNotNull");
            canSelectAll = ContactManager.isUniversityCompany(getHost().getContext());
            clearButton = view.findViewById(R.id.clear);
            clearButton.setOnClickListener(new ClearClickListener(this));
        }
        
        return view;
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        if (resCode == Activity.RESULT_OK) {
            // Result from the picker that ContactSelectorMenuListener starts with getInputStateKey
            // as the request code. The returned ids are added to the current selection.
            if (reqCode == getInputStateKey()) {
                String[] ids = data.getStringArrayExtra("selected_ids_out");
                addMembers(ids);
                
            } else if (reqCode == 3004) {
                // Request 3004 returns a single class id. The current selection is replaced by the
                // contacts related to that class.
                if (data == null) {
                    return;
                }
                
                String classId = data.getStringExtra("selected_ids_out");
                if (StringUtil.isEmpty(classId)) {
                    return;
                }
                
                // Clearing first makes a class pick a replacement for earlier picks rather than an
                // addition to them.
                if (getSelectedMembers() != null) {
                    getSelectedMembers().clear();
                    refreshGrid();
                }
                
                ArrayList<String> contactIds = ContactRelation.findContactIdsByRelation(getHost().getContext(),
                        new String[]{classId}, getCurrentUserId(), new int[]{1}, getInitialSelectedIds());
                // If the lookup returns null or an empty list, the selection stays empty after the
                // clear above.
                if (contactIds != null && !contactIds.isEmpty()) {
                    String[] ids = contactIds.toArray(new String[contactIds.size()]);
                    addMembers(ids);
                }
            } else {
                // Other request codes return before markHasInput, so they do not count as input.
                return;
            }
            
            markHasInput();
        }
    }
    
    @Override
    protected final void initGrid(MFContactGrid grid) {
        // The grid starts in flag state 1, the same state refreshGrid uses when nothing is
        // selected.
        grid.setGridFlags(1);
        grid.setItemAdapter(new ContactGridItemAdapter(false, grid));
        grid.setStateListener(this);
    }

    @Override
    public final void onGridFlagsChanged(MemberGridView grid, int flags) {
        if (clearButton != null) {
            // The button is visible only while the flags include bit value 4. For example, flags 3
            // hide it and flags 7 show it.
            if ((4 & flags) != 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected boolean acceptMember(Contact contact) {
        // Types 0, 1 and 13 are always accepted. Type 12 is accepted only when canSelectAll was
        // set in loadView.
        int type = contact.getType();
        return type == 1 || type == 13 || type == 0
                || (canSelectAll && type == 12);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Any open dialog is dismissed and the cache cleared, so the next clear tap builds a new
        // dialog.
        if (clearDialog != null) {
            if (clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
            clearDialog = null;
        }
    }

    @Override
    protected final void bindGrid(MFContactGrid grid) {
        // The adapter must exist before the listeners that take it are built. initGrid runs before
        // setGridAdapter, so flags, item adapter and state listener are already set when the
        // adapter is attached.
        gridHelper = new ContactGridAdapter();
        gridHelper.setClickListener(new GridClickListener(grid, gridHelper));
        grid.setItemDeleteListener(new GridItemClickListener(this, grid, gridHelper));
        grid.setActionListener(new GridActionListener(grid, gridHelper, createMenuListener()));

        initGrid(grid);
        grid.setGridAdapter(gridHelper);
    }

    @Override
    protected int getSourceType() {
        return 2;
    }

    @Override
    protected boolean canSubmitEmpty() {
        return !filterNotNull;
    }

    @Override
    protected String getMemberRole() {
        return "cc";
    }

    protected int getInputStateKey() {
        return 3001;
    }

    @Override
    protected boolean isSelectSelfByDefault() {
        // Only the exact ContactSelectorFragment class selects the user by default. Subclasses use
        // the parent's rule.
        return ContactSelectorFragment.class.equals(getClass()) ? true : super.isSelectSelfByDefault();
    }

    protected String[] getInitialSelectedIds() {
        return new String[]{"1"};
    }
    
    @Override
    protected final ContactGridAdapter getGridAdapter() {
        return gridHelper;
    }

    protected ContactSelectorMenuListener createMenuListener() {
        getHost().getContext();
        return new ContactSelectorMenuListener(this);
    }

    /**
     * Returns null, not an empty array, when nothing is selected. ContactSelectorMenuListener
     * turns that null into an empty array.
     */
    protected final String[] getSelectedIds() {
        List<Contact> contacts = getSelectedMembers();
        String[] contactIds = null;
        if (contacts != null && !contacts.isEmpty()) {
            contactIds = new String[contacts.size()];
            int i = 0;
            for (Contact contact : contacts) {
                contactIds[i++] = contact.getContactId();
            }
        }
        return contactIds;
    }

    @Override
    protected final void refreshGrid() {
        List<Contact> contacts = getSelectedMembers();
        MFContactGrid grid = getGrid();
        int type = grid.getGridFlags();
        // When the flags must change, this sets them and returns without calling
        // super.refreshGrid. The parent redraw runs only when the flags already match: 3 with
        // members, 1 without. For example, adding the first member while the flags are 1 sets them
        // to 3 and returns.
        if (contacts != null && !contacts.isEmpty()) {
            if (type != 3) {
                grid.setGridFlags(3);
                return;
            }
        } else if (type != 1) {
            grid.setGridFlags(1);
            return;
        }
        super.refreshGrid();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_person_list_selector;
    }
}
