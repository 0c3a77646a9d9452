/*
 * Empty final class with no fields or methods, so its instances carry no data.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Placeholder {
}
