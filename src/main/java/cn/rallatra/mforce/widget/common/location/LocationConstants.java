/*
 * An empty final class: it declares no constants, fields or methods.
 */
package cn.rallatra.mforce.widget.common.location;

public final class LocationConstants {
}
