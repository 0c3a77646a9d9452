package cn.rallatra.mforce.logic;

/**
 * Outcome of IpCamManager.getDeviceList. Error 0 means success, with the tree id of the devices;
 * errors 3 to 6 name the step that failed (device list, user info, transfer info, tree), with the
 * SDK error as detail.
 */
public final class DeviceListResult {

    private final int error;
    private final int detail;
    private final int devices;

    public DeviceListResult(int error, int detail) {
        this.error = error;
        this.detail = detail;
        this.devices = 0;
    }

    public DeviceListResult(int treeId) {
        this.error = 0;
        this.detail = 0;
        this.devices = treeId;
    }

    public final int getError() {
        return error;
    }

    public final int getDetail() {
        return detail;
    }

    /**
     * The tree id to read the device nodes from.
     */
    public final int getDevices() {
        return devices;
    }
}
