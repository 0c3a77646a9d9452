/*
 * Mutable holder for one fix: longitude, latitude, an address string and a GPS flag, filled by
 * LocationFinder and handed to LocationListener.
 */
package cn.rallatra.mforce.widget.common.location;

public final class LocationInfo {

    /** 经度 */
    private double longitude;

    /** Address at the location, loaded by address request. */
    private String address;

    /** 纬度 */
    private double latitude;

    /** Is current position from GPS. */
    private int fromGps;

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @param fromGps 1: GPS, others : network
     */
    public final void setFromGps(int fromGps) {
        this.fromGps = fromGps;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final String getAddress() {
        return address;
    }

    @Override
    public final String toString() {
        // Prints longitude first, then latitude, e.g. "{116.5,39.5}"; the address and GPS flag are
        // left out.
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(longitude)
                .append(",")
                .append(latitude)
                .append("}");
        return sb.toString();
    }
}
