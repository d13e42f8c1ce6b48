/*
 * Stand-in for the Google Maps add-on's map view. It draws no map tiles: it keeps its overlays
 * (drawn in order) and its MapController, and lays each child out at the point of its
 * MapView.LayoutParams, projected (Web Mercator) around the controller's centre and zoom.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	/**
	 * No API key is read from attrs and any Context is accepted; the add-on's MapView needs an
	 * apiKey attribute and a MapActivity to host it.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * There are no street view tiles to show.
	 */
	public void setStreetView(boolean on) {
	}

	/**
	 * There are no zoom controls to show.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	/**
	 * The point's position in this view's pixels; a null point is the top left corner.
	 */
	Point toPixels(GeoPoint point) {
		if (point == null) {
			return new Point(0, 0);
		}
		double size = worldSize(mController.mZoom);
		return new Point((int) Math.round(x(point, size) - x(mController.mCenter, size) + getWidth() / 2.0),
				(int) Math.round(y(point, size) - y(mController.mCenter, size) + getHeight() / 2.0));
	}

	private static double x(GeoPoint point, double size) {
		return (point.getLongitudeE6() / 1e6 + 180) / 360 * size;
	}

	private static double y(GeoPoint point, double size) {
		double latitude = Math.toRadians(point.getLatitudeE6() / 1e6);
		return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Every child must carry MapView.LayoutParams and is placed by its map point; the
			// add-on's params can also place a child relative to the view, which this stub does
			// not offer.
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			Point point = toPixels(params.point);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			switch (params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				point.x -= width / 2;
				break;
			case Gravity.RIGHT:
				point.x -= width;
				break;
			}
			switch (params.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				point.y -= height / 2;
				break;
			case Gravity.BOTTOM:
				point.y -= height;
				break;
			}
			child.layout(point.x, point.y, point.x + width, point.y + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Places a child at a point on the map, aligned to it by alignment (Gravity flags).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
