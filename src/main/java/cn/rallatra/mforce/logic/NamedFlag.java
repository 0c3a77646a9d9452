/*
 * Mutable holder pairing a name with an on/off flag. The flag starts false until setEnabled is
 * called.
 */
package cn.rallatra.mforce.logic;

final class NamedFlag {
	private String name;
	private boolean enabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
