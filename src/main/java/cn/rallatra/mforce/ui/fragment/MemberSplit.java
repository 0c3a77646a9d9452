package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.message.MemberInfo;

import java.util.ArrayList;

/**
 * Result of MessageMemberFragment.splitMembers: the To and Cc members of a message, either may be
 * null when there are none, and the id of the creator found in connect mode.
 */
final class MemberSplit {
    private ArrayList<MemberInfo> toMembers;
    private ArrayList<MemberInfo> ccMembers;
    private String creatorName;

    MemberSplit() {
    }

    final ArrayList<MemberInfo> getToMembers() {
        return toMembers;
    }

    final void setToMembers(ArrayList<MemberInfo> toMembers) {
        this.toMembers = toMembers;
    }

    final ArrayList<MemberInfo> getCcMembers() {
        return ccMembers;
    }

    final void setCcMembers(ArrayList<MemberInfo> ccMembers) {
        this.ccMembers = ccMembers;
    }

    final String getCreatorName() {
        return creatorName;
    }

    final void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
