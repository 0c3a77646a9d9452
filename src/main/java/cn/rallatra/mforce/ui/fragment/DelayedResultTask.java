package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.transport.data.PimTokenResp;

/**
 * Runs onCompanyCreated after the delay, but only while the fragment is still added to its
 * activity.
 */
final class DelayedResultTask implements Runnable {
	final CompanyInfoFragment2 fragment;
	final PimTokenResp result;

	DelayedResultTask(CompanyInfoFragment2 paramCompanyInfoFragment2, PimTokenResp paramPimTokenResp) {
		this.fragment = paramCompanyInfoFragment2;
		this.result = paramPimTokenResp;
	}

	@Override
	public final void run() {
		if (this.fragment.isAdded())
			this.fragment.onCompanyCreated(this.result);
	}
}
