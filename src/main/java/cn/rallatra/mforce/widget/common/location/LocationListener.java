package cn.rallatra.mforce.widget.common.location;

/**
 * Code 1 carries a filled LocationInfo, and -1 (timeout) carries null.
 */
public interface LocationListener {

    /**
     * 位置回调
     *
     * @param resultCode 结果
     * @param locationInfo 位置信息
     */
    void onLocationResult(int resultCode, LocationInfo locationInfo);
}
