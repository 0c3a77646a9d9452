/*
 * Helpers for contact fragments that pass a contact's type, id, name and read-only flag through
 * fragment arguments under fixed keys.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.ProgressDialogFragment;

public abstract class ContactFragmentBase extends ProgressDialogFragment {
    protected static void putContactArgs(Bundle args, int contactType, String contactId, String contactName, boolean readOnly) {
        args.putInt("contact_type", contactType);
        args.putString("contact_id", contactId);
        args.putString("contact_name", contactName);
        args.putBoolean("read_only", readOnly);
    }

    protected static void attachContactArgs(Fragment fragment, int contactType, String contactId,
                                            String contactName, boolean readOnly) {
        // A fresh Bundle is built, so any arguments the fragment already had are replaced, not
        // merged.
        Bundle args = new Bundle();
        putContactArgs(args, contactType, contactId, contactName, readOnly);
        fragment.setArguments(args);
    }
}
