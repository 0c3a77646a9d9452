package cn.rallatra.mforce.logic.transport.data;

public final class AccountInfo {
    private String serverInfo;
    /**
     * Primitive, so a missing port reads 0, the same as an explicit zero.
     */
    private int port;
    private String userName;
    private String passWord;

    /**
     * Getter of serverInfo.
     */
    public final String getServerInfo() {
        return serverInfo;
    }

    /**
     * Getter of port.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Getter of userName.
     */
    public final String getUserName() {
        return userName;
    }

    /**
     * Getter of passWord.
     */
    public final String getPassWord() {
        return passWord;
    }
}
