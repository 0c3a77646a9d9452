/*
 * Forwards a popup click to the item listener as the last tapped index and then hides the popup;
 * with no listener, nothing happens and the popup stays.
 */
package cn.rallatra.mforce.widget.common.location;

import com.baidu.mapapi.map.PopupClickListener;

final class MarkerPopupListener implements PopupClickListener {

    final MarkerOverlay owner;

    MarkerPopupListener(MarkerOverlay owner) {this.owner = owner;}

    @Override
    public final void onClickedPopup(int index) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onMarkerClick(owner.selectedIndex);
            // 关闭泡泡
            owner.popupOverlay.hidePop();
        }
    }
}
