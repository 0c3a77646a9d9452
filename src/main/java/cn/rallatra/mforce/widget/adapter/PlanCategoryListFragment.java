/*
 * Shows a cursor-backed list of messages together with the files attached to each one.
 * onLoadFinished reads every message id from column 1 of the loaded cursor and fetches their files
 * in a single query. It groups them by message id and hands the map to the helper before passing
 * the cursor to the base class. The helper is created lazily by both getCursorHelper and
 * onLoadFinished. The image loader only exists after loadView, so createAdapter passes a null
 * loader if it runs first. onStart empties the helper's cache and releases the image loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlanCategoryListFragment extends CheckBoxViewHolderBase {
	PlanGroupCursorHelper helper;
	private AvatarLoader imageLoader;
	@Override
	protected final int getTopPadding(Resources res) {
		return 0;
	}
	@Override
	protected final CursorAdapter createAdapter(Cursor csr) {
		WidgetEnvironment host = getHost();
		Context context = host.getContext();
		return new ReplyCursorAdapter(this, context, csr, getCursorHelper(),
				imageLoader, host);
	}
	@Override
	protected final View loadView(View cachedView, LayoutInflater inflater,
			ViewGroup container) {
		// The image loader is built only when a fresh view is inflated; a reused cached view keeps
		// the loader made on the first call.
		if (cachedView == null) {
			cachedView = super.loadView(cachedView, inflater, container);
			WidgetEnvironment host = getHost();
			Context context = host.getContext();
			ImageCache imageCache = new ImageCache(context);
			imageLoader = new AvatarLoader(context, imageCache);
		}
		return cachedView;
	}
	@Override
	protected final int getBottomPadding(Resources res) {
		return 0;
	}
	@Override
	protected final void onStart() {
		super.onStart();
		if (helper != null) {
			helper.clearCache();
		}
		if (imageLoader != null) {
			imageLoader.release();
		}
	}
	@Override
	protected final ContactSelectAdapterBase getCursorHelper() {
		if (helper == null) {
			helper = new PlanGroupCursorHelper(this, getHost());
		}
		return helper;
	}
	@Override
	protected final boolean includeAll() {
		return true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object item) {
		// Starts empty so that a null or empty cursor still replaces the helper's previous
		// grouping with an empty map.
		HashMap<String, List<MsgFile>> map = new HashMap<String, List<MsgFile>>();
		Cursor csr = (Cursor) item;
		if (helper == null) {
			helper = new PlanGroupCursorHelper(this, getHost());
		}
		// Clears the old map in place before the new one is installed, so files from the previous
		// load never remain reachable through it.
		helper.clearCache();
		if (csr != null && csr.getCount() > 0) {
			ArrayList<String> msgIds = new ArrayList<String>();
			csr.moveToFirst();
			while (!csr.isAfterLast()) {
				// Column 1 is read as the message id, the same column
				// PlanGroupCursorHelper.loadPlansFor uses for each row.
				msgIds.add(csr.getString(1));
				csr.moveToNext();
			}
			if (!msgIds.isEmpty()) {
				WidgetEnvironment host = getHost();
				String[] ids = msgIds.toArray(new String[msgIds.size()]);
				ArrayList<MsgFile> files = MsgFile.findByMsgIds(host.getContext(),
						host.getAppId(), ids, UserInfo.getInstance().getUserId());
				if (files != null && !files.isEmpty()) {
					map = new HashMap<String, List<MsgFile>>();
					for (MsgFile f : files) {
						// The first file for an id creates its list; later files are added only if
						// not already present by equals, so two equal records for message "A"
						// leave one entry under "A".
						if (!map.containsKey(f.getMsgId())) {
							ArrayList<MsgFile> m = new ArrayList<MsgFile>();
							m.add(f);
							map.put(f.getMsgId(), m);
						} else if (!map.get(f.getMsgId()).contains(f)) {
							map.get(f.getMsgId()).add(f);
						}
					}
				}
			}
		}
		// Set before the cursor reaches the base class, so the helper already holds the grouped
		// files when the new data is used.
		helper.setGroupedPlans(map);
		super.onLoadFinished(loader, item);
	}
}
