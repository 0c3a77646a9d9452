// Plain stand-in for the Baidu map and location SDK (v2 API, com.baidu.*), written from the app's callers: a view of a plain map (a graticule, no tiles) around a centre at a zoom level, with the
// overlays drawn over it and child views placed at points (MapView.LayoutParams). Drags move the
// map when scrolling is on, a double tap zooms in when that is on, and taps reach popups and markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;
	private static final int TILE_SIZE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	private final Paint gridPaint = new Paint();
	private GestureDetector gestures;
	private double centerX = 0.5;
	private double centerY = 0.5;
	private float zoom = 12f;
	boolean scrollEnabled = true;
	boolean zoomEnabled = true;
	private boolean doubleClickZooming = true;
	private boolean builtInZoomControls;
	private boolean satellite;
	private boolean traffic;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		gridPaint.setColor(Color.rgb(0xD8, 0xD4, 0xCC));
		setCenter(new GeoPoint(39915000, 116404000));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap((int) e.getX(), (int) e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (doubleClickZooming && zoomEnabled) {
					setZoomLevel(zoom + 1);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scrollEnabled) {
					double world = worldSize();
					centerX = wrap(centerX + dx / world);
					centerY = clamp(centerY + dy / world, 0, 1);
					refresh();
				}
				return true;
			}
		});
	}

	private static double wrap(double v) {
		return v - Math.floor(v);
	}

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
	}

	private static double mercatorX(int lonE6) {
		return (lonE6 / 1e6 + 180.0) / 360.0;
	}

	private static double mercatorY(int latE6) {
		double lat = Math.toRadians(clamp(latE6 / 1e6, -85.05, 85.05));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	/** The screen position of a point. */
	public Point toPixels(GeoPoint point) {
		double world = worldSize();
		int x = (int) Math.round(getWidth() / 2.0 + (mercatorX(point.getLongitudeE6()) - centerX) * world);
		int y = (int) Math.round(getHeight() / 2.0 + (mercatorY(point.getLatitudeE6()) - centerY) * world);
		return new Point(x, y);
	}

	/** The point at a screen position. */
	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		double mx = wrap(centerX + (x - getWidth() / 2.0) / world);
		double my = clamp(centerY + (y - getHeight() / 2.0) / world, 0, 1);
		double lon = mx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			centerX = mercatorX(point.getLongitudeE6());
			centerY = mercatorY(point.getLatitudeE6());
			refresh();
		}
	}

	float setZoomLevel(float level) {
		zoom = (float) clamp(level, MIN_ZOOM, MAX_ZOOM);
		refresh();
		return zoom;
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = Math.max(getWidth(), 1);
		int height = Math.max(getHeight(), 1);
		double spanX = Math.max(lonSpanE6 / 1e6 / 360.0, 1e-9);
		double top = mercatorY((int) clamp(latSpanE6 / 2.0, 0, 85e6));
		double spanY = Math.max(Math.abs(0.5 - top) * 2, 1e-9);
		double density = getResources().getDisplayMetrics().density;
		double zx = Math.log(width / (spanX * TILE_SIZE * density)) / Math.log(2);
		double zy = Math.log(height / (spanY * TILE_SIZE * density)) / Math.log(2);
		setZoomLevel((float) Math.floor(Math.min(zx, zy)));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	void addPopup(PopupOverlay popup) {
		popups.add(popup);
	}

	public GeoPoint getMapCenter() {
		if (getWidth() == 0 || getHeight() == 0) {
			double lon = centerX * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}
		return fromPixels(getWidth() / 2, getHeight() / 2);
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void onPause() {
	}

	public void onResume() {
		refresh();
	}

	public void destroy() {
		overlays.clear();
		popups.clear();
	}

	/** Redraws the map and places the child views again. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * The flag is kept, but this stub never shows zoom buttons, unlike the Baidu SDK, which adds
	 * its own zoom controls to the map.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setDoubleClickZooming(boolean on) {
		doubleClickZooming = on;
	}

	/**
	 * The flag is kept, but onDraw never reads it, so this stub draws the same plain map, unlike
	 * the Baidu SDK, which switches to satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * The flag is kept, but nothing draws it in this stub, unlike the Baidu SDK, which lays live
	 * traffic over the map.
	 */
	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	private void tap(int x, int y) {
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (popups.get(i).tap(this, x, y)) {
				return;
			}
		}
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			Overlay overlay = current.get(i);
			if (overlay instanceof ItemizedOverlay) {
				int index = ((ItemizedOverlay<?>) overlay).hit(this, x, y);
				if (index >= 0 && ((ItemizedOverlay<?>) overlay).onTap(index)) {
					return;
				}
			}
		}
		GeoPoint point = fromPixels(x, y);
		for (int i = current.size() - 1; i >= 0; i--) {
			Overlay overlay = current.get(i);
			if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).onTap(point, this)) {
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// a graticule every 256 dp of the world, so moving the map shows
		double world = worldSize();
		double step = TILE_SIZE * getResources().getDisplayMetrics().density;
		double offX = ((getWidth() / 2.0 - centerX * world) % step + step) % step;
		double offY = ((getHeight() / 2.0 - centerY * world) % step + step) % step;
		for (double x = offX; x < getWidth(); x += step) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
		}
		for (double y = offY; y < getHeight(); y += step) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
		for (PopupOverlay popup : new ArrayList<PopupOverlay>(popups)) {
			popup.draw(canvas, this);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = lp.x;
			int y = lp.y;
			if (lp.point != null) {
				Point p = toPixels(lp.point);
				x += p.x;
				y += p.y;
			}
			int hGravity = lp.alignment & 0x07;
			int vGravity = lp.alignment & 0x70;
			if (hGravity == 0x01) {
				x -= w / 2;
			} else if (hGravity == 0x05) {
				x -= w;
			}
			if (vGravity == 0x50) {
				y -= h;
			} else if (vGravity == 0x10) {
				y -= h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child at a point of the map (or at x,y of the view when point is null), aligned by gravity bits. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
