package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told when the footer closes its smiley or item panel.
 */
public interface FooterVisibilityListener {

	/**
	 * Empty by default, so implementers override it only when needed.
	 */
	default void onFooterHidden() {
	}
}
