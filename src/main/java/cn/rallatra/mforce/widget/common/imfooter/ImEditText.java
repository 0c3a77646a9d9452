package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input box of the footer. After a paste, text holding an image tag
 * ("fileHeader:path:fileLast") is reported to the paste listener; smiley texts are shown as
 * icons.
 */
public class ImEditText extends EditText {

	private FooterEmojiListener pasteListener;

	public ImEditText(Context context) {
		super(context);
	}

	public ImEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setPasteListener(FooterEmojiListener listener) {
		this.pasteListener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The paste is applied first, so the text read below already includes it.
		boolean handled = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste) {
			String text = getText().toString();
			if (pasteListener != null && text.contains("fileHeader:") && text.contains(":fileLast")) {
				pasteListener.onSendImageFromText();
			} else {
				int selection = getSelectionStart();
				// setText moves the cursor, so the old position is put back when it still lies
				// inside the new text.
				setText(FooterSpanner.getInstance(getContext()).toSpannable(text));
				if (selection >= 0 && selection <= length()) {
					setSelection(selection);
				}
			}
		}
		return handled;
	}
}
