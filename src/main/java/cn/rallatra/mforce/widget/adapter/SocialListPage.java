/*
 * Event message list whose loader key is the host's app id.
 */
package cn.rallatra.mforce.widget.adapter;

/**
 * Social message list
 */
public class SocialListPage extends EventMessageListFragment {

	@Override
	protected final String initLoader() {
		return getHost().getAppId();
	}
}
