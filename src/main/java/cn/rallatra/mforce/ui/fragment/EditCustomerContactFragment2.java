/*
 * Adds a new contact or edits an existing one, depending on whether the arguments carry
 * "customer_id" or "contact_id". onViewCreated binds the views and click handlers first;
 * onActivityCreated then fills them from the stored contact and its properties and, in edit mode,
 * adds a delete button. Each field row opens an editor activity whose request code is the row's
 * index in fieldContainer, and onActivityResult writes the returned text back into that row. The
 * title's right OK button sends an add or edit request through ContactManager, and onDelayedResult
 * handles results by request id, toasting the outcome and finishing on success. fieldEdited is set
 * by every accepted edit and makes isSelectable show a discard confirmation.
 */
package cn.rallatra.mforce.ui.fragment;

import static cn.rallatra.android.framework.util.StringUtil.isEmpty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.ui.CustomerInfoAddNew;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.android.framework.util.LogUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加/修改联系人
 */
public final class EditCustomerContactFragment2 extends ProgressDialogFragment
		implements DatePickerDialog.OnDateSetListener, View.OnClickListener, BooleanChecker {

	/**
	 * Request code for the customer picker. It is kept apart from row indices, which
	 * onActivityResult treats as the request codes of every other field.
	 */
	private static final int REQUEST_FILED_CUSTOMER_NAME = 3004;

	/**
	 * Request code for adding a custom field row.
	 */
	private static final int REQUEST_FILED_ADD_NEW_ITEM = 256;

	private TextView customerNameView;

	private ImageView customerArrow;

	private TextView nameView;

	private TextView mobileView;

	private TextView phoneView;

	private TextView positionView;

	private TextView emailView;

	private TextView birthdayView;

	private TextView websiteView;

	private TextView addressView;

	private TextView remarkView;

	private View customerNameItem;

	private ViewGroup fieldContainer;

	private String contactId; // 编辑哪个用户

	private String customerId; // 客户id

	/**
	 * Created on the first birthday tap and reused until the view is destroyed.
	 */
	private DatePickerDialog datePickerDialog;

	private LinearLayout actionContainer;

	private LinearLayout.LayoutParams buttonLayoutParams; // 删除按钮的参数

	/**
	 * True once any field change is accepted. It is cleared at the end of onActivityCreated, so
	 * filling the form from storage does not count as an edit.
	 */
	private boolean fieldEdited;

	private LinearLayout extraFieldContainer;
	/**
	 * Extra properties submitted with the contact: loaded ones carry their numeric id and added
	 * ones have none. Rows are shown only for non-empty values, but every entry is submitted.
	 */
	private ArrayList<MetaData> customFields;

	/**
	 * Discard prompt, kept so onDestroyView can dismiss it.
	 */
	private AlertDialog confirmDialog;

	/**
	 * 添加为某个客户添加联系人
	 * 
	 * @param cid
	 *            所属客户ID
	 */
	public static EditCustomerContactFragment2 newInstanceForCustomer(String cid) {
		Bundle b = new Bundle();
		b.putString("customer_id", cid);
		EditCustomerContactFragment2 f = new EditCustomerContactFragment2();
		f.setArguments(b);
		return f;
	}

	/**
	 * Adds a key/value row to the extra-field area only when the value is non-empty; an empty
	 * value gets no row at all.
	 */
	private void addInfoRow(LayoutInflater inflater, String key, String value) {
		if (!isEmpty(value)) {
			final View view = inflater.inflate(
					R.layout.user_info_other_view_item, extraFieldContainer,
					false);
			TextView keyView = (TextView) view.findViewById(R.id.key);
			TextView valueView = (TextView) view.findViewById(R.id.value);
			valueView.setGravity(Gravity.RIGHT);
			keyView.setText(key);
			valueView.setText(value);
			view.setOnClickListener(this);
			extraFieldContainer.addView(view);
		}
	}

	/**
	 * 编辑联系人
	 */
	public static EditCustomerContactFragment2 newInstanceForContact(String cid) {
		Bundle b = new Bundle();
		b.putString("contact_id", cid);
		EditCustomerContactFragment2 f = new EditCustomerContactFragment2();
		f.setArguments(b);
		return f;
	}

	/**
	 * Sets customerId for any non-empty id, even when no name is found for it; in that case the
	 * name view keeps its previous text.
	 */
	private void loadCustomerName(String cusId) {
		if (!isEmpty(cusId)) {
			this.customerId = cusId;
			String name = Contact.getNameById(getActivity(), cusId,
					UserInfo.getInstance().getUserId());
			if (name != null) {
				customerNameView.setText(name);
			}
		}
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		// Results can arrive after the fragment is detached, and this check skips the toasts and
		// finishing then. For each request, an error code of 1 counts as success.
		if (isAdded()) {
			dismissProgress();
			switch (result.getRequest().getId()) {
			case 777:
				int code = result.getErrorCode();
				if (code == 1) {
					// A successful delete finishes with an intent carrying delete_success true,
					// while a successful save finishes with a null intent.
					showShortToast(R.string.organization_info_delete_successful);
					Intent intent = new Intent();
					intent.putExtra("delete_success", true);
					finishWithResult(intent);
				} else {
					showShortToast(R.string.organization_info_delete_failed);
				}
				break;
			case 773:
			case 775:
				if (result.getErrorCode() == 1) {
					// The message depends on the mode: a loaded contactId means an edit, otherwise
					// an add.
					showLongToast((contactId != null) ? R.string.edit_customer_contact_edit_successful
							: R.string.edit_customer_contact_add_successful);
					finishWithResult(null);
				} else {
					showLongToast(R.string.edit_customer_contact_err_save_failed);
				}
				break;
			}
		}
	}

	/**
	 * Set by DiscardClickListener before it backs out, so that isSelectable returns false
	 * afterwards instead of showing the prompt again.
	 */
	boolean contactChanged;

	@Override
	public boolean isSelectable() {
		// Returns true after showing the discard prompt when fields were edited and no discard has
		// been confirmed yet; otherwise returns false.
		if (!contactChanged && fieldEdited) {
			confirmDialog = UiUtils.createConfirmDialog(getActivity(),
					new DiscardClickListener(this));
			confirmDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// customer_id presets the owning customer for a new contact; contact_id selects the
		// contact to edit.
		Bundle b = getArguments();
		String cid = null;
		if (b != null) {
			customerId = b.getString("customer_id");
			cid = b.getString("contact_id");
		}

		if (!isEmpty(cid)) {
			final FragmentActivity context = getActivity();
			String uid = UserInfo.getInstance().getUserId();
			Contact c = Contact.getContactDetail(context, cid, uid);
			// A contact id with no stored contact closes the fragment before any view is filled.
			if (c == null) {
				LogUtil.warn("EditCustomerContactFragment", "Editing contact not found");
				closeSelf();
				return;
			}
			// contactId is set only after the contact is found, so edit mode, the edit title and
			// the delete button all depend on a successful load.
			this.contactId = cid;

			ArrayList<ContactProperty> properties = ContactProperty
					.queryByContact(context, uid, cid);

			nameView.setText((c.getName() != null) ? c.getName() : "");
			mobileView.setText((c.getMobile() != null) ? c.getMobile() : "");
			positionView.setText((c.getPosition() != null) ? c.getPosition() : "");
			phoneView.setText((c.getPhone() != null) ? c.getPhone() : "");

			if (properties != null && !properties.isEmpty()) {
				List<MetaData> mobileInfos = new ArrayList<MetaData>();
				List<MetaData> emailInfos = new ArrayList<MetaData>();
				// 其他字段
				List<MetaData> otherInfos = new ArrayList<MetaData>();
				// Properties are routed by key. o_email without a sub key fills the main email
				// view. o_email or o_mobile with a sub key becomes an extra field. o_birthday,
				// o_website, o_address and o_remark fill their own views. Anything else, including
				// o_mobile without a sub key, becomes an extra field. The property id of each
				// extra field must parse as a long, or parsing throws.
				for (ContactProperty p : properties) {
					final String key = p.getKey();
					String text = p.getValue();
					text = text != null ? text : "";
					final String tag = p.getSubKey();
					if ("o_email".equals(key)
							&& isEmpty(tag)) {
						// 主要email
						this.emailView.setText(text);
					} else if ("o_email".equals(key)
							&& !isEmpty(tag)) {
						// 其他email
						emailInfos.add(new MetaData(Long.parseLong(p.getPropertyId()), key, text,
								tag));
					} else if ("o_mobile"
							.equals(key) && !isEmpty(tag)) {
						mobileInfos.add(new MetaData(Long.parseLong(p.getPropertyId()), key,
								text, tag));
					} else if ("o_birthday"
							.equals(key)) {
						// 生日
						birthdayView.setText(text);
					} else if ("o_website"
							.equals(key)) {
						// 网址
						websiteView.setText(text);
					} else if ("o_address"
							.equals(key)) {
						// 地址
						addressView.setText(text);
					} else if ("o_remark".equals(key)) {
						// 联系人备注
						remarkView.setText(text);
					} else {
						otherInfos.add(new MetaData(Long.parseLong(p.getPropertyId()),
								key, text, tag));
					}
				}

				// Extra fields are ordered mobiles first, then emails, then the rest, and this
				// order is used both for display and for submission.
				if (customFields == null) {
					customFields = new ArrayList<MetaData>();
				}
				customFields.addAll(mobileInfos);
				customFields.addAll(emailInfos);
				customFields.addAll(otherInfos);
				for (MetaData info : customFields) {
					addInfoRow(LayoutInflater.from(getActivity()),
							info.getKey(), info.getObj());
				}

				mobileInfos.clear();
				emailInfos.clear();
				otherInfos.clear();
			}

			// The contact's organisation id becomes the customer, which also sets customerId for
			// the save.
			String orgId = c.getOrgId();
			if (!isEmpty(orgId)) {
				loadCustomerName(orgId);
			}
		}

		if (!isEmpty(contactId)) {
			UiUtils.setTextViewRes(getView(), R.string.edit_customer_contact_title_edit);
		} else {
			UiUtils.setTextViewRes(getView(), R.string.edit_customer_contact_title_add);

			// 不能修改所属客户
			if (!isEmpty(customerId)) {
				customerNameItem.setClickable(false);
				customerArrow.setVisibility(View.GONE);
			}
			loadCustomerName(customerId);
		}
		fieldEdited = false;

		// Only edit mode gets a delete button.
		if (contactId != null) {

			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			final String text = getString(R.string.edit_customer_person_delete);
			// 删除按钮
			final Button btn = (Button) inflater.inflate(R.layout.btn_normal,
					actionContainer, false);
			btn.setBackgroundResource(R.drawable.btn_red);
			btn.setText(text);
			// onClick matches the delete button by this id and its parent container in case -1, so
			// it must not collide with a layout id.
			btn.setId(-1); // 特殊ID, 用于onClick区别
			btn.setOnClickListener(this);
			// The layout params are built once and reused if the button is added again.
			if (buttonLayoutParams == null) {
				buttonLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.topMargin = getResources()
						.getDimensionPixelSize(R.dimen.button_group_space_height);
				buttonLayoutParams.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.button_group_space_left);
				buttonLayoutParams.rightMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.button_group_space_right);
			}
			actionContainer.addView(btn, buttonLayoutParams);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results go to the superclass. Any RESULT_OK counts as an edit, even if the
		// value is unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			fieldEdited = true;
			switch (requestCode) {
			case REQUEST_FILED_CUSTOMER_NAME:
				if (data != null) {
					final String cid = data
							.getStringExtra("selected_ids_out");
					// An empty selection keeps the current customer.
					if (!isEmpty(cid)) {
						loadCustomerName(cid);
					}
				}
				break;
			case REQUEST_FILED_ADD_NEW_ITEM:
				final String name = data.getStringExtra("title");
				final String value = data.getStringExtra("text");
				final String fieldType = data.getStringExtra("field_type");
				// Fields added without a field type are stored under "o_custom". The new
				// MetaData has no id, so it is submitted as a new field.
				final String key = isEmpty(fieldType) ? "o_custom"
						: fieldType;
				addInfoRow(LayoutInflater.from(getActivity()), name, value);
				if (customFields == null) {
					customFields = new ArrayList<MetaData>();
				}
				customFields.add(new MetaData(key, value, name));
				break;
			default:
				// Any other request code is the index of a row in fieldContainer, recorded when
				// the row was tapped, and the returned text goes into that row's second child. For
				// example, tapping the row at index 2 starts the editor with code 2, and its
				// result updates that row.
				String t = data.getStringExtra("text");
				ViewGroup parent = (ViewGroup) fieldContainer
						.getChildAt(requestCode);
				TextView tv = (TextView) parent.getChildAt(1);
				tv.setText(t);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		case R.id.title_right_btn:
			// Saving requires a non-empty trimmed name and then a customer, checked in that order;
			// every value is trimmed before sending.
			String name = nameView.getText().toString().trim();
			if (name.length() <= 0) {
				showShortToast(R.string.edit_customer_contact_err_empty_name);
			} else {
				if (isEmpty(customerId)) {
					showShortToast(R.string.edit_customer_name_error_customer_name);
				} else {
					String mobile = mobileView.getText().toString().trim();
					String phone = phoneView.getText().toString().trim();
					String position = positionView.getText().toString().trim();
					String email = emailView.getText().toString().trim();
					String birthday = birthdayView.getText().toString().trim();
					String website = websiteView.getText().toString().trim();
					String address = addressView.getText().toString().trim();
					String remark = remarkView.getText().toString().trim();

					boolean succ = false;
					FragmentActivity context = getActivity();
					if (contactId != null) {
						succ = new ContactManager(context)
								.editCustomerContact(name, position, mobile, email,
										birthday, website, address, remark,
										customerId, phone, customFields,
										contactId,
										new WeakResultCallback(this));
					} else {
						succ = new ContactManager(context)
								.addContact(name, position, mobile, email,
										birthday, website, address, remark,
										customerId, phone, customFields,
										new WeakResultCallback(this));
					}

					// The keyboard is hidden and progress is shown only when ContactManager
					// accepted the request.
					if (succ) {
						UiUtil.hideSoftInput(getActivity(), getView());
						showProgressMessage(getString(R.string.submitting_data));
					}
				}
			}
			break;
		case R.id.phone_num_item:
			// The phone row uses an editor without the byte-length limit, and its request code is
			// the row's index.
			ViewGroup vg1 = (ViewGroup) v;
			TextView tv1 = (TextView) vg1.getChildAt(1);
			String value1 = tv1.getText().toString();
			String title1 = getString(R.string.edit_customer_phone_num);
			id = fieldContainer.indexOfChild(v);
			intent = SingleTextEditor.newNoByteLengthIntent(getActivity(), title1, value1);
			startActivityForResult(intent, id);
			break;
		case R.id.name_item:
		case R.id.mobile_num_item:
		case R.id.position_item:
		case R.id.email_item:
		case R.id.website_item:
		case R.id.address_item:
		case R.id.remark_item:
			// Limits per field: name and mobile allow 32 characters on one line with a hint; email
			// allows 64 on one line; website, address and remark allow 400 over 3 lines; position
			// allows 32 on one line without a hint.
			int maxLength = 32;
			int maxLines;
			boolean hint;
			switch (id) {
			case R.id.name_item:
			case R.id.mobile_num_item:
				maxLines = 1;
				hint = true;
				break;
			case R.id.email_item:
				maxLength = 64;
				maxLines = 1;
				hint = false;
				break;
			case R.id.website_item:
			case R.id.address_item:
			case R.id.remark_item:
				maxLength = 400;
				maxLines = 3;
				hint = false;
				break;
			case R.id.position_item:
			default:
				maxLines = 1;
				hint = false;
				break;
			}
			// The title and current value come from the row's first and second child.
			vg1 = (ViewGroup) v;
			tv1 = (TextView) vg1.getChildAt(0);
			title1 = tv1.getText().toString();
			tv1 = (TextView) vg1.getChildAt(1);
			value1 = tv1.getText().toString();
			int index = fieldContainer.indexOfChild(v);
			switch (id) {
			// Mobile uses the account editor, while the other rows use the lined text editor with
			// the limits above.
			case R.id.mobile_num_item:
				intent = EditLoginAccount.createMobileIntent(getActivity(),
						title1, value1, hint ? getString(
								R.string.hint_input_what, title1) : null, false);
				startActivityForResult(intent, index);
				break;
			default:
				intent = SingleTextEditor.newLinedIntent(getActivity(), title1, value1,
						hint ? getString(R.string.hint_input_what, title1)
								: null, maxLines, maxLength);
				startActivityForResult(intent, index);
				break;
			}
			break;
		case R.id.birthday_item:
			// The picker starts at the stored birthday, or at today when the text is empty. It is
			// then kept, so later taps reopen it on its own date rather than re-reading the text.
			if (datePickerDialog == null) {
				String date = birthdayView.getText().toString().trim();
				Calendar now = Calendar.getInstance();
				if (date.length() > 0) {
					now.setTime(TimeFormatUtil.parseDate(date));
				}
				datePickerDialog = new DatePickerDialog(getActivity(), this,
						now.get(Calendar.YEAR), now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH));
			}
			datePickerDialog.show();
			break;
		case R.id.customer_name_item:
			intent = SelectContactList.buildGroupTypeIntent(getActivity());
			startActivityForResult(intent, REQUEST_FILED_CUSTOMER_NAME);
			break;
		case R.id.add_new_item:
			intent = CustomerInfoAddNew
					.createCustomerContactIntent(getActivity(),
							getString(R.string.edit_customer_new_custom_title));
			startActivityForResult(intent, REQUEST_FILED_ADD_NEW_ITEM);
			break;
		case -1: // 删除联系人
			if (v.getParent() != actionContainer) {
				break;
			}
			// The dialog's OK hands the contact id to DeleteContactClickListener, which sends the
			// delete; cancel only closes the dialog.
			final String id2 = contactId;
			AlertDialog dialog = UiUtils.createDialog(getActivity());
			dialog.setTitle(R.string.tip);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage(getString(R.string.customer_info_delete_person_tip));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), (DialogInterface.OnClickListener) null);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok), new DeleteContactClickListener(
							this, id2));
			dialog.show();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.edit_customer_contact, container,
				false);
		return root;
	}

	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Picking a date counts as an edit. The date is stored as text formatted by TimeFormatUtil
		// and read back from the view on save.
		fieldEdited = true;
		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, monthOfYear);
		date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		birthdayView.setText(TimeFormatUtil.formatDate(date.getTime()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both dialogs are dismissed along with the view and then dropped, so the next birthday
		// tap builds a new picker from the current text.
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		if (datePickerDialog != null) {
			if (datePickerDialog.isShowing()) {
				datePickerDialog.dismiss();
			}
			datePickerDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 左侧按钮
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
		UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

		// All field rows send taps to onClick, which tells them apart by view id.
		view.findViewById(R.id.name_item).setOnClickListener(this);
		view.findViewById(R.id.mobile_num_item).setOnClickListener(this);
		view.findViewById(R.id.phone_num_item).setOnClickListener(this);
		view.findViewById(R.id.position_item).setOnClickListener(this);
		view.findViewById(R.id.email_item).setOnClickListener(this);
		view.findViewById(R.id.birthday_item).setOnClickListener(this);
		view.findViewById(R.id.website_item).setOnClickListener(this);
		view.findViewById(R.id.address_item).setOnClickListener(this);
		view.findViewById(R.id.remark_item).setOnClickListener(this);
		view.findViewById(R.id.add_new_item).setOnClickListener(this);

		customerNameItem = view.findViewById(R.id.customer_name_item);
		customerNameItem.setOnClickListener(this);
		nameView = (TextView) view.findViewById(R.id.name);
		mobileView = (TextView) view.findViewById(R.id.mobile_num);
		phoneView = (TextView) view.findViewById(R.id.phone_num);
		positionView = (TextView) view.findViewById(R.id.position);
		emailView = (TextView) view.findViewById(R.id.email);
		birthdayView = (TextView) view.findViewById(R.id.birthday);
		websiteView = (TextView) view.findViewById(R.id.website);
		addressView = (TextView) view.findViewById(R.id.address);
		remarkView = (TextView) view.findViewById(R.id.remark);

		// The row indices used as request codes are positions within this container.
		fieldContainer = (ViewGroup) view.findViewById(R.id.page);
		customerNameView = (TextView) view.findViewById(R.id.customer_name);
		customerArrow = (ImageView) view.findViewById(R.id.customer_arrow);

		actionContainer = (LinearLayout) view.findViewById(R.id.actions);
		extraFieldContainer = (LinearLayout) view.findViewById(R.id.new_views);
	}

}
