/*
 * Stand-in for the Google Maps v1 add-on (the map renderer), which no registry serves: only the
 * members this app calls, keeping the state it sets so that tests can read it. It draws no map.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		return zoomLevel;
	}
}
