/*
 * Stand-in for Google Play services' map fragment (the map renderer), whose presence
 * ManageCustomers.showMap checks by name before it opens a map. It draws nothing.
 */
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}
