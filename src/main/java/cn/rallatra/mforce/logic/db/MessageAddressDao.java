/*
 * Row object for address entries tied to an app and a message, written through the content
 * provider. Setters fill the fields, and fillValues copies only the set ones into ContentValues,
 * so a partly filled object can drive an update without clearing other columns. queryAddressIds
 * finds which address ids already exist for one message, app and user.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class MessageAddressDao extends BaseDao
{
	/**
	 * -1 means unset; fillValues writes createTimestamp only when it is 0 or more.
	 */
	private long createTimestamp = -1L;
	private String addressId;
	private String address;
	private String appId;
	private String msgId;
	private String startTime;
	private String endTime;
	private String status;
	private static final Uri addressUri = AdContract.uri;
	private static final String[] ADDRESS_COLUMNS = { "addressId" };

	/**
	 * Returns the stored address ids among addressIds for this message, app and user, batched as
	 * in BaseDao; returns null for no ids or no matches. The selection becomes "msgId=? AND
	 * appId=? AND userId=? AND addressId IN (...)", or "addressId=?" for a single id.
	 */
	public static ArrayList<String> queryAddressIds(Context context, String[] addressIds, String appId, String msgId, String userId)
	{
		ArrayList<String> retList = null;
		if((addressIds != null) && (addressIds.length > 0))
		{
			StringBuilder buf = new StringBuilder();
			buf.append("msgId=? AND appId=? AND userId=? AND ");
			retList = queryStringsBatched(context, addressUri, ADDRESS_COLUMNS, buf,
					new String[]{ msgId, appId, userId }, "addressId", addressIds, null, null);
		}
		return retList;
	}

	public final void setCreateTimestamp(long createTimestamp)
	{
		this.createTimestamp = createTimestamp;
	}

	@Override
	public final void fillValues(ContentValues values)
	{
		if(appId != null)
		{
			values.put("appId", appId);
		}
		if (msgId != null)
		{
			values.put("msgId", msgId);
		}
		
		// userId comes from BaseDao, so it must be set with setUserId for this column to be
		// written.
		String userId = getUserId();
		if (userId != null)
		{
			values.put("userId", userId);
		}
		if (addressId != null)
		{
			values.put("addressId", addressId);
		}
		if (address != null)
		{
			values.put("address", address);
		}
		if (startTime != null)
		{
			values.put("startTime", startTime);
		}
		if (endTime != null)
		{
			values.put("endTime", endTime);
		}
		if (status != null)
		{
			values.put("status", status);
		}
		if (this.createTimestamp > -1L)
		{
			values.put("createTimestamp",
					Long.valueOf(createTimestamp));
		}
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public final void setAddressId(String addressId)
	{
		this.addressId = addressId;
	}

	public final void setAddress(String address)
	{
		this.address = address;
	}

	public final void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public final void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public final void setStatus(String status)
	{
		this.status = status;
	}
}
