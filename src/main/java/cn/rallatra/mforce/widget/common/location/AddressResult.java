package cn.rallatra.mforce.widget.common.location;

/**
 * Mutable holder for one address string, filled before it is passed to AddressListener.
 */
public final class AddressResult {

    private String address;

    /**
     * @return Address at the location, loaded by address request
     */
    public final String getAddress() {
        return address;
    }

    /**
     * @param address Address at the location, loaded by address request
     */
    public final void setAddress(String address) {
        this.address = address;
    }
}
