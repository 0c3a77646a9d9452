package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Asked to reload after the footer handed on a send or changed its height (panel or recorder
 * shown or hidden), so the list above can keep its last row in view.
 */
public interface FooterStateListener {

	/**
	 * Has no default; every implementer must handle the reload itself.
	 */
	void scheduleReload();
}
