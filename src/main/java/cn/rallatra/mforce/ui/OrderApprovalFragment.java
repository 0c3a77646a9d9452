/*
 * Lets the user answer an order message and sends that answer back as an MqttMessage. The app id,
 * message id, status and options flag come in through the arguments, and the two values status and
 * options decide the layout in onViewCreated. With options off, a header of category rows is
 * shown; the "0" row opens a free-text explanation box. With options on, a warning header is shown
 * instead. The list rows are the distinct operator names taken from this app's message summaries,
 * and the user picks one or types a name in the footer. submit checks these inputs, builds a type
 * "3002" message and sends it through a MessageSender that is kept until the view is destroyed,
 * and onResult leaves the screen.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class OrderApprovalFragment extends ProgressDialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultListener2 {

	/**
	 * Copies the four extras into the arguments; a missing string extra is stored as null and a
	 * missing options extra as false.
	 */
	public static OrderApprovalFragment newInstance(Intent intent) {
		final String appId = intent.getStringExtra("app_id");
		final String msgId = intent.getStringExtra("msgId");
		final String status = intent.getStringExtra("status");
		final boolean options = intent.getBooleanExtra("options", false);
		final Bundle args = new Bundle();
		args.putString("app_id", appId);
		args.putString("msgId", msgId);
		args.putBoolean("options", options);
		args.putString("status", status);
		final OrderApprovalFragment fragment = new OrderApprovalFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private EditText explainInput;

	private EditText operatorNameInput;

	private ReplyExplainView explainView;

	private View headerView;

	private View footerView;

	private ListView listView;

	private View actionsView;

	private Button confirmButton;

	private String appId;

	private String msgId;

	private String status;

	/**
	 * When true, the category and explanation step is skipped and submit sends no content.
	 */
	private boolean optionsFlag;

	private MessageSender submitter;

	/**
	 * selectedName and selectedId follow the chosen category row; selectedOperator follows the
	 * last clicked list row.
	 */
	private String selectedName;

	private String selectedId;

	private String selectedOperator;

	private LinearLayout categoryContainer;

	private OrderApprovalAdapter adapter;

	/**
	 * Category records for the app; loadApprovalItems always appends a last entry with id "0".
	 */
	private ArrayList<ContactGroupRecord> items;

	/**
	 * Reassigns headerView, so in options mode the category header inflated in onViewCreated is
	 * never attached to the list.
	 */
	private void addWarnHeader() {
		headerView = LinearLayout.inflate(getActivity(), R.layout.warn_text, null);
		final TextView warnText = (TextView) headerView.findViewById(R.id.warn_text);
		headerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));
		warnText.setText(R.string.order_operator_name_info);
		listView.addHeaderView(headerView, null, false);
	}

	/**
	 * Rebuilds every category row from items, checking the row whose id matches selectValue, then
	 * shows the explanation box only for the "0" entry.
	 */
	private void renderCategories(String selectValue) {
		categoryContainer.removeAllViews();
		View view;
		CheckBox check;
		TextView text;

		for (ContactGroupRecord record : items) {
			String id = record.getCgId();
			view = LinearLayout.inflate(getActivity(), R.layout.select_list_item, null);
			view.findViewById(R.id.group).setOnClickListener(this);
			view.setBackgroundResource(R.drawable.bg_pref_item_single);
			view.setTag(record);

			check = (CheckBox) view.findViewById(R.id.check);
			if (StringUtil.equalsNonNull(selectValue, id)) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}

			text = (TextView) view.findViewById(R.id.text);
			String name = record.getName();
			text.setText(name != null ? name : "");

			categoryContainer.addView(view);
		}

		// Only the "0" entry needs a typed explanation; for other entries the box is hidden and
		// the keyboard is closed with it.
		if ("0".equals(selectValue)) {
			explainView.setVisibility(View.VISIBLE);
		} else {
			explainView.setVisibility(View.GONE);
			UiUtil.hideSoftInput(getActivity(), getView());
		}
	}

	/**
	 * Loads the categories for this app and user, adds the "0" entry and preselects the first
	 * entry. With no records the list is just the "0" entry, so selectedId is "0", selectedName
	 * stays null and the explanation box is shown.
	 */
	private void loadApprovalItems() {
		String roundId = appId;
		items = ContactGroupRecord.listByApp(getActivity(), roundId, UserInfo.getInstance().getUserId(),
				"cTime");
		// A null result becomes an empty list so the "0" entry can still be added.
		if (items == null) {
			items = new ArrayList<ContactGroupRecord>();
		}

		ContactGroupRecord record = new ContactGroupRecord();
		record.setCgId("0");
		record.setName(getString(R.string.app_menu_other));
		items.add(record);

		// selectedName is left unset for "0" because submit reads explainInput for that entry.
		selectedId = items.get(0).getCgId();
		if (!"0".equals(selectedId)) {
			selectedName = items.get(0).getName();
		}
		renderCategories(selectedId);
	}

	/**
	 * Collects the distinct values of the first column from the "summary" query, keeping the order
	 * in which each name first appears. When no names are found it returns early and leaves the
	 * adapter as it was.
	 */
	private void loadOperators() {
		Cursor cursor = MessageQueries.queryMsgsByTypeAndGroup(getActivity(), new String[] { "summary" }, appId, UserInfo.getInstance().getUserId());
		ArrayList<String> items = null;
		if (cursor != null && cursor.getCount() > 0) {
			items = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!items.contains(name)) {
					items.add(name);
				}
			}
		}
		// The cursor is closed before the early return so it is not left open when the result is
		// empty.
		BaseDao.closeCursor(cursor);
		if (items == null || items.isEmpty()) {
			return;
		}

		// onViewCreated creates the adapter before calling this method, so this branch is only a
		// fallback.
		if (adapter == null) {
			adapter = new OrderApprovalAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Validates the inputs and sends the answer. With options off, the explanation is the selected
	 * category name, or the typed text when "0" is selected; an empty explanation shows the
	 * input's hint as a toast and nothing is sent. With options on, no explanation is required.
	 */
	private void submit() {
		String explain = null;
		if (!optionsFlag) {
			if (!"0".equals(selectedId)) {
				explain = selectedName;
			} else {
				explain = explainInput.getText().toString();
			}

			if (StringUtil.isEmpty(explain)) {
				showShortToast(explainInput.getHint());
				return;
			}
		}

		// Typed operator name wins over the one picked from the list
		String operatorName = operatorNameInput.getText().toString();
		// If the name is still empty after falling back to the clicked row, a toast asks for it
		// and nothing is sent.
		if (StringUtil.isEmpty(operatorName)) {
			operatorName = selectedOperator;
		}
		if (StringUtil.isEmpty(operatorName)) {
			showShortToast(R.string.order_operator_name_hint);
			return;
		}

		MqttMessage message = new MqttMessage();
		message.setAppId(this.appId);
		message.setId(msgId);
		message.setType("3002");
		// Options off sends "6", options on with status "1" sends "4", and options on with status
		// "4" sends "5"; any other status leaves the status unset.
		if (!optionsFlag) {
			message.setStatus("6");
		} else if ("1".equals(status)) {
			message.setStatus("4");
		} else if ("4".equals(status)) {
			message.setStatus("5");
		}
		// In options mode explain is null, so the message has no content.
		if (!StringUtil.isEmpty(explain)) {
			message.setContent(explain);
		}
		message.setExtension(operatorName);
		NetworkUtils2.prepareMessage(message);

		// The sender is created on first submit and reused; onDestroyView destroys it and clears
		// the field.
		if (submitter == null) {
			FragmentActivity context = getActivity();
			ProgressDialogCallback callback = new ProgressDialogCallback(context);
			submitter = new MessageSender(context, callback, this);
		}
		submitter.sendAndNotify(message, true);
	}

	/**
	 * Closes the screen whatever the result; msg and error are not inspected.
	 */
	@Override
	public final void onResult(MessageSender sender, String msg, String error) {
		UiUtil.hideSoftInput(getActivity(), getView());
		getActivity().onBackPressed();
	}

	/**
	 * Both the title button and the footer confirm button submit. The back button closes the
	 * keyboard before leaving.
	 */
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_btn:
				UiUtil.hideSoftInput(getActivity(), getView());
				getActivity().onBackPressed();
				break;
			case R.id.title_right_btn:
				submit();
				break;
			case R.id.group:
				final ContactGroupRecord record = (ContactGroupRecord) view.getTag();
				// A view with no record tag leaves the selection unchanged.
				if (record != null) {
					selectedName = record.getName();
					selectedId = record.getCgId();
					renderCategories(selectedId);
				}
				break;
			case R.id.order_confirm:
				submit();
				break;
			default:
				break;
		}
	}

	/**
	 * Each field is set only when its key is present; otherwise it keeps its default of null or
	 * false.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("app_id")) {
				appId = args.getString("app_id");
			}
			if (args.containsKey("msgId")) {
				msgId = args.getString("msgId");
			}
			if (args.containsKey("status")) {
				status = args.getString("status");
			}
			if (args.containsKey("options")) {
				optionsFlag = args.getBoolean("options", false);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.widget_order_approval, container, false);
	}

	/**
	 * Releasing the sender here means a recreated view builds a new one on its next submit.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (submitter != null) {
			submitter.destroy();
			submitter = null;
		}
	}

	/**
	 * With one header, position 0 is the header and is skipped (0 - 1 < 0), while position 1
	 * yields the first operator name.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignore clicks on header views
		if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
			selectedOperator = (String) parent.getItemAtPosition(position);
		}
	}

	/**
	 * Builds the header, footer and list, then configures the screen for status "1" or "4". For
	 * any other status neither header is added, the title is not set and the footer's own confirm
	 * button stays visible.
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.widget_list);
		headerView = LinearLayout.inflate(getActivity(), R.layout.order_approval_header_view, null);
		headerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));
		footerView = LinearLayout.inflate(getActivity(), R.layout.order_approval_footer_view, null);
		footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));

		categoryContainer = (LinearLayout) headerView.findViewById(R.id.categorys);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		explainView = (ReplyExplainView) headerView.findViewById(R.id.explain_text);
		explainInput = explainView.getEditText();

		operatorNameInput = (EditText) footerView.findViewById(R.id.operator_name);
		actionsView = footerView.findViewById(R.id.actions);
		confirmButton = (Button) footerView.findViewById(R.id.order_confirm);

		UiUtils.setupTitleLeftBack(view, this);
		// The header and footer are added before the adapter is set at the end, an order older
		// Android versions require.
		listView.addFooterView(footerView, null, false);
		confirmButton.setOnClickListener(this);

		if ("1".equals(status)) {
			if (optionsFlag) {
				addWarnHeader();
				UiUtils.setTextViewRes(view, R.string.order_confirm);
				// The title's right button takes over as the confirm button, and the footer's
				// action area is hidden.
				confirmButton = UiUtils.setTitleRightButton(view, this);
				confirmButton.setText(R.string.submit);
				actionsView.setVisibility(View.GONE);
			} else {
				listView.addHeaderView(headerView, null, false);
				loadApprovalItems();
				UiUtils.setTextViewRes(view, R.string.order_refuse);
				confirmButton = UiUtils.setTitleRightButton(view, this);
				confirmButton.setText(R.string.submit);
				actionsView.setVisibility(View.GONE);
			}
		}

		if ("4".equals(status)) {
			if (optionsFlag) {
				addWarnHeader();
				UiUtils.setTextViewRes(view, R.string.order_confirm_check);
				confirmButton = UiUtils.setTitleRightButton(view, this);
				confirmButton.setText(R.string.submit);
				actionsView.setVisibility(View.GONE);
			} else {
				listView.addHeaderView(headerView, null, false);
				loadApprovalItems();
				UiUtils.setTextViewRes(view, R.string.order_cancel);
				confirmButton = UiUtils.setTitleRightButton(view, this);
				confirmButton.setText(R.string.submit);
				actionsView.setVisibility(View.GONE);
			}
		}

		// The adapter is set even when there are no operator names, so the header and footer still
		// appear.
		if (adapter == null) {
			adapter = new OrderApprovalAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		loadOperators();
	}
}
