/*
 * Declares no fields, so Gson writes an instance as the empty object {}.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class BlankPayload {
}
