/*
 * Holds the three text labels of one address-and-date row. The controller copies them into every
 * row it builds, so one item sets the keys of all rows.
 */
package cn.rallatra.mforce.widget.base.viewlist;

public final class AddressDateItem {

    /**
     * This label also fills the hint and the caption of the add-row button. A null value is shown
     * there as an empty string.
     */
    private String labelOne;

    private String labelTwo;

    private String labelThree;

    public final String getLabelOne() {
        return labelOne;
    }

    public final void setLabelOne(String labelOne) {
        this.labelOne = labelOne;
    }

    public final String getLabelTwo() {
        return labelTwo;
    }

    public final void setLabelTwo(String labelTwo) {
        this.labelTwo = labelTwo;
    }

    public final String getLabelThree() {
        return labelThree;
    }

    public final void setLabelThree(String labelThree) {
        this.labelThree = labelThree;
    }

}
