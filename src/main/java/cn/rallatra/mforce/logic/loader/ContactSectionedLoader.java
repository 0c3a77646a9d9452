package cn.rallatra.mforce.logic.loader;

import android.content.Context;

/**
 * A ContactLoader whose flags ask for a sectioned list; the second constructor takes the scope as
 * an app id number.
 */
public final class ContactSectionedLoader extends ContactLoader {

    public ContactSectionedLoader(Context context, int flags, int mode, String[] extraKeys,
            boolean includeFlag, String orgKey, String userId) {
        super(context, flags, mode, extraKeys, includeFlag, orgKey, userId);
    }

    public ContactSectionedLoader(Context context, int flags, int mode, String[] extraKeys,
            boolean includeFlag, int appId, String userId) {
        // The app id goes in the orgKey slot as its decimal text, e.g. 1203 becomes "1203".
        super(context, flags, mode, extraKeys, includeFlag, String.valueOf(appId), userId);
    }
}
