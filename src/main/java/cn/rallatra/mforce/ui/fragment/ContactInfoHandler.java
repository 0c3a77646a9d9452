/*
 * Routes messages posted by the fragment's content observers to the owning ContactInfoFragment's
 * hooks, chosen by what.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class ContactInfoHandler extends Handler {

    final ContactInfoFragment owner;

    ContactInfoHandler(ContactInfoFragment owner) {
      this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
      // Messages that arrive once the fragment is no longer added are dropped.
      if (!owner.isAdded()) {
        return;
      }

      switch (msg.what) {
        case 0:
          owner.onContactChanged();
          break;
        case 1:
          owner.onRefreshRequested();
          break;
      }
    }
  }
