package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.widget.common.recorder.RecordMessageListener;
import cn.rallatra.mforce.widget.common.recorder.RecordStateListener;
import cn.rallatra.mforce.widget.common.recorder.RecorderView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Input bar under a chat or reply list: a voice/text toggle, the input box (or the hold-to-talk
 * recorder), a smiley button, an item button and a send button, with a smiley panel and an item
 * panel that open below the bar.
 * <p>
 * Mode 1 (the default) offers picture, camera, file, location and meeting call; mode 3 offers
 * picture, camera, location and file; mode 2 offers the items given with addItem, shown by build.
 * Input mode holds flags: 1 shows the smiley button, 2 the item button (3, both, is the default).
 * Voice mode 1 (the default) shows the voice toggle, 0 hides it; footer type 1 is a plain reply
 * bar that never offers voice.
 */
public class Footer extends LinearLayout implements View.OnClickListener, SmileyInsertListener,
		RecordMessageListener, RecordStateListener {

	private final ArrayList<PanelItem> items = new ArrayList<PanelItem>();

	private ImageButton voiceButton;
	private ImEditText inputEdit;
	private RecorderView recorderView;
	private ImageButton smileyButton;
	private ImageButton itemButton;
	private Button sendButton;
	private ImSmileyViewPager smileyPager;
	private PanelViewPager panelPager;

	private int mode = 1;
	private int inputMode = 3;
	private int voiceMode = 1;
	private int footerType;
	private int defaultIndex = -1;
	private boolean voiceInput;

	private FooterVisibilityListener visibilityListener;
	private FooterSendListener sendListener;
	private FooterVoiceListener voiceListener;
	private FooterActionListener actionListener;
	private FooterEmojiListener emojiListener;
	private FooterStateListener stateListener;

	public Footer(Context context) {
		super(context);
		init(context);
	}

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		int pad = UiUtil.dipToPx(context, 4.0F);
		int button = UiUtil.dipToPx(context, 40.0F);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);

		voiceButton = new ImageButton(context);
		voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
		voiceButton.setOnClickListener(this);
		bar.addView(voiceButton, new LayoutParams(button, button));

		inputEdit = new ImEditText(context);
		inputEdit.setMaxLines(4);
		bar.addView(inputEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

		recorderView = new RecorderView(context, null);
		recorderView.registerTouchListener();
		recorderView.setMessageListener(this);
		recorderView.setStateListener(this);
		recorderView.setVisibility(GONE);
		bar.addView(recorderView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

		smileyButton = new ImageButton(context);
		smileyButton.setImageResource(android.R.drawable.ic_menu_edit);
		smileyButton.setOnClickListener(this);
		bar.addView(smileyButton, new LayoutParams(button, button));

		itemButton = new ImageButton(context);
		itemButton.setImageResource(android.R.drawable.ic_menu_add);
		itemButton.setOnClickListener(this);
		bar.addView(itemButton, new LayoutParams(button, button));

		sendButton = new Button(context);
		sendButton.setText(R.string.send);
		sendButton.setOnClickListener(this);
		bar.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int panelHeight = UiUtil.dipToPx(context, 180.0F);
		smileyPager = new ImSmileyViewPager(context);
		smileyPager.setSmileyListener(this);
		smileyPager.setVisibility(GONE);
		addView(smileyPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

		panelPager = new PanelViewPager(context);
		panelPager.setVisibility(GONE);
		addView(panelPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

		build();
	}

	public static PanelItem createItem(int imageRes, int id, String text) {
		PanelItem item = new PanelItem();
		item.imageRes = imageRes;
		item.id = id;
		item.text = text;
		return item;
	}

	/**
	 * Adds an item for mode 2; build shows the items added so far.
	 */
	public final void addItem(PanelItem item) {
		items.add(item);
	}

	/**
	 * Fills the item panel for the current mode and shows the buttons the modes allow.
	 */
	public final void build() {
		ArrayList<PanelItem> shown = new ArrayList<PanelItem>();
		Context context = getContext();
		if (mode == 2) {
			shown.addAll(items);
		} else {
			shown.add(createItem(android.R.drawable.ic_menu_gallery, R.id.im_pic_btn, context.getString(R.string.footer_item_picture)));
			shown.add(createItem(android.R.drawable.ic_menu_camera, R.id.im_camera_btn, context.getString(R.string.footer_item_camera)));
			if (mode == 3) {
				shown.add(createItem(android.R.drawable.ic_menu_mylocation, R.id.im_location_btn, context.getString(R.string.location_title)));
				shown.add(createItem(android.R.drawable.ic_menu_upload, R.id.im_file_btn, context.getString(R.string.file_tip)));
			} else {
				shown.add(createItem(android.R.drawable.ic_menu_upload, R.id.im_file_btn, context.getString(R.string.file_tip)));
				shown.add(createItem(android.R.drawable.ic_menu_mylocation, R.id.im_location_btn, context.getString(R.string.location_title)));
				shown.add(createItem(android.R.drawable.ic_menu_call, R.id.im_meeting_call_btn, context.getString(R.string.multi_type_reply_list_meeting)));
			}
		}
		panelPager.setItems(shown, this);
		if (defaultIndex >= 0 && defaultIndex < shown.size()) {
			itemButton.setImageResource(shown.get(defaultIndex).imageRes);
		}
		updateButtons();
	}

	private void updateButtons() {
		boolean voice = voiceMode == 1 && footerType != 1;
		voiceButton.setVisibility(voice ? VISIBLE : GONE);
		if (!voice && voiceInput) {
			switchVoiceInput(false);
		}
		smileyButton.setVisibility((inputMode & 1) != 0 && !voiceInput ? VISIBLE : GONE);
		itemButton.setVisibility((inputMode & 2) != 0 ? VISIBLE : GONE);
		sendButton.setVisibility(voiceInput ? GONE : VISIBLE);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		build();
	}

	public final void setInputMode(int inputMode) {
		this.inputMode = inputMode;
		updateButtons();
	}

	public final void setVoiceMode(int voiceMode) {
		this.voiceMode = voiceMode;
		updateButtons();
	}

	public final void setFooterType(int footerType) {
		this.footerType = footerType;
		updateButtons();
	}

	/**
	 * Index of the item whose icon the item button shows until setIcon changes it; -1 keeps the
	 * plain icon.
	 */
	public final void setDefaultIndex(int index) {
		this.defaultIndex = index;
	}

	/** Icon of the item button, e.g. the chosen reply category. */
	public final void setIcon(int imageRes) {
		itemButton.setImageResource(imageRes);
	}

	public final ImEditText getEditText() {
		return inputEdit;
	}

	public final ImEditText getInputView() {
		return inputEdit;
	}

	public final ImEditText getInputEdit() {
		return inputEdit;
	}

	public final boolean isPanelShown() {
		return smileyPager.getVisibility() == VISIBLE || panelPager.getVisibility() == VISIBLE;
	}

	/** Whether the footer's own smiley or item panel (its keyboard) is open. */
	public final boolean isKeyboardVisible() {
		return isPanelShown();
	}

	/**
	 * Closes an open panel. Returns false when none was open.
	 */
	public final boolean hidePanels() {
		if (!isPanelShown()) {
			return false;
		}
		smileyPager.setVisibility(GONE);
		panelPager.setVisibility(GONE);
		if (visibilityListener != null) {
			visibilityListener.onFooterHidden();
		}
		if (stateListener != null) {
			stateListener.scheduleReload();
		}
		return true;
	}

	public final boolean collapsePanel() {
		return hidePanels();
	}

	public final void setVisibilityListener(FooterVisibilityListener listener) {
		this.visibilityListener = listener;
	}

	public final void setSendListener(FooterSendListener listener) {
		this.sendListener = listener;
	}

	public final void setVoiceListener(FooterVoiceListener listener) {
		this.voiceListener = listener;
	}

	/** Same as setVoiceListener: the listener gets the send taps and the voice clips. */
	public final void setFooterListener(FooterVoiceListener listener) {
		setVoiceListener(listener);
	}

	/** Same as setVoiceListener: the listener gets the send taps and the voice clips. */
	public final void addFooterItem(FooterVoiceListener listener) {
		setVoiceListener(listener);
	}

	public final void setActionListener(FooterActionListener listener) {
		this.actionListener = listener;
	}

	public final void setEmojiListener(FooterEmojiListener listener) {
		this.emojiListener = listener;
		inputEdit.setPasteListener(listener);
	}

	public final void setStateListener(FooterStateListener listener) {
		this.stateListener = listener;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}

	private void showPanel(View panel) {
		boolean wasShown = panel.getVisibility() == VISIBLE;
		smileyPager.setVisibility(GONE);
		panelPager.setVisibility(GONE);
		if (wasShown) {
			if (visibilityListener != null) {
				visibilityListener.onFooterHidden();
			}
		} else {
			hideSoftInput();
			panel.setVisibility(VISIBLE);
		}
		if (stateListener != null) {
			stateListener.scheduleReload();
		}
	}

	private void switchVoiceInput(boolean voice) {
		voiceInput = voice;
		inputEdit.setVisibility(voice ? GONE : VISIBLE);
		recorderView.setVisibility(voice ? VISIBLE : GONE);
		voiceButton.setImageResource(voice ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_btn_speak_now);
		if (voice) {
			hideSoftInput();
			hidePanels();
		}
		updateButtons();
	}

	@Override
	public void onClick(View v) {
		if (v == voiceButton) {
			switchVoiceInput(!voiceInput);
		} else if (v == smileyButton) {
			showPanel(smileyPager);
		} else if (v == itemButton) {
			showPanel(panelPager);
		} else if (v == sendButton) {
			if (voiceListener != null) {
				voiceListener.addFooterItem(v);
			}
			afterSend();
		} else if (sendListener != null) {
			// An item of the panel: its id is the item id.
			sendListener.onFooterItemClick(v);
		}
	}

	private void afterSend() {
		if (actionListener != null) {
			actionListener.onFooterSent();
		}
		if (stateListener != null) {
			stateListener.scheduleReload();
		}
	}

	@Override
	public void insertSmiley(CharSequence value) {
		Editable text = inputEdit.getText();
		int start = Math.max(inputEdit.getSelectionStart(), 0);
		int end = Math.max(inputEdit.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), value);
	}

	/**
	 * Deletes the character before the cursor, or the whole smiley text when the cursor follows
	 * one.
	 */
	@Override
	public void deleteSmiley() {
		Editable text = inputEdit.getText();
		int end = inputEdit.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		if (text.charAt(start) == ']') {
			int open = text.toString().lastIndexOf('[', start);
			if (open >= 0 && FooterSpanner.getInstance(getContext()).isSmiley(text.subSequence(open, end).toString())) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	@Override
	public void onRecordMessage(String voicePath, int duration) {
		if (voiceListener != null) {
			voiceListener.onVoiceRecorded(voicePath, duration);
		}
		afterSend();
	}

	@Override
	public void onReset() {
	}
}
