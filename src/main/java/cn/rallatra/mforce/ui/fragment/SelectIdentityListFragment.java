/*
 * Shows the identities of one account and lets the user switch to one or register a new one. It
 * runs in two modes. When the arguments carry an identity list, that list is parsed and shown at
 * once. Otherwise noIdentities is set and the list is fetched from the server, with the reply
 * handled in onDelayedResult as request 15. A fetched list is regrouped so the current identity
 * sits under its own header at row 1. Login outcomes from the LoginBaseFragment callbacks then
 * open the next screen and close this one, either by finishing the activity or by broadcasting
 * finish.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.IdentityNotifyStore;
import cn.rallatra.mforce.logic.LoginManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.logic.transport.data.UserListResponse;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.Register;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class SelectIdentityListFragment extends LoginBaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 该账号的身份列表。 */
	private List<CompanyUser> identities;

	/** 列表显示。 */
	private ListView listView;

	/** 列表Adapter。 */
	private IdentityListAdapter adapter;

	/** 加在列表尾部的‘注册'底部按钮。 */
	private TextView footerButton;

	/** 正在加载。 */
	private boolean loading;

	/** 加载失败后的重新加载按钮 */
	private View reloadView;

	/** 没有传入身份列表的情况。 */
	private boolean noIdentities;

	/** 身份显示提供。 */
	private IdentityDisplayProvider identityMarker;

	/** 正要注册的帐号。*/
	String loginName, loginPassword, loginToken, loginMobile, loginEmail;

	/** 正要切换的帐号。*/
	private String switchAccountName, switchPassword;

	/**
	 * Waiting dialog shown by loadAccountSession; it is package-visible so ReloadCallback can
	 * close it, and onDestroyView dismisses it if it is still showing.
	 */
	ProgressDialog progressDialog5;
	/**
	 * @param registerEnabled 是否显示注册按钮
	 * @param showBack 是否显示‘<返回’按钮。
	 */
	public static SelectIdentityListFragment newInstance(boolean registerEnabled, boolean showBack) {
		// The flags go into the arguments so they survive the fragment being recreated.
		Bundle b = new Bundle();
		b.putBoolean("register_enabled", registerEnabled);
		b.putBoolean("show_back", showBack);
		SelectIdentityListFragment f = new SelectIdentityListFragment();
		f.setArguments(b);
		return f;
	}
	
	/**
	 * @param registerEnabled 是否显示注册按钮
	 * @param showBack 是否显示‘<返回’按钮。
	 * @param identityList 该账号的身份列表。
	 * @param accountName 账号名称。
	 * @param password 密码。
	 * @param userToken 该帐号的令牌。
	 */
	public static SelectIdentityListFragment newInstance(boolean registerEnabled, boolean showBack,
			List<CompanyUser> identityList, String accountName, String password,
			String userToken) {
		SelectIdentityListFragment f = newInstance(registerEnabled, showBack);
		Bundle b = f.getArguments();
		// A null or empty list is stored as a null value under the key, and onActivityCreated
		// checks only that the key exists, so the passed-list mode is still chosen.
		b.putString("identities", identitiesToJson(identityList));
		b.putString("account_name", accountName);
		b.putString("password", password);
		b.putString("user_token", userToken);
		return f;
	}
	
	/**
	 * 将身份列表转为JSON字符串。
	 */
	public static String identitiesToJson(List<CompanyUser> identityList) {
		// Returns null for a null or empty list instead of serialising it.
		return (identityList != null && !identityList.isEmpty()) ? GsonHolder.getGsonExcludeStatic()
				.toJson(identityList) : null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_identity_list, container, false);
	}
	
	private void setWindowBackground() {
		View v = getView().findViewById(R.id.window);
		v.setBackgroundResource(R.drawable.bg_window);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		UiUtils.setTextViewRes(v, R.string.select_identity_list_title);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		Bundle args = getArguments();
		if (args != null) {
			// The register footer is added only outside the SCHOOL edition and when
			// register_enabled is true or absent; it stays hidden until identities are on screen.
			if (AppConfig.edition != Versions.SCHOOL
				&& args.getBoolean("register_enabled", true)) {
				// ==-- 底部自定义按钮，加在列表尾部。
				View footer = LayoutInflater.from(getActivity())
						.inflate(R.layout.list_item_footer_button, listView, false);
				footerButton = (TextView) footer.findViewById(R.id.item);
				footerButton.setText(R.string.select_identity_list_action_register);
				footerButton.setOnClickListener(this);
				footerButton.setVisibility(View.GONE);
				// Added as a non-selectable footer, so its clicks reach onClick through its own
				// listener and not onItemClick.
				listView.addFooterView(footer, null, false);
			}

			if (args.getBoolean("show_back", false)) {
				// ==-- ‘<返回’。
				UiUtils.setupTitleLeftBack(v, this).setText(R.string.back);
			}
		}
	}
	
	private void setReloadVisible(boolean visible) {
		if (!visible) {
			if (reloadView != null) {
				reloadView.setVisibility(View.GONE);
			}

			return;
		}

		// The ViewStub is inflated on the first show only; later calls toggle the kept view, and
		// hiding before it exists does nothing.
		if (reloadView == null) {
			ViewStub refs = (ViewStub) getView().findViewById(R.id.reload);
			reloadView = refs.inflate();
			if (reloadView != null) {
				reloadView.setOnClickListener(SelectIdentityListFragment.this);
			}
		}

		if (reloadView != null) {
			reloadView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here because listView already exists from onViewCreated; the adapter is attached
		// last, so the list starts with whatever items were set.
		adapter = new IdentityListAdapter(getActivity());
		identityMarker = new IdentityDisplayProvider();
		adapter.setTextProvider(identityMarker);
		
		Bundle args = getArguments();
		if (args == null || !args.containsKey("identities")) {
			noIdentities = true;

			// 联网返回账号下所有身份列表
			UserManager logic = new UserManager(getActivity());
			// The loading message appears only if the request was actually started; the reply
			// comes back to onDelayedResult through the callback wrapping this fragment.
			if (logic.queryServerInfo(UserInfo.getInstance().getToken(),
							new WeakResultCallback(this))) {
				showProgressMessage(getString(R.string.loading_data));
			}
		} else {
			String json = args.getString("identities");
			identities = parseIdentities(json);
			adapter.setItems(identities);
			// The footer is null when registration is disabled.
			if (footerButton != null) {
				footerButton.setVisibility(View.VISIBLE);
			}
			setWindowBackground();
		}

		listView.setAdapter(adapter);
	}
	
	public static List<CompanyUser> parseIdentities(String identitiesJson) {
		 List<CompanyUser> identityList = null;
		 // Empty JSON yields null, which the adapter counts as an empty list.
		 if (!StringUtil.isEmpty(identitiesJson)) {
			 Type type = new IdentityListTypeToken().getType();
			 identityList = GsonHolder.getGsonExcludeStatic().fromJson(identitiesJson, type);
		 }
		 return identityList;
	}
	
	/**
	 * The loading flag is never cleared, so only the first call shows the dialog and starts the
	 * sign-out.
	 */
	private synchronized void loadAccountSession() {
		// 确保只执行一次。
		if (!loading) {
			loading = true;

        	progressDialog5 = UiUtils.createWaitingDialog(getActivity());
    		progressDialog5.show();

			NetworkUtils2.checkNetworkThen(getActivity(), false,
					new ReloadCallback(this), false);
		}
	}
	
	final void switchAccount(String name, String pwd, String userId, CharSequence title) {
		// The credentials are kept only when loginWithMessage reports the login started, so
		// onAccountSetupResult can pass them to AccountInitialization.
		if (loginWithMessage(name, pwd, userId, title)) {
			switchAccountName = name;
			switchPassword = pwd;
		}
	}

	private void reloadIdentities() {
		UserManager logic = new UserManager(getActivity());
		if (logic.queryServerInfo(UserInfo.getInstance().getToken(),
						new WeakResultCallback(this))) {
			// The reload button is hidden only once a new request is under way, so a refused
			// request leaves it visible for another try.
			setReloadVisible(false);

			showProgressMessage(getString(R.string.loading_data));
		}
	}
	
	@Override
	protected final void onLoginSuccess(Intent data) {
		// Both modes open Login; in the fetched-list mode finish is broadcast, in the passed-list
		// mode only this activity finishes.
		if (noIdentities) {
			startActivity(Login.createIntent(getActivity()));
			// ==-- 结束身份列表界面。
			MFBaseActivity.sendFinishBroadcast(getActivity());
		} else {
			startActivity(Login.createIntent(getActivity()));
			getActivity().finish();
		}
	}

	protected final void startRegister(String name, String pwd, String token, String mobile, String email) {
        startActivity(Register.newRegisterIntent(getActivity(), name, pwd, mobile, email, token));
	}

	@Override
	protected final boolean onModifyPasswordRequired(String accountNumber) {
		// Returns true only when account_name was passed, after opening the account login screen
		// with it and finishing this activity.
		boolean started = false;

		Bundle b = getArguments();
		if (b != null && b.containsKey("account_name")) {
			String accountName = b.getString("account_name");
			startActivity(Login.createAccountIntent(getActivity(),
					accountName, accountNumber));
			getActivity().finish();

			started = true;
		}

		return started;
	}

	@Override
	protected final void onLoginFailed(Intent data) {
		super.onLoginFailed(data);
		// Only the fetched-list mode leaves for Login here; with a passed list, only the base
		// handling above runs.
		if (noIdentities) {
			startActivity(Login.createIntent(getActivity()));
			// ==-- 结束身份列表界面。
			MFBaseActivity.sendFinishBroadcast(getActivity());
		}
	}
	
	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// Results can arrive after the fragment is detached; they are dropped then because the
		// view and activity are gone.
		if (!isAdded()) {
			return;
		}
		switch (result.getRequest().getId()) {
		case 15:
			dismissProgress();
			// Status 2 with response code 1 counts as success; any other outcome shows the reload
			// button and a failure toast.
			if (result.getStatus() == 2) {
				UserListResponse r = (UserListResponse) result.getData();
				if (r != null && r.getCode() == 1) {
					List<CompanyUser> identities = r.getUsers();
					SelectIdentityListFragment.this.identities = identities;

					// Notify markers are set only in the fetched-list mode, from the ids
					// IdentityNotifyStore keeps for the current user.
					if (identityMarker != null && noIdentities) {
						identityMarker.setSelectedIds(IdentityNotifyStore
								.getIdentityIds(getActivity(), UserInfo.getInstance().getUserId()));
					}

					listView.setVisibility(View.VISIBLE);
					List items = null;
					// Example: users A, B, C with current user B give [current header, B, others
					// header, A, C]; a single user B gives [current header, B]. When no id
					// matches, items stays the raw list.
					if (identities != null && !identities.isEmpty()) {
						items = identities;
						String currId = UserInfo.getInstance().getUserId();
						for (CompanyUser i : identities) {
							if (StringUtil.equalsNonNull(currId, String.valueOf(i.getId()))) {
								// ==-- 按当前，其它分组。
								items = new ArrayList<Object>();
								items.addAll(identities);
								items.add(0, getString(R.string.select_identity_list_curr));
								items.remove(i);
								items.add(1, i);
								if (identities.size() > 1) {
									items.add(2, getString(R.string.select_identity_list_others));
								}
								break;
							}
						}
					}

					adapter.setItems(items);
					// A size difference means headers were inserted, so row 1 is the current
					// identity and is shown fixed and unclickable.
					if (items != null && identities != null && items.size() != identities.size()) {
						adapter.setHighlightSecondRow(true);
					} else {
						adapter.setHighlightSecondRow(false);
					}

					adapter.notifyDataSetChanged();
					if (footerButton != null) {
						footerButton.setVisibility(View.VISIBLE);
					}

					// IdentityNotifyStore records that other identities exist only when there are
					// at least two; markReaded runs on every successful load.
					if (identities != null && identities.size() > 1) {
						IdentityNotifyStore.setHasOther(getActivity(),
								UserInfo.getInstance().getUserId(), true, true);
					}
					IdentityNotifyStore.markReaded(getActivity(), UserInfo.getInstance().getUserId());
					setWindowBackground();
				} else {
					setReloadVisible(true);
					showLongToast(R.string.action_failed);
				}
			} else {
				setReloadVisible(true);
				showLongToast(R.string.action_failed);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected final boolean onWrongCredentials(Intent data) {
		// In the fetched-list mode the base handling runs, then Login opens with a finish
		// broadcast and true reports the case handled; otherwise the base result is returned.
		if (noIdentities) {
			super.onWrongCredentials(data);

			startActivity(Login.createIntent(getActivity()));
			// ==-- 结束身份列表界面。
			MFBaseActivity.sendFinishBroadcast(getActivity());

			return true;
		}

		return super.onWrongCredentials(data);
	}

	@Override
	protected final boolean onAccountSetupResult(Intent data) {
		// Returns false when the result carries no user; otherwise the stored switch credentials,
		// the user's ids and the server token open AccountInitialization.
		CompanyUser i = LoginManager.getUserInfo(data);
		if (i == null) {
			return false;
		}

		startActivity(AccountInitialization.createIntentWithAccount(getActivity(), switchAccountName,
				switchPassword, String.valueOf(i.getId()), String.valueOf(i.getCompanyId()),
				data.getStringExtra("server_token"), String.valueOf(i.getOrgId()),
				"2"));
		MFBaseActivity.sendFinishBroadcast(getActivity());

		return true;
	}
	
	@Override
	protected final boolean onIdentityListResult(Intent data) {
		// With a passed list this activity just finishes and reports the case handled; the
		// fetched-list mode returns false.
		if (!noIdentities) {
			getActivity().finish();

			return true;
		}

		return false;
	}

	@Override
	protected final String getLoginErrorMessage() {
		return getString(R.string.select_identity_list_switch_failed);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CompanyUser i = (CompanyUser) parent.getItemAtPosition(position);
		if (!noIdentities) {
			/*==-- 切换身份。--==*/
			Bundle args = getArguments();
			// Switching needs both account_name and password in the arguments; without them the
			// click does nothing.
			if (!args.containsKey("account_name") || !args.containsKey("password")) {
				return;
			}
			String accountNumber = args.getString("account_name");
			switchAccount(accountNumber, args.getString("password"), String.valueOf(i.getId()),
					getString(R.string.select_identity_list_switching));// 切换身份
		} else {
			/*==-- 没有传入身份列表的情况下，切换到所选身份。--==*/
			String itemUserId = String.valueOf(i.getId());
			String currUserId = UserInfo.getInstance().getUserId();
			// Clicking the current identity does nothing.
			if (!StringUtil.equalsNonNull(itemUserId, currUserId)) {
				// The target's notify entry is removed from the current user's store before the
				// switch starts.
				IdentityNotifyStore.removeIdentity(getActivity(), currUserId, itemUserId);
				String currToken = UserInfo.getInstance().getToken();
				if (currToken == null) {
					currToken = "";
				}
				// The saved account is looked up by the current token, with a null token replaced
				// by an empty string.
				LoginAccount a = LoginAccount.queryByAccountName(getActivity(), currToken);
				// With no saved account or password, login opens after the sign-out.
				// Otherwise the switch uses the saved credentials.
				if (a == null || StringUtil.isEmpty(a.getPassword())) {
					// ==-- 延迟探测并跳转到登录。
					showProgressMessage(getString(R.string.please_wait));
					NetworkUtils2.checkNetworkAndRun(getActivity(),
							new LoginRedirectCallback(this), false);
				} else {
					// ==-- 利用本地保存的帐号，延迟切换身份。
					showProgressMessage(getString(R.string.select_identity_list_switching));
					NetworkUtils2.checkNetworkThen(getActivity(), false,
							new SwitchAccountCallback(this, a, itemUserId), false);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();

			break;
		case R.id.item:
			/*==-- 注册。--==*/
			Bundle args = getArguments();
			// With passed credentials and at least one row, registration uses the first row,
			// passing its name and avatar in the mobile and email slots of startRegister.
			if (args.containsKey("account_name") && args.containsKey("password") && adapter.getCount() > 0) {
				CompanyUser i = (CompanyUser) adapter.getItem(0);
				String accountNumber = args.getString("account_name");
				startRegister(accountNumber, args.getString("password"), args.getString("user_token"),
						i.getName(), i.getAvatar());
			} else {
				// ==-- 没有传入身份帐号、密码，使用本地保存的帐号。
				String accountName = UserInfo.getInstance().getToken();
				// loginName is filled once, from the saved account and the current user's contact
				// record, and reused on later clicks; it stays null if either record is missing.
				if (accountName == null && loginName == null) {
					// 帐号为空，不弹出错误提示。
					return;
				}
				if (loginName == null && accountName != null) {
					// 初始化登录数据。
					LoginAccount a = LoginAccount.queryByAccountName(getActivity(), accountName);
					ContactRecord r = ContactRecord.findByUserId(getActivity(),
							UserInfo.getInstance().getUserId());
					if (a != null && r != null) {
						loginName = a.getAccountName();
						getActivity();
						loginPassword = StringCipher.decode(a.getPassword());
						loginToken = a.getToken();
						loginMobile = r.getName();
						loginEmail = r.getAvatar();
					}
				}
				// With a token, registration waits for the sign-out; ReloadCallback then
				// starts it.
				if (loginName != null) {
					if (accountName != null) {
						// 等待网络检测后再进入注册。
						loadAccountSession();
					} else {
						// Without a token, registration opens at once with the cached fields.
						startRegister(loginName, loginPassword, loginToken, loginMobile, loginEmail);
					}
				}
			}

			break;
			
		case R.id.reload_item:
			/*==-- 重新加载。--==*/
			reloadIdentities();

			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is handled here only for request 1, which hides the list and fetches again;
		// other OK results are ignored, and every other result code goes to the base class.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				listView.setVisibility(View.GONE);
				reloadIdentities();

				break;

			default:
				break;
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The items are dropped along with the view, and the waiting dialog is closed so it does
		// not outlive it.
		if (adapter != null) {
			adapter.setItems(null);
		}

		if ((progressDialog5 != null) && progressDialog5.isShowing()) {
			progressDialog5.dismiss();
		}
		identities = null;
	}
}
