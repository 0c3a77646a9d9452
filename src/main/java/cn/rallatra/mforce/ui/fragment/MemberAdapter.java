/*
 * A contact grid adapter for CompanyInfoFragment's admin grid. It makes the current user's cell
 * non-deletable and leaves every other position to the base class rule.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;

final class MemberAdapter extends ContactGridAdapter {
    final CompanyInfoFragment fragment;

    public MemberAdapter(CompanyInfoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // The current user cannot be removed.
    @Override
    protected boolean isDeletable(int position) {
        Contact member = getItem(position);
        String memberId = member.getContactId();
        if (UserInfo.getInstance().getUserId().equals(memberId)) {
            return false;
        }
        return super.isDeletable(position);
    }
}
