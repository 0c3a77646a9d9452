/*
 * A container that fills its text fields from the first row of a server reply. As children are
 * added, each textShow child with a non-empty value property is indexed under that key. On the
 * first onStop, if the host arguments carry bt_client_id, it calls FriendRequestClient.addFriend
 * through a ResultHandler whose listener is this widget. onResult then copies each key's field
 * from the reply's first row into the matching child. onStart releases that handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.FriendRequestClient;
import cn.rallatra.mforce.logic.transport.data.RowsResponse;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class JsonBoundListWidget extends ChildrenWidget implements ResultListener {

	/**
	 * Maps a reply field name to the child that shows it, and stays null until a matching child is
	 * added.
	 */
	private HashMap<String, AppLinkField> valueWidgets;
	private ResultHandler loader;
	/**
	 * Set on the first onStop whether or not a request is actually made, so the request is tried
	 * at most once.
	 */
	private boolean requested;

	@Override
	protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {
		if (null == contentView) {
			// The bottom padding is replaced by a dimension and the host background is set, only
			// when the view is first inflated.
			contentView = inflater.inflate(R.layout.widget_view_list, container, false);
			setChildrenContainer((ViewGroup) contentView.findViewById(R.id.widget_container));
			Resources res = contentView.getResources();
			int left = contentView.getPaddingLeft();
			int top = contentView.getPaddingTop();
			int right = contentView.getPaddingRight();
			int bottom = res.getDimensionPixelSize(R.dimen.widget_account_status_list_padding_bottom);
			contentView.setPadding(left, top, right, bottom);
			WidgetEnvironment host = getHost();
			Drawable bgDrawable = res.getDrawable(R.drawable.bg_window);
			host.setBackground(bgDrawable);
		}
		return contentView;
	}

	@Override
	public final void onResult(Result result) {
		RowsResponse rowsResponse = (RowsResponse) result.getData();
		HashMap<String, AppLinkField> valueWidgets = this.valueWidgets;
		// With no bound fields, the reply is ignored.
		if (null != valueWidgets && !valueWidgets.isEmpty()) {
			JsonObject resultObject = null;
			if (null != rowsResponse) {
				JsonArray rows = rowsResponse.getRows();
				if (null != rows && rows.size() > 0) {
					JsonElement firstRow = rows.get(0);
					if (firstRow.isJsonObject()) {
						resultObject = firstRow.getAsJsonObject();
					}
				}
			}
			String value0;
			AppLinkField lfv1;
			for (Map.Entry<String, AppLinkField> entry : valueWidgets.entrySet()) {
				value0 = entry.getKey();
				lfv1 = entry.getValue();
				String value = null;
				// For example, with first row {"count":5} the field keyed count shows "5"; a
				// missing key, a JSON null, an object or array, or no usable first row each give
				// an empty string, which clears the old text.
				if (null != resultObject && resultObject.has(value0)) {
					JsonElement field = resultObject.get(value0);
					if (field.isJsonPrimitive()) {
						value = field.getAsString();
					}
				}
				if (null == value) {
					value = "";
				}
				lfv1.setValueText(value);
			}
		}
	}

	@Override
	protected final void onChildAdded(Widget child) {
		super.onChildAdded(child);
		String tag2 = child.getWidgetType();
		if ("textShow".equals(tag2)) {
			WidgetNode property = child.getProperty();
			String key = null;
			if (property.hasKey("value")) {
				key = property.getString("value");
			}
			if (!StringUtil.isEmpty(key)) {
				HashMap<String, AppLinkField> valueWidgets = this.valueWidgets;
				if (null == valueWidgets) {
					valueWidgets = new HashMap<String, AppLinkField>();
					this.valueWidgets = valueWidgets;
				}
				// A textShow child is cast to AppLinkField, and a later child with the same key
				// replaces the earlier one.
				valueWidgets.put(key, (AppLinkField) child);
			}
		}
	}

	@Override
	protected final void onStart() {
		super.onStart();
		ResultHandler loadingExceptionHandler;
		// Releases any pending handler; requested stays true, so no new request follows.
		if (null != (loadingExceptionHandler = loader)) {
			loadingExceptionHandler.release();
			loader = null;
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if (!requested) {
			// Set before the argument checks, so missing arguments are not retried later.
			requested = true;
			WidgetEnvironment host = getHost();
			Bundle args = host.getArguments();
			if (null != args) {
				String clientId = args.getString("bt_client_id");
				if (null != clientId) {
					boolean companyId = args.getBoolean("bt_is_company_id", false);
					ResultHandler loader = new ResultHandler(host, this);
					this.loader = loader;
					loader.setMode();
					Context context = host.getContext();
					ProgressIndicator indicator = new ProgressIndicator(context);
					loader.setLoadingIndicator(indicator);
					FriendRequestClient friendRequestClient = new FriendRequestClient(context);
					WeakResultCallback callback = new WeakResultCallback(loader);
					// The progress indicator is shown only when addFriend returns true.
					if (friendRequestClient.addFriend(clientId, companyId, callback)) {
						indicator.show();
					}
				}
			}

		}
	}
}
