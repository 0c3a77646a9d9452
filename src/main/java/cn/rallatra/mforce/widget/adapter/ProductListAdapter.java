/*
 * Table widget that uses InformationTableWidget's behavior unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

public class ProductListAdapter extends InformationTableWidget {
}
