/*
 * Disconnects the given server node and then uninitialises the camera library; onDestroyView runs
 * it on a new thread.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.IpCamManager;

final class ReleaseNodeTask implements Runnable {
    private int nodeId;

    public ReleaseNodeTask(int nodeId) {
        this.nodeId = nodeId;
    }

    public void run() {
        IpCamManager.disconnectServer(nodeId);
        IpCamManager.uninit();
    }
}
