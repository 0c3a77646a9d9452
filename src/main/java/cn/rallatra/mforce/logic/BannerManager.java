/*
 * Keeps a user's local banner rows in step with server records and downloads banner images.
 * saveBannerInfos turns the records into one content-provider batch of deletes, updates and
 * inserts. requestBanner queues an asynchronous download under request id 258, and its result
 * comes back through onResult. onResult stores the download status and tells the listeners in a
 * static list guarded by the class lock.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.BannerImage;
import cn.rallatra.mforce.logic.db.BannerUri;
import cn.rallatra.mforce.logic.db.UserConfigUris;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.MessageRecord;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BannerManager extends ContextHolder implements
		ResultCallback
{
	/**
	 * Shared by all instances, created lazily and only touched while holding the BannerManager
	 * class lock.
	 */
	private static ArrayList<StatusListener> s_Listeners;

	public BannerManager(Context context)
	{
		super(context);
	}

	/**
	 * Maps a banner id or URL to a file in a per-user banner folder under the external files root.
	 */
	public static File getBannerFile(String imgId)
	{
		String userId = UserInfo.getInstance().getUserId();
		if (StringUtil.isEmpty(userId))
			userId = "";

		String fileName = null;
		if (imgId.startsWith("http"))
		{
			fileName = imgId.substring(imgId.lastIndexOf("/"));
		}
		else
		{
			fileName = imgId;
		}

		File file = new File(MForceApp.getExternalFilesRoot(), StringUtil.join(
				userId, "/banner/", fileName));
		return file;
	}

	public static synchronized void addListener(StatusListener listener)
	{
		if (s_Listeners == null)
		{
			s_Listeners = new ArrayList<StatusListener>();
		}
		s_Listeners.add(listener);
	}

	public static synchronized void removeListener(StatusListener listener)
	{
		if (s_Listeners != null)
		{
			s_Listeners.remove(listener);
		}
	}

	@Override
	public final void onResult(Result result)
	{
		Request request = result.getRequest();
		switch (request.getId())
		{
		case 258:
			ValueHolder vh = (ValueHolder) request.getData();
			String bannerID = vh.getValue();
			String userId = vh.getUserId();
			// Status 2 is failure: the row is then marked 2 rather than 0, and listeners get 0
			// rather than 1.
			boolean isFail = result.getStatus() == 2;
			if(userId != null)
			{
				BannerImage.updateLocalStatus(getContext(), bannerID, isFail ? 2 : 0, 1, userId);
			}

			// Listeners hear only when nobody is signed in or the signed-in user is the one who
			// made the request, so a result arriving after an account switch is stored but not
			// passed on.
			if(StringUtil.isEmpty(UserInfo.getInstance().getUserId()) || StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), userId))
			{
				synchronized (BannerManager.class)
				{
					if (s_Listeners != null)
					{
						for (StatusListener listener : s_Listeners)
						{
							listener.onBannerUpdated(
									isFail ? 0 : 1,
									bannerID);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns whether the whole batch applied; a null or empty list returns true with nothing
	 * written. Records with a delete or zero status remove their rows, and the others update or
	 * insert.
	 */
	public final boolean saveBannerInfos(List<MessageRecord> records, String userId, ServiceCallbackInvoker invoker)
	{
		// 表示banner信息无需更新
		if(records == null || records.isEmpty())
		{
			AppLogger.logVerbose("BannerManager", "saveBannerInfos banners is Null.");
			return true;
		}

		long start = SystemClock.uptimeMillis();
		boolean needNotifyChange = false;
		boolean successful = false;
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		Context context = getContext();
		ArrayList<String> ids = new ArrayList<String>();
		// First pass collects each distinct id that will be kept, so one query can tell which of
		// them already exist for this user.
		for(MessageRecord br : records)
		{
			if(br == null)
			{
				continue;
			}
			String id = br.getImgId();
			if(StringUtil.isEmpty(id))
			{
				continue;
			}
			String status = br.getStatus();
			if(AppManager.isDeleteValue(status) || AppManager.isZeroValue(status))
			{
				continue;
			}
			if(!ids.contains(id))
			{
				ids.add(id);
			}
		}
		ArrayList<String> exists = null;
		if(!ids.isEmpty())
		{
			exists = BannerImage.queryImageIds(context, ids.toArray(new String[ids.size()]), userId);
			ids.clear();
		}

		// One BannerImage and one ContentValues are reused for every record; the same setters run
		// on each pass, and values is cleared before it is refilled.
		BannerImage image = new BannerImage();
		image.setUserId(userId);
		String selection = "imageId=? AND userId=?";
		ContentValues values = new ContentValues();
		for(MessageRecord br : records)
		{
			if(br == null)
			{
				continue;
			}
			String id = br.getImgId();
			if(StringUtil.isEmpty(id))
			{
				continue;
			}
			String status = br.getStatus();
			if(AppManager.isDeleteValue(status) || AppManager.isZeroValue(status))
			{
				batch.add(ContentProviderOperation.newDelete(BannerUri.uri)
						.withSelection(selection, new String[] { id, userId })
						.build());
				if(exists != null)
				{
					// Dropping the id from exists means a later record with the same id in this
					// list inserts instead of updating.
					exists.remove(id);
				}
				continue;
			}
			else
			{
				boolean isExisted = exists != null && exists.contains(id);
				// Status "3" only changes a stored row; with no local row the record is logged and
				// skipped.
				if(!isExisted && "3".equals(status))
				{
					// banner update, but local not exist.
					AppLogger.logWarning("BannerManager", "Server update banner but [id:" + id + "] not exist.");
					continue;
				}
				image.setImageId(br.getImgId());
				status = br.getStatus();
				// The status doubles as the sort order when it is all digits, e.g. "5" gives 5;
				// anything else gives -1.
				if(!StringUtil.isEmpty(status) && StringUtil.isDigits(status))
				{
					image.setSort(Integer.parseInt(status));
				}
				else
				{
					image.setSort(-1);
				}
				image.setBehaviorId(br.getBehaviorId());
				image.setAppId(br.getAppId());
				image.setMessageId(br.getMessageId());
				image.setCreateTime(TimeFormatUtil.getTimeMillis(br.getCreateTime()));
				image.setLastModifyTime(TimeFormatUtil.getTimeMillis(br.getLastModifyTime()));

				values.clear();
				image.fillValues(values);

				if(isExisted)
				{
					batch.add(ContentProviderOperation.newUpdate(BannerUri.uri)
							.withValues(values)
							.withSelection(selection, new String[] { id, userId })
							.build());
				}
				else
				{
					needNotifyChange = true;
					batch.add(ContentProviderOperation.newInsert(BannerUri.uri)
							.withValues(values)
							.build());
				}
			}
		}

		if(exists != null)
		{
			exists.clear();
		}
		
		// Any insert also resets the user's is_banner_disabled setting to "0" in the same batch.
		if(needNotifyChange)
		{
			batch.add(ContentProviderOperation.newUpdate(UserConfigUris.uri)
					.withValue("value", "0")
					.withSelection("key=? AND userId=?", new String[]{ "is_banner_disabled", userId })
					.build());
		}

		try
		{
			long op = SystemClock.uptimeMillis();
			ContentProviderResult[] result = context.getContentResolver()
					.applyBatch("cn.soldalix.mforce", batch);
			
			// Success needs one result per queued operation plus the provider's own check; an
			// exception below also counts as failure.
			if(result != null && result.length == batch.size() && MFProvider.isBatchSuccessful(result))
			{
				successful = true;
			}
			else
			{
				AppLogger.logWarning("BannerManager", "saveBannerInfos failed.");
			}

			if(successful)
			{
				Intent intent = new Intent("cn.soldalix.mforce.action.BANNER_UPDATED");
				invoker.dispatch(intent);
			}
		}
		catch(Exception e)
		{
			AppLogger.logError("BannerManager", "saveBannerInfos error.", e);
			successful = false;
		}
		finally
		{
			batch.clear();
		}
		return successful;
	}

	public final boolean requestBanner(String bannerUrl)
	{
		ValueHolder vh = new ValueHolder();
		vh.setUrl(ServerUrls.resolveUrl(bannerUrl));
		vh.setFilePath(getBannerFile(bannerUrl).getPath());
		vh.setValue(bannerUrl);
		vh.setUserId(UserInfo.getInstance().getUserId());

		Request request = new Request();
		// This id is what onResult switches on, so the two must stay equal.
		request.setId(258);
		request.setData(vh);
		request.setCallback(this);

		ChatTransport transport = new ChatTransport();
		// True when the transport accepted the request with a non-negative id.
		return transport.executeAsyncForId(request) >= 0;
	}
}
