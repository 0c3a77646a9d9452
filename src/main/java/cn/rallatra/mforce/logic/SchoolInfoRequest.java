/*
 * Wraps one SubscribeInfo so it can be sent as a SchoolUnitSource; whatever setSchoolInfo stores
 * is what getSchoolUnit returns.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.extend.school.data.SubscribeInfo;
import cn.rallatra.mforce.logic.transport.SchoolUnitSource;

public final class SchoolInfoRequest implements SchoolUnitSource {
	
	private SubscribeInfo schoolInfo;
	
	@Override
	public final SubscribeInfo getSchoolUnit() {
		return schoolInfo;
	}
	
	public final void setSchoolInfo(SubscribeInfo value) {
		schoolInfo = value;
	}
}
