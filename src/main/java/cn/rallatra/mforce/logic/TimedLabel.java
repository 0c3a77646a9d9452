/*
 * Pair of a long timestamp and a label, read-only after construction. The package-private
 * no-argument constructor leaves them at 0 and null.
 */
package cn.rallatra.mforce.logic;

public final class TimedLabel {

    private long timestamp;
    private String label;

    TimedLabel() {

    }

    TimedLabel(long timestamp, String label) {
        this.timestamp = timestamp;
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

}
