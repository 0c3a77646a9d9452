/*
 * Titles an entry as its name (empty when null) followed by its count in full-width parentheses;
 * for example, name A with count 3 gives A（3）.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.extend.school.data.AppMenuType;

public final class NodeNameFormatter extends BaseLabelFormatter
{

	@Override
	public String getTitle(AppMenuType appMenuType)
	{
		String name = appMenuType.getName();
		if (name == null)
		{
			name = "";
		}
		return String.format("%1$s（%2$d）", name, appMenuType.getCount());
	}

}
