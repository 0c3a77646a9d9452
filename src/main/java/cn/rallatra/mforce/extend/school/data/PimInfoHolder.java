package cn.rallatra.mforce.extend.school.data;

/**
 * Wraps one PimInfoBean under the key pimInfo; setter only, no getter.
 */
public final class PimInfoHolder {
	private PimInfoBean pimInfo;

	public final void setPimInfo(PimInfoBean pimInfo) {
		this.pimInfo = pimInfo;
	}
}
