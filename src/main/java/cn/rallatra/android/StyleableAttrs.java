/*
 * Holds two public arrays of seven attribute ids each; the array references are final, but their
 * elements can still be reassigned.
 */
package cn.rallatra.android;

public final class StyleableAttrs {
	
	public static final int[] attrSetB = new int[] {
		2130771998,
		2130771999,
		2130772000,
		2130772001,
		2130772002,
		2130772003,
		2130772004
	};
	
	public static final int[] attrSetA = new int[] {
		2130772005,
		2130772006,
		2130772007,
		2130772008,
		2130772009,
		2130772010,
		2130772011,
	};
	
}
