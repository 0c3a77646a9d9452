/*
 * Describes one app in the app-menu list answer: its identity, display data, pricing, an attached
 * comment and action, images and ordering. The class has only getters, so every value comes from
 * deserialising AppMenuResp.
 */
package cn.rallatra.mforce.extend.school.data;

import java.util.List;

public class AppMenuInfo {
	private static final String TAG = "AppMenuInfo";
	private String status;
	private String appId;
	private String name;
	private String callback;
	private String lastModifyTime;
	private String icon;
	private String id;
	/**
	 * Boxed so a missing price stays null rather than reading as 0; callers must check before
	 * unboxing.
	 */
	private Integer price;
	private String typeId;
	private String type;
	private AppComment comment;
	private Action action;
	private Integer orderCount;
	private String createTime;
	private List<ImageInfo> images;
	/**
	 * Plain int, so an entry without a sort value reads 0 and sorts together with explicit zeros.
	 */
	private int sort;
	/**
	 * A string, not a boolean; nothing in this class interprets its value.
	 */
	private String hide;

	public final String getAppId() {
		return this.appId;
	}

	public final int getSort() {
		return this.sort;
	}

	public final String getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final AppComment getComment() {
		return this.comment;
	}

	public final Integer getPrice() {
		return this.price;
	}

	public final String getIcon() {
		return this.icon;
	}

	public final List<ImageInfo> getImages() {
		return this.images;
	}

	public final String getTypeId() {
		return this.typeId;
	}

	public final Integer getOrderCount() {
		return this.orderCount;
	}

	public final String getCallback() {
		return this.callback;
	}

	public final Action getAction() {
		return this.action;
	}

	public final String getStatus() {
		return this.status;
	}

	public final String getCreateTime() {
		return this.createTime;
	}

	public final String getLastModifyTime() {
		return this.lastModifyTime;
	}

	public final String getType() {
		return this.type;
	}

	public final String getHide() {
		return this.hide;
	}
}
