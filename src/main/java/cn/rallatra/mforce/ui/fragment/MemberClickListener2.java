/*
 * Member grid listener that opens a contact's detail page when a member item is clicked. It uses
 * the owning MsgMemberFragment both to resolve the person and to start the activity.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

final class MemberClickListener2 implements MemberGridListener {

    final MsgMemberFragment outer;

    MemberClickListener2(MsgMemberFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onMemberClick(MemberGridView grid, int what, View v, Object data) {
        switch (what) {

        // member item clicked: open the contact's detail page
        case 2: {
            MemberInfo memberInfo = (MemberInfo) data;
            String id = memberInfo.getUserId();

            int userType = memberInfo.getUserType();
            // The outer fragment resolves the person from the id and user type. An unresolved
            // result opens nothing but still counts as handled.
            ActionResult result = outer.loadPersonResult(id, userType);
            if (result.isResolved()) {
                // The resolved value is passed along with the member's id, name and avatar.
                Intent intent = ContactInfo.createIntentWithAvatar(outer.getActivity(),
                        result.getValue(), id, memberInfo.getUserName(), memberInfo.getUserAvatar(),
                        true);
                outer.startActivity(intent);
            }
        }
            return true;

        }

        // Any other event code reports the click as not handled.
        return false;
    }
}
