/*
 * Stand-in for the Google Maps v1 add-on (the map renderer), which no registry serves: only the
 * members this app calls, keeping the state it sets so that tests can read it. It draws no map.
 */
package com.google.android.maps;

/** Something drawn over the map. */
public abstract class Overlay {
}
