package cn.rallatra.mforce.extend.school.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.utils.GsonHolder;

public class AppComment {

	private static final String TAG = "AppComment";

	private String title;

	private String content;

	public final String getContent() {
		return this.content;
	}

	/**
	 * title is written too, even though only content has a getter.
	 */
	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		String json = gson.toJson(this, AppComment.class);
		return json;
	}
}
