/*
 * Callback told which position was selected.
 */
package cn.rallatra.mforce.widget.base.grid;

public interface OnPositionSelectedListener
{    
    void onPositionSelected(int position);
}
