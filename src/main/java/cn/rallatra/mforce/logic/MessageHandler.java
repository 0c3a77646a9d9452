/*
 * Routes Handler messages into sync and request work for the host sender. What 0 carries an
 * ActionMessage whose action code selects contact sync, sending or updating tagged PIM info, an
 * app info request or a menu list request. What 1 triggers a fetch of pending messages. Both
 * branches need a non-null user token; without one the message is reported as not consumed.
 */
package cn.rallatra.mforce.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

final class MessageHandler implements Handler.Callback {
	final MessageSender2 host;

	MessageHandler(MessageSender2 host) {
		this.host = host;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Stays false only on the no-token returns; every other path, including unknown what
		// values and unknown action codes, ends by returning true.
		boolean consumed = false;
		
		switch (msg.what) {
		case 0:
			if (UserInfo.getInstance().getToken() != null) {
				
				ActionMessage action = (ActionMessage) msg.obj;
				
				switch (action.getActionCode()) {
				case 783:
					boolean reNew = false;
					String userId = null;
					Bundle bundle = action.getExtras();
					if (bundle != null) {
						reNew = bundle.getBoolean("re_new",
								false);
						userId = bundle.getString("user_id");
					}

					ContactManager contactManager = new ContactManager(
							this.host.context);

					contactManager.requestContactSync(reNew, action.getTag(), userId);
					break;
				case 784:
					String pimInfo = null, pimUserId = null;

					bundle = action.getExtras();
					if (bundle != null) {
						pimInfo = bundle.getString("pim_info");

						pimUserId = bundle.getString("user_id");
					}

					// PIM info is sent only when both the serialized info and the user id are
					// present in the extras; otherwise the action is silently dropped but still
					// consumed.
					if (pimInfo != null && pimUserId != null) {
						ContactManager contactManager1 = new ContactManager(
								this.host.context);

						contactManager1
								.sendTaggedPimInfo(UserSyncData.parse(pimInfo), pimUserId,
										action.getTag(), this.host.requestCallback);
					}
					break;
				case 785:
					pimInfo = null;
                    pimUserId = null;

					bundle = action.getExtras();
					if (bundle != null) {
						pimInfo = bundle.getString("pim_info");

						pimUserId = bundle.getString("user_id");
					}

					if (pimInfo != null && pimUserId != null) {
						ContactManager contactManager1 = new ContactManager(
								this.host.context);

						contactManager1.sendTaggedPimInfoUpdate(UserSyncData.parse(pimInfo), pimUserId, action.getTag(),
								this.host.requestCallback);
					}
					break;
				case 2816:
					AppManager app = AppManager.getInstance(this.host.context);

					app.requestAppInfos();
					break;
				case 2310:
					boolean getAll = false;
					Bundle b = action.getExtras();
					if (b != null) {
						getAll = b.getBoolean("get_all", false);
					}

					AppMenuManager menu = new AppMenuManager(this.host.context);

					menu.requestMenuList(getAll);
					break;
				}
			} else {
				return consumed;
			}
			break;
		case 1:
			if (UserInfo.getInstance().getToken() != null) {
				// An arg1 of 1 forces the fetch; any other value fetches only while the
				// broadcaster exists and reports state 1.
				if (msg.arg1 == 1) {
					MessageSender2.sendGetMessages(this.host);
				} else {
					ServiceCallbackInvoker broadcaster = this.host.broadcaster;
					if (broadcaster != null
							&& 1 == broadcaster.getState()) {
						MessageSender2.sendGetMessages(this.host);
					}
				}
			} else {
				return consumed;
			}
			break;
		}
		
		consumed = true;
		
		return consumed;
	}
}
