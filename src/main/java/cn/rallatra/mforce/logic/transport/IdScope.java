/*
 * Exposes one id; UserRequestor passes it twice to vcode URL templates.
 */
package cn.rallatra.mforce.logic.transport;

public interface IdScope {
    public String getId();
}
