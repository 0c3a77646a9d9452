/*
 * Holds a position's name, read from JSON since there is no setter.
 */
package cn.rallatra.mforce.logic.message;

public final class Position {
    private String name;

    public String getName() {
        return name;
    }
}
