package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.UserInfo;

import java.util.List;

/**
 * The newest media of one contact for a one-row preview grid: the attachments of the contact's
 * messages of the given extension type (keyword), at most as many as the grid has columns.
 */
public final class FilteredAttachmentLoader extends BaseAttachmentLoader {

    /**
     * The screen that shows all of them; kept for the view that opens it.
     */
    private final String fragmentName;

    private final int limit;

    public FilteredAttachmentLoader(Context context, String fragmentName, String keyword,
            String contactId, int limit) {
        super(context, contactId, UserInfo.getInstance().getUserId());
        this.fragmentName = fragmentName;
        // The keyword is stored in the inherited extra field, not in a field of this class.
        this.extra = keyword;
        this.limit = limit;
    }

    public final String getFragmentName() {
        return fragmentName;
    }

    @Override
    public List<AttachmentItem> loadAttachments() {
        List<AttachmentItem> list = super.loadAttachments();
        // Trims the returned list in place to its first limit items; a limit of zero or less keeps
        // all. E.g. 9 items with limit 4 keep items 0 to 3.
        if (list != null && limit > 0 && list.size() > limit) {
            list.subList(limit, list.size()).clear();
        }
        return list;
    }
}
