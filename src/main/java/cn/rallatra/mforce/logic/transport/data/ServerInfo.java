/*
 * Server endpoint holding protocol and uri, plus status from StatusBase. UserData holds three of
 * these, for its channel, file and business servers.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class ServerInfo extends StatusBase {

    private String protocol;
    private String uri;
    private int type;


    /**
     * Getter of protocol.
     */
    public final String getProtocol() {
        return protocol;
    }

    /**
     * Getter of uri.
     */
    public final String getUri() {
        return uri;
    }

}
