/*
 * Runs on its own thread to connect to the camera server and fetch its device list, reporting back
 * through the fragment's handler. It initialises the camera library, connects with the given
 * credentials, lists devices, converts them to channel nodes and prepares them. On success it
 * posts MSG_NODE_LIST; when a connect or device-list step fails, it posts MSG_RPC_FAILED with that
 * step's error code and detail. Connection state goes straight into the fragment's nodeReady,
 * nodeId and nodeConnected fields, which onDestroyView reads to release the node.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Message;

import cn.rallatra.mforce.logic.ChannelNode;
import cn.rallatra.mforce.logic.ConnectResult;
import cn.rallatra.mforce.logic.DeviceListResult;
import cn.rallatra.mforce.logic.IpCamManager;

import java.util.ArrayList;

final class LoadCameraListTask implements Runnable {
    final IpCameraListFragment fragment;
    private String host;
    private int port;
    private String user;
    private String password;

    public LoadCameraListTask(IpCameraListFragment fragment, String host, int port, String user, String password) {
        this.fragment = fragment;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void run() {
        // The init result is stored even when it is false, so teardown knows whether to uninit. If
        // init fails, no message is posted.
        fragment.nodeReady = IpCamManager.init();
        // isAdded is checked before each blocking step, so a fragment that has gone away stops the
        // sequence early.
        if (fragment.nodeReady && fragment.isAdded()) {
            ConnectResult connectResult = IpCamManager.connectServer(user, password, host, port);
            int err = connectResult.getError();
            if (err != 0) {
                Message message = fragment.handler.obtainMessage(IpCameraListFragment.MSG_RPC_FAILED, err, connectResult.getDetail());
                message.sendToTarget();
            } else {
                fragment.nodeId = connectResult.getNodeId();
                fragment.nodeConnected = true;
                if (fragment.isAdded()) {
                    DeviceListResult deviceListResult = IpCamManager.getDeviceList(fragment.nodeId);
                    err = deviceListResult.getError();
                    if (err != 0) {
                        // A failed device list drops the connection at once and clears
                        // nodeConnected, so teardown will only uninit.
                        IpCamManager.disconnectServer(fragment.nodeId);
                        fragment.nodeConnected = false;
                        
                        Message message = fragment.handler.obtainMessage(IpCameraListFragment.MSG_RPC_FAILED, err, deviceListResult.getDetail());
                        message.sendToTarget();
                        return;
                    }
                    
                    if (fragment.isAdded()) {
                        ArrayList<ChannelNode> cameras = IpCamManager.getNodeList(fragment.nodeId,
                                deviceListResult.getDevices());
                        // The capture lookup and online-first sort happen here, off the handler's
                        // thread.
                        cameras = IpCameraListFragment.prepareCameras(cameras);
                        
                        Message message = fragment.handler.obtainMessage(IpCameraListFragment.MSG_NODE_LIST, cameras);
                        message.sendToTarget();
                    }
                }
            }
        }
    }
}
