/*
 * Shows one customer's location as a pin on a map, reading the latitude, longitude and name from
 * the launching intent's extras. onCreate builds the overlay, centres the map on the point and
 * zooms in. The options menu switches between satellite and normal views.
 */
package pelbeVex.App;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class CustomerMap extends MapActivity {


	private MapView mapView;
	
	/**
	 * Builds the satellite and normal-view menu from R.layout.customermapmenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.customermapmenu, menu);
	    return true;
	}
	
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customermap);
        mapView = (MapView) findViewById(R.id.mapview);

        mapView.setBuiltInZoomControls(true);
        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.mappin);
        // The overlay gets the pin drawable and this activity, and holds the customer's single
        // marker.
        HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

  			Bundle bundle = getIntent().getExtras();
  			
  			double latit1 = (double)bundle.getDouble("latitude");
  			// Example: a latitude of 45.1234567 becomes (int)45123456.7, which is 45123456; the
  			// cast truncates toward zero.
  			double longit1 = (double)bundle.getDouble("longitude");
  			
        // GeoPoint takes microdegrees
        GeoPoint customerPoint = new GeoPoint((int)(latit1*1E6),(int)(longit1*1E6));
        // The title is the "customername" extra; the snippet is fixed text.
        OverlayItem overlayitem = new OverlayItem(customerPoint, bundle.getString("customername"), "Customer is here.");

        itemizedoverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedoverlay);

        mapView.getController().setCenter(customerPoint);
        // Zoom level 9 is fixed and does not depend on the extras.
        mapView.getController().setZoom(9);
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.satelliteview:
            	mapView.setSatellite(true);
                break;
            case R.id.normalview:
               mapView.setSatellite(false);
                break;
            // Unhandled items go to the superclass, and its answer is returned.
            default:
                return super.onOptionsItemSelected(item);
        }
		return true;
    }


	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; false because no route is shown.
		return false;
	}
   
}
