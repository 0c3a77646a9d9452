/*
 * Wraps the list of timetable blocks from a timetable answer.
 */
package cn.rallatra.mforce.extend.school.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

public class TimeTableResp {
	private List<TableBlock> timeTables;

	/**
	 * Catches only JsonSyntaxException, printing its trace and returning null; other exceptions
	 * propagate to the caller.
	 */
	public static TimeTableResp parse(String json) {
		TimeTableResp resp = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			resp = gson.fromJson(json, TimeTableResp.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return resp;
	}

	public final List<TableBlock> getTimeTables() {
		return timeTables;
	}
}
