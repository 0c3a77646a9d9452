/*
 * Plain record of one panel cell: image resource, view id, caption.
 */
package cn.rallatra.mforce.widget.common.imfooter;

public final class PanelItem {
	int imageRes;
	int id;
	String text;
}
