/*
 * Forwards each content change to its handler as message 513, which ContactInfoGroupFragment
 * handles by reloading the contact name into its title; with a null handler, changes are ignored.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactChangeObserver2 extends ContentObserver {
   private Handler handler;

   public ContactChangeObserver2(Handler handler) {
      super(handler);
      this.handler = handler;
   }

   @Override
   public final void onChange(boolean selfChange) {
      if(this.handler != null) {
         this.handler.sendEmptyMessage(513);
      }

   }
}
