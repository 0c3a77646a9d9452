/*
 * Supplies two strings for display, a primary and a secondary text.
 */
package cn.rallatra.mforce.utils;

public interface LabelProvider {
    String getPrimaryText();

    String getSecondaryText();
}
