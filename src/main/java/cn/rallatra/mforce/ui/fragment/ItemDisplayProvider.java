package cn.rallatra.mforce.ui.fragment;

/**
 * 显示抽象
 */
interface ItemDisplayProvider<T> {
	/**
	 * 通知数量
	 */
	int getNotifyCount(T item);

	/**
	 * 角色显示名称
	 */
	String getDisplayName(T item);

	/**
	 * 职位名称
	 */
	String getPositionName(T item);

	/**
	 * 组织名称
	 */
	String getOrgName(T item);

	/**
	 * 手机号码
	 */
	String getMobileNum(T item);
}
