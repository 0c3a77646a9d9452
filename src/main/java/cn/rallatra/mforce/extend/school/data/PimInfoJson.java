package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

/**
 * Final UserSyncData whose toJson serializes the runtime class, writing inherited fields;
 * PimInfoResult holds one as its pimInfo.
 */
public final class PimInfoJson extends UserSyncData {
	@Override
	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this);
	}
}
