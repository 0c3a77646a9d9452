/*
 * Lists the members under one contact, whose id and name arrive as fragment arguments. It can add
 * header rows for an open-status count and, when a relation exists, a delegate row. Five loaders
 * share the loader callbacks by id: 0 loads the list, 1 runs searches, 2 counts the total, 3 loads
 * the delegate contact and 4 loads the VIP map. onViewCreated starts loaders 2, 3 and 4 (2 and 3
 * only when their rows exist), onLoadFinished writes their results into fields and header text,
 * and onClick opens detail screens from those fields. vipLevels is public so both row adapters can
 * read it while binding.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.loader.ContactCountLoader;
import cn.rallatra.mforce.extend.school.loader.ContactDetailLoader;
import cn.rallatra.mforce.extend.school.loader.ContactExcludeLoader;
import cn.rallatra.mforce.extend.school.loader.SearchableListLoader;
import cn.rallatra.mforce.extend.school.loader.VcardMapLoader;
import cn.rallatra.mforce.extend.school.ui.ContactOpenInfo;
import cn.rallatra.mforce.extend.school.ui.ContactUnOpenInfo;
import cn.rallatra.mforce.extend.school.ui.SettingDelegate;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.fragment.ContactListAdapter;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.soldalix.mforce.R;

import java.util.HashMap;
import java.util.List;

public class ContactSwitchFragment extends BaseContactListFragment {
	/**
	 * Set from the "contact_id" argument in onCreate and passed to every loader and every screen
	 * this fragment opens.
	 */
	protected String contactId;

	private String contactName;

	private View openStatusView;

	private TextView openStatusText;

	private View delegateView;

	private TextView delegateText;

	private ContactCountLoader statusLoader;

	private ContactDetailLoader delegateLoader;

	/**
	 * Total delivered by loader 2; onClick compares it with openedCount to choose which status
	 * screen to open.
	 */
	private int totalCount;

	/**
	 * Number of Contact instances in the last list load from loader 0.
	 */
	private int openedCount;

	private Button leftTabButton;

	private Button rightTabButton;

	private ContactExcludeLoader searchLoader;

	public static ContactSwitchFragment newInstance(String contactId,
			String contactName) {
		Bundle bundle = new Bundle();
		bundle.putString("contact_id", contactId);
		bundle.putString("contact_name", contactName);
		ContactSwitchFragment fragment = new ContactSwitchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Does nothing until the status header exists. With openedCount above 0 it formats
	 * activated_number_fmt with the total first, so a total of 30 and 12 opened pass (30, 12);
	 * otherwise the text is cleared.
	 */
	private void refreshOpenedCountText() {
		if (this.openStatusText != null) {
			if (this.openedCount > 0) {
				this.openStatusText.setText(String.valueOf(getString(
						R.string.activated_number_fmt, this.totalCount,
						this.openedCount)));
			} else {
				this.openStatusText.setText("");
			}
		}
	}

	protected boolean showStatusHeader() {
		return true;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.switch_button_contact_list;
	}

	@Override
	protected ContactListAdapter createSearchAdapter() {
		return new ContactPersonAdapter(this, getActivity());
	}

	protected boolean isCardListEnabled() {
		return true;
	}

	@Override
	protected ContactListAdapter createAdapter() {
		return new ContactCardAdapter(this, getActivity());
	}

	protected final String getContactId() {
		return contactId;
	}

	protected final String getContactName() {
		return contactName;
	}

	protected boolean isSearchFiltered() {
		return false;
	}

	@Override
	protected final void startSearch(final Loader loader,
			final String searchText) {
		// The caller must pass the search loader created under id 1. onContentChanged forces it to
		// reload with the new text.
		final ContactExcludeLoader finderLoader = (ContactExcludeLoader) loader;
		finderLoader.setQuery(searchText);
		finderLoader.setSearchText(searchText);
		finderLoader.onContentChanged();
	}

	@Override
	protected CharSequence getEmptyText() {
		return this.getString(R.string.class_parent_empty_title);
	}

	@Override
	public void onClick(View v) {
		if (v == this.openStatusView) {
			// All opened means both counts are equal and above zero. For example, 20 of 20 opens
			// ContactOpenInfo, while 12 of 20, or 0 of 0, opens ContactUnOpenInfo.
			if (this.totalCount == this.openedCount && this.openedCount > 0) {
				Intent intent = ContactOpenInfo.createIntent(getActivity(),
						this.contactId, this.contactName);
				startActivity(intent);
			} else {
				Intent intent = ContactUnOpenInfo.createIntent(getActivity(),
						this.contactId, this.contactName);
				startActivity(intent);
			}
		} else if (v == this.delegateView) {
			Intent intent = SettingDelegate.createIntent(getActivity(),
					this.contactId, this.contactName);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.switch_btn_left:
				// Reloads the contact for the current user; if it is not found, the tap does
				// nothing.
				final Contact contact = Contact.getContactById(getActivity(),
						contactId, UserInfo.getInstance().getUserId());
				if (contact != null) {
					Intent intent = ContactInfo.createIntentWithAvatar(
							getActivity(), contact.getType(),
							contact.getContactId(), contact.getName(),
							contact.getAvatar(), false);
					FragmentManager fm = getFragmentManager();
					Fragment f = ContactInfo.createFragment(getActivity(), intent);
					// When something is on the back stack, the top entry is popped and the info
					// fragment is added as a new back-stack entry. Otherwise it replaces the
					// content without a back-stack entry.
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
						fm.beginTransaction().add(R.id.content_frame, f)
								.addToBackStack(null).commit();
					} else {
						fm.beginTransaction().replace(R.id.content_frame, f)
								.commit();
					}
				}
				break;

			case R.id.title_left_btn:
				UiUtil.hideSoftInput(getActivity(), getView());
				getActivity().onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so contactId and contactName are already
		// set while the base onCreate runs.
		Bundle bundle = getArguments();
		if (bundle != null) {
			contactId = bundle.getString("contact_id");
			contactName = bundle.getString("contact_name");
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Map from contact id to level string, written only by loader 4 and read by both adapters; it
	 * stays null until that load finishes.
	 */
	public HashMap<String, String> vipLevels;
	private VcardMapLoader vipLoader;

	/**
	 * Marks the right tab as the selected one; a tap on the left tab is handled in onClick by
	 * opening the contact's info screen.
	 */
	protected void bindTabButtons(View view) {
		leftTabButton = (Button) view.findViewById(R.id.switch_btn_left);
		leftTabButton.setSelected(false);
		leftTabButton.setText(R.string.class_info_title);
		leftTabButton.setOnClickListener(this);
		rightTabButton = (Button) view.findViewById(R.id.switch_btn_right);
		rightTabButton.setSelected(true);
		rightTabButton.setOnClickListener(this);
		rightTabButton.setText(R.string.class_info_parent_title);
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle bundle) {
		switch (loaderId) {
		case 0:
			// A new list loader is built on every call, set up with this contact, the card list
			// flag and the search filter flag.
			final SearchableListLoader loader = new SearchableListLoader(
					getActivity(), getLoaderMode(), getFlags(),
					getFilterIds(), isMultiChoice(), getParentContactId(),
					UserInfo.getInstance().getUserId());
			loader.setSearch(contactId, contactName, isCardListEnabled(),
					isSearchFiltered());
			return loader;
		case 1:
			// The bundle must carry the search keyword, since it is read without a null check. The
			// first call builds and sets up the loader; later calls reuse it, update the text and
			// force a reload.
			final String s = bundle.getString("search_keyword");
			if (searchLoader == null) {
				searchLoader = new ContactExcludeLoader(getActivity(),
						getFlags(), getFilterIds(), isMultiChoice(),
						getParentContactId(), UserInfo.getInstance().getUserId());
				searchLoader.setQuery(s);
				searchLoader.setUserFilter(contactId, contactName,
						isSearchFiltered());
				searchLoader.setSearchText(s);
				return searchLoader;
			}
			searchLoader.setSearchText(s);
			searchLoader.setQuery(s);
			searchLoader.onContentChanged();
			return searchLoader;
		case 2:
			// Loaders 2, 3 and 4 are created once and kept in fields; a repeat request triggers a
			// reload on the existing instance.
			if (this.statusLoader == null) {
				this.statusLoader = new ContactCountLoader(getActivity(),
						this.contactId, UserInfo.getInstance().getUserId());
			} else {
				this.statusLoader.onContentChanged();
			}
			return this.statusLoader;
		case 3:
			if (this.delegateLoader == null) {
				this.delegateLoader = new ContactDetailLoader(getActivity(),
						this.contactId, UserInfo.getInstance().getUserId());
			} else {
				this.delegateLoader.onContentChanged();
			}
			return this.delegateLoader;
		case 4:
			if (vipLoader == null) {
				vipLoader = new VcardMapLoader(getActivity(), contactId,
						UserInfo.getInstance().getUserId());
			} else {
				vipLoader.onContentChanged();
			}
			return vipLoader;
		default:
			return super.onCreateLoader(loaderId, bundle);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LoaderManager loaderManager = getLoaderManager();
		// Loaders 2, 3 and 4 belong to the header rows and VIP icons of one view, and
		// onViewCreated starts them again for the next view.
		loaderManager.destroyLoader(2);
		loaderManager.destroyLoader(3);
		loaderManager.destroyLoader(4);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
		case 0:
			final List<Contact> contacts = (List<Contact>) data;
			// Reset before counting so a reload never adds to the old number. Only Contact
			// instances count, so a list holding 5 items of which 3 are Contact gives 3.
			openedCount = 0;
			if (contacts != null && !contacts.isEmpty()) {
				for (Object c : contacts) {
					if (c instanceof Contact) {
						openedCount++;
					}
				}
				refreshOpenedCountText();
			}
			// The list data still goes to the base class, which fills the list; the return skips
			// the switch's break.
			super.onLoadFinished(loader, data);
			return;

		case 2:
			// A new total is shown right away, formatted together with the current openedCount.
			totalCount = ((Integer) data).intValue();
			refreshOpenedCountText();
			break;

		case 3:
			Contact contact = (Contact) data;
			if (this.delegateText != null) {
				if (contact != null) {
					String name = contact.getName();
					this.delegateText.setText(name != null ? name : "");
				} else {
					this.delegateText.setText("");
				}
			}
			break;
		case 4:
			// notifyDataSetChanged makes the visible rows rebind, so getView re-applies the VIP
			// icons from the new map.
			vipLevels = (HashMap<String, String>) data;
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
			break;
		default:
			super.onLoadFinished(loader, data);
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindTabButtons(view);
		if (showStatusHeader()) {
			// A null contact id is passed as an empty string; the result decides whether the
			// delegate row is built.
			int relation = ContactManager.checkRelation(
					this.getActivity(),
					this.contactId != null ? this.contactId : "", UserInfo
							.getInstance().getUserId(), false);

			LayoutInflater li = LayoutInflater.from(this.getActivity());
			this.openStatusView = li.inflate(R.layout.list_pref_item,
					getListView(), false);
			this.openStatusView.setOnClickListener(this);

			TextView textView = (TextView) this.openStatusView
					.findViewById(R.id.key);
			textView.setText(R.string.open_situation);
			this.openStatusText = (TextView) this.openStatusView
					.findViewById(R.id.value);
			// The arrow gets extra right padding, sized for a list with a section indexer.
			this.openStatusView
					.findViewById(R.id.arrow)
					.setPadding(
							0,
							0,
							this.getResources()
									.getDimensionPixelOffset(
											R.dimen.item_padding_right_with_section_indexer),
							0);

			// The delegate row is only shown when a relation to the contact exists
			if (relation != 0) {
				this.openStatusView
						.setBackgroundResource(R.drawable.bg_pref_item_single);
				this.delegateView = li.inflate(R.layout.list_pref_item,
						getListView(), false);
				textView = (TextView) this.delegateView.findViewById(R.id.key);
				textView.setText(R.string.parent_committee_delegate);
				this.delegateText = (TextView) this.delegateView
						.findViewById(R.id.value);
				this.delegateView
						.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
				this.delegateView.setOnClickListener(this);
				this.delegateView
						.findViewById(R.id.arrow)
						.setPadding(
								0,
								0,
								this.getResources()
										.getDimensionPixelOffset(
												R.dimen.item_padding_right_with_section_indexer),
								0);

				getLoaderManager().initLoader(3, null, this);
			} else {
				this.openStatusView
						.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
			}

			// Headers are appended in order, so the status row always sits above the delegate row.
			getListWrapper().appendHeaderView(this.openStatusView);
			if (this.delegateView != null) {
				getListWrapper().appendHeaderView(this.delegateView);
			}

			// The count loader runs only when the status header exists, because its result is
			// written only into that header.
			getLoaderManager().initLoader(2, null, this);
		}
		// The VIP loader runs even without the status header, since the row adapters use its map.
		getLoaderManager().initLoader(4, null, this);
	}
}
