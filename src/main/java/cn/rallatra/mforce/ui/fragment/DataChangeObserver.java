/*
 * Turns each content change into empty message 0 for its handler; when the handler is null,
 * onChange does nothing.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class DataChangeObserver extends ContentObserver {

    private Handler handler;

    public DataChangeObserver(Handler handler) {
      super(null);
      this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
      if (handler != null) {
        handler.sendEmptyMessage(0);
      }
    }
  }
