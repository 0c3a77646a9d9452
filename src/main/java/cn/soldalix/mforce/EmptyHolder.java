/*
 * Holds no fields or behavior, only a public no-argument constructor.
 */
package cn.soldalix.mforce;

public final class EmptyHolder {

    public EmptyHolder() {
    }
}
