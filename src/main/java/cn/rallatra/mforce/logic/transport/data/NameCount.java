/*
 * A name with a count kept as text, plus a days value that has no getter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NameCount {

    private String name;
    private String count;
    private String days;

    public final String getName() {
        return this.name;
    }

    public final String getCount() {
        return this.count;
    }
}
