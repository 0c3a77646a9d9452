package cn.rallatra.mforce.widget.common.location;

/**
 * 地图Item点击回调
 */
public interface ItemClickListener {

    /**
     * @param selectedIndex 被点击的Index
     */
    void onMarkerClick(int selectedIndex);
}
