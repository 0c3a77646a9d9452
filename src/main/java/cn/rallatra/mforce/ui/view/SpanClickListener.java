/*
 * Generic type for span click callbacks; it declares no methods.
 */
package cn.rallatra.mforce.ui.view;

public interface SpanClickListener<T> {
}
