/*
 * Shows a customer's details as a ListView: a header with the icon, name, props, photo grid,
 * related-persons strip and sales-process entry, and rows listing the customer's contacts loaded
 * by a ContactLoader into ContactListAdapter2. initViews builds the header, and onActivityCreated
 * starts loader 0, decides isManager (which reveals the edit button and an add-contact footer) and
 * reveals the sales-process entry when the current user has both the needed app and behavior
 * records. The related-persons strip is filled by loadRelatedPersons whenever RelatedPersonView
 * reports a count or a child screen returns. Child screens are started with request codes 1 (edit
 * customer), 2 (add contact), 3 (contact info) and 4 (related members), and onActivityResult
 * reloads what each may have changed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.loader.ContactLoader;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactRelatedMembers;
import cn.rallatra.mforce.ui.EditCustomer;
import cn.rallatra.mforce.ui.EditCustomerContact;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.RelatedCountListener;
import cn.rallatra.mforce.ui.view.RelatedPersonView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MFSingleLineContactGrid;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 客户详情
 */
public final class CustomerDetailFragment extends BasePersonInfoFragment
        implements LoaderCallbacks<List<Contact>>, AdapterView.OnItemClickListener,
        RelatedCountListener {

    /**
     * Holds the header, the contact rows and, for managers, the add-contact footer.
     */
    private ListView listView;

    private RelatedPersonView relatedPersonView;

    /**
     * Visible when the user is a manager or the loaded contact list is non-empty.
     */
    private TextView listTitleView;

    /**
     * 销售流程的查看项
     */
    private View salesProcessLabelItem;
    /**
     * The clickable row inside salesProcessLabelItem; it stays null unless the sales process is
     * shown, and onClick tells it apart from addContactItem by reference because both use
     * R.id.item.
     */
    private View salesProcessItem;

    /**
     * Hidden in initViews and shown only once onActivityCreated finds the user is a manager.
     */
    private Button editButton;

    /**
     * Cap on related persons, set by onCountChanged; until then it is 0.
     */
    private int maxRelatedCount;

    /**
     * True when the current user is one of this customer's type "2" contacts or is a company user.
     */
    private boolean isManager;

    /**
     * Footer row for adding a contact; it exists only for managers.
     */
    private View addContactItem;

    /**
     * Created on the first load result and reused on later loads.
     */
    private ContactListAdapter2 personAdapter;

    private MFMediaGrid mediaGrid;

    /**
     * Package-private so CustomerPhotoClickListener can read the photos; created lazily on the
     * first "o_photo" property.
     */
    MediaListAdapter photoAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.contact_info_customer_detail;
    }

    /**
     * 构造包含数据支持的 Fragment<br/>
     *     注 : Fragment 构造器不支持参数
     */
    public static CustomerDetailFragment newInstance(int contactType
            , String contactId, String contactName, boolean readOnly){
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        attachContactArgs(fragment, contactType, contactId, contactName, readOnly);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // After the customer editor returns OK, the contact and related persons are reloaded
            // and the change is passed upward, to the host activity in single-panel mode or to the
            // target fragment with its own request code in dual-panel mode.
            case 1: {
                loadContact(getContactId());
                loadRelatedPersons();
                if (!isInDualPanel()) {
                    getActivity().setResult(Activity.RESULT_OK);
                } else {
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                }
                // A deletion reported by the editor also closes this screen and forwards the
                // editor's data.
                if (data != null
                        && data.getBooleanExtra("delete_success", false)) {
                    finishWithResult(data);
                }
                break;
            }
            // After a contact screen returns OK, the title is refreshed from the stored customer
            // record, and a deletion closes this screen.
            case 3: {
                FragmentActivity activity = getActivity();
                Contact contact = Contact.getContactById(activity, contactId,
                        UserInfo.getInstance().getUserId());
                if (contact != null) {
                    String displayName = contact.getName();
                    UiUtils.setTitleTextOf(getView(), displayName != null ? displayName : "");
                }

                if (data != null
                        && data.getBooleanExtra("delete_success", false)) {
                    finishWithResult(data);
                }
                break;
            }
            // The related-members screen can change who is related, so only the strip is reloaded.
            case 4: {
                loadRelatedPersons();
                break;
            }
            // Every other code, including 2 from the add-contact screen, goes to the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        UiUtils.setTextViewRes(view, R.string.person_info_title);
        TextView textView = UiUtils.setupTitleLeftBack(view, this);
        textView.setText(R.string.back);

        editButton = UiUtils.setTitleRightButton(view, this);
        editButton.setText(R.string.customer_info_action_edit);
        // The edit button stays hidden until onActivityCreated grants manager rights.
        editButton.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        ListView parent = this.listView;
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Inflated against the list so it gets list layout params, but not attached; addHeaderView
        // adds it below.
        View header = inflater.inflate(R.layout.contact_info_customer_detail_header, parent, false);

        icon = (ContactIcon) header.findViewById(R.id.icon);
        name = (TextView) header.findViewById(R.id.name);
        position = (TextView) header.findViewById(R.id.position_name);
        propsContainer = (LinearLayout) header.findViewById(R.id.props);
        actionsContainer = (LinearLayout) header.findViewById(R.id.actions);

        relatedPersonView = (RelatedPersonView) header.findViewById(R.id.related_item);
        // Removes the background of the strip's inner grid item, and the next line sets a
        // divider-free background while keeping the padding.
        relatedPersonView.findViewById(R.id.grid_item).setBackgroundDrawable(null);
        UiUtils.setBackgroundResKeepPadding(relatedPersonView, R.drawable.bg_pref_item_divider_none);
        listTitleView = (TextView) header.findViewById(R.id.list_title);

        relatedPersonView.setOnClickListener(this);
        relatedPersonView.setListener(this);

        icon.setOnClickListener(this);

        // Added as a non-selectable header before any adapter is set, since onLoadFinished sets
        // the adapter later; older ListView versions need headers added before setAdapter.
        parent.addHeaderView(header, null, false);

        MFSingleLineContactGrid grid = relatedPersonView.getGrid();
        // The grid may be absent, in which case no margin is applied.
        if (grid != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) grid.getLayoutParams();
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.usual_padding_left);
            grid.setLayoutParams(params);
        }
        mediaGrid = (MFMediaGrid) header.findViewById(R.id.media_grid);
        mediaGrid.setExpandHeight(true);

        salesProcessLabelItem = header.findViewById(R.id.label_item);
        // Hidden until onActivityCreated decides whether the sales process applies.
        salesProcessLabelItem.setVisibility(View.GONE);
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    /**
     * RelatedPersonView reports a count; it becomes the cap for loadRelatedPersons, which runs at
     * once.
     */
    @Override
    public void onCountChanged(int count) {
        this.maxRelatedCount = count;
        loadRelatedPersons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader 0 is started before the superclass runs; onCreateLoader ignores the saved state
        // passed as args.
        this.getLoaderManager().initLoader(0, savedInstanceState, this);

        super.onActivityCreated(savedInstanceState);
        // 自有客户，可编辑?
        Contact contact = getContact();
        if (contact != null) {
            FragmentActivity context = getActivity();

            String userId = UserInfo.getInstance().getUserId();
            // Lists this customer's type "2" contacts and sets isManager if one of them has the
            // current user's id.
            List<Contact> managers = Contact.listByIds(context, contactId, userId,
                    new String[]{"2"});
            if (managers != null && !managers.isEmpty()) {
                Iterator<Contact> i = managers.iterator();
                while (i.hasNext()) {
                    Contact contact1 = i.next();
                    if (userId.equals(contact1.getContactId())) {
                        isManager = true;
                        break;
                    }
                }
            }
            // A company user is granted manager rights even when not among the listed contacts.
            if (!isManager && UserManager.isCompanyUser(context, UserInfo.getInstance().getUserId())) {
                // 企管
                isManager = true;
            }

            if (this.isManager) {
                editButton.setVisibility(View.VISIBLE);
                ListView parent = this.listView;
                LayoutInflater inflater = getLayoutInflater(savedInstanceState);
                // Managers get an "add contact" footer whose row is remembered in addContactItem
                // for onClick.
                View footer = inflater.inflate(R.layout.form_item_single, parent, false);

                View item = footer.findViewById(R.id.item);
                item.setOnClickListener(this);
                UiUtils.setBackgroundResKeepPadding(item, R.drawable.bg_pref_item_divider_none);

                TextView textView = (TextView) footer.findViewById(R.id.key);
                textView.setText(R.string.view_customer_contact_list_action_add);

                addContactItem = item;
                parent.addFooterView(footer);
            }
        }

        // 销售流程
        Contact contact1 = this.getContact();
        if (contact1 != null) {
            FragmentActivity context = getActivity();
            String userId = UserInfo.getInstance().getUserId();

            // The sales-process entry is shown only when both the active app record and the
            // behavior record exist for this user.
            if (AppRecord.existsActive(context, "737373", userId)
                    && BehaviorRecord.exists(context, "7373733",
                    userId)) {
                salesProcessLabelItem.setVisibility(View.VISIBLE);

                TextView labelView = (TextView) salesProcessLabelItem.findViewById(R.id.label);
                TextView keyView = (TextView) salesProcessLabelItem.findViewById(R.id.key);
                // Only assigned here, so it stays null when the check above fails.
                salesProcessItem = salesProcessLabelItem.findViewById(R.id.item);
                salesProcessItem.setOnClickListener(this);
                UiUtils.setBackgroundResKeepPadding(salesProcessItem,
                        R.drawable.bg_pref_item_divider_none);

                labelView.setText(R.string.customer_info_sales_process);
                keyView.setText(R.string.customer_info_action_view_sales_process);
            }

            // The related strip is shown only when the customer record exists.
            relatedPersonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the related strip with up to maxRelatedCount persons, type "2" contacts first and type
     * "1" contacts for the remaining slots. For example, with a cap of 5 and 3 type "2" contacts,
     * all 3 are taken, maxCount drops to 2 and at most 2 type "1" contacts follow.
     */
    private void loadRelatedPersons() {
        int maxCount = this.maxRelatedCount;
        ArrayList<Contact> persons = new ArrayList<Contact>();
        List<Contact> managers = Contact.listByIdsWithLimit(getActivity(), contactId,
                UserInfo.getInstance().getUserId(), new String[]{"2"}, maxCount);
        if (managers != null && !managers.isEmpty()) {
            int mSize = managers.size();
            // Trims the result to the cap in case the query returned more rows than asked for.
            if (mSize > maxCount) {
                for (int i = 0; i < maxCount; i++) {
                    persons.add(managers.get(i));
                }
                mSize = maxCount;
            } else {
                persons.addAll(managers);
            }
            maxCount = maxCount - mSize;
        }

        List<Contact> members = null;
        // Type "1" contacts are queried only when slots remain, so members stays null otherwise.
        if (maxCount > 0) {
            members = Contact.listByIdsWithLimit(getActivity(), contactId, UserInfo.getInstance()
                    .getUserId(), new String[]{"1"}, maxCount);
            if (members != null && !members.isEmpty()) {
                int mSize = members.size();
                if (mSize > maxCount) {
                    for (int i = 0; i < maxCount; i++) {
                        persons.add(members.get(i));
                    }
                } else {
                    persons.addAll(members);
                }
            }
        }

        RelatedPersonView personView = this.relatedPersonView;
        UserInfo.getInstance().getUserId();
        personView.setPersons(persons);

        if (managers != null && !managers.isEmpty()) {
            // persons holds its own references, so clearing the query lists afterwards does not
            // empty the strip.
            managers.clear();
        }
        if (members != null && !members.isEmpty()) {
            members.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                String contactId = getContactId();
                FragmentActivity context = getActivity();
                String userId = UserInfo.getInstance().getUserId();
                // The customer editor opens only if the customer still exists locally for this
                // user.
                boolean exists = Contact.existsContact(context, contactId, userId);
                if (exists) {
                    // 编辑客户
                    Intent intent = EditCustomer.createContactIntent(getActivity(), contactId);
                    startActivityForResult(intent, 1);
                }
                break;
            }
            case R.id.item: {
                // The footer and the sales-process row share R.id.item, so they are told apart by
                // reference.
                if (v == salesProcessItem) {
                    Contact contact1 = this.getContact();
                    if (contact1 != null) {
                        // The customer id is passed to the widget screen under the
                        // "widget_sales_process_item_list" key.
                        Bundle args = new Bundle();
                        args.putString("widget_sales_process_item_list",
                                contactId);
                        Intent intent = WidgetActivity.createIntent(getActivity(), "737373",
                                null, "7373733", args);
                        startActivity(intent);
                    }
                } else if (v == addContactItem) {
                    Intent intent = EditCustomerContact.createIntent(getActivity(), contactId);
                    startActivityForResult(intent, 2);
                }
                break;
            }
            case R.id.related_item: {
                // Its result arrives as request code 4 and reloads the strip.
                Intent intent = ContactRelatedMembers.createIntent(getActivity(), contactId);
                startActivityForResult(intent, 4);
                break;
            }
            default:
                // All other clicks, such as the icon, go to the base class.
                super.onClick(v);
        }
    }

    /**
     * Add props to prop container (exclude action)
     *
     * @param contact Un-use
     * @param userId 当前用户 ID
     */
    @Override
    protected synchronized void addContactProps(LayoutInflater inflater, Contact contact, String userId) {
        // Hidden first and shown again only if an "o_region" property with a value is found below.
        position.setVisibility(View.GONE);

        String propType = "o_phone";
        ArrayList<ContactProperty> cps = queryProps(userId);
        if (cps != null && !cps.isEmpty()) {
            String title = getString(R.string.customer_info_prop_phone);
            int icon = R.layout.pref_item_multi_lines;
            // Groups are added in a fixed order (phone, email, website, address, remark, custom),
            // each from the same property list; the custom group passes no title.
            addMultiValueProps
                    (inflater, propType, title, icon, -2, cps);

            propType = "o_email";
            title = getString(R.string.customer_info_prop_email);
            icon = R.layout.pref_item_multi_lines;
            addMultiValueProps
                    (inflater, propType, title, icon, -3, cps);

            propType = "o_website";
            title = getString(R.string.customer_info_prop_website);
            icon = R.layout.pref_item_multi_lines;
            addMultiValueProps
                    (inflater, propType, title, icon, -5, cps);

            propType = "o_address";
            title = getString(R.string.customer_info_prop_address);
            icon = R.layout.pref_item_multi_lines;
            addMultiValueProps(inflater, propType, title, icon, -100,
                    cps);

            propType = "o_desc";
            title = getString(R.string.customer_info_prop_remark);
            icon = R.layout.pref_item_multi_lines;
            addMultiValueProps
                    (inflater, propType, title, icon, -4, cps);

            propType = "o_custom";
            icon = R.layout.pref_item_multi_lines;
            addMultiValueProps
                    (inflater, propType, null, icon, -102, cps);

            // Clear previously added photos
            if (photoAdapter != null) {
                // Emptying the existing items keeps photos from piling up when props are added
                // again.
                List<MediaItem> mediaItems = photoAdapter.getItems();
                if (mediaItems != null) {
                    mediaItems.clear();
                }
            }
            for (ContactProperty cp : cps) {
                String type = cp.getKey();
                if ("o_region".equals(type)) {
                    String positionId = cp.getValue();
                    if (!StringUtil.isEmpty(positionId)) {
                        position.setVisibility(View.VISIBLE);
                        // The region value is turned into display text by ContactManager.identity.
                        position.setText(ContactManager.identity(positionId));
                    }
                } else if ("o_photo".equals(type)) {
                    // The adapter and its click listener are bound to the grid once, on the first
                    // photo found.
                    if (photoAdapter == null) {
                        photoAdapter = new MediaListAdapter(getActivity());
                        mediaGrid.setMediaController(photoAdapter);
                        mediaGrid.setItemListener(new CustomerPhotoClickListener(this));
                    }
                    photoAdapter.addMediaItem(null, null, 0L, null, null, cp.getValue());
                }
            }

            // The grid is shown only when at least one photo was added.
            if (photoAdapter != null && photoAdapter.getCount() > 0) {
                mediaGrid.setVisibility(View.VISIBLE);
                mediaGrid.updateFlags(false);
            } else {
                mediaGrid.setVisibility(View.GONE);
            }

            // The query list is cleared once all groups and photos have been built from it.
            cps.clear();
        } else {
            mediaGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        // Loader args are ignored; the loader is built from fixed settings plus this customer's id
        // and the current user.
        return new ContactLoader(getActivity(), 0,
                16, null, false, contactId, UserInfo.getInstance()
                .getUserId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition includes the header offset, and a header or footer yields no Contact,
        // which the null check skips.
        Contact person = (Contact) parent.getItemAtPosition(position);
        // Only contacts of type 5 open a detail screen, started with request code 3.
        if (person != null && person.getType() == 5) {
            Intent intent = ContactInfo.createIntentWithAvatar(getActivity(), person.getType()
                    , person.getContactId(), person.getName(), person.getAvatar(), readOnly);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> data) {
        if (personAdapter == null) {
            personAdapter = new ContactListAdapter2(getActivity());
            // On the first result the adapter is created with the data and attached; later results
            // swap the list and notify.
            personAdapter.setItems(data);
            listView.setAdapter(personAdapter);
        } else {
            personAdapter.setItems(data);
            personAdapter.notifyDataSetChanged();
        }

        if (isManager || (data != null && !data.isEmpty())) {
            listTitleView.setVisibility(View.VISIBLE);
        } else {
            listTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
    }
}
