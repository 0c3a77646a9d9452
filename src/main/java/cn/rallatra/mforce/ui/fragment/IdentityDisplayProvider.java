/*
 * Turns one CompanyUser into the row texts the identity adapter shows; the organisation line uses
 * the public sector and falls back to the company name when that is empty.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;

import java.util.ArrayList;

final class IdentityDisplayProvider implements ItemDisplayProvider<CompanyUser> {
	private ArrayList<String> selectedIds;

	@Override
	public final String getDisplayName(CompanyUser i) {
		return i.getOrgName();
	}

	@Override
	public final String getPositionName(CompanyUser i) {
		return i.getPosition();
	}

	@Override
	public final String getOrgName(CompanyUser i) {
		String name = i.getPublicSector();
		if (StringUtil.isEmpty(name)) {
			name = i.getCompanyName();
		}
		return name;
	}

	@Override
	public final String getMobileNum(CompanyUser i) {
		return i.getMobile();
	}

	@Override
	public final int getNotifyCount(CompanyUser i) {
		// Ids are compared as strings, so the numeric id is converted first; a null selection list
		// means no row shows the marker.
		String userId = String.valueOf(i.getId());
		if ((selectedIds != null) && selectedIds.contains(userId)) {
			return 1;
		}
		return 0;
	}

	public final void setSelectedIds(ArrayList<String> ids) {
		selectedIds = ids;
	}

}
