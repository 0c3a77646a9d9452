/*
 * Dispatches observer messages on its looper: 0 reloads area data, 1 member data, and 2 rebinds
 * the property view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class InfoMessageHandler extends Handler {

	final AreaInfoFragment fragment;

	InfoMessageHandler(AreaInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages arriving after detach are dropped, since the callbacks touch views and the
		// activity.
		if (this.fragment.isAdded()) {
			switch (msg.what) {
			case 0: {
				this.fragment.onAreaDataChanged();
			}
				break;
			case 1: {
				this.fragment.onMemberDataChanged();
			}
				break;
			case 2: {
				this.fragment.bindPropertyView();
			}
				break;
			}
		}
	}
}
