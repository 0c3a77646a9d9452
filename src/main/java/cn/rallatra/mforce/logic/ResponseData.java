/*
 * Holds a token and a list of subscription entries, and hands the list out as school units.
 * setItems keeps the caller's list itself, so later changes to that list show through
 * getSchoolUnits.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.extend.school.data.SubscribeInfo;
import cn.rallatra.mforce.logic.transport.SchoolUnitListSource;

import java.util.ArrayList;

public final class ResponseData implements SchoolUnitListSource
{
	private String mToken;
	private ArrayList<SubscribeInfo> mSubscribeInfos;
	
	@Override
	public final ArrayList<SubscribeInfo> getSchoolUnits()
	{
		return mSubscribeInfos;
	}

	public final void setToken(String token)
	{
		mToken = token;
	}
	
	public final void setItems(ArrayList<SubscribeInfo> subscribeInfos)
	{
		mSubscribeInfos = subscribeInfos;
	}
}
