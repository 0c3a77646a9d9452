/*
 * Result of IpCamManager.getNodePlayInfo: the node id to play, which is the parent device for type
 * 4 channels, and the channel index.
 */
package cn.rallatra.mforce.logic;

public final class NodePlayInfo {

	private int nodeId;

	private int channelIndex;

	public final int getNodeId() {
		return nodeId;
	}

	public final void setNodeId(int deviceId) {
		this.nodeId = deviceId;
	}

	public final int getChannelIndex() {
		return channelIndex;
	}

	public final void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}
}
