/*
 * Static helpers that let widgets act on whatever hosts them, reached through a WidgetEnvironment
 * whose WidgetContainer wraps either an activity or a fragment. Most methods branch on the
 * container type: an activity host is used directly, while a fragment host is usually checked with
 * isAdded before its activity is touched. Navigation first matches a behavior id against a fixed
 * set of built-in screens, then against stored BehaviorRecord rows, opening a WidgetActivity or
 * fragment for "window" records and a web page for "url" records. Other helpers read values from
 * WidgetNode properties, build and send MqttMessage records, and show toasts, dialogs and loaders
 * through the host.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.UrlBehavior;
import cn.rallatra.mforce.ui.EditCustomer;
import cn.rallatra.mforce.ui.MsgList;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.ViewWebPage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.ToastActivity;
import cn.rallatra.mforce.ui.fragment.WindowFragment;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.Releasable;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.mforce.widget.core.WidgetContainer;
import cn.rallatra.mforce.widget.core.WidgetContainer.ContainerType;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetFragment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.List;

public final class WidgetHelper {
	
	/**
	 * Builds a request message with a fresh random ref id, the fixed type "3002", the
	 * environment's app and message ids and the given ref type. It then passes the message through
	 * NetworkUtils2.prepareMessage and returns it without sending it.
	 */
	public static MqttMessage createMessage(WidgetEnvironment env, String reftype) {
		String appId = env.getAppId();
		String msgId = env.getMsgId();
		
		MqttMessage requestMessage = new MqttMessage();
		requestMessage.setRefId(AppMsgManager.randomId());
        requestMessage.setType("3002");
        requestMessage.setAppId(appId);
        requestMessage.setId(msgId);
        requestMessage.setRefType(reftype);
        NetworkUtils2.prepareMessage(requestMessage);
        return requestMessage;
	}

	/**
	 * Builds a record with createMessage and sends it at once; the caller reads the new id from
	 * the returned message.
	 */
	static MqttMessage createAndSubmitRecord(WidgetEnvironment env, String reftype) {
		MqttMessage record = createMessage(env, reftype);
		sendMessageDirectly(record);
		return record;
	}

	/**
	 * Returns the stored value as it is, so a key that is present with a null value yields null;
	 * only a missing key yields the empty string.
	 */
	static String getBehaviorId(WidgetNode property) {
		return property.hasKey("behaviorId")
				? property.getString("behaviorId") : "";
	}

	/**
	 * A missing key and a null value both become the empty string; getLength, getAddConfirm and
	 * getTitle apply the same rule to their own keys.
	 */
	static String getTip(WidgetNode property) {
		if (property.hasKey("tip")) {
			String tip = property.getString("tip");
			return tip != null ? tip : "";
		}
		return "";
	}

	static String getLength(WidgetNode property) {
		if (property.hasKey("length")) {
			String length = property.getString("length");
			return length != null ? length : "";
		}
		return "";
	}

	static String getAddConfirm(WidgetNode property) {
		if (property.hasKey("addConfirm")) {
			String addConfirm = property.getString("addConfirm");
			return addConfirm != null ? addConfirm : "";
		}
		return "";
	}

	static String getTitle(WidgetNode property) {
		if (property.hasKey("title")) {
			String title = property.getString("title");
			return title != null ? title : "";
		}
		return "";
	}

	/**
	 * The search starts from the window's root view rather than from rootView itself, so focus
	 * held by any view in the same hierarchy is cleared.
	 */
	static void clearCurrentFocus(View rootView) {
		// Clear current focus
		View currentFocus = rootView.getRootView().findFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}
	}


	/**
	 * Appends a non-selectable FrameLayout footer whose height is the page_padding_bottom
	 * dimension, which leaves blank space below the last list row.
	 */
	public static void addFooterPadding(ListView listView) {
		Context context = listView.getContext();

		FrameLayout paddingView = new FrameLayout(context);
		paddingView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().
				getDimensionPixelSize(R.dimen.page_padding_bottom)));
		listView.addFooterView(paddingView, null, false);
	}

	/**
	 * Moves every child of container into the list as non-selectable header views and keeps their
	 * order; a null or empty container leaves the list unchanged.
	 */
	static void moveChildrenToHeader(ListView listView, ViewGroup container) {
		if (container != null && container.getChildCount() > 0) {
			// The count is captured once and child 0 is taken on each pass, because removing a
			// child shifts the rest down. With children A, B and C, the headers become A, B, C.
			for (int i = container.getChildCount(), index = 0; index < i; ++index) {
				View childView = container.getChildAt(0);
				container.removeView(childView);
				// The old layout params belong to the former parent, so each view gets full-width,
				// wrap-height AbsListView params before it is added to the ListView.
				childView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listView.addHeaderView(childView, null, false);
			}
		}
	}

	/**
	 * Looks for a TimeInfoWidget just before container among its parent's children, or failing
	 * that as container's own last child. If one is found, the widget_list_padding view is shown
	 * only while that time widget is not shown.
	 */
	static void updateListPadding(Widget container, View contentView) {
		Widget lastWidget = null;
		Widget prevWidget = container.getParentWidget();
		if (prevWidget != null) {
			List<Widget> siblings = prevWidget.getChildren();
			if (siblings != null && !siblings.isEmpty()) {
				// The loop ends holding the sibling right before container; for siblings [A, T,
				// container], lastWidget is T. If container is not in the list, lastWidget ends as
				// the last sibling.
				for (Widget widget : siblings) {
					if (widget == container) {
						break;
					}
					lastWidget = widget;
				}
			}
		}

		TimeInfoWidget timeInfoWidget = lastWidget instanceof TimeInfoWidget
				? (TimeInfoWidget) lastWidget : null;

		if (timeInfoWidget == null) {
			List<Widget> children = container.getChildren();
			if (children != null && !children.isEmpty()) {
				lastWidget = children.get(children.size() - 1);
				timeInfoWidget = lastWidget instanceof TimeInfoWidget
						? (TimeInfoWidget) lastWidget : null;
			}
		}

		// When no time widget is found, the padding view's visibility is left untouched.
		if (timeInfoWidget != null) {
			boolean isTimeVisibile = timeInfoWidget.isShown();
			View listPadding = contentView.findViewById(R.id.widget_list_padding);
			if (listPadding != null) {
				listPadding.setVisibility(isTimeVisibile ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Calls release on the host activity when it implements Releasable. For a fragment host, the
	 * activity is used only while the fragment is added and resumed; otherwise nothing happens.
	 */
	static void notifyRefresh(WidgetEnvironment env) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		Object referent = null;
		if (type == ContainerType.ACTIVITY) {
			referent = container.getReferent();
		} else if (type == ContainerType.FRAGMENT) {
			Fragment fragment = (Fragment) container.getReferent();
			if (fragment.isAdded() && fragment.isResumed()) {
				referent = fragment.getActivity();
			}
		}

		if (referent instanceof Releasable) {
			((Releasable) referent).release();
		}
	}

	/**
	 * Goes through showMessageIfActive, so no toast appears once the host activity is finishing or
	 * the fragment is detached.
	 */
	public static void showLocationEmptyMessage(WidgetEnvironment env) {
		showMessageIfActive(env, env.getContext().getString(R.string.widget_location_empty));
	}

	/**
	 * Defaults extras to null and, through the next overload, requestCode to -1, which starts the
	 * page without waiting for a result.
	 */
	static boolean openBehavior(WidgetEnvironment env, String appId,
			String msgId, String behaviorId) {
		return openBehavior(env, appId, msgId, behaviorId, null);
	}

	public static boolean openBehavior(WidgetEnvironment env, String appId,
									   String msgId, String behaviorId, Bundle extras) {
		return openBehavior(env, appId, msgId, behaviorId, extras, -1);
	}

	public static boolean openBehavior(WidgetEnvironment env, String appId,
									   String msgId, String behaviorId,
									   Bundle extras, int requestCode) {
		// Resolution order: an empty id returns false, and a built-in id handled by
		// openSpecialPage returns true. After that the stored behavior record decides: "window"
		// opens WidgetActivity, "url" opens the record's web page, and any other type or a missing
		// record returns false.
		if (StringUtil.isEmpty(behaviorId)) {
			return false;
		}

		WidgetContainer container = env.getContainer();

		if (openSpecialPage(env, env.getContext(), container, behaviorId)) {
			return true;
		}

		Context context = env.getContext();
		BehaviorRecord specifiedBehavior = findAppBehavior(context,
				behaviorId);
		if (specifiedBehavior != null) {
			String type = specifiedBehavior.getType();
			if ("window".equals(type)) {
				// A negative requestCode means a plain start, while zero or more starts the page
				// for a result. Both paths pass env.getBehaviorId() together with the target id.
				if (requestCode < 0) {
					startIntentFromWidget(env, WidgetActivity.createIntent(context, appId,
							msgId, behaviorId, env.getBehaviorId(), extras));
				} else {
					startIntentForResult(env, WidgetActivity.createIntent(context, appId,
							msgId, behaviorId, env.getBehaviorId(), extras), requestCode);
				}

				return true;
			} else if ("url".equals(type)) {
				return viewUrlWithBehavior(env, env.getContainer(), env.getContext(), specifiedBehavior);
			}
		}

		return false;
	}

	/**
	 * 根据类型打开相关的页面
	 */
	public static boolean handleBehaviorLink(AdapterWidgetContainer container,
										Context context, String appId, String msgId, String behaviorId) {
		return handleBehaviorLink(container, context, appId, msgId, behaviorId, null);
	}

	public static boolean handleBehaviorLink(AdapterWidgetContainer container,
											 Context context, String appId, String msgId, String behaviorId,
											 Bundle extras) {
		// Uses the same resolution as openBehavior but has no environment. No argument extras are
		// copied into the intent, no current behavior id is given to WidgetActivity, and no result
		// is requested.
		if (StringUtil.isEmpty(behaviorId)) {
			return false;
		}

		if (openSpecialPage(null, context, container, behaviorId)) {
			return true;
		}

		BehaviorRecord specifiedBehavior = findAppBehavior(context,
				behaviorId);
		if (specifiedBehavior != null) {
			String type = specifiedBehavior.getType();
			if ("window".equals(type)) {
				startIntent(container, WidgetActivity.createIntent(context, appId,
						msgId, behaviorId, null, extras));
				return true;
			} else if ("url".equals(type)) {
				return viewUrlWithBehavior(null, container, context, specifiedBehavior);
			}
		}

		return false;
	}
	/**
	 * 根据名称id对应的appId关联规则打开相关的页面
	 */
	static boolean openBehaviorFromProperty(WidgetNode property, WidgetEnvironment env) {
		return openBehaviorFromProperty(property, env, null, -1);
	}

	/**
	 * 根据名称id对应的appId关联规则打开相关的页面
	 */
	static boolean openBehaviorFromProperty(WidgetNode property, WidgetEnvironment env, Bundle extras) {
		return openBehaviorFromProperty(property, env, extras, -1);
	}

	/**
	 * 根据名称id对应的appId关联规则打开相关的页面
	 */
	static boolean openBehaviorFromProperty(WidgetNode property, WidgetEnvironment env, Bundle extras, int requestCode) {
		// Reads behaviorId from the property and resolves it as openBehavior does, using the
		// environment's app and message ids. A missing key or an empty value leaves result false.
		boolean result = false;
		if (property.hasKey("behaviorId")) {
			String behaviorId = getBehaviorId(property);
			if (!StringUtil.isEmpty(behaviorId)) {
				WidgetContainer container = env.getContainer();

				if (openSpecialPage(env, env.getContext(), container, behaviorId)) {
					return true;
				}
				BehaviorRecord specifiedBehavior = findAppBehavior(env.getContext(),
						behaviorId);
				if (specifiedBehavior != null) {
					String type = specifiedBehavior.getType();
					if ("window".equals(type)) {
						Context context = env.getContext();
						String appId = env.getAppId();
						String msgId = env.getMsgId();
						if (requestCode < 0) {
							startIntentFromWidget(env, WidgetActivity.createIntent(context, appId,
									msgId, behaviorId, env.getBehaviorId(), extras));
						} else {
							startIntentForResult(env, WidgetActivity.createIntent(context, appId,
									msgId, behaviorId, env.getBehaviorId(), extras), requestCode);
						}

						return true;
					} else if ("url".equals(type)) {
						return viewUrlWithBehavior(env, env.getContainer(), env.getContext(), specifiedBehavior);
					}
				}
			}
		}

		return result;
	}

	/**
	 * 模拟一个then的跳转
	 */
	static void openPageReplacingCurrent(WidgetEnvironment env, WidgetNode property, Bundle extras) {
		// In a dual panel, the current fragment is popped before the new page is opened. Otherwise
		// the new page is started first and onBackPressed is then called on the host, so the
		// current page leaves after its replacement has been requested.
		if (popBackStackIfDialog(env)) {
			popHostBackStack(env);
			openBehaviorFromProperty(property, env, extras, -1);
		} else {
			openBehaviorFromProperty(property, env, extras, -1);
			goBack(env);
		}
	}

	static void openPageReplacingCurrent(WidgetEnvironment env, String appId, String msgId,
			String behaviorId, Bundle extras) {
		// Follows the same replacing sequence as the property-based overload, but resolves the
		// given app, message and behavior ids.
		if (popBackStackIfDialog(env)) {
			popHostBackStack(env);
			openBehavior(env, appId, msgId, behaviorId, extras);
		} else {
			openBehavior(env, appId, msgId, behaviorId, extras);
			goBack(env);
		}
	}

	static boolean openBehaviorInFragment(WidgetEnvironment env, WidgetNode property, Bundle extras) {
		// Works like openBehaviorFromProperty, except that a "window" behavior in a fragment host
		// is shown as a fragment in the host FragmentManager's content_frame instead of in a new
		// activity.
		if (!property.hasKey("behaviorId")) {
			return false;
		}

		String behaviorId = getBehaviorId(property);
		if (openSpecialPage(env, env.getContext(), env.getContainer(), behaviorId)) {
			return true;
		}

		BehaviorRecord specifiedBehavior = findAppBehavior(env.getContext(),
				behaviorId);

		if (specifiedBehavior != null) {
			String type = specifiedBehavior.getType();
			if ("window".equals(type)) {
				Context context = env.getContext();
				String appId = env.getAppId();
				String msgId = env.getMsgId();
				WidgetContainer container = env.getContainer();
				if (container.getType() == ContainerType.FRAGMENT) {
					DualPanelFragment host = (DualPanelFragment) container.getReferent();
					// A detached host is not used, and the call reports false.
					if (!host.isAdded()) {
						return false;
					}

					FragmentManager mgr = host.getFragmentManager();
					WidgetFragment fragment;
					// A WindowFragment host gets another WindowFragment built from the ids. Any
					// other DualPanelFragment host gets the fragment that WidgetActivity would
					// show for the equivalent intent.
					if (host instanceof WindowFragment) {
						// Use WindowFragment directly
						fragment = WindowFragment.newInstance(appId, msgId,
								behaviorId, extras);
					} else {
						Intent intent = WidgetActivity.createIntent(context, appId,
								msgId, behaviorId, env.getBehaviorId(), extras);
						fragment = WidgetActivity.getFragment(intent);
					}

					// If the back stack has entries, the top one is popped and the new fragment is
					// added as a new entry, so the stack depth stays the same. With no entries,
					// the fragment replaces the content without a back stack entry.
					if (mgr.getBackStackEntryCount() > 0) {
						mgr.popBackStack();
						mgr.beginTransaction().add(R.id.content_frame, fragment)
								.addToBackStack(null).commit();
					} else {
						mgr.beginTransaction().replace(R.id.content_frame, fragment).
								commit();
					}
					return true;
				} else {
					startIntentFromWidget(env, WidgetActivity.createIntent(context, appId, msgId, behaviorId, env.getBehaviorId(), extras));
				}
				return true;
			} else if ("url".equals(type)) {
				return viewUrlWithBehavior(env, env.getContainer(), env.getContext(), specifiedBehavior);
			}
		}

		return false;
	}

	/**
	 * True unless the key is present with "FALSE" in any letter case. A missing key counts as
	 * enabled here, while isNotNullExplicit counts it as not set: no key gives true here and false
	 * there.
	 */
	static boolean isNotNullEnabled(WidgetNode property) {
		return !property.hasKey("isNotNull")
				|| !"FALSE".equalsIgnoreCase((property
						.getString("isNotNull")));
	}

	/**
	 * Serializes the message to JSON and hands it to ServiceCalls.deleteData. Any exception is
	 * logged and turned into false, so no caller sees it thrown.
	 */
	static boolean sendMessageDirectly(MqttMessage message) {
		try {
			ServiceCalls.deleteData(message.toJson());
			return true;
		} catch (Exception e) {
			AppLogger.logError("Utility",
					"SendMessageDirectly error.", e);
		}

		return false;
	}

	/**
	 * True only when the arguments carry edit_app_msg set to true and the environment has a
	 * non-empty message id.
	 */
	public static boolean isEditingAppMsg(WidgetEnvironment env) {
		Bundle args = env.getArguments();

		return args != null && args.getBoolean("edit_app_msg", false) &&
				!StringUtil.isEmpty(env.getMsgId());
	}

	/**
	 * Returns the single child only when the message has exactly one child and its type is "3007".
	 * With two children, even if one matches, or with none, the result is null.
	 */
	public static MqttMessage getRecipients(MqttMessage msg) {
		List<MqttMessage> children = msg.getMfAndroidContentMessageList();
		MqttMessage recipients = null;
		if (children != null && children.size() == 1) {
			MqttMessage content = children.get(0);
			if (content != null && "3007".equals(content.getType())) {
				recipients = content;
			}
		}

		return recipients;
	}

	/**
	 * Returns container itself when its own type equals code, otherwise the first direct child of
	 * that type, otherwise null; grandchildren are not searched.
	 */
	public static MqttMessage findChildByCode(MqttMessage container, String code) {
		MqttMessage result = container;
		if (!StringUtil.equalsNonNull(container.getType(), code)) {
			List<MqttMessage> children = container.getMfAndroidContentMessageList();
			if (children != null && !children.isEmpty()) {
				for (MqttMessage child: children) {
					if (StringUtil.equalsNonNull(child.getType(), code)) {
						return child;
					}
				}
			}

			result = null;
		}

		return result;
	}

	public static void showMessageRes(WidgetEnvironment env, int message) {
		showMessage(env, env.getContext().getString(message));
	}

	/**
	 * Shows a toast through the host. An activity referent is cast to MFBaseActivity and
	 * ToastActivity, and a fragment referent is used as a DualPanelFragment only while it is
	 * added. A null referent shows nothing.
	 */
	public static void showMessage(WidgetEnvironment env, CharSequence message) {
		WidgetContainer container = env.getContainer();
		Object referent = container.getReferent();
		if (referent != null) {
			ContainerType type = container.getType();
			if (type == ContainerType.ACTIVITY) {
				((ToastActivity) (MFBaseActivity) referent).showShortToast(message);
			} else if (type == ContainerType.FRAGMENT) {
				DualPanelFragment fragment = (DualPanelFragment) container
						.getReferent();
				if (fragment.isAdded()) {
					fragment.showShortToast(message);
				}
			}
		}
	}

	/**
	 * Works like showMessage but also skips a host activity that is finishing.
	 */
	public static void showMessageIfActive(WidgetEnvironment env,
			CharSequence message) {
		WidgetContainer container = env.getContainer();
		Object referent = container.getReferent();
		if (referent != null) {
			ContainerType type = container.getType();
			if (type == ContainerType.ACTIVITY) {
				MFBaseActivity activity = (MFBaseActivity) referent;
				if (!activity.isFinishing()) {
					((ToastActivity) activity).showShortToast(message);
				}
			} else if (type == ContainerType.FRAGMENT) {
				DualPanelFragment fragment = (DualPanelFragment) container
						.getReferent();
				if (fragment.isAdded()) {
					fragment.showShortToast(message);
				}
			}
		}
	}

	/**
	 * Calls onBackPressed on the host activity. Returns true for an activity host, and for a
	 * fragment host only when the fragment is added.
	 */
	static boolean goBack(WidgetEnvironment env) {
		boolean result = false;
		
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		if (type == ContainerType.ACTIVITY) {
			((Activity) container.getReferent()).onBackPressed();
			result = true;
		} else if (type == ContainerType.FRAGMENT) {
			DualPanelFragment fragment = (DualPanelFragment) container
					.getReferent();
			if (fragment.isAdded()) {
				fragment.getActivity().onBackPressed();
				result = true;
			}
		}

		return result;
	}

	/**
	 * Copies the environment's argument extras into the intent before starting it from the
	 * container.
	 */
	public static boolean startIntentFromWidget(WidgetEnvironment env, Intent intent) {
		return startIntentWithExtras(env, env.getContainer(), intent);
	}

	/**
	 * env may be null, as handleBehaviorLink passes it; in that case the intent is started without
	 * copied extras.
	 */
	private static boolean startIntentWithExtras(WidgetEnvironment env, WidgetContainer container, Intent intent) {
		if (env != null) {
			copyExtrasToIntent(env, intent);
		}

		return startIntent(container, intent);
	}

	/**
	 * Copies table_title, bt_client_id and bt_is_company_id from the environment's arguments only
	 * when the intent lacks them, so extras already set on the intent take precedence.
	 */
	private static void copyExtrasToIntent(WidgetEnvironment env, Intent intent) {
		Bundle extras = env.getArguments();
		if (extras != null) {
			if (extras.containsKey("table_title") && !intent.hasExtra("table_title")) {
				intent.putExtra("table_title", extras.getString("table_title"));
			}
			if (extras.containsKey("bt_client_id") && !intent.hasExtra("bt_client_id")) {
				intent.putExtra("bt_client_id", extras.getString("bt_client_id"));
			}
			if (extras.containsKey("bt_is_company_id") && !intent.hasExtra("bt_is_company_id")) {
				intent.putExtra("bt_is_company_id", extras.getBoolean("bt_is_company_id"));
			}
		}
	}

	/**
	 * Starts the intent for a result from the activity, or from the fragment so that the
	 * fragment's onActivityResult receives the result. A detached fragment starts nothing and
	 * returns false.
	 */
	public static boolean startIntentForResult(WidgetEnvironment env, Intent intent, int requestCode) {
		WidgetContainer container = env.getContainer();

		if (env != null) {
			copyExtrasToIntent(env, intent);
		}


		ContainerType type = container.getType();
		if (type == ContainerType.ACTIVITY) {
			((Activity) container.getReferent()).startActivityForResult(intent, requestCode);
			return true;
		} else if (type == ContainerType.FRAGMENT) {
			Fragment fragment = (Fragment) container.getReferent();
			if (fragment.isAdded()) {
				fragment.startActivityForResult(intent, requestCode);
				return true;
			}
		}

		return false;
	}

	/**
	 * Pops the back stack of the fragment host's FragmentManager; an activity host is left alone
	 * and the call returns false.
	 */
	static boolean popHostBackStack(WidgetEnvironment env) {
		WidgetContainer container = env.getContainer();
		if (container.getType() == ContainerType.FRAGMENT) {
			DualPanelFragment fragment = (DualPanelFragment) container.getReferent();
			FragmentManager fm = fragment.getFragmentManager();
			fm.popBackStack();
			return true;
		}

		return false;
	}

	/**
	 * Ends the current page with RESULT_OK and the given intent. An activity host that is already
	 * finishing, or a detached fragment, returns false.
	 */
	static boolean finishWithResult(WidgetEnvironment env, Intent intent) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();

		if (type == ContainerType.ACTIVITY) {
			Activity activity = (Activity) container.getReferent();
			if (!activity.isFinishing()) {
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				return true;
			}
		} else if (type == ContainerType.FRAGMENT) {
			DualPanelFragment fragment = (DualPanelFragment) container.getReferent();
			if (fragment.isAdded()) {
				// In a dual panel no activity is finished: the result goes straight to the target
				// fragment with its target request code, and then this fragment is popped. Outside
				// a dual panel, the whole hosting activity finishes with the result.
				if (WidgetHelper.popBackStackIfDialog(env)) {
					Fragment targetFragment = fragment.getTargetFragment();
					targetFragment.onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
					WidgetHelper.popHostBackStack(env);
				} else {
					Activity activity = fragment.getActivity();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Prefers the property's tip; when the tip is empty, the widget_textfield_empty string is
	 * formatted with the property's title.
	 */
	static void showTextFieldEmptyMessage(WidgetNode property,
			WidgetEnvironment env) {
		String tip = getTip(property);
		if (StringUtil.isEmpty(tip)) {
			showMessage(env, env.getContext().getString(R.string.widget_textfield_empty, getTitle(property)));
		} else {
			showMessage(env, tip);
		}
	}

	/**
	 * Reads the URL from the behavior's JSON data through UrlBehavior. A parse error is logged and
	 * treated like a missing URL: a warning is logged and false is returned instead of opening
	 * ViewWebPage.
	 */
	private static boolean viewUrlWithBehavior(WidgetEnvironment env, WidgetContainer container, Context context, BehaviorRecord specifiedBehavior) {
		boolean result = false;
		String data = specifiedBehavior.getData();

		String url = null;
		if (!StringUtil.isEmpty(data)) {
			try {
				UrlBehavior behavior = UrlBehavior.fromJson(data);
				if (behavior != null) {
					url = behavior.getUrl();
				}
			} catch (Exception ex) {
				AppLogger.logError("Utility",
						"viewUrlWithBehavior error.", ex);
			}
		}

		if (!StringUtil.isEmpty(url)) {
			result = startIntentWithExtras(env, container, ViewWebPage.newIntent(context, null, url));
		} else {
			AppLogger.logWarning("Utility", String.format(
					"viewUrlWithBehavior failed cause url not found by behaviorId: %s",
					specifiedBehavior.getBehaviorId()));
		}

		return result;
	}

	/**
	 * Applies the requested orientation to the host activity, or for a fragment host only while
	 * the fragment is added.
	 */
	static void setHostOrientation(WidgetEnvironment env,
			int requestedOrientation) {
		WidgetContainer container = env.getContainer();

		ContainerType type = container.getType();
		if (type == ContainerType.ACTIVITY) {
			((Activity) container.getReferent()).setRequestedOrientation(requestedOrientation);
		} else if (type == ContainerType.FRAGMENT) {
			Fragment fragment = (Fragment) container
					.getReferent();
			if (fragment.isAdded()) {
				fragment.getActivity().setRequestedOrientation(requestedOrientation);
			}
		}
	}

	/**
	 * Starts the intent from the activity, or from the fragment when it is added, and returns
	 * whether a start call was made.
	 */
	private static boolean startIntent(WidgetContainer container, Intent intent) {
		ContainerType type = container.getType();
		if (type == ContainerType.ACTIVITY) {
			((Activity) container.getReferent()).startActivity(intent);
			return true;
		} else if (type == ContainerType.FRAGMENT) {
			Fragment fragment = (Fragment) container
					.getReferent();
			if (fragment.isAdded()) {
				fragment.startActivity(intent);
				return true;
			}
		}

		return false;
	}

	/**
	 * Pops nothing: reports whether a fragment host is shown in a dual panel, and returns false
	 * for activity hosts. Callers use the answer to choose between popping the fragment and
	 * finishing or leaving the activity.
	 */
	static boolean popBackStackIfDialog(WidgetEnvironment env) {
		WidgetContainer container = env.getContainer();
		if (container.getType() == ContainerType.FRAGMENT) {
			DualPanelFragment fragment = (DualPanelFragment) container.getReferent();
			return fragment.isInDualPanel();
		}

		return false;
	}

	/**
	 * Maps a fixed set of behavior ids straight to built-in screens without consulting stored
	 * behavior records. It returns true as soon as an id matches, whatever the start call reports.
	 */
	private static boolean openSpecialPage(WidgetEnvironment env, Context context,
			WidgetContainer container, String behaviorId) {
		boolean result = false;
		if ("4040401".equals(behaviorId)) {
			startIntentWithExtras(env, container, ViewContactList.createGroupIntent(context, behaviorId));
			result = true;
		} else if ("4040403".equals(behaviorId)) {
			startIntentWithExtras(env, container, ViewContactList.createSearchIntent(context, behaviorId));
			result = true;
		} else if ("4040402".equals(behaviorId)) {
			startIntentWithExtras(env, container, EditCustomer.createActionIntent(context, behaviorId));
			result = true;
		} else if ("505050101".equals(behaviorId)) {
			startIntentWithExtras(env, container, cn.rallatra.mforce.ui.UserInfo.createIntent(context));
			result = true;
		} else if ("505050102".equals(behaviorId)) {
			startIntentWithExtras(env, container, AppConfig.newIntent(context));
			result = true;
		} else if ("505050103".equals(behaviorId)) {
			startIntentWithExtras(env, container, ViewContactList.createOrganizationIntent(context));
			result = true;
		} else if ("1002".equals(behaviorId)) {
			// This id also loads the app record for the current user to title the message list;
			// when there is no record, the name passed is null.
			AppRecord appRecord = AppRecord.load(context, "1002", UserInfo.getInstance().getUserId());
			startIntentWithExtras(env, container, MsgList.createIntent(context, behaviorId,
					appRecord != null ? appRecord.getName() : null));
			result = true;
		}

		return result;
	}

	/**
	 * Looks the behavior up under the current user's id. A null result is logged as a warning and
	 * returned as is, and callers then report false.
	 */
	private static BehaviorRecord findAppBehavior(Context context, String behaviorId) {
		BehaviorRecord behaviorRecord = BehaviorRecord.load(context, behaviorId, UserInfo.getInstance().getUserId());
		if (behaviorRecord == null) {
			AppLogger.logWarning("Utility", String.format(
					"findAppBehavior failed. App behavior[id: %s] not found.", behaviorId));
		}

		return behaviorRecord;
	}

	/**
	 * True only when the key exists and its value equals "TRUE" ignoring case; a missing key,
	 * "false" and "yes" all give false.
	 */
	static boolean isTrueProperty(WidgetNode property, String name) {
		return property.hasKey(name)
				? "TRUE".equalsIgnoreCase(property
						.getString(name)) : false;
	}

	/**
	 * Undoes registerObserver, using the content resolver of the environment's context.
	 */
	public static void unregisterObserver(WidgetEnvironment env, ContentObserver observer) {
		Context context = env.getContext();
		context.getContentResolver().unregisterContentObserver(observer);
	}

	public static void registerObserver(WidgetEnvironment env, Uri uri, boolean notifyDescendants,
			ContentObserver observer) {
		Context context = env.getContext();
		context.getContentResolver().registerContentObserver(uri, notifyDescendants, observer);
	}

	/**
	 * General form of getTip and the similar getters: a missing key and a null value both yield
	 * the empty string.
	 */
	static String getStringProperty(WidgetNode property, String name) {
		if (property.hasKey(name)) {
			String value = property.getString(name);
			return value != null ? value : "";
		}
		return "";
	}

	/**
	 * True only when the key is present and its value is not "FALSE" in any letter case.
	 */
	static boolean isNotNullExplicit(WidgetNode property) {
		return property.hasKey("isNotNull")
				&& !"FALSE".equalsIgnoreCase((property
						.getString("isNotNull")));
	}

	/**
	 * Unlike the other getters, a missing key returns null while a present key with a null value
	 * returns the empty string, so callers can tell the two cases apart.
	 */
	static String getCategoryType(WidgetNode element) {
		if (element.hasKey("categoryType")) {
			String stringProperty = element.getString("categoryType");
			return stringProperty == null ? "" : stringProperty;
		}

		return null;
	}

	/**
	 * Formats widget_selector_empty with the property's title.
	 */
	static void showEmptySelectorMessage(WidgetNode property,
			WidgetEnvironment env) {
		String itemType = getTitle(property);
		showMessage(env, env.getContext().getString(R.string.widget_selector_empty, itemType));
	}

	/**
	 * Each null argument leaves that part of the dialog unset. One listener serves both buttons
	 * and tells them apart by its which argument, BUTTON_NEGATIVE or BUTTON_POSITIVE. The dialog
	 * is shown before it is returned.
	 */
	static AlertDialog showAlertDialog(WidgetEnvironment env, String title,
			String message, String cancelTitle, String ok_title,
			DialogInterface.OnClickListener listener) {
		AlertDialog d = UiUtils.createDialog(env.getContext());
		if (title != null) {
			d.setTitle(title);
		}

		if (message != null) {
			d.setMessage(message);
		}

		if (cancelTitle != null) {
			d.setButton(DialogInterface.BUTTON_NEGATIVE, cancelTitle, listener);
		}

		if (ok_title != null) {
			d.setButton(DialogInterface.BUTTON_POSITIVE, ok_title, listener);
		}

		d.show();
		return d;
	}

	/**
	 * Uses the fragment's LoaderManager or, for a FragmentActivity host, the support
	 * LoaderManager, and starts the loader with null arguments. Other hosts get null and no
	 * loader.
	 */
	public static <D> Loader<D> initLoader(WidgetEnvironment env, int id,
			LoaderCallbacks<D> callbacks) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		Object referent = container.getReferent();
		LoaderManager mgr = null;
		if (type == ContainerType.FRAGMENT) {
			mgr = ((Fragment) referent).getLoaderManager();
		} else if (type == ContainerType.ACTIVITY) {
			if (referent instanceof FragmentActivity) {
				mgr = ((FragmentActivity) referent).getSupportLoaderManager();
			}
		}

		return mgr != null ? mgr.initLoader(id, null, callbacks) : null;
	}

	/**
	 * Picks the LoaderManager the same way initLoader does, so an id is destroyed in the manager
	 * that created it; other hosts are ignored.
	 */
	public static void destroyLoader(WidgetEnvironment env, int id) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		Object referent = container.getReferent();
		LoaderManager mgr = null;
		if (type == ContainerType.FRAGMENT) {
			mgr = ((Fragment) referent).getLoaderManager();
		} else if (type == ContainerType.ACTIVITY) {
			if (referent instanceof FragmentActivity) {
				mgr = ((FragmentActivity) referent).getSupportLoaderManager();
			}
		}

		if (mgr != null) {
			mgr.destroyLoader(id);
		}
	}

	/**
	 * Returns true when the hosting fragment is detached, the hosting activity
	 * is finishing, or the container is neither.
	 */
	public static boolean isContainerInactive(WidgetEnvironment env) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		Object referent = container.getReferent();
		if (type == ContainerType.FRAGMENT) {
			return !((Fragment) referent).isAdded();
		} else if (type == ContainerType.ACTIVITY && referent instanceof FragmentActivity) {
			return ((FragmentActivity) referent).isFinishing();
		}

		return true;
	}

	/**
	 * Builds the options dialog on the host activity. Returns null for a detached fragment host,
	 * so callers must check the result.
	 */
	static OptionsDialogBuilder createOptionsDialog(WidgetEnvironment env, DialogItemListener listener, boolean isDialog) {
		WidgetContainer container = env.getContainer();
		ContainerType type = container.getType();
		OptionsDialogBuilder builder = null;
		if (type == ContainerType.ACTIVITY) {
			Activity activity = (Activity) container.getReferent();
			builder = DialogHelper.create(activity, listener,isDialog);
		} else if (type == ContainerType.FRAGMENT) {
			Fragment host = (Fragment) container.getReferent();
			if (host.isAdded()) {
				builder = DialogHelper.create(host.getActivity(), listener,isDialog);
			}
		}

		return builder;
	}

	/**
	 * Shows a progress dialog from the environment's context right away; the caller keeps the
	 * returned dialog in order to dismiss it.
	 */
	public static ProgressDialog showProgressDialog(WidgetEnvironment env,
			String message) {
		ProgressDialog progressDialog = UiUtils
				.createProgressDialog(env.getContext());
		if (message != null) {
			progressDialog.setMessage(message);
		}

		progressDialog.show();

		return progressDialog;
	}

	/**
	 * Leaves the text view unchanged when the property has no title key; a key with a null value
	 * sets an empty title.
	 */
	static void setTitleText(WidgetNode property, TextView titleText) {
		if (property.hasKey("title")) {
			titleText.setText(getTitle(property));
		}
	}
}
