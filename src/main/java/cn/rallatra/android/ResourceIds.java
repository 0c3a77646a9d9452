/*
 * Holds four integer resource id constants, each assigned once in the static initializer.
 */
package cn.rallatra.android;

public final class ResourceIds {
	
	public static final int resIdOne;
	
	public static final int resIdTwo;
	
	public static final int resIdThree;
	
	public static final int resIdFour;
	
	static {
		resIdOne = 2131230750;
		resIdTwo = 2131230749;
		resIdThree = 2131230748;
		resIdFour = 2131230751;
	}
}
