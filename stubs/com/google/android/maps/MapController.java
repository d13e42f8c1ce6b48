/*
 * Stand-in for the Google Maps add-on: records the centre and zoom level of its MapView and lays
 * the view out again; nothing is animated.
 */
package com.google.android.maps;

public class MapController {

	private static final int MAX_ZOOM = 21;

	private final MapView mMapView;
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Answers nothing here; the add-on's setZoom returns the zoom level it settled on.
	 */
	public void setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	/**
	 * Zooms in as far as the spans still fit the view (the screen, before the view has a size).
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mMapView.getWidth() > 0 ? mMapView.getWidth()
				: mMapView.getResources().getDisplayMetrics().widthPixels;
		int height = mMapView.getHeight() > 0 ? mMapView.getHeight()
				: mMapView.getResources().getDisplayMetrics().heightPixels;
		int zoom = MAX_ZOOM;
		while (zoom > 1 && (MapView.worldSize(zoom) * lonSpanE6 / 360e6 > width
				|| MapView.worldSize(zoom) * latSpanE6 / 360e6 > height)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
