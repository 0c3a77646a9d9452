package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told when pasted text holds an image tag ("fileHeader:path:fileLast"), so the image can be
 * offered for sending.
 */
public interface FooterEmojiListener {

	/**
	 * Called only after the paste has already reached the input box.
	 */
	void onSendImageFromText();
}
