/*
 * Draws the given points as one opaque red polyline of width 5. drawRoute builds a new
 * GraphicsOverlay on each call, adds it to the map, converts the points to microdegrees in list
 * order and sets a single line graphic on it; this instance itself is not added to the map.
 */
package cn.rallatra.mforce.widget.common.location;

import android.content.Context;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public final class RouteOverlay extends GraphicsOverlay {

    private Context context;
    private MapView mapView;
    private ArrayList<MapPoint> points;

    public RouteOverlay(Context context, MapView mapView, ArrayList<MapPoint> points) {
        super(mapView);
        this.context = context;
        this.mapView = mapView;
        this.points = points;
    }

    /**
     * Each call adds another overlay to the map, so calling it twice draws the route twice.
     */
    public final void drawRoute() {

        // 定义Overlay
        GraphicsOverlay overlay = new GraphicsOverlay(mapView);

        // 给MapView添加Overlay
        mapView.getOverlays().add(overlay);

        // 设置折线数据
        Geometry lineGeometry = new Geometry();
        // 设定折线点坐标

        final List<GeoPoint> pointList = new ArrayList<GeoPoint>();
        // Points keep their list order, which is the order the line joins them; 31.2 degrees
        // becomes 31200000.
        for (MapPoint point : points) {
            int latE6 = (int) (point.getLatitude() * 1E6);
            int lonE6 = (int) (point.getLongitude() * 1E6);
            GeoPoint p = new GeoPoint(latE6, lonE6);
            pointList.add(p);
        }

        lineGeometry.setPolyLine(pointList.toArray(new GeoPoint[pointList.size()]));

        // 设定样式
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 255;
        lineColor.green = 0;
        lineColor.blue = 0;
        lineColor.alpha = 255;
        lineSymbol.setLineSymbol(lineColor, 5);
        // 生成Graphic对象
        Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
        // 添加Graphic对象到Graphics图层中
        overlay.setData(lineGraphic);
    }
}
