/*
 * Callback type with one method, isValid, answering with a boolean.
 */
package cn.rallatra.mforce.ui.view;

public interface ValidityChecker {
    boolean isValid();
}
