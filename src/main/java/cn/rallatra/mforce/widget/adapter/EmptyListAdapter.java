/*
 * Adds nothing to ButtonWidget, so it behaves exactly like it.
 */
package cn.rallatra.mforce.widget.adapter;

public class EmptyListAdapter extends ButtonWidget {

}
