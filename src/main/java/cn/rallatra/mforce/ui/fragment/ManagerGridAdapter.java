/*
 * Grid adapter for a contact's managers that keeps the current user's own entry from being
 * deletable unless setShowSelf(true) was called; other entries defer to the base adapter.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;

public final class ManagerGridAdapter extends ContactGridAdapter {

    protected String userId;
    private boolean showSelf;
    final ContactInfoFragment owner;
    
    public ManagerGridAdapter(ContactInfoFragment owner, String userId) {
      this.owner = owner;
      this.userId = userId;
    }

    public final void setShowSelf(boolean showSelf) {
      this.showSelf = showSelf;
    }

    @Override
    protected final boolean isDeletable(int position) {
      Contact contact = getItem(position);
      String contactId = contact.getContactId();

      // Example: userId "u1" with showSelf false gives false for item "u1"; item "u2" gets
      // whatever super.isDeletable says.
      if ((!showSelf && StringUtil.equalsNonNull(userId, contactId)) || !super.isDeletable(position)) {
        return false;
      }

      return true;
    }
  }
