/*
 * Base for per-item data helpers. It holds the host, context and user id that findTemplate uses to
 * look up a cached contact by item key. attachHost sets all three from the host and the current
 * user, so it must run before findTemplate or getHost. setContextAndUser replaces only the context
 * and the user.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public abstract class ReplyItemBase<T> {
	private WidgetEnvironment host;
	private String userId;
	private Context context;

	public final void attachHost(WidgetEnvironment host) {
		this.host = host;
		this.context = host.getContext();
		this.userId = UserInfo.getInstance()
				.getUserId();
	}

	protected final ContactInfo2 findTemplate(String itemKey) {
		ContactCache cache = ContactCache.getInstance(
				context, userId);
		ContactInfo2 contactInfo = cache
				.getContact(itemKey);
		return contactInfo;
	}

	public final void setContextAndUser(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * The default level is 0, which ItemViewBinder treats as showing the badge count unchanged.
	 */
	public int getLevel(T item) {
		return 0;
	}

	public String getItemHint(T item) {
		return null;
	}

	public abstract String getItemKey(T item);

	public abstract long getItemId(T item);

	public abstract int getItemViewType(T item);

	public abstract int getItemState(T item);

	public abstract String getItemTitle(T item);

	public abstract int getItemStatus(T item);

	protected final WidgetEnvironment getHost() {
		return host;
	}
}
