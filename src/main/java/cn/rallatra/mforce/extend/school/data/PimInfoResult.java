package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

/**
 * BaseResp response carrying a PimInfoJson under pimInfo; Gson fills it, as there is no setter.
 */
public class PimInfoResult extends BaseResp {
	private PimInfoJson pimInfo;
	
	public PimInfoResult() {
		super();
	}
	
	public final PimInfoJson getPimInfo() {
		return pimInfo;
	}
}
