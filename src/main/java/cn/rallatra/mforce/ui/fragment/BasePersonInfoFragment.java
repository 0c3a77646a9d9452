/*
 * Shows a person's details: a header with avatar, name and organisation/position, a list of
 * property rows built from the contact record and its stored properties, and a row of action
 * buttons. onCreate reads the arguments, onViewCreated finds the views, and onActivityCreated
 * registers a content observer, loads the contact from the local database and, when one is found,
 * sends the server a request for fresher data. Database changes reach the fragment through
 * PersonInfoObserver, which either posts message 0 to the shared handler, handled as a reload by
 * handleMessage, or, while paused, sets needsRefresh for onResume. Each reload recycles the old
 * rows through viewPool so addPropItem can reuse them instead of inflating new ones. Row clicks
 * are dispatched in onClick by the negative ids given to each row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.UserBatch;
import cn.rallatra.mforce.logic.transport.data.UserIdRef;
import cn.rallatra.mforce.ui.ContactIconDisplay;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Subclasses supply the layout, extra rows and buttons through the protected hooks; paused and
 * needsRefresh are package-visible so PersonInfoObserver can read and set them.
 */
public abstract class BasePersonInfoFragment extends ContactFragmentBase implements Handler.Callback, View.OnClickListener {

  /**
   * Created at construction with this fragment as callback, so messages posted by
   * PersonInfoObserver land in handleMessage on the thread that built the fragment.
   */
  protected Handler handler = new Handler(this);

  protected LinearLayout propsContainer;

  protected LinearLayout actionsContainer;

  protected TextView position;

  protected TextView name;

  protected ContactIcon icon;

  protected LayoutInflater layoutInflater;

  /**
   * Recycled property rows, keyed by the layout resource they were inflated from; filled by
   * rebuildProps, drained by addPropItem, and emptied and dropped in onDestroyView.
   */
  protected SparseArray<Stack<View>> viewPool;
  /**
   * Created on the first addButton call and shared by every later button, so all buttons get the
   * same margins.
   */
  protected LinearLayout.LayoutParams buttonLayoutParams;

  /**
   * Stores the common contact arguments through putContactArgs and adds the avatar under
   * "contact_avatar", which onCreate reads back into avatarUrl; it must run before the fragment is
   * added.
   */
  protected static void setFragmentArguments(
    Fragment fragment,
    int type,
    String id,
    String name,
    String avatar,
    boolean readOnly) {

    final Bundle bd = new Bundle();
    putContactArgs(bd, type, id, name, readOnly);
    bd.putString("contact_avatar", avatar);
    fragment.setArguments(bd);
  }

  /**
   * Reads the contact from the local database for the signed-in user and stores it in contact
   * before the onContactLoaded hook runs, then binds the header and rebuilds the rows. When no
   * contact is found, both containers are hidden and contact stays null, which blocks the reloads
   * in handleMessage and onResume and all row clicks.
   */
  private void loadContactInfo(String id, boolean first) {
    String userId = UserInfo.getInstance().getUserId();
    final Context activity = getActivity();
    Contact contact = Contact.getContactDetail(activity, id, userId);
    this.contact = contact;
    onContactLoaded(contact, first);

    if (contact != null) {

      bindContact(contact);

      LayoutInflater inflater = getInflater();

      rebuildProps(inflater, contact, id);

      // addExtraProps runs only on the first load that finds a contact; hasLoaded then stays true,
      // so later reloads skip it.
      if (!hasLoaded) {
        hasLoaded = true;

        addExtraProps(inflater);
      }

      propsContainer.setVisibility(View.VISIBLE);
      actionsContainer.setVisibility(View.VISIBLE);
    } else {
      propsContainer.setVisibility(View.GONE);
      actionsContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Every current row is pushed onto the pool stack for the layout id stored in its tag_layout
   * tag, the container is emptied, and addContactProps adds rows again, popping matching layouts
   * from the pool. Any child of propsContainer must therefore carry an Integer tag_layout tag, as
   * the rows made by addPropItem do. For example, three pref_item_multi_lines rows and one mobile
   * row leave stacks of three and one, and a rebuild with two phones reuses two of the three.
   */
  private void rebuildProps(LayoutInflater inflater, Contact contact, String contactId) {

    final ViewGroup container = propsContainer;
    final int count = container.getChildCount();

    // recycle the current rows, keyed by their layout id
    for (int i = 0; i < count; i++) {
      final View child = container.getChildAt(i);
      final int tag = (Integer)child.getTag(R.id.tag_layout);

      if (viewPool == null) {
        viewPool = new SparseArray<Stack<View>>();
      }

      Stack<View> stack = null;
      stack = viewPool.get(tag);
      if (stack == null) {
        stack = new Stack<View>();
        viewPool.put(tag, stack);
      }

      stack.push(child);
    }

    // A view must leave its container before it can be added again, so the rows are detached only
    // after all are pooled and before any is reused.
    container.removeAllViews();

    // add props
    addContactProps(inflater, contact, contactId);

    // Backgrounds are applied only when at least one row was added.
    if (propsContainer.getChildCount() > 0) {
      refreshLayout();
    }
  }

  /**
   * Hook that runs once, after the rows of the first successful load are built.
   */
  protected void addExtraProps(LayoutInflater inflater) {}

  protected int getLayoutId() {
    return R.layout.contact_info_person;
  }

  /**
   * A mobile row gets id -1, which onClick dials, and its inner sms button opens a text message to
   * the same number.
   */
  protected final View addMobileItem(LayoutInflater inflater, String key, String value) {
    final View item = addPropItem(inflater, key, value, R.layout.person_info_mobile_item, -1);
    item.findViewById(R.id.sms).setOnClickListener(this);

    return item;
  }

  /**
   * Pops a recycled view of layoutId from the pool, or inflates a new one tagged with layoutId so
   * rebuildProps can pool it later. It then fills the key and value texts, gives the row idOnClick
   * as its view id and appends it to propsContainer. onClick switches on that id: -1 and -2 dial,
   * -3 mails, -5 opens a web page. A null value is shown and copied as an empty string.
   */
  protected final View addPropItem(
    LayoutInflater inflater,
    String title,
    String value,
    int layoutId,
    int idOnClick) {

    Stack<View> stack = null;
    if (viewPool == null) {
      viewPool = new SparseArray<Stack<View>>();
    }

    stack = viewPool.get(layoutId);
    if (stack == null) {
      stack = new Stack<View>();
      viewPool.put(layoutId, stack);
    }

    View view;
    if (stack.empty()) {
      view = inflater.inflate(layoutId, propsContainer, false);
      // The tag is set only at inflation; a recycled view keeps the tag it was given then.
      view.setTag(R.id.tag_layout, layoutId);
    } else {
      view = stack.pop();
    }

    UiUtils.setKeyText(view, title);
    if (value == null) {
      value = "";
    }
    UiUtils.setValueText(view, value);
    view.setId(idOnClick);
    view.setOnClickListener(this);

    // One LayoutParams instance is created on first use and shared by every row.
    if (itemLayoutParams == null) {
      itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                       LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    propsContainer.addView(view, itemLayoutParams);

    UiUtils.setTextToCopy(view, value);
    UiUtils.enableCopyContextMenu(view);

    return view;
  }

  protected LinearLayout.LayoutParams itemLayoutParams;

  /**
   * Adds a chat button with the given id only when AppRecord.existsActive reports an active record
   * for that app id and user. No button is added when the contact is the signed-in user or the
   * contact this screen was opened from ("from_chatting_contact_id"). It reads contact, so call it
   * only after a contact has loaded.
   */
  protected final void addChatButton(LayoutInflater inflater, Context activity, int id) {
    String userId = UserInfo.getInstance().getUserId();
    String contactId = contact.getContactId();

    String from = null;
    Bundle args = getArguments();
    if (args != null) {
      from = args.getString("from_chatting_contact_id");
    }

    if (!StringUtil.equalsNonNull(userId, contactId) && !StringUtil.equalsNonNull(from, contactId)) {
      if (AppRecord.existsActive(activity, "515151", userId)) {
        addButton(inflater, getString(R.string.person_info_action_chat), id);
      }
    }
  }

  protected void addMobileProp(LayoutInflater inflater, Contact contact) {
    String mobile = contact.getMobile();
    if (!StringUtil.isEmpty(mobile)) {
      final String title = getString(R.string.person_info_prop_mobile);
      addMobileItem(inflater, title, mobile);
    }
  }

  /**
   * addAllProps consumes the queried property list, which is cleared afterwards; a null list is
   * passed through, and each adder skips it.
   */
  protected void addContactProps(LayoutInflater inflater, Contact contact, String contactId) {
    ArrayList<ContactProperty> props = queryProps(contactId);
    addAllProps(inflater, contact, props);
    if (props != null) {
      props.clear();
    }
  }

  /**
   * Row order on screen follows the call order: contact phone, then "o_phone" properties, then
   * contact mobile and "o_mobile", then "o_vpm", then contact email and "o_email", and last the
   * newest remark.
   */
  protected void addAllProps(LayoutInflater inflater, Contact contact, ArrayList<ContactProperty> props) {
    addPhoneProp(inflater, contact);
    String title = getString(R.string.person_info_prop_phone);
    addPhoneProps(inflater, props, title);

    addMobileProp(inflater, contact);

    addMobileProps(inflater, props);

    addVpmProps(inflater, props);

    final PickerBridge bridge = AppConfig.defaultService;
    addEmailProp(inflater, contact);
    title = getString(R.string.person_info_prop_email);
    addEmailProps(inflater, props, title);

    addRemarkProps(inflater, props);
  }

  /**
   * Buttons go into actionsContainer with the blue background and are not pooled; the given id is
   * what onClick receives.
   */
  protected final void addButton(LayoutInflater inflater, String buttonText, int id) {
    final Button btn = (Button)inflater.inflate(R.layout.btn_normal, actionsContainer, false);
    btn.setBackgroundResource(R.drawable.btn_blue);
    btn.setText(buttonText);
    btn.setId(id);
    btn.setOnClickListener(this);
    final LinearLayout.LayoutParams lp;

    if (buttonLayoutParams == null) {
      lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                         LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.topMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_height);
      lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_left);
      lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.button_group_space_right);

      buttonLayoutParams = lp;
    } else {
      lp = buttonLayoutParams;
    }

    actionsContainer.addView(btn, lp);
  }

  /**
   * Adds one row, in list order, per property whose key equals key and whose value is non-empty.
   * The row title is the property's sub-key when it has one and title otherwise. A null or empty
   * list adds nothing.
   */
  protected final void addMultiValueProps(LayoutInflater inflater,
      String key,
      String title,
      int layoutId,
      int id,
      ArrayList<ContactProperty> props) {
    if (props != null && !props.isEmpty()) {
      for (ContactProperty property : props) {
        if (StringUtil.equalsNonNull(key, property.getKey())) {
          final String value = property.getValue();
          if (!StringUtil.isEmpty(value)) {
            final String sub = property.getSubKey();
            if (!StringUtil.isEmpty(sub)) {
              addPropItem(inflater, sub, value, layoutId, id);
            } else {
              addPropItem(inflater, title, value, layoutId, id);
            }
          }
        }
      }
    }
  }

  /**
   * Same filtering as addMultiValueProps for "o_mobile", but each row is built with addMobileItem
   * so it also gets the sms button.
   */
  protected void addMobileProps(final LayoutInflater inflater, ArrayList<ContactProperty> props) {
    final String titleTemplate = getString(R.string.person_info_prop_mobile);
    if (props != null && !props.isEmpty()) {
      for (ContactProperty property : props) {
        if ("o_mobile".equals(property.getKey())) {
          final String value = property.getValue();
          if (!StringUtil.isEmpty(value)) {
            final String sub = property.getSubKey();
            if (!StringUtil.isEmpty(sub)) {
              addMobileItem(inflater, sub, value);
            } else {
              addMobileItem(inflater, titleTemplate, value);
            }
          }
        }
      }
    }
  }

  /**
   * Phone rows use id -2, which onClick dials.
   */
  protected final void addPhoneProps(LayoutInflater inflater, ArrayList<ContactProperty> props, String title) {
    addMultiValueProps(inflater,
                       "o_phone",
                       title,
                       R.layout.pref_item_multi_lines,
                       -2,
                       props);
  }

  /**
   * The layout from getLayoutId must contain the name, position, props and actions views and the
   * title-left back button, since later code uses them without null checks; the icon and not-found
   * views are optional here.
   */
  protected void initViews(View view, Bundle savedInstanceState) {
    UiUtils.setTextViewRes(view, R.string.person_info_title);
    icon = (ContactIcon)view.findViewById(R.id.icon);

    name = (TextView)view.findViewById(R.id.name);
    position = (TextView)view.findViewById(R.id.position_name);
    propsContainer = (LinearLayout)view.findViewById(R.id.props);
    actionsContainer = (LinearLayout)view.findViewById(R.id.actions);

    if (icon != null) {
      icon.setOnClickListener(this);
    }

    final Button backBtn = UiUtils.setupTitleLeftBack(view, this);
    backBtn.setText(R.string.back);

    notFoundView = view.findViewById(R.id.not_found);
  }

  /**
   * When an organisation name exists, the position line shows the organisation and position
   * through person_info_position_format; otherwise it shows the position alone, or empty text when
   * that is null too.
   */
  protected void bindContact(Contact contact) {
    icon.setIconByType(contact.getType(), contact.getContactId(), contact.getAvatar());

    String name = contact.getName();
    this.name.setText(name != null ? name : "");

    if (contact.getOrgName() != null) {
      this.position.setText(getString(R.string.person_info_position_format,
                                      contact.getOrgName(),
                                      contact.getPosition() != null ? contact.getPosition() : ""));
    } else {
      this.position.setText(contact.getPosition() != null ? contact.getPosition() : "");
    }
  }

  protected void onContactLoaded(Contact contact, boolean first) {}

  /**
   * Reload entry point for subclasses; it never passes first as true.
   */
  protected final void loadContact(String id) {
    loadContactInfo(id, false);
  }

  protected final ArrayList<ContactProperty> queryProps(String contactId) {
    String userId = UserInfo.getInstance().getUserId();
    return ContactProperty.queryByContact(getActivity(), userId, contactId);
  }

  protected void refreshLayout() {
    UiUtils.setSingleItemBackgrounds(propsContainer);
  }

  /**
   * VPM rows reuse the mobile row layout and id -1, so onClick dials them.
   */
  protected final void addVpmProps(final LayoutInflater inflater, ArrayList<ContactProperty> props) {
    addMultiValueProps(inflater,
        "o_vpm",
        getString(R.string.person_info_prop_vpm),
        R.layout.person_info_mobile_item,
        -1,
        props);
  }

  /**
   * Email rows use id -3, which onClick turns into a mail intent.
   */
  protected final void addEmailProps(LayoutInflater inflater, ArrayList<ContactProperty> props, String title) {
    addMultiValueProps(inflater,
                       "o_email",
                       title,
                       R.layout.pref_item_multi_lines,
                       -3,
                       props);
  }

  protected final void addPhoneProp(LayoutInflater inflater, Contact contact) {
    final String titleTemplate = getString(R.string.person_info_prop_phone);
    addPhoneRow(inflater, contact, titleTemplate);
  }

  protected final void addPhoneRow(LayoutInflater inflater, Contact contact, String title) {
    final String phone = contact.getPhone();
    if (!StringUtil.isEmpty(phone)) {
      addPropItem(inflater, title, phone, R.layout.pref_item_multi_lines, -2);
    }
  }

  protected final void addEmailProp(LayoutInflater inflater, Contact contact) {
    final String title = getString(R.string.person_info_prop_email);
    addEmailRow(inflater, contact, title);
  }

  protected final void addEmailRow(LayoutInflater inflater, Contact contact, String title) {
    final String email = contact.getEmail();
    if (!StringUtil.isEmpty(email)) {
      addPropItem(inflater, title, email, R.layout.pref_item_multi_lines, -3);
    }
  }

  /**
   * Keeps only the "o_remark" property with the greatest last-modify time, and the first one seen
   * wins ties because the comparison is strict. A remark whose time is not above zero is never
   * picked. For example, times 5, 9, 9 keep the first property with time 9. The remark row uses id
   * -4, which onClick ignores.
   */
  protected final void addRemarkProps(LayoutInflater inflater, ArrayList<ContactProperty> props) {
    // only the most recently modified remark is shown
    ArrayList<ContactProperty> single = null;
    if (props != null && !props.isEmpty()) {
      long updateTime = 0;
      for (ContactProperty property : props) {
        if ("o_remark".equals(property.getKey())) {
          final long lut = property.getLastModifyTime();

          if (lut > updateTime) {
            updateTime = lut;
            if (single == null) {
              single = new ArrayList<ContactProperty>();
            } else {
              single.clear();
            }

            single.add(property);
          }
        }
      }
    }

    String title = getString(R.string.person_info_prop_remark);
    addMultiValueProps(inflater, "o_remark", title, R.layout.pref_item_multi_lines, -4, single);

    if (single != null) {
      single.clear();
    }
  }

  /**
   * Returns the value text only for a direct child of propsContainer, so any other view yields
   * null and the click handlers then do nothing.
   */
  private String getValueText(View view) {
    if (propsContainer != null && propsContainer.indexOfChild(view) >= 0) {
      return ((TextView)view.findViewById(R.id.value)).getText().toString();
    }

    return null;
  }

  /**
   * Message 0 is the debounced change signal from PersonInfoObserver. It reloads only while the
   * fragment is attached and a contact had been found, and it returns true whenever it is
   * attached, even when nothing reloads.
   */
  @Override
  public boolean handleMessage(Message msg) {
    if (isAdded()) {
      switch (msg.what) {
        case 0:
          if (contact != null) {
            loadContactInfo(contactId, false);
          }
          return true;
      }
    }

    return false;
  }

  /**
   * Subclasses return true to show the title bar's right button; onActivityCreated reads this
   * once.
   */
  protected boolean isTitleVisible() {
    return false;
  }

  protected PersonInfoObserver contactObserver;

  protected String avatarUrl;

  protected boolean hasLoaded;

  private View notFoundView;

  /**
   * @return the cached layout inflater
   */
  protected final LayoutInflater getInflater() {

    if (layoutInflater == null) {
      layoutInflater = LayoutInflater.from(getActivity());
    }

    return layoutInflater;
  }

  /**
   * @return the contactId
   */
  protected final String getContactId() {
    return contactId;
  }

  /**
   * @return the contactType
   */
  protected final int getContactType() {
    return contactType;
  }

  /**
   * @return the readOnly flag
   */
  protected final boolean isReadOnly() {
    return readOnly;
  }

  /**
   * @return the contact
   */
  protected final Contact getContact() {
    return contact;
  }

  protected final ViewGroup getPropsContainer() {
    return propsContainer;
  }

  /**
   * Filled from the arguments in onCreate; without a "contact_id" argument it stays null, and
   * onActivityCreated skips the load.
   */
  protected String contactId;
  protected int contactType;
  protected boolean readOnly;
  /**
   * Set by each load, and null until a load finds the contact.
   */
  protected Contact contact;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The observer watches CpUris.cpUri and its descendants and is removed in onDestroyView; it
    // posts to handler, so reloads run on that handler's thread.
    contactObserver = new PersonInfoObserver(this, handler);
    getActivity().getContentResolver().registerContentObserver(CpUris.cpUri, true, contactObserver);

    Bundle args = getArguments();
    // The load runs only when there is a contact id, and only this call passes first as true.
    if (contactId != null) {
      loadContactInfo(contactId, true);

      if (contact != null) {
        // ask the server for the latest contact info
        String contactId = this.contactId;
        // The request carries one user id parsed from contactId, so the id must be a decimal
        // number; the batch is serialised to JSON as the message data. A send failure is only
        // logged, and the locally loaded data stays on screen.
        MqttMessage message = new MqttMessage();
        message.setAppId("505050");
        ServiceCalls.fillCommonFields(message);
        message.setType("3005");
        message.prepare();
        message.setId(AppMsgManager.nextMessageId());
        UserIdRef userRef = new UserIdRef();
        userRef.setId(Long.parseLong(contactId));
        ArrayList<UserIdRef> users = new ArrayList<UserIdRef>();
        users.add(userRef);
        UserBatch batch = new UserBatch();
        batch.users = users;
        message.setData(GsonHolder.getGson().toJson(batch));
        try {
          NetworkUtils2.send(message);
        } catch (Exception e) {
          AppLogger.logError("BasePersonInfoFragment", "sendGetContactInfo error.", e);
        }
      }
    }

    // Reached both when no id was given and when the database had no match; in either case the
    // not-found view is shown.
    if (contact == null) {
      // set all the possible data given
      String name = args.getString("contact_name");
      this.name.setText(name != null ? name : "");

      icon.setIconByType(contactType, contactId, avatarUrl);
      if (notFoundView != null) {
        notFoundView.setVisibility(View.VISIBLE);
      }
    }

    // The right title button is looked up in both branches and must exist in the layout;
    // isTitleVisible only chooses its visibility.
    if (isTitleVisible()) {
      View right = UiUtils.findTitleRightButton(getView());
      right.setVisibility(View.VISIBLE);
    } else {
      View right = UiUtils.findTitleRightButton(getView());
      right.setVisibility(View.GONE);

    }
  }

  /**
   * A tap on the avatar always opens the full-size view, with the loaded contact's avatar or,
   * failing that, avatarUrl from the arguments. Other taps act only once a contact is loaded,
   * except the back button, which always works.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.icon) {
      String avatar;
      if (contact != null) {
        avatar = contact.getAvatar();
      } else {
        avatar = this.avatarUrl;
      }

      final Intent intent = ContactIconDisplay.createIntent(getActivity(), avatar, contactType);
      ContactIconDisplay.startWithAnimation(getActivity(),
                                            intent,
                                            R.anim.avatar_animation_in_from_person_info,
                                            R.anim.avatar_animation_out_from_person_info);
    } else if (contact != null || v.getId() == R.id.title_left_btn) {
      // property rows carry the negative ids passed to addPropItem
      switch (v.getId()) {
        case -5: {
          String website = getValueText(v);
          if (!StringUtil.isEmpty(website)) {
            try {
              final Uri uri;
              if (!website.contains("http://") && !website.contains("https://")) {
                uri = Uri.parse("http://" + website);
              } else {
                uri = Uri.parse(website);
              }

              startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ex) {
              ex.printStackTrace();
            }
          }

          break;
        }
        case -3: {

          final String value = getValueText(v);
          if (!StringUtil.isEmpty(value)) IntentUtil.sendMail(getActivity(), value);

          break;
        }
        case -2:
        case -1: {
          String value = getValueText(v);
          if (!StringUtil.isEmpty(value)) {
            IntentUtil.dial(getActivity(), value);
          }
          break;
        }
        // The sms button sits inside a mobile row, so the number is read from its parent row.
        case R.id.sms: {
          final String value = getValueText((View)v.getParent());
          if (!StringUtil.isEmpty(value)) IntentUtil.sendSms(getActivity(), value, null);
          break;
        }
        case R.id.title_left_btn: {
          getActivity().onBackPressed();
          break;
        }
        default: {
          // Unknown event.
        }
      }
    }
  }

  /**
   * Absent keys default to contactType 1 and readOnly true; with no bundle at all, the fields keep
   * their defaults of 0 and false.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    if (args != null) {
      contactId = args.getString("contact_id");
      contactType = args.getInt("contact_type", 1);
      readOnly = args.getBoolean("read_only", true);

      avatarUrl = args.getString("contact_avatar");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  /**
   * Unregisters the observer and drops any pending message 0 so no reload runs against a destroyed
   * view, then empties the pool so recycled rows are not carried into the next view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (contactObserver != null) {
      getActivity().getContentResolver().unregisterContentObserver(contactObserver);
    }

    // avoid further handling
    if (handler != null) {
      handler.removeMessages(0);
    }

    if (viewPool != null) {
      final int size = viewPool.size();
      for (int i = 0; i < size; i++) {
        final Stack<View> stack = viewPool.valueAt(i);
        if (stack != null) {
          stack.clear();
        }
      }

      viewPool.clear();
      viewPool = null;
    }
  }

  /**
   * Set by onPause and cleared by onResume; PersonInfoObserver reads it to choose between posting
   * a reload and setting needsRefresh.
   */
  boolean paused;

  @Override
  public void onPause() {
    super.onPause();

    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();

    paused = false;

    // Any number of changes seen while paused cause a single reload here, and only if a contact
    // had been loaded.
    if (needsRefresh) {
      needsRefresh = false;

      if (contact != null) {
        loadContactInfo(contactId, false);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews(view, savedInstanceState);
  }

  /**
   * Set by PersonInfoObserver while paused, and consumed in onResume.
   */
  boolean needsRefresh;
}
