/*
 * Empty final class with no members and no behavior.
 */
package cn.rallatra.android;

public final class Marker {
	
}
