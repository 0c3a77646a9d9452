package cn.rallatra.mforce.logic.loader;

import android.content.Context;

/**
 * The contact list of a picker whose mode selects the contact types (e.g. customers), as
 * ContactLoader builds it.
 */
public final class ContactTypedLoader extends ContactLoader {

    public ContactTypedLoader(Context context, int flags, int mode, String[] extraKeys,
            String orgKey, String userId) {
        // Always passes false for includeFlag, so a typed list never asks for it.
        super(context, flags, mode, extraKeys, false, orgKey, userId);
    }
}
