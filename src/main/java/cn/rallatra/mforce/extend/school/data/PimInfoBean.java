package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

/**
 * UserSyncData variant whose toJson uses the runtime class, so inherited UserSyncData fields and
 * any subclass fields are all written.
 */
public class PimInfoBean extends UserSyncData {
	/**
	 * Get json string for the object
	 */
	@Override
	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this);
	}
}
