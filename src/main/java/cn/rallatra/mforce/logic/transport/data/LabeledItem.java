package cn.rallatra.mforce.logic.transport.data;

public interface LabeledItem {
    String getName();

    /**
     * Getter of description.
     */
    String getDescription();

    /**
     * Getter of icon.
     */
    String getLogo();

    /**
     * DemoItem and PackageItem satisfy this through StatusBase.
     */
    String getStatus();
}
