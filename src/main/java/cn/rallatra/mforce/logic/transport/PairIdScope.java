/*
 * Exposes two ids that UserRequestor formats, in order, into the vcode check URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface PairIdScope {
    public String getPrimaryId();

    public String getSecondaryId();
}
