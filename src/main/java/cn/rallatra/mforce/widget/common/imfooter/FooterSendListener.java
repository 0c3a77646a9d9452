package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;

/**
 * Told of a tap on a panel item (picture, camera, file, location or a custom item); the view's id
 * is the item id. Implementers name the callback differently, so each name is a default that
 * hands on to the next one.
 */
public interface FooterSendListener {

	/**
	 * Each default forwards to the next name; overriding an earlier name cuts off the later ones.
	 */
	default void onFooterItemClick(View item) {
		onToolbarItemClick(item);
	}

	default void onToolbarItemClick(View item) {
		onFooterAction(item);
	}

	default void onFooterAction(View item) {
	}
}
