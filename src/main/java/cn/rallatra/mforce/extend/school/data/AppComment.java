package cn.rallatra.mforce.extend.school.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.extend.school.remote.api.data.ActionInfo;
import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

public class AppComment {

	private static final String TAG = "AppComment";

	private String title;

	private String content;

	/*
	 * The fields below are those of one app-menu entry in the menu sync answer (request 2310,
	 * AppMenuResp.getInfos()), read by AppMenuManager into the stored AppMenuInfo. status "d"
	 * deletes the entry, "3" updates it. Boxed numbers stay null when absent.
	 */
	private String menuInfoId;
	private String name;
	private String description;
	private String lastModifyTime;
	private String link;
	private String status;
	private String extra;
	private Action action;
	private ActionInfo actionInfo;
	private Double weight;
	private Integer sortOrder;
	private String group;
	private String flag;
	private String version;
	private List<ImageInfo> images;
	private String remark;

	public final String getContent() {
		return this.content;
	}

	public final String getMenuInfoId() {
		return this.menuInfoId;
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getLastModifyTime() {
		return this.lastModifyTime;
	}

	public final String getLink() {
		return this.link;
	}

	public final String getStatus() {
		return this.status;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final Action getAction() {
		return this.action;
	}

	public final ActionInfo getActionInfo() {
		return this.actionInfo;
	}

	/**
	 * Null when the entry carries no weight.
	 */
	public final Double getWeight() {
		return this.weight;
	}

	public final Integer getSortOrder() {
		return this.sortOrder;
	}

	public final String getGroup() {
		return this.group;
	}

	public final String getFlag() {
		return this.flag;
	}

	public final String getVersion() {
		return this.version;
	}

	public final List<ImageInfo> getImages() {
		return this.images;
	}

	public final String getRemark() {
		return this.remark;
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
