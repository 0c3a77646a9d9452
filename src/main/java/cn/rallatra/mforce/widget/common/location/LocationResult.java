package cn.rallatra.mforce.widget.common.location;

/**
 * The point shown or picked on the Location screen: coordinates in degrees and the address found
 * for them.
 */
final class LocationResult {

    /**
     * Plain degrees, not the map's E6 micro-degrees.
     */
    double latitude;

    double longitude;

    String address;
}
