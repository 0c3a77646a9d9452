package cn.rallatra.mforce.widget.adapter;

public abstract class ReplyItemAdapter<T> extends ReplyItemBase<T> {

	public abstract int getReplyCount(T item);

	public abstract String getStatusText(T item);

	public abstract String getSubtitle(T item);

	public abstract String getContent(T item);

	public abstract String getServerName();

	public abstract String getReplyBy(T item);

	/**
	 * The name shown as the author of a row: the status text, which the adapters fill with the
	 * sender's name.
	 */
	public String getAuthorName(T item) {
		return getStatusText(item);
	}

	/**
	 * The user id of the row's sender: the item key, which the adapters key by sender.
	 */
	public String getUserId(T item) {
		return getItemKey(item);
	}

	/**
	 * ItemViewBinder formats content with a subtitle fallback only while this returns true.
	 */
	public boolean isPagingEnabled() {
		return true;
	}

}
