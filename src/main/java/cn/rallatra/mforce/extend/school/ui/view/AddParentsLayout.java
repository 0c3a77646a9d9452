/*
 * Builds and reads a vertical list of parent rows, each inflated from one item layout with name,
 * mobile, relation and card fields. Tapping a field launches an editor or picker through the
 * hosting fragment or activity, using requestCodeBase plus an offset from 0 to 3 as the request
 * code. It also records the tapped row and text view, and the host must then pass the result to
 * handleActivityResult, which writes it back into those recorded views. showParents fills rows
 * from existing data, and collectParents validates every row and turns it back into ParentInfo
 * objects inside an AddParentsResult.
 */
package cn.rallatra.mforce.extend.school.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectCardType;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.message.ParentInfo;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.EditLoginAccount;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every direct child is read as a parent row by collectParents, and showParents only appends, so
 * the child list is the sole record of what was entered.
 */
public class AddParentsLayout extends LinearLayout implements
		View.OnClickListener {

	/**
	 * When set, requests are launched from this fragment, so its onActivityResult, not the
	 * activity's, receives the codes.
	 */
	private Fragment fragment;
	/**
	 * Constructor context, used by showParents for string lookups; the other methods call
	 * getContext().
	 */
	private Context context;
	/**
	 * Created on the first row and shared by all rows, so every row gets the same full width and
	 * bottom margin.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	/**
	 * Stays 0 until resetRequestCodeBase sets it to 200, and must hold the same value when a
	 * request is launched and when its result is handled.
	 */
	private int requestCodeBase;
	/**
	 * Text view of the field tapped last; handleActivityResult writes into it, so it always refers
	 * to the most recently clicked row.
	 */
	private TextView pendingTextView;
	/**
	 * Row that holds the last tapped field; the picked-user branch fills its name, mobile and
	 * relation views together.
	 */
	private View pendingItemView;

	public AddParentsLayout(Context context) {
		super(context);
		this.context = context;
	}

	public AddParentsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Uses the fragment when one is set, otherwise only an Activity context; with neither, nothing
	 * is launched.
	 */
	private void startForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			Context context = getContext();
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * Picks the host's toast method: DualPanelFragment, then MFBaseActivity, then
	 * MFBaseFragmentActivity, then UiUtils for any other Activity; with no such fragment and a
	 * non-Activity context nothing is shown.
	 */
	private void showMessage(CharSequence msg) {
		if (fragment instanceof DualPanelFragment) {
			((DualPanelFragment) fragment).showShortToast(msg);
		} else {
			Context context = getContext();
			if (context instanceof Activity) {
				if (context instanceof MFBaseActivity) {
					((MFBaseActivity) context).showShortToast(msg);
				} else if (context instanceof MFBaseFragmentActivity) {
					((MFBaseFragmentActivity) context).showToast(msg);
				} else {
					UiUtils.makeToastWithText(context, msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Call before any field is tapped so the codes become 200 to 203; the host's onActivityResult
	 * must then forward those codes here.
	 */
	public final void resetRequestCodeBase() {
		requestCodeBase = 200;
	}

	/**
	 * Maps requestCode minus requestCodeBase to a field: with base 200, code 200 is the name
	 * editor, 201 the mobile editor, 202 the relation picker and 203 the card type picker; other
	 * codes and any non-OK result are ignored.
	 */
	public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if ((requestCode - requestCodeBase) == 0) {

			final String name = data.getStringExtra("text");
			pendingTextView.setText(name);

		} else if ((requestCode - requestCodeBase) == 1) {

			// The mobile editor returns either plain text or, when a known user was picked, a JSON
			// string describing that user.
			final String text = data.getStringExtra("text");
			final String jsonString = data.getStringExtra("json_string");

			if (StringUtil.isEmpty(jsonString)) {
				pendingTextView.setText(text);
			} else {
				// a picked user fills name, mobile and relation of the whole item
				final UserSyncData reslt = UserSyncData.parse(jsonString);
				// An unparsable result or a missing row leaves the row unchanged.
				if (reslt == null || pendingItemView == null) {
					return;
				}

				final List<OrgUser> users = reslt.getUsers();
				if (users == null || users.isEmpty()) {
					return;
				}

				// Only the first user in the list is used.
				OrgUser parent = users.get(0);
				if (parent == null) {
					return;
				}

				final TextView nameView = (TextView) pendingItemView
						.findViewById(R.id.name);
				final TextView mobileView = (TextView) pendingItemView
						.findViewById(R.id.mobile_num);
				final TextView relationView = (TextView) pendingItemView
						.findViewById(R.id.relation);

				String value = parent.getName();
				nameView.setText(value != null ? value : "");

				value = parent.getMobile();
				mobileView.setText(value != null ? value : "");

				value = parent.getRelation();
				relationView.setText(value != null ? value : "");
				// The user's id is kept as the relation view's tag; collectParents casts it back
				// to Long as the parent id.
				relationView.setTag(parent.getId());

			}

		} else if ((requestCode - requestCodeBase) == 2) {

			final String relation = data.getStringExtra("selected_text");
			pendingTextView.setText(relation);

		} else if ((requestCode - requestCodeBase) == 3) {

			final String cardType = data.getStringExtra("title");
			pendingTextView.setText(cardType);

		}

	}

	public final void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Appends one row per parent after any existing rows; a null or empty list adds nothing. Card
	 * code "1" shows main_card, "2" deputy_card and anything else, including empty, un_open, while
	 * showCard false hides the card field.
	 */
	public final void showParents(ArrayList<ParentInfo> parents, boolean showCard) {
		if (parents == null || parents.isEmpty()) {
			return;
		}
		for (ParentInfo parent : parents) {
			final View itemView = addParentItem();
			TextView textView = (TextView) itemView.findViewById(R.id.name);
			final String value = parent.getName();
			textView.setText(value != null ? value : "");

			textView = (TextView) itemView.findViewById(R.id.mobile_num);
			final String mobileNum = parent.getMobile();
			textView.setText(mobileNum != null ? mobileNum : "");

			textView = (TextView) itemView.findViewById(R.id.relation);
			String relation = parent.getParentsRelation();
			textView.setText(relation != null ? relation : "");

			if (showCard) {
				textView = (TextView) itemView.findViewById(R.id.card_value);
				final String cardType = parent.getCardType();
				if (StringUtil.isEmpty(cardType)) {
					textView.setText("");
				}
				if ("1".equals(cardType)) {
					textView.setText(context.getString(R.string.main_card));
				} else if ("2".equals(cardType)) {
					textView.setText(context.getString(R.string.deputy_card));
				} else {
					textView.setText(context.getString(R.string.un_open));
				}
				itemView.findViewById(R.id.card_item).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.card_item).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Succeeds only if each row is fully blank (name, mobile and relation empty) or has all three
	 * filled; the first partial row shows a toast naming its first missing field, checked as name,
	 * mobile, relation, and returns a failed result with no parents. With no filled rows the
	 * result succeeds but parents stays null.
	 */
	public final AddParentsResult collectParents() {

		final Context context = getContext();
		final int childCount = getChildCount();

		ArrayList<String> params = null;
		int count = 0;
		final ArrayList<Long> parentIds = new ArrayList<Long>();

		for (int i = 0; i < childCount; i++) {
			final View itemView = getChildAt(i);
			TextView textView = (TextView) itemView.findViewById(R.id.name);
			final String name = textView.getText().toString().trim();
			textView = (TextView) itemView.findViewById(R.id.mobile_num);
			final String mobileNum = textView.getText().toString().trim();
			textView = (TextView) itemView.findViewById(R.id.relation);
			final String relation = textView.getText().toString().trim();
			final Object relationTag = textView.getTag();
			textView = (TextView) itemView.findViewById(R.id.card_value);
			String cardType = textView.getText().toString().trim();

			if (name.length() > 0 || mobileNum.length() > 0
					|| relation.length() > 0) {
				if (name.length() <= 0) {
					showMessage(context.getString(R.string.hint_input_what,
							context.getString(R.string.add_student_parent_name)));
					return new AddParentsResult(false);
				}
				if (mobileNum.length() <= 0) {
					showMessage(context.getString(R.string.hint_input_what,
							context.getString(R.string.add_student_parent_mobile_num)));
					return new AddParentsResult(false);
				}
				if (relation.length() <= 0) {
					showMessage(context.getString(R.string.hint_select_what,
							context.getString(R.string.add_student_parent_relation)));
					return new AddParentsResult(false);
				}

				// Turns the shown label back into a code: main_card text gives "1", deputy_card
				// gives "2", any other label such as un_open gives "0", and a blank field also
				// ends as "0".
				if (!StringUtil.isEmpty(cardType)) {
					if (StringUtil.equalsNonNull(context.getString(R.string.main_card), cardType)) {
						cardType = "1";
					} else if (StringUtil.equalsNonNull(
							context.getString(R.string.deputy_card), cardType)) {
						cardType = "2";
					} else {
						cardType = "0";
					}
				}

				if (cardType.length() <= 0) {
					cardType = "0";
				}

				// Rows typed by hand have no tag and get id 0; rows filled from a picked user
				// carry that user's id.
				long parentId = 0;
				if (relationTag != null) {
					parentId = (Long) relationTag;
				}
				parentIds.add(parentId);

				// Four strings per row are stored flat as name, mobile, relation, card type, and
				// parentIds grows in step, so row i's fields sit at indices 4i to 4i+3.
				if (params == null) {
					params = new ArrayList<String>();
				}
				params.add(name);
				params.add(mobileNum);
				params.add(relation);
				params.add(cardType);

				count++;
			}
		}

		final AddParentsResult reslt;
		if (params == null) {
			reslt = new AddParentsResult(true);
		} else {
			final ArrayList<ParentInfo> parents = new ArrayList<ParentInfo>();

			int j = 0;
			// j advances by four per row: with two rows it reads indices 0-3, then 4-7.
			for (int i = 0; i < count; i++) {
				final ParentInfo item = new ParentInfo();
				parents.add(item);
				item.setName(params.get(j++));
				item.setMobile(params.get(j++));
				item.setParentsRelation(params.get(j++));
				item.setCardType(params.get(j++));
				// Each parent gets the id collected from its own row.
				item.setId(parentIds.get(i));
			}

			reslt = new AddParentsResult(true);
			reslt.parents = parents;
		}

		return reslt;
	}

	/**
	 * Inflates a row, wires its four field containers and appends it at the end. Only rows added
	 * while other rows exist get a visible delete icon with a listener and a separator line, so
	 * the first row gets no delete action here.
	 */
	public final View addParentItem() {
		if (itemLayoutParams == null) {
			itemLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_margin_v);;
		}
		final LinearLayout.LayoutParams p = itemLayoutParams;

		int childCount = getChildCount();
		final View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.school_add_parents_item, this, false);

		View w = itemView.findViewById(R.id.name_item);
		w.setOnClickListener(this);

		w = itemView.findViewById(R.id.mobile_num_item);
		w.setOnClickListener(this);

		w = itemView.findViewById(R.id.relation_item);
		w.setOnClickListener(this);

		w = itemView.findViewById(R.id.card_item);
		w.setOnClickListener(this);

		if (childCount > 0) {
			final ImageView delete = (ImageView) itemView
					.findViewById(R.id.delete);
			delete.setOnClickListener(this);
			delete.setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}

		addView(itemView, p);

		return itemView;
	}

	/**
	 * The text view is looked up inside the tapped view's parent, and delete removes that parent's
	 * parent as the whole row, so both depend on the nesting in the row layout. The card picker is
	 * not given the current value.
	 */
	@Override
	public void onClick(View v) {

		final Context context = getContext();
		final ViewGroup parent = (ViewGroup) v.getParent();
		TextView tv = null;

		switch (v.getId()) {
		case R.id.name_item:
			tv = (TextView) parent.findViewById(R.id.name);
			final Intent i = SingleTextEditor.newTextIntent(context,
					context.getString(R.string.add_student_parent_name), tv
							.getText().toString());
			startForResult(i, requestCodeBase + 0);
			break;

		case R.id.delete:
			removeView((View) parent.getParent());
			break;

		case R.id.mobile_num_item:
			tv = (TextView) parent.findViewById(R.id.mobile_num);
			Intent mobileIntent = EditLoginAccount
					.createMobileIntent(context,
							context.getString(R.string.add_student_parent_mobile_num),
							tv.getText().toString(), context
									.getString(R.string.add_student_parent_mobile_num), true);
			startForResult(mobileIntent, requestCodeBase + 1);
			break;

		case R.id.relation_item:
			tv = (TextView) parent.findViewById(R.id.relation);
			final Intent j = SelectEntityList.createRelationIntent(context, tv.getText()
					.toString());
			startForResult(j, requestCodeBase + 2);
			break;
		case R.id.card_item:
			tv = (TextView) parent.findViewById(R.id.card_value);
			startForResult(SelectCardType.createIntent(context), requestCodeBase + 3);
			break;
		default:
			break;
		}

		// Recorded on every click; for delete and unknown ids tv is null.
		pendingTextView = tv;
		pendingItemView = parent;
	}
}
