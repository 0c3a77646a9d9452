/*
 * Routes clicks in the next-approver member grids. In mode 0 the cc grid opens a contact picker
 * (request 1) and the to grid a server-filtered picker (request 2), whose results return through
 * the fragment's onActivityResult. In mode 2 a member's contact card opens. Other modes, and mode
 * 0 on another grid, return false.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

final class GridActionListener
  implements MemberGridListener
{
  final NextApproverFragment fragment;

  GridActionListener(NextApproverFragment fragment)
  {
    this.fragment = fragment; }

  @Override
  public final boolean onMemberClick(MemberGridView gridAdapter, int displayMode, View v, Object tag)
  {
    switch (displayMode) {
    case 0:
      if (gridAdapter == this.fragment.ccGrid) {
        String[] ccArrays = null;

        // With no cc contacts, ccArrays stays null and is passed as both id arguments.
        if (this.fragment.ccContacts != null) {
          int ccCount = this.fragment.ccContacts.size();
          ccArrays = new String[ccCount];

          for (int s = 0; s < ccCount; ++s) {
            ccArrays[s] = this.fragment.ccContacts.get(s).getUserId();
          }
        }

        Intent ccIntent = SelectContactList.buildSelectAllIntent(this.fragment.getActivity(), ccArrays, ccArrays);

        this.fragment.startActivityForResult(ccIntent, 1);
        return true;
      }if (gridAdapter == this.fragment.toGrid) {
        // candidateIds holds the current user and, when the to list is non-empty, the user id of
        // its last entry; j counts the filled slots, e.g. 2 with one to member, so selectedIds is
        // trimmed to that length.
        String[] candidateIds = new String[2];
        candidateIds[0] = UserInfo.getInstance().getUserId();
        int j;
        if ((this.fragment.toContacts != null) && (!(this.fragment.toContacts.isEmpty()))) {
          candidateIds[1] = String.valueOf(this.fragment.toContacts.get(this.fragment.toContacts.size() - 1).getUserId());
          j = 2;
        } else {
          j = 1;
        }

        String[] selectedIds = new String[j];
        System.arraycopy(candidateIds, 0, selectedIds, 0, j);
        Intent toIntent = SelectContactList.buildServerFilterIntent(this.fragment.getActivity(), selectedIds, false);

        this.fragment.startActivityForResult(toIntent, 2);
        return true;
      }return false;
    case 2:
      MemberInfo memberInfo = (MemberInfo)tag;
      String personId = memberInfo.getUserId();
      int personType = memberInfo.getUserType();
      ActionResult personResult = this.fragment.loadPersonResult(personId, personType);
      // The card opens only when the person lookup resolves, but the click returns true either
      // way.
      if (personResult.isResolved()) {
        Intent intent = ContactInfo.createIntentWithAvatar(this.fragment.getActivity(), personResult.getValue(), personId, memberInfo.getName(), memberInfo.getAvatarId(), true);

        this.fragment.startActivity(intent);
      }
      return true;
    case 1:
    }return false;
  }
}
