/*
 * Callback contract through which card widgets report an action code together with its payload.
 */
package cn.rallatra.mforce.widget.base.card;

public interface CardActionListener {
    boolean onAction(int what, Object data);
}
