package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.utils.StringUtils;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;

public final class MemberGridAdapter4 extends ContactGridAdapter {
   private String excludedId;

   public final void setExcludedId(String excludedId) {
      this.excludedId = excludedId;
   }

   @Override
   protected final boolean isDeletable(int position) {
      Contact contact = (Contact)this.getItem(position);
      boolean deletable;
      if(!StringUtils.isEqual(this.excludedId, contact.getContactId()) && super.isDeletable(position)) {
         deletable = true;
      } else {
         deletable = false;
      }

      return deletable;
   }
}
