/*
 * Runs an account-setup screen that lists apps grouped by type and lets the user choose extra apps
 * to subscribe to before continuing. loadData requests the app list, and the response handled
 * under id 2560 stores types, apps and installed apps, putting "base" ids into mBaseApps and
 * "suggest" ids into mSelectedApps. buildSections turns these into list sections and pulls the
 * chosen apps out into one leading section. The next button submits one subscription per selected
 * app, then sets the user alias, and on success replaces the screen with the organization list.
 * Both id lists are shared with the adapter and the selection survives recreation through saved
 * state.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.data.Result;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.AppMenuInfo;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.AppMenuType;
import cn.rallatra.mforce.extend.school.data.SubscribeInfo;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.AppMenuManager;
import cn.rallatra.mforce.logic.SchoolRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.UserPrefs;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.AppInfoDetail;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AccountInitBuyAppFragment extends AppListFragment2 implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Bundle key under which the selected ids are saved and restored.
	 */
	private static final String ARG_SELECTED_APPS = "selected_apps";
	/**
	 * Request code for the detail screen opened from onItemClick; its result toggles one app's
	 * selection.
	 */
	private static final int REQUEST_APP_DETAIL = 0;

	/**
	 * Ids of apps whose type is "base"; they appear in the leading section and are left out of
	 * their type sections.
	 */
	private ArrayList<String> mBaseApps = new ArrayList<String>();
	/**
	 * Ids the user chose or the server suggested; cleared in onDestroyView and refilled from
	 * responses and saved state.
	 */
	private ArrayList<String> mSelectedApps = new ArrayList<String>();

	private View mEmptyView;
	/**
	 * Login id taken from the arguments when no token is held; getUserAccount falls back to it.
	 */
	private String mInputLoginId;
	private List<AppMenuType> mTypes;
	private List<AppMenuInfo> mApps;
	/**
	 * Installed apps from the last list response; buildSections merges them into the app list by
	 * id.
	 */
	private List<AppMenuInfo> mExtraApps;
	private View mReloadView;

	public static AccountInitBuyAppFragment newInstance(Bundle args) {
		AccountInitBuyAppFragment fragment = new AccountInitBuyAppFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Appends, in the order of appIds, the first app whose id matches each id, and creates the
	 * result list only on the first hit. Ids with no match are skipped, and a null or empty appIds
	 * returns result unchanged, which may still be null. Example: ids [B, A] over apps [A, B, C]
	 * appends B, then A.
	 */
	private static ArrayList<AppMenuInfo> collectMessageApps(
			ArrayList<String> appIds, List<AppMenuInfo> apps,
			ArrayList<AppMenuInfo> result) {
		if ((appIds != null) && (!appIds.isEmpty())) {
			for (String id : appIds) {
				for (AppMenuInfo app : apps) {
					if (StringUtil.equalsNonNull(app.getId(), id)) {
						if (result == null) {
							result = new ArrayList<AppMenuInfo>();
						}
						result.add(app);
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Reorders the id list itself, not any sections, with a SectionsComparator fed two maps: id to
	 * app sort, and id to the sort of the app's type. Ids without a matching type get no entry in
	 * the second map.
	 */
	private static void sortSectionsByLabel(ArrayList<String> sections,
			List<AppMenuType> types, List<AppMenuInfo> apps) {
		Map<String, Long> appSorts = new HashMap<String, Long>();
		Map<String, Long> typeSorts = new HashMap<String, Long>();
		for (AppMenuInfo app : apps) {
			String appId = app.getId();
			if (sections.contains(appId)) {
				appSorts.put(appId, (long) app.getSort());

				String tid = app.getTypeId();
				if ((types != null) && (!StringUtil.isEmpty(tid))) {
					for (AppMenuType type : types) {
						// There is no break, so if several types share this id, the last one's
						// sort wins.
						if (tid.equals(type.getId())) {
							typeSorts.put(appId, (long) type.getSort());
						}
					}
				}
			}
		}

		Collections.sort(sections, new SectionsComparator(appSorts, typeSorts));

		appSorts.clear();
		typeSorts.clear();
	}

	/**
	 * Splits ids by app type into mBaseApps ("base") and mSelectedApps ("suggest") and ignores
	 * other types. The contains checks keep repeated responses from adding duplicates.
	 */
	private void collectBaseApps(List<AppMenuInfo> installedApps) {
		if ((installedApps != null) && (!installedApps.isEmpty())) {
			for (AppMenuInfo appInfo : installedApps) {
				String type = appInfo.getType();
				if ("base".equals(type)) {
					String id = appInfo.getId();
					if (!mBaseApps.contains(id)) {
						mBaseApps.add(id);
					}
				} else if ("suggest".equals(type)) {
					String id = appInfo.getId();
					if (!mSelectedApps.contains(id)) {
						mSelectedApps.add(id);
					}
				}
			}
		}
	}

	/**
	 * The stub is inflated only on the first show, because a ViewStub can be inflated once; later
	 * calls just toggle the kept view.
	 */
	private void setReloadViewVisible(boolean visible) {
		if (!visible) {
			if (mReloadView != null) {
				mReloadView.setVisibility(View.GONE);
			}

			return;
		}

		if (mReloadView == null) {
			ViewStub stub = (ViewStub) getView().findViewById(
					R.id.reload);

			mReloadView = stub.inflate();
			if (mReloadView != null) {
				mReloadView.setOnClickListener(this);
			}
		}

		if (mReloadView != null) {
			mReloadView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes each section's item count into its AppMenuType header, using 0 when items is null, so
	 * every header must be an AppMenuType.
	 */
	private static ArrayList<Section> updateSectionCounts(
			ArrayList<Section> sections) {
		if ((sections == null) || (sections.isEmpty())) {
			return sections;
		}

		for (Section section : sections) {
			AppMenuType type = (AppMenuType) section.getHeader();

			List<AppMenuInfo> items = (List<AppMenuInfo>) section.getItems();
			int numItems = items != null ? items.size() : 0;

			type.setCount(numItems);
		}

		return sections;
	}

	/**
	 * With both id lists empty, sections are kept as they are and only recounted. Otherwise empty
	 * sections are dropped, and sections holding no base or selected app are kept unchanged. The
	 * rest keep only their other apps and are removed if none remain. Example: items [A, B, C]
	 * with base [A] become [B, C] with count 2, while items [A] alone are removed.
	 */
	private ArrayList<Section> filterUnselectedSections(
			ArrayList<Section> sections) {
		ArrayList<String> baseApps = mBaseApps;
		ArrayList<String> selectedApps = mSelectedApps;
		if (((baseApps == null) || (baseApps.isEmpty()))
				&& ((selectedApps == null) || (selectedApps.isEmpty()))) {
			return updateSectionCounts(sections);
		}

		for (Iterator<Section> sit = sections.iterator(); sit.hasNext();) {
			Section section = sit.next();

			List<AppMenuInfo> items = (List<AppMenuInfo>) section.getItems();
			if ((items == null) || (items.isEmpty())) {
				sit.remove();

				continue;
			}

			boolean directInstall = false;
			for (Iterator<AppMenuInfo> ait = items.iterator(); ait.hasNext();) {
				AppMenuInfo ami = ait.next();

				String appId = ami.getId();
				if (((baseApps != null) && (baseApps.contains(appId)))
						|| ((selectedApps != null) && (selectedApps
								.contains(appId)))) {
					directInstall = true;
					break;
				}
			}

			if (!directInstall) {
				continue;
			}

			ArrayList<AppMenuInfo> directInstallApps = null;
			for (AppMenuInfo ami : items) {
				String appId = ami.getId();
				if ((baseApps == null)
						|| ((!baseApps.contains(appId))
								&& ((selectedApps == null) || (!selectedApps
										.contains(appId))))) {
					if (directInstallApps == null) {
						directInstallApps = new ArrayList<AppMenuInfo>();
					}

					directInstallApps.add(ami);
				}
			}

			if ((directInstallApps != null) && (!directInstallApps.isEmpty())) {
				((GroupItem) section).setItems(directInstallApps);
			} else {
				sit.remove();
			}
		}

		return updateSectionCounts(sections);
	}

	/**
	 * A held token means a logged-in user, whose id is used; otherwise the id from the arguments
	 * is used.
	 */
	private String getUserAccount() {
		return UserInfo.getInstance().getToken() != null ? 
				UserInfo.getInstance().getUserId() : mInputLoginId;
	}

	/**
	 * Progress is shown only when the request was actually started; otherwise failure is reported
	 * at once.
	 */
	private void submitSelections() {
		UserManager userManager = new UserManager(getActivity());
		String account = getUserAccount();
		if (userManager.setUserAlias(account, 
				"3", 
				new WeakResultCallback(this))) {
			showProgressMessage(getString(R.string.submitting_data));
		} else {
			showSubmitFailure();
		}
	}

	private void showSubmitFailure() {
		// Shows the failure text through the progress message, then dismisses it.
		showProgressMessage(R.string.action_failed);
		dismissProgress();
	}

	/**
	 * Merges mExtraApps into apps by id. When apps is an ArrayList they are appended in place, so
	 * the caller's list, such as mApps, grows; otherwise a copy is made. After the base sections
	 * are built, chosen apps are collected from the merged list, base ids first and then selected
	 * ids, each in list order. They are then filtered out of their type sections and placed in a
	 * new leading section whose type id is "-1".
	 */
	@Override
	protected ArrayList<Section> buildSections(List<AppMenuType> types,
			List<AppMenuInfo> apps) {
		if ((mExtraApps != null) && (!mExtraApps.isEmpty())) {
			List<AppMenuInfo> tmpApps = apps;
			for (AppMenuInfo extraApp : mExtraApps) {
				String msgId = extraApp.getId();
				boolean found = false;

				if ((tmpApps != null) && (!tmpApps.isEmpty())) {
					for (AppMenuInfo app : tmpApps) {
						if (StringUtil.equalsNonNull(app.getId(), msgId)) {
							found = true;

							break;
						}
					}
				}

				if (!found) {
					if (tmpApps instanceof ArrayList<?>) {
						((ArrayList<AppMenuInfo>) tmpApps).add(extraApp);
					} else {
						if (tmpApps == null) {
							tmpApps = new ArrayList<AppMenuInfo>();
						} else {
							tmpApps = new ArrayList<AppMenuInfo>(tmpApps);
						}

						tmpApps.add(extraApp);
					}
				}
			}
			apps = tmpApps;
		}

		ArrayList<Section> sections = super.buildSections(types, apps);
		if ((sections == null) || (sections.isEmpty())) {
			return null;
		}

		ArrayList<String> baseApps = mBaseApps;
		ArrayList<String> selectedApps = mSelectedApps;
		if (((baseApps == null) || (baseApps.isEmpty()))
				&& ((selectedApps == null) || (selectedApps.isEmpty()))) {
			sections = filterUnselectedSections(sections);

			return sections;
		}

		ArrayList<AppMenuInfo> directInstallApps = null;
		if ((mBaseApps != null) && (!mBaseApps.isEmpty())) {
			directInstallApps = collectMessageApps(mBaseApps, apps,
					directInstallApps);
		}
		if ((mSelectedApps != null) && (!mSelectedApps.isEmpty())) {
			directInstallApps = collectMessageApps(mSelectedApps, apps,
					directInstallApps);
		}

		sections = filterUnselectedSections(sections);

		if ((directInstallApps != null) && (!directInstallApps.isEmpty())) {
			// Selected apps are shown together in a leading section
			AppMenuType menuType = new AppMenuType();
			menuType.setId("-1");
			menuType.setName(getString(R.string.account_init_buy_app_section_selected));

			GroupItem group = new GroupItem();
			group.setValue(menuType);
			group.setItems(directInstallApps);

			menuType.setCount(directInstallApps.size());
			
			// Index 0 puts the chosen apps above every type section.
			sections.add(0, group);
		}

		return sections;
	}

	@Override
	protected void loadData() {
		SchoolRequester requester = new SchoolRequester(getActivity());
		if (requester.requestSchoolList(new WeakResultCallback(this))) {
			// Progress is shown only if the request was started.
			showProgressMessage(getString(R.string.loading_data));
		}
	}

	@Override
	protected void setData(ListModel data) {
		super.setData(data);

		// The empty view shows whenever data, its sections or the section list is null or empty.
		boolean visible = true;
		List<? extends Section> sections;
		if ((data != null) && ((sections = data.getSections()) != null)
				&& (!sections.isEmpty())) {
			visible = false;
		}

		if (!visible) {
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}

			return;
		}

		// The view is looked up once and then kept.
		if (mEmptyView == null) {
			mEmptyView = getView().findViewById(R.id.empty_item);
		}

		mEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected SectionTitleProvider createTitleProvider() {
		return new NodeNameFormatter();
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		// Results can arrive after the fragment has left its activity, and the view and activity
		// calls below need it attached.
		if (!isAdded()) {
			return;
		}

		switch (result.getRequest().getId()) {
		case 2560: {
			AppMenuResp data = (AppMenuResp) result.getData();
			// Code 1 marks success; any other response, or none, shows the reload view instead.
			if ((data != null) && (data.getCode() == 1)) {
				getListView().setVisibility(View.VISIBLE);
				setReloadViewVisible(false);

				List<AppMenuType> types = data.getAppTypes();
				List<AppMenuInfo> apps = data.getApps();
				List<AppMenuInfo> installedApps = data.getInstalledApps();

				mTypes = types;
				mApps = apps;
				mExtraApps = installedApps;

				// Installed apps are collected first, then the full list; the contains checks keep
				// each id once.
				collectBaseApps(installedApps);
				collectBaseApps(apps);

				// allApps is a temporary merge used only to sort mBaseApps. Afterwards it is
				// cleared unless it is the apps list itself, which mApps still holds.
				List<AppMenuInfo> allApps = null;
				if ((installedApps != null) && (!installedApps.isEmpty())) {
					allApps = new ArrayList<AppMenuInfo>();
					if ((apps != null) && (!apps.isEmpty())) {
						allApps.addAll(apps);
					}
					allApps.addAll(installedApps);
				} else {
					allApps = apps;
				}

				if ((mBaseApps != null) && (!mBaseApps.isEmpty())
						&& (allApps != null) && (!allApps.isEmpty())) {
					sortSectionsByLabel(mBaseApps, types, allApps);
				}

				if ((allApps != null) && (allApps != apps)) {
					allApps.clear();
				}
			} else {
				setReloadViewVisible(true);
			}

			handleResponse(result);
			dismissProgress();
			break;
		}
		case 2561: {
			// Status 2 with code 1 counts as success and goes on to set the user alias; anything
			// else reports failure.
			if (result.getStatus() == 2) {
				BaseResp data = (BaseResp) result.getData();
				if ((data != null) && (data.getCode() == 1)) {
					submitSelections();

					break;
				}
			}

			showSubmitFailure();
			break;
		}
		case 14: {
			if (result.getStatus() == 2) {
				BaseResp data = (BaseResp) result.getData();
				if ((data != null) && (data.getCode() == 1)) {
					dismissProgress();
					
					// The refresh steps apply only to a logged-in user, while the screen
					// replacement below happens either way.
					if (UserInfo.getInstance().getToken() != null) {
						UserPrefs.saveAllAppMenuListFlag(getActivity(), 
								UserInfo.getInstance().getUserId(), false);
						getActivity();
						AppMenuManager.requestRefresh(true);
						getActivity();
						AppManager.requestRefresh();
					}

					// The same arguments are passed on to the next screen.
					UiUtils.replaceContentFragment(getFragmentManager(),
							OrganizationListFragment.newInstance(getArguments()));
					break;
				}
			}

			showSubmitFailure();
			break;
		}
		}
	}

	@Override
	protected KeyFormatter createKeyProvider() {
		return new OrderCountFormatter(getActivity());
	}

	@Override
	protected SectionedListAdapter createAdapter() {
		// The adapter receives the fragment's own list instances for base and selected ids.
		return new AppSelectListAdapter(getActivity(), mBaseApps, mSelectedApps);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The selection is restored before super.onActivityCreated so it is in place when the base
		// class runs.
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(ARG_SELECTED_APPS))) {
			mSelectedApps.addAll(savedInstanceState
					.getStringArrayList(ARG_SELECTED_APPS));
		}

		// Without a token, the login id and token come from the arguments, and the token is stored
		// only when a login id was given.
		if (UserInfo.getInstance().getToken() == null) {
			Bundle args = getArguments();
			mInputLoginId = AccountInitialization.getUserId(args);

			if (mInputLoginId != null) {
				UserManager.setUserAccount(getActivity(),
						AccountInitialization.getUserToken(args));
			}
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK go to the base class and are not handled here.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

			return;
		}

		switch (requestCode) {
		case REQUEST_APP_DETAIL: {
			// Strip the "APP_" prefix
			String appId = data.getStringExtra("parent_id")
					.substring(4);
			boolean installed = data.getBooleanExtra(
					"installed", false);

			if (installed) {
				if (!mSelectedApps.contains(appId)) {
					mSelectedApps.add(appId);
				}
			} else {
				mSelectedApps.remove(appId);
			}

			// Sections are rebuilt from the stored response so that they reflect the changed
			// selection.
			ArrayList<Section> sections = buildSections(mTypes, mApps);
			if ((installed) && (sections != null) && (!sections.isEmpty())) {
				boolean found = false;
				// currPos counts one row per header and one per item, so just before each item is
				// checked it equals that item's flat list position. Example: header H1 with [a, b]
				// and header H2 with [c] give H1=0, a=1, b=2, H2=3 and c=4, so finding c sets
				// targetPos to 4.
				int currPos = 0;
				int targetPos = 0;

				sections_lp: for (Section section : sections) {
					++currPos;

					List<AppMenuInfo> apps = (List<AppMenuInfo>) section
							.getItems();
					if ((apps != null) && (!apps.isEmpty())) {
						for (AppMenuInfo ami : apps) {
							if (StringUtil.equalsNonNull(appId, ami.getId())) {
								found = true;
								targetPos = currPos;

								break sections_lp;
							}

							++currPos;
						}
					}
				}

				showSections(sections);

				if (found) {
					ListView list = getListView();
					int firstPos = list.getFirstVisiblePosition();
					// Scrolls only when the row is off screen, leaving the list still if the row
					// is already visible.
					if ((targetPos < firstPos)
							|| (targetPos > list.getLastVisiblePosition())) {
						list.setSelection(targetPos);
					}
				}
			} else {
				showSections(sections);
			}

			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn: {
			getActivity().onBackPressed();

			break;
		}
		case R.id.title_right_btn: {
			// With nothing selected, the subscription request is skipped and the alias is set
			// directly.
			if ((mSelectedApps == null) || (mSelectedApps.isEmpty())) {
				submitSelections();
				
				break;
			}

			String userId = getUserAccount();
			ArrayList<SubscribeInfo> subApps = new ArrayList<SubscribeInfo>();
			// Builds one SubscribeInfo per selected id, each marked subscribe "1" for the current
			// account.
			for (String appId : mSelectedApps) {
				SubscribeInfo ami = new SubscribeInfo();
				ami.setSubscribe("1");
				ami.setUserId(userId);
				ami.setAppId(appId);
				
				subApps.add(ami);
			}

			SchoolRequester requester = new SchoolRequester(getActivity());
			if (requester.submitSchoolInfoList(subApps, userId,
					new WeakResultCallback(this))) {
				showProgressMessage(getString(R.string.submitting_data));
			}
			
			break;
		}
		case R.id.reload_item: {
			setReloadViewVisible(false);
			loadData();

			break;
		}
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.account_init_buy_app, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Both lists are refilled by the next list response and by saved state.
		if (mBaseApps != null) {
			mBaseApps.clear();
		}

		if (mSelectedApps != null) {
			mSelectedApps.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppMenuInfo item = (AppMenuInfo) parent.getItemAtPosition(position);

		String appId = item.getId();
		// Base-type apps open a detail screen without a result, so they cannot be toggled. Other
		// apps open it for a result and pass in whether they are currently selected.
		boolean isBaseType = "base".equals(item.getType());
		if (isBaseType) {
			Intent intent = AppInfoDetail.createReplyDisabledIntent(getActivity(), String.format("APP_%s", appId), item.getName());
			startActivity(intent);
		} else {
			Intent intent = AppInfoDetail.createInstallIntent(getActivity(),
					String.format("APP_%s", appId), item.getName(),
					mSelectedApps != null && mSelectedApps.contains(appId));

			startActivityForResult(intent, REQUEST_APP_DETAIL);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved only when non-empty; onActivityCreated restores the list when the key exists.
		if ((mSelectedApps != null) && (!mSelectedApps.isEmpty())) {
			outState.putStringArrayList(ARG_SELECTED_APPS, new ArrayList<String>(mSelectedApps));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiUtils.setTextViewRes(view, R.string.account_init_buy_app_title);

		UiUtils.setTitleRightButton(view, this).setText(R.string.account_init_buy_app_action_next);

		UiUtils.hideTitleLeftButtons(view);

		// The list stays hidden until a successful list response makes it visible.
		getListView().setVisibility(View.GONE);

		UiUtils.addIndexBar(getActivity(), (ViewGroup) view
				.findViewById(R.id.title_bar), 2, 4);
	}
}
