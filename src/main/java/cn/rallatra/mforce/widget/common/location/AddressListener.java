package cn.rallatra.mforce.widget.common.location;

/**
 * Result code 1 carries an address, and -1 comes with a null result.
 */
public interface AddressListener {

    /**
     * 地址回调
     *
     * @param resultCode 结果
     */
    void onAddressResult(int resultCode, AddressResult result);
}
