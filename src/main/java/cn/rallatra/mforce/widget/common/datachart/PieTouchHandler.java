/*
 * Rotates the pie by dragging. Each move turns the previous and current touch points into angles
 * around the chart center and adds the difference to the chart's start angle, then repaints. lastX
 * and lastY carry the previous point between calls: ACTION_DOWN sets them, a move updates them,
 * ACTION_UP resets them to 0 and ACTION_POINTER_UP to -1. On release the chart gets
 * turnPieByStep(0) and is repainted, and handleTouch returns false for every event.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import org.achartengine.GraphicalView;
import org.achartengine.ITouchHandler;
import org.achartengine.chart.AbstractChart;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

public final class PieTouchHandler implements ITouchHandler {

    /**
     * Previous touch point in view pixels; when both are negative, moves are ignored until the
     * next ACTION_DOWN.
     */
    private float lastX, lastY;
    private TurnPieChart chart;
    private DefaultRenderer renderer;

    private GraphicalView view;

    public PieTouchHandler(GraphicalView view, AbstractChart chart) {
        this.view = view;
        this.chart = (TurnPieChart) chart;
        renderer = this.chart.getRenderer();
    }

    @Override
    public void addPanListener(PanListener panlistener) {
    }

    @Override
    public void addZoomListener(ZoomListener zoomlistener) {
    }

    @Override
    public boolean handleTouch(MotionEvent motionevent) {
        double angle;
        int action = motionevent.getAction();

        if (renderer != null && action == MotionEvent.ACTION_MOVE) {
            if (lastX >= 0.0F || lastY >= 0.0F) {
                float f = motionevent.getX(0);
                float f2 = motionevent.getY(0);
                angle = 0.0d;

                Point center = chart.getCenterPoint();
                Point last = new Point((int) lastX, (int) lastY);
                Point move = new Point((int) f, (int) f2);

                int radus = chart.getPieRadius();

                // Both points must lie inside the square that bounds the pie circle; otherwise
                // angle stays 0 and the chart does not turn, though the stored point still
                // advances.
                if (last.x <= center.x + radus && last.x >= center.x - radus 
                        && last.y <= center.y + radus && last.y >= center.y - radus) {
                    if (move.x <= center.x + radus && move.x >= center.x - radus 
                            && move.y <= center.y + radus && move.y >= center.y - radus) {
                        double lastAngle = 0;
                        int tempX = last.x - center.x;
                        int tempY = last.y - center.y;

                       
                        // A point straight above or below the center has no atan ratio, so it maps
                        // directly to 90 below, or -90 at or above (screen y grows downward).
                        if (tempX == 0) {
                            if (tempY > 0) {
                                lastAngle = 90;
                            } else {
                                lastAngle = -90;
                            }
                            
                        } else {
                            // atan gives -90..90 degrees, which fits only the right half; adding
                            // 180 for points left of center puts them in 90..270. With center
                            // (100,100), point (150,100) gives 0 and (50,100) gives 180.
                            lastAngle = Math.atan((float) tempY / (float) tempX) * 180.0D / Math.PI;
                            
                            if(tempX < 0){
                                lastAngle = lastAngle + 180;
                            }
                        }
                        
                        tempX = move.x - center.x;
                        tempY = move.y - center.y;
                        double moveAngle = 0;
                        if (tempX == 0) {
                            if (tempY > 0) {
                                moveAngle = 90;
                            } else {
                                moveAngle = -90;
                            }
                        } else {
                            moveAngle = Math.atan((float) tempY / (float) tempX) * 180.0D / Math.PI;
                            
                            if(tempX < 0){
                                moveAngle = moveAngle + 180;
                            }
                        }
                        
                        // Positive deltas turn clockwise on screen: last (150,100) to move
                        // (100,150) gives 90 - 0 = 90. Because angles span -90..270, crossing
                        // above the center from left to right gives a delta near -360, one whole
                        // turn away from the small step.
                        angle = moveAngle - lastAngle;
                        
                       
                    }
                }
                
                float changeAngle = (float) angle;
                Log.i("PieTouchHandler", "changeAngle = " + chart.getStartAngle());
                if (changeAngle != 0.0F) {                 
                    // The delta accumulates in the chart's start angle; a zero delta skips the
                    // notification and the repaint.
                    chart.setStartAngle(chart.getStartAngle() + changeAngle);
                    chart.fireChangeAngle(1);
                   
                    view.repaint();
                }

                // Stored even when no rotation happened, so the next move is measured from this
                // point.
                lastX = f;
                lastY = f2;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastX = motionevent.getX(0);
            lastY = motionevent.getY(0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            
            chart.turnPieByStep(0);
            view.repaint();
            // The point 0,0 still passes the move check, while -1 after a secondary pointer-up
            // blocks moves until the next ACTION_DOWN.
            lastX = 0.0F;
            lastY = 0.0F;

            if (action == MotionEvent.ACTION_POINTER_UP) {
                lastX = -1.0F;
                lastY = -1.0F;
            }

        }

        return false;
    }

    @Override
    public void removePanListener(PanListener panlistener) {
    }

    @Override
    public void removeZoomListener(ZoomListener zoomlistener) {
    }
}
