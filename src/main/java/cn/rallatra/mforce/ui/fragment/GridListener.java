package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Clicks on the To and Cc grids of MessageMemberFragment. whatClick 0 (the add cell) opens the
 * picker: a single contact for To (request 0), several for Cc with the current Cc members
 * filtered out (request 1). whatClick 2 opens the member's contact details. Other values are not
 * consumed.
 */
final class GridListener implements MemberGridListener {
    final MessageMemberFragment owner;

    GridListener(MessageMemberFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMemberClick(MemberGridView memberGrid, int whatClick, View clicked, Object data) {
        if (!owner.isAdded()) {
            return false;
        }
        if (whatClick == 0) {
            Intent intent;
            int requestCode;
            if (memberGrid == owner.toGrid) {
                intent = SelectContactList.buildTitledSingleChoiceIntent(owner.getActivity(), null);
                requestCode = 0;
            } else {
                intent = SelectContactList.buildSelectAllIntent(owner.getActivity(), null, owner.getSelectedIds());
                requestCode = 1;
            }
            owner.startActivityForResult(intent, requestCode);
            return true;
        } else if (whatClick == 2 && data instanceof MemberInfo) {
            MemberInfo member = (MemberInfo) data;
            owner.startActivity(ContactInfo.createIntentWithAvatar(owner.getActivity(), member.getUserType(),
                    member.getMemberUserId(), member.getUserName(), member.getUserAvatar(), false));
            return true;
        }
        return false;
    }
}
