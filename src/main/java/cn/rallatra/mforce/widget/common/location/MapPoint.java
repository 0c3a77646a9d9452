/*
 * Plain point in decimal degrees with a name, passed as lists to MarkerOverlay, MyMapView and
 * RouteOverlay, which convert the coordinates to microdegrees.
 */
package cn.rallatra.mforce.widget.common.location;

/**
 * 地图点数据
 */
public final class MapPoint {

    /** 纬度 */
    double latitude;
    /** 经度 */
    double longitude;
    /** 点名称 */
    String name;

    public final double getLatitude() {
        return latitude;
    }

    /**
     * There is no getter; MarkerOverlay reads the package-private field directly.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
