/*
 * Empty final class with no fields or methods.
 */
package cn.rallatra.mforce.logic;

public final class ReservedMarker {
}
