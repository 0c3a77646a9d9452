/*
 * Selection screen that, when the title's right button is pressed, hands the ids picked through
 * the base class to ContactManager.sendDeleteContactIds together with the target org id from the
 * arguments, then shows a progress message while the request runs. With nothing picked, the same
 * button pops the fragment with a null result, and every other click goes to the base class.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.ui.fragment.ManagerSelectFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class OrgSubmitFragment extends ManagerSelectFragment
{
    public OrgSubmitFragment() {
    }

    /**
     * Target org id, read once in onCreate; it stays null when the argument is absent, and onClick
     * then sends an empty string instead.
     */
    private String toOrgId;

    public static OrgSubmitFragment newInstance(int getFlags,
            String[] selectedIds,
            int choiceMode,
            String[] filterIds, String toOrgId) {
        Bundle args = new Bundle();
        // The shared select arguments are written with a null parent before the target org id is
        // added under its own key.
        putSelectArgsWithParent(args, getFlags, selectedIds, choiceMode,
                filterIds, null);
        args.putString("to_org_id", toOrgId);
        OrgSubmitFragment f = new OrgSubmitFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("to_org_id")) {
                toOrgId = args.getString("to_org_id");
            }
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                final ArrayList<String> selectedIds = getSelectedIds();
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    if (!selectedIds.isEmpty()) {
                        ContactManager contactManager = new ContactManager(getActivity());
                        boolean ret = contactManager.sendDeleteContactIds(
                                selectedIds, toOrgId == null ? "" : toOrgId,
                                "1",
                                new WeakResultCallback(this));
                        // Progress is shown only when the call reports that the request was
                        // issued; on false the fragment stays as it is.
                        if (ret) {
                            showProgressMessage((CharSequence) getString(R.string.submitting_data));
                        }
                    }
                } else {
                    popWithResult((Intent) null);
                }
            } break;

            default:
                super.onClick(v);
        }
    }
}
