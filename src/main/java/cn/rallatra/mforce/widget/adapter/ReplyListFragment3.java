/*
 * Extends the reply list with a footer of eight labelled reply kinds and puts the chosen label in
 * front of the submitted reply text. loadView builds the footer once, on first creation.
 * onToolbarItemClick notes which label was tapped, changes the footer icon and stores the matching
 * label string. submitData then reads the footer input, may reject empty text, and writes the
 * label plus the text into the outgoing message content. Clicks on other toolbar items go to the
 * parent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterVisibilityListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class ReplyListFragment3 extends ReplyListFragment2 {

	private Footer footer;
	/**
	 * Null until a label item is tapped, in which case submitData puts no label in front of the
	 * text.
	 */
	private String selectedLabel;
	private String getStringRes(int resId) {
		return getHost().getContext().getString(resId);
	}

	@Override
	protected final CursorAdapter createCursorAdapter(
			Cursor cursor) {

		WidgetEnvironment environment = getHost();
		// The adapter gets this fragment as owner and also, through ChatItemClickListener and
		// setItemClickListener, as click handler.
		ReplyListCursorAdapter adapter = new ReplyListCursorAdapter(this,
				environment.getContext(), cursor, getDataHelper(),
				environment, new ChatItemClickListener(this), shouldShowHeader(),
				showPlaceholderRow());
		adapter.setItemClickListener(this);
		return adapter;
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = super.loadView(convertView, inflater, parent);

			footer = getFooter();

			footer.setMode(2);
			footer.setVisibilityListener((FooterVisibilityListener) this);
			footer.setDefaultIndex(0);

			footer.addItem(Footer.createItem(
					R.drawable.footer_visitor,
					R.id.footer_visitor, getStringRes(R.string.multi_type_reply_list_visit)));
			footer.addItem(Footer.createItem(
					R.drawable.footer_meeting,
					R.id.footer_meeting, getStringRes(R.string.multi_type_reply_list_meeting)));
			footer.addItem(Footer.createItem(
					R.drawable.footer_phone,
					R.id.footer_phone, getStringRes(R.string.multi_type_reply_list_call)));

			footer.addItem(Footer.createItem(
					R.drawable.footer_message,
					R.id.footer_message, getStringRes(R.string.multi_type_reply_list_sms)));

			footer.addItem(Footer.createItem(
					R.drawable.footer_email,
					R.id.footer_email, getStringRes(R.string.multi_type_reply_list_email)));

			footer.addItem(Footer.createItem(
					R.drawable.footer_fete,
					R.id.footer_fete, getStringRes(R.string.multi_type_reply_list_banquet)));

			footer.addItem(Footer.createItem(
					R.drawable.footer_report,
					R.id.footer_report, getStringRes(R.string.multi_type_reply_list_report)));

			footer.addItem(Footer.createItem(
					R.drawable.footer_show,
					R.id.footer_show, getStringRes(R.string.multi_type_reply_list_demonstrate)));

			footer.build();
		}
		return convertView;
	}

	@Override
	public final void onToolbarItemClick(View v) {
		Footer _footer = getFooter();
		// -1 marks a click on something other than the eight label items, and such a click leaves
		// selectedLabel unchanged.
		int which = -1;

		switch (v.getId()) {
		case R.id.footer_visitor: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_visitor);
			break;
		}
		case R.id.footer_meeting: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_meeting);
			break;
		}
		case R.id.footer_phone: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_phone);
			break;
		}
		case R.id.footer_message: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_message);
			break;
		}
		case R.id.footer_email: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_email);
			break;
		}
		case R.id.footer_fete: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_fete);
			break;
		}
		case R.id.footer_report: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_report);
			break;
		}
		case R.id.footer_show: {
			which = (Integer) v.getTag();
			_footer.setIcon(R.drawable.btn_show);
			break;
		}
		default: {
			super.onToolbarItemClick(v);
			break;
		}
		}
		if (which != -1) {
			// The clicked view's Integer tag indexes reply_list_labels_zh; for example, tag 2
			// picks the array's third entry. A tag past the end of the array throws.
			selectedLabel = getHost().getContext().getResources()
					.getStringArray(R.array.reply_list_labels_zh)[which];
		}
	}

	@Override
	protected final boolean submitData(WidgetState state,
			boolean canAddSecondReply) {
		// Without a footer, as before loadView has run, nothing is written and the submit still
		// returns true.
		if (footer != null) {
			String reply = footer.getInputView().getText().toString().trim();

			MqttMessage mMsg = state.getMessageContent();
			// Empty input is rejected only when a second reply is allowed and the widget property
			// has the not-null flag set; then an error message is shown and false is returned.
			if (canAddSecondReply) {
				if (StringUtil.isEmpty(reply)) {
					if (WidgetHelper.isNotNullEnabled(getProperty())) {
						WidgetHelper.showMessageRes(getHost(),
								R.string.widget_text_empty);
						return false;
					}
				}
			}
			StringBuilder builder = new StringBuilder();
			// For example, label "L" and input "  hi " give the content "Lhi" after trimming; with
			// no label, the content is only the trimmed input.
			builder.append(selectedLabel != null ? selectedLabel : "").append(reply);
			mMsg.setContent(builder.toString());
		}
		return true;
	}

}
