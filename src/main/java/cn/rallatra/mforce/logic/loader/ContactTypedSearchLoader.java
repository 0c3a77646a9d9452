package cn.rallatra.mforce.logic.loader;

import android.content.Context;

/**
 * The search of a typed contact picker: the mode's contacts that match the keyword.
 */
public final class ContactTypedSearchLoader extends ContactSearchListLoader {

    public ContactTypedSearchLoader(Context context, int mode, String[] extraKeys,
            boolean includeFlag, String orgKey, String userId) {
        super(context, mode, extraKeys, includeFlag, orgKey, userId);
    }

    /**
     * The keyword of the next load.
     */
    public final void setKeyword(String keyword) {
        // Forwards the keyword to setQuery unchanged, so null or empty keywords behave exactly as
        // setQuery treats them.
        setQuery(keyword);
    }
}
