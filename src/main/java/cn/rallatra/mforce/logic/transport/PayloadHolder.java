package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;

public interface PayloadHolder {
	public ParentInfoResp getPayload();
}
