/*
 * Student-grid adapter with the same self-entry rule: the item whose id equals UserInfo's current
 * user id is undeletable while showSelf is false.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;

public final class StudentGridAdapter extends ContactGridAdapter {

    private boolean showSelf;
    final ContactInfoFragment owner;

    public StudentGridAdapter(ContactInfoFragment owner) {
      this.owner = owner;
    }

    public final void setShowSelf(boolean showSelf) {
      this.showSelf = showSelf;
    }

    @Override
    protected final boolean isDeletable(int position) {
      Contact contact = getItem(position);
      String contactId = contact.getContactId();

      // With showSelf true the user's own entry is treated like the others, and only the base
      // adapter's check decides.
      if ((!showSelf && UserInfo.getInstance().getUserId().equals(contactId)) || !super.isDeletable(position)) {
        return false;
      }

      return true;
    }
  }
