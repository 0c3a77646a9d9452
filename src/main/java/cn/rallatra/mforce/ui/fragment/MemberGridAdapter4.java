/*
 * Contact grid adapter that keeps one contact, chosen by id, from being deletable.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;

public final class MemberGridAdapter4 extends ContactGridAdapter {
   private String excludedId;

   public final void setExcludedId(String excludedId) {
      this.excludedId = excludedId;
   }

   @Override
   protected final boolean isDeletable(int position) {
      Contact contact = this.getItem(position);
      boolean deletable;
      if(!StringUtil.isEqual(this.excludedId, contact.getContactId()) && super.isDeletable(position)) {
         deletable = true;
      } else {
         deletable = false;
      }

      return deletable;
   }
}
