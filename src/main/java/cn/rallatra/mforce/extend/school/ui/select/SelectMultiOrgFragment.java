/*
 * Multi-select screen that works like SelectMultiFragment but hands its result to SelectMultiOrg
 * instead of SelectMultiClass. newInstance copies the same four arguments.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;

public final class SelectMultiOrgFragment extends SelectMultiFragment {
    public SelectMultiOrgFragment() {
        super();
    }

    public static SelectMultiOrgFragment newInstance(Intent data) {
        SelectMultiOrgFragment f = new SelectMultiOrgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("get_flags", data.getIntExtra("get_flags", 0));
        bundle.putStringArray("selected_ids_in", data.getStringArrayExtra("selected_ids_in"));
        bundle.putStringArray("filter_ids", data.getStringArrayExtra("filter_ids"));
        bundle.putString("title", data.getStringExtra("title"));
        f.setArguments(bundle);
        return f;
    }

    /**
     * Same flow as the parent, and selectedIds must again be non-null. A dual panel pops a
     * SelectMultiOrg result; otherwise only a SelectMultiOrg activity receives the array.
     */
    @Override
    protected final void submitSelection() {
        String[] selected = selectedIds.toArray(new String[selectedIds.size()]);
        if (isInDualPanel()) {
            popWithResult(SelectMultiOrg.buildResult(selected));
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectMultiOrg) {
                ((SelectMultiOrg) activity).returnResult(selected);
            }
        }
    }
}
