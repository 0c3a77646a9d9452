package cn.rallatra.mforce.logic;

/**
 * A phone-book contact group: its id and name (see LocalContactManager.getGroups).
 */
public final class ConfigIdName {

    private long configId;
    private String configName;

    public final long getConfigId() {
        return configId;
    }

    public final void setConfigId(long configId) {
        this.configId = configId;
    }

    public final String getConfigName() {
        return configName;
    }

    public final void setConfigName(String configName) {
        this.configName = configName;
    }
}
