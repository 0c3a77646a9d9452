/*
 * Runs a read-message sync for one contact off the calling thread: starting this thread passes
 * contactId and value to the app message manager's processSyncReadMessages.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;

final class BackgroundTask extends Thread {

  final String contactId;
  final String value;
  final BaseMenuFragment menuFragment;
  
  BackgroundTask(BaseMenuFragment menuFragment, String contactId, String value) {
    this.menuFragment = menuFragment;
    this.contactId = contactId;
    this.value = value;
  }

  @Override
  public final void run() {
    AppMsgManager.getInstance(MForceApp.getInstance()).processSyncReadMessages(contactId, value);
  }
}
