package cn.rallatra.android.framework.ui.view;

import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 索引条变化监听器
 * 
 */
public interface IndexBarListener {

	/**
	 * 挂靠索引器和列表视图
	 */
	public void attach(SectionIndexer sectionIndexer, ListView listView);

	/**
	 * 设置显示状态
	 */
	public void setVisibility(int visibility);

}
