/*
 * Scrolls the fragment's scroll view back to the top, and does nothing once the fragment has no
 * view.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.soldalix.mforce.R;

final class RefreshScrollTask implements Runnable {
   final ContactInfoGroupFragment fragment;

   RefreshScrollTask(ContactInfoGroupFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      if(this.fragment.getView() != null) {
         this.fragment.getView().findViewById(R.id.scroll).scrollTo(0, 0);
      }

   }
}
