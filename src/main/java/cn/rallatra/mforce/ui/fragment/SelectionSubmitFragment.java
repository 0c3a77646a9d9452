/*
 * Selects contacts through ManagerSelectFragment and submits them as relations of one
 * organization. newInstance stores the shared select arguments plus the organization id and an
 * optional title. The title-bar right button sends the selected ids through
 * ContactManager.addRelations with a weak callback, and every other click goes to the base class.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class SelectionSubmitFragment extends ManagerSelectFragment implements ResultCallback {

    public static SelectionSubmitFragment newInstance(int type, String[] exclude, int sort, String[] allowItems,
                                                      String organizationId, String delIds, String title) {
        final Bundle args = new Bundle();
        putSelectArgsWithParent(args, type, exclude, sort, allowItems, delIds);

        args.putString("organization_id", organizationId);

        // A null title is left out of the arguments rather than stored.
        if (title != null) {
            args.putString("title", title);
        }

        final SelectionSubmitFragment fragment = new SelectionSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.soldalix.mforce.R.id.title_right_btn:
                final ArrayList<String> items = getSelectedIds();
                // With nothing selected, the button does nothing.
                if (items != null && !items.isEmpty()) {
                    // The progress message appears only when addRelations returns true.
                    if (new ContactManager(getActivity())
                            .addRelations(items, getArguments().getString("organization_id"),
                                    "1", new WeakResultCallback(this))) {
                        showProgressMessage((CharSequence) getString(cn.soldalix.mforce.R.string.submitting_data));
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
