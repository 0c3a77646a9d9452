/*
 * Click listener for the popup of PopupOverlayBase that ignores every click, so tapping that popup
 * does nothing.
 */
package cn.rallatra.mforce.widget.common.location;

import com.baidu.mapapi.map.PopupClickListener;

final class BasePopupClickListener implements PopupClickListener {

    final PopupOverlayBase owner;

    BasePopupClickListener(PopupOverlayBase owner) {this.owner = owner;}

    @Override
    public final void onClickedPopup(int index) {
    }
}
