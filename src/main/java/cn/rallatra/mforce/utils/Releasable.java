/*
 * Type with one method, release, taking and returning nothing.
 */
package cn.rallatra.mforce.utils;

public interface Releasable {
    void release();
}
