/*
 * Posted by CompanyInfoFragment2.handleRegisterResponse to run three seconds later; it hands the
 * response to onCompanyCreated only if the fragment is still added.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.transport.data.PimTokenResp;

final class DelayedResultTask implements Runnable {
	final CompanyInfoFragment2 fragment;
	final PimTokenResp result;

	DelayedResultTask(CompanyInfoFragment2 companyInfoFragment2, PimTokenResp pimTokenResp) {
		this.fragment = companyInfoFragment2;
		this.result = pimTokenResp;
	}

	@Override
	public final void run() {
		if (this.fragment.isAdded())
			this.fragment.onCompanyCreated(this.result);
	}
}
