/*
 * Shows the members of one organization, loaded through a ContactListLoader, with a header row
 * that summarizes how many are activated and the user's rank. The organization id travels in the
 * fragment arguments from newInstance. onViewCreated reads it and builds the header and adapter,
 * and onActivityCreated then starts loader 0 and sends an activation request. Loader results flow
 * into updateMembers, which toggles the empty view and feeds the adapter, while results for
 * requests 4096 and 4098 refresh the header summary. Subclasses can change the texts, icon,
 * activation type and adapter through the protected getters.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.ContactActiveManager;
import cn.rallatra.mforce.extend.school.data.ActiveInfo;
import cn.rallatra.mforce.extend.school.data.ContactActiveResp;
import cn.rallatra.mforce.extend.school.loader.ContactListLoader;
import cn.rallatra.mforce.extend.school.ui.ActivatedRank;
import cn.rallatra.mforce.extend.school.ui.MessageActivate;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ActivatedListFragment extends ProgressDialogFragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Last list handed to the adapter. It stays null until the first load finishes, and onClick
	 * checks it before opening the message screen.
	 */
	protected ArrayList<Contact> members;
	private ContactBinder adapter;
	private ContactListLoader dataLoader;

	private View childContainer;
	private Button actionButton;
	protected TextView keyText;
	private TextView tipText;
	private ListView listView;
	private View emptyView;
	private TextView emptyText;

	/**
	 * Account of the current user, read in onViewCreated. It forms the first part of the cached
	 * status key and is sent with the activation request.
	 */
	private String orgKey;

	protected String organizationId;

	/**
	 * Copies only the organization_id extra from the intent; onViewCreated closes the fragment
	 * when it is empty.
	 */
	public static ActivatedListFragment newInstance(Intent intent) {
		ActivatedListFragment f = new ActivatedListFragment();

		Bundle args = new Bundle();
		args.putString("organization_id",
				intent.getStringExtra("organization_id"));
		f.setArguments(args);

		return f;
	}

	private void setEmptyVisibility(int vis) {
		emptyView.setVisibility(vis);
	}

	/**
	 * True when the user holds an admin relation or when checkRelation returns any nonzero status
	 * for this organization; a null organization id is checked as an empty string. It decides both
	 * whether the adapter's rows are selectable and whether the title-right button exists.
	 */
	private boolean canActivate() {
		int relationStatus = ContactManager
				.checkRelation(getActivity(),
						organizationId == null ? "" : organizationId,
						UserInfo.getInstance().getUserId(), false);

		boolean isSchoolBoss = ContactRelation.hasAdminRelation(getActivity(),
				UserInfo.getInstance().getUserId());
		boolean canActive = (isSchoolBoss 
				|| relationStatus != 0);
		return canActive;
	}

	protected final ListView getListView() {
		return listView;
	}

	/**
	 * With no active info this is the plain label. Otherwise it formats three numbers in order:
	 * members counted by status "1" and relation "13", the organization's total sub-members, and
	 * the rank from the info. For example, 12, 40 and 3 fill the format in that order.
	 */
	protected String getActivatedSummary(ActiveInfo a) {
		String text = null;
		if (a == null) {
			text = getString(R.string.activated_user_number);
		} else {
			int activedNumber = Contact.countByStatusAndRelation(getActivity(),
					organizationId, UserInfo.getInstance().getUserId(),
					"1", String.valueOf(13));

			int total = Contact.countOrgSubMembers(getActivity(),
					organizationId, UserInfo.getInstance().getUserId());

			final int ranking = a.getRank();

			text = getString(R.string.activated_user_number_fmt, activedNumber,
					total, ranking);
		}
		return text;
	}

	/**
	 * Falls back to the plain label when no cached entry exists or when its value does not parse
	 * into a ContactActiveResp; only a parsed response reaches getActivatedSummary.
	 */
	protected String getStatusText(KeyValue kv) {
		String text = null;
		if (kv == null) {
			text = getString(R.string.activated_user_number);
		} else {
			ContactActiveResp activeResp = ContactActiveResp.parse(kv
					.getValue());
			if (activeResp == null) {
				text = getString(R.string.activated_user_number);
			} else {
				ActiveInfo a = activeResp.getActive();
				text = getActivatedSummary(a);
			}
		}
		return text;
	}

	/**
	 * The tip and header background are touched only after setupHeader has created tipText. An
	 * empty or null list shows the empty view, hides the tip and uses the single-item background,
	 * and a non-empty list does the reverse.
	 */
	public void updateMembers(Loader<ArrayList<Contact>> loader,
			ArrayList<Contact> newMembers) {
		if (newMembers == null || newMembers.isEmpty()) {
			setEmptyVisibility(View.VISIBLE);

			if (null != tipText) {
				tipText.setVisibility(View.GONE);
				childContainer
						.setBackgroundResource(R.drawable.bg_pref_item_single);
			}
		} else {
			setEmptyVisibility(View.GONE);
			if (null != tipText) {
				tipText.setVisibility(View.VISIBLE);
				childContainer.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
			}
		}

		// The adapter already exists once onViewCreated has run, so this normally takes the notify
		// path; the first branch only covers an adapter that was never created.
		if (adapter == null) {
			adapter = getOrCreateAdapter();
			adapter.setSelectable(canActivate());
			adapter.setItems(newMembers);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(newMembers);
			adapter.notifyDataSetChanged();
		}

		// Kept so that onClick can refuse to open the message screen while the list is empty.
		members = newMembers;
	}

	/**
	 * Sends the current user's id together with the given organization id, the account and
	 * getActivatedType(); the boolean result comes straight from saveEntryWithTags.
	 */
	protected boolean sendActivation(String orgId, String orgKey) {
		ContactActiveManager contactActiveManager = new ContactActiveManager(
				getActivity());
		getActivity();
		return contactActiveManager.saveEntryWithTags(orgId,
				UserInfo.getInstance().getUserId(), orgKey,
				getActivatedType(), this);
	}

	/**
	 * Must run after orgKey and organizationId are set and before the adapter is attached, since
	 * it adds a list header.
	 */
	protected void setupHeader() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View headView = inflater.inflate(R.layout.open_headview, listView,
				false);

		childContainer = headView.findViewById(R.id.widget_child_container);
		childContainer.setOnClickListener(this);

		keyText = (TextView) headView.findViewById(R.id.widget_form_item_key);
		tipText = (TextView) headView.findViewById(R.id.tip);

		tipText.setText(getUnactivatedTitle());

		// Key of the cached status entry: the account, the activation type and the organization id
		// joined by dashes. For example, account abc, type activated and organization 42 give
		// abc-activated-42.
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(orgKey).append("-").append(getActivatedType())
				.append("-").append(organizationId);
		KeyValue kv = KeyValue.findByKey(getActivity(), UserInfo
				.getInstance().getUserId(), keyBuilder.toString());

		keyText.setText(getStatusText(kv));

		// drop the top padding
		headView.setPadding(headView.getPaddingLeft(), 0,
				headView.getPaddingRight(), headView.getPaddingBottom());

		// The header is added before onViewCreated sets the adapter, because older ListView
		// versions reject header views added after setAdapter.
		listView.addHeaderView(headView);
	}

	@Override
	protected final void onDelayedResult(Result result) {
		super.onDelayedResult(result);

		// Results can arrive after the fragment is detached, when getString and the views can no
		// longer be used.
		if (!isAdded()) {
			return;
		}

		Request request = result.getRequest();
		if (request == null) {
			return;
		}

		// Both request ids carry a ContactActiveResp. Only code 1 replaces the header text; any
		// other code, or null data, leaves the text as it is.
		switch (request.getId()) {
		case 4096:
		case 4098: {
			ContactActiveResp activeResp = (ContactActiveResp) result.getData();
			if (activeResp != null && activeResp.getCode() == 1) {
				ActiveInfo activeInfo = activeResp.getActive();
				keyText.setText(getActivatedSummary(activeInfo));
			}
			break;
		}
		}
	}

	/**
	 * Part of both the cached status key and the activation request; subclasses can override it
	 * together with the texts below.
	 */
	protected String getActivatedType() {
		return "activated";
	}

	protected String getUnactivatedTitle() {
		return getString(R.string.un_activated_parents);
	}

	protected String getSituationLabel() {
		return getString(R.string.activated_situation);
	}

	protected String getMessageLabel() {
		return getString(R.string.activated_message);
	}

	protected int getButtonIcon() {
		return R.drawable.btn_notify_activate;
	}

	/**
	 * Called once, through getOrCreateAdapter; override it to supply a different ContactBinder.
	 */
	protected ContactBinder createAdapter() {
		return new ContactBinder(getActivity(), getSmsMessageFormat(),
				getButtonIcon());
	}

	/**
	 * Builds the adapter at most once. Rows are selectable when canActivate holds, and mobile
	 * numbers are shown unless the user's role is 13 without an admin relation.
	 */
	protected final ContactBinder getOrCreateAdapter() {
		if (adapter == null) {
			adapter = createAdapter();
			adapter.setSelectable(canActivate());

			getActivity();
			UserInfo.getInstance().getUserId();
			int myRole = UserManager.getUserRole();
			boolean hasSchoolAdminRole = ContactRelation.hasAdminRelation(
					getActivity(), UserInfo.getInstance().getUserId());

			adapter.setShowMobile((13 != myRole)
					|| hasSchoolAdminRole);
		}
		return adapter;
	}

	protected String getEmptyTitle() {
		return getString(R.string.activated_empty_title);
	}

	protected String getSmsMessageFormat() {
		return getString(R.string.activated_sms_message_fmt);
	}

	protected final Button getActivateButton() {
		return actionButton;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LoaderManager loaderManager = getLoaderManager();
		// Loader 0 is the member list, and its results arrive in onLoadFinished.
		loaderManager.initLoader(0, null, this);

		// Runs after onViewCreated, so organizationId and orgKey are already filled.
		sendActivation(organizationId, orgKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn: {
			FragmentActivity activity = getActivity();
			activity.onBackPressed();
			break;
		}
		case R.id.title_right_btn: {
			// send activation message
			if (members == null || members.isEmpty()) {
				// A toast is shown instead of the message screen while no members are loaded.
				showShortToast(getEmptyTitle());
				break;
			}

			// With an empty organization id no screen opens.
			if (!StringUtil.isEmpty(organizationId)) {
				Intent intent = MessageActivate.createIntent(getActivity(),
						organizationId);
				startActivity(intent);
			}

			break;
		}
		// The header row opens the rank screen.
		case R.id.widget_child_container: {
			Intent intent = ActivatedRank.createIntent(getActivity());
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
		Loader<ArrayList<Contact>> loader = null;
		switch (id) {
		case 0:
			// The loader is created once and then reused; when this callback runs again with the
			// loader already built, onContentChanged makes it load again. Any id other than 0 gets
			// null.
			if (dataLoader == null) {
				dataLoader = new ContactListLoader(getActivity(),
						organizationId, UserInfo.getInstance().getUserId(),
						String.valueOf(13), "18");
			} else {
				dataLoader.onContentChanged();
			}
			loader = dataLoader;
			break;
		}
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_empty_list_view, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LoaderManager loaderManager = getLoaderManager();
		// Releases loader 0 together with the fragment.
		loaderManager.destroyLoader(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!(parent instanceof ListView)
				|| parent.getCount() - ((ListView) parent).getHeaderViewsCount() >= 0) {
			Contact contact = (Contact) parent.getItemAtPosition(position);
			// The header row carries no data, so a click on it yields null here and is ignored;
			// the header has its own click listener.
			if (contact == null) {
				return;
			}

			Intent intent = ContactInfo.createIntentWithAvatar(getActivity(),
					contact.getType(), contact.getContactId(),
					contact.getName(), contact.getAvatar(), false);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw loader callbacks force this unchecked cast; the loader built in onCreateLoader
		// produces an ArrayList<Contact>.
		updateMembers(loader, (ArrayList<Contact>) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Found first because setupHeader adds its header into this list.
		listView = (ListView) view.findViewById(R.id.list);

		Bundle args = getArguments();

		organizationId = args.getString("organization_id");
		if (StringUtil.isEmpty(organizationId)) {
			closeSelf();
		}

		orgKey = UserManager.getUserAccount(getActivity(), UserInfo
				.getInstance().getUserId());

		setupHeader();

		listView.setAdapter(getOrCreateAdapter());
		listView.setOnItemClickListener(this);

		UiUtils.setupTitleLeftBack(view, this);

		// when user can active student
		if (canActivate()) {
			// actionButton stays null for users who cannot activate, so getActivateButton may
			// return null.
			actionButton = UiUtils.setTitleRightButton(view, this);
			actionButton.setText(getMessageLabel());
		}

		UiUtils.setTitleTextOf(view, getSituationLabel());

		emptyView = view.findViewById(R.id.empty_item);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		emptyText.setText(getEmptyTitle());
		// The empty view starts hidden; updateMembers shows it once a load comes back empty.
		setEmptyVisibility(View.GONE);
	}

}
