/*
 * Plain holder for one entry of the device tree, filled by IpCamManager.collectNodes from the JNI
 * interface. It carries the node id, type and name, plus a URL and online flag that collectNodes
 * sets only for types 1 and 4.
 */
package cn.rallatra.mforce.logic;

public final class ChannelNode {

	private int id;

	private int type;

	private String name;

	private boolean online;

	private String extra;

	/**
	 * Stays null unless the node is of type 1 or 4.
	 */
	private String url;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setOnline(boolean online) {
		this.online = online;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getName() {
		return name;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final boolean isOnline() {
		return online;
	}

	public final String getExtra() {
		return extra;
	}
}
