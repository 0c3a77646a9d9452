package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Asked to refresh the list above the footer after the footer handed on a send.
 */
public interface FooterActionListener {

	default void onFooterSent() {
	}
}
