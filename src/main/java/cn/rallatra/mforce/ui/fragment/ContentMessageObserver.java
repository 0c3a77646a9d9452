/*
 * Posts empty message 1 to its handler on every content change; the handler given to super also
 * sets the thread onChange runs on.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentMessageObserver extends ContentObserver {

    private Handler handler;

    public ContentMessageObserver(Handler handler) {
      super(handler);
      this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
      handler.sendEmptyMessage(1);
    }
  }
