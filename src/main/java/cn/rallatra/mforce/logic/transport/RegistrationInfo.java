/*
 * Carries trial registration fields: UserRequestor sends the client id as a header and the rest as
 * a form.
 */
package cn.rallatra.mforce.logic.transport;

public interface RegistrationInfo {
    public String getVcode();

    public String getDemoId();

    public String getMobile();

    public String getName();

    public String getClientId();
}
