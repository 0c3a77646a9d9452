/*
 * Callback type with one method, isSelectable, answering with a boolean.
 */
package cn.rallatra.mforce.utils;

public interface BooleanChecker {
    boolean isSelectable();
}
