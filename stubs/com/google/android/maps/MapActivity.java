/*
 * Stand-in for the Google Maps v1 add-on (the map renderer), which no registry serves: only the
 * members this app calls, keeping the state it sets so that tests can read it. It draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
