/*
 * Implemented by data sources that want the grid's selected position pushed to them.
 */
package cn.rallatra.mforce.widget.common.membergrid;

public interface PositionAware {
    void setPosition(int position);
}
