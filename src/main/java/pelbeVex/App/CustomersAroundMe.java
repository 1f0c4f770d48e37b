/*
 * Shows a map centred on the device's GPS fix and pins every stored customer whose geocoded
 * address lies within a range taken from preferences. onCreate reads the "maprange" preference and
 * registers MyLocationListener for GPS updates. Each fix recentres the map, calls
 * getCustomersAroundMeAddresses and rebuilds the pin overlay from the flat list that method
 * returns. That list holds four strings per customer, in the order id, name, latitude, longitude,
 * and the loop in onLocationChanged depends on exactly that layout. onDestroy unregisters the
 * listener.
 */
package pelbeVex.App;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class CustomersAroundMe extends MapActivity {
	
	private MapView mapView;
	private LocationListener mlocListener;
	/**
	 * Range in kilometres as read from preferences; 0 means the 100 km default applied in
	 * getCustomersAroundMeAddresses.
	 */
	float maprange = 0;
	
	/**
	 * Walks every customer address row, geocodes it and keeps the customers whose straight-line
	 * distance from the user is within range. The result is a flat list of four strings per kept
	 * customer.
	 */
	public ArrayList<String> getCustomersAroundMeAddresses (double userLat, double userLon, float range) {
		if (range == 0) {
			range = 100;
		}
		
		// Location.distanceBetween reports metres, so kilometres are scaled here: a range of 5
		// becomes 5000, and the 0 default becomes 100000.
		range = range * 1000;

		DbCustomers dbC = new DbCustomers(getApplicationContext());
    	Cursor customerAddresses = dbC.selectCustomerAddresses();
    	  	
    	Geocoder coder = new Geocoder(getApplicationContext());
    	ArrayList<String> coords = new ArrayList<String>();
    	
    	if (customerAddresses != null) {
    		// The row count drives the loop, and moveToNext sits after the try/catch, so a row
    		// that fails still advances the cursor.
    		customerAddresses.moveToFirst();
    		
    		for (int i = 0; i < customerAddresses.getCount(); i++) {
    			  			
    			try {
    			// Builds "city street state zip country" with a leading space per part; the
    			// country name is looked up from its id through dbC.
    			String customerAddress = "";
    			customerAddress += " " + customerAddresses.getString(customerAddresses.getColumnIndex("customer_maincity"));
    			customerAddress += " " + customerAddresses.getString(customerAddresses.getColumnIndex("customer_mainstreet")); 
    			customerAddress += " " + customerAddresses.getString(customerAddresses.getColumnIndex("customer_mainstate"));
    			customerAddress += " " + customerAddresses.getString(customerAddresses.getColumnIndex("customer_mainzip"));
    			customerAddress += " " + dbC.getCountryDescription(customerAddresses.getInt(customerAddresses.getColumnIndex("customer_maincountryid")));
    				    				
    		    // Asks for at most two matches, but only the first is used.
    		    List<Address> address = coder.getFromLocationName(customerAddress, 2);

    		    if (address == null) {
    		    	Log.d("Around me Map", "Address not correct");
    		    }

    		    Address location = address.get(0);
    		    
    		    float[] result = new float[3];
    		    // result[0] receives the distance in metres; the other slots are bearings and are
    		    // not read.
    		    Location.distanceBetween(userLat, userLon, location.getLatitude(), location.getLongitude(), result);
    		    
    		    // A match adds exactly four entries, keeping the id, name, latitude, longitude
    		    // stride that onLocationChanged reads.
    		    if (result[0] <= range) {
    		    	Log.d("Around me Map", "distance from " + customerAddresses.getString(customerAddresses.getColumnIndex("customer_name")) + " = " + result[0] + " Km ");
    		    	coords.add(customerAddresses.getString(customerAddresses.getColumnIndex("_id")));
    		    	coords.add(customerAddresses.getString(customerAddresses.getColumnIndex("customer_name")));
    		    	coords.add(Double.toString(location.getLatitude()));
        		    coords.add(Double.toString(location.getLongitude()));   		    	
    		    }
    		
    			}
    			catch (Exception e) {
    				// Any failure for one row, such as a missing column, no geocoder match or a
    				// lookup error, logs and skips only that customer.
    				Log.d("Around me Map", "ERROR  : Address Not Found");
    			}
    			
    			customerAddresses.moveToNext();
    		}
    		// The cursor is closed before dbC itself is closed below.
    		customerAddresses.close();
    		
    	}
		
    	dbC.close();
	    		
		return coords;
		}
	
	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; this map never reports a route as shown.
		return false;
	}
	
	/*** MENU **************************************/ 
	 /*
	  * (non-Javadoc)
	  * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
		  // The inflated menu supplies the satelliteview and normalview items handled in
		  // onOptionsItemSelected.
		  inflater.inflate(R.layout.customermapmenu, menu);
		  return true;
	 }   
	  /*** End onCreateOptionsMenu(Menu menu) ********************************/
	  
	  /*** onOptionsItemSelected ***********************************************/
	  /* (non-Javadoc)
	   * @see com.google.android.maps.MapActivity#onOptionsItemSelected(android.view.MenuItem)
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {	    
	    // Switches between satellite and map imagery; any other item id is passed to the
	    // superclass.
	    switch (item.getItemId()) {	 
		    // Sat View!
		    case R.id.satelliteview:
		      mapView.setSatellite(true);      
		      return true;			        				    
				// Normal View
			  case R.id.normalview:
			    mapView.setSatellite(false);			      
			    return true;				    
				default:
					return super.onOptionsItemSelected(item);
	    }
	  }  	  
	  /*** End onOptionsItemSelected ************************************/
	  
	  /*** onCreate ***********************************************/
	  /* (non-Javadoc)
	   * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	   */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.customersaroundme);
	  mapView = (MapView) findViewById(R.id.mapview);    
	  
	  mapView.setBuiltInZoomControls(true);
	  // The preference is stored as a string, so it is parsed here; the "0" default leads to the
	  // 100 km fallback, and a non-numeric value makes Float.parseFloat throw.
	  maprange = Float.parseFloat(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("maprange", "0"));

	  //Retrieve the LocationManager
	  LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	  //Instantiate the LocationListener
	  mlocListener = new MyLocationListener();
	  //Request location updates
	  mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, mlocListener);
	 }
	 /*** EndonCreate ***********************************************/

	 @Override
	 protected void onDestroy() {
	  ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
	  super.onDestroy();
	 }
	 	  

	 /**
	  * Non-static inner class so it can reach mapView, maprange and getCustomersAroundMeAddresses
	  * of the enclosing activity.
	  */
	 public class MyLocationListener implements LocationListener
	 {
	   @Override
	   public void onLocationChanged(Location loc)
	   {
	    
	    double userLat = loc.getLatitude();
	    double userLon = loc.getLongitude();
	    
	    String Text = "My current location is: " +
	    "Latitud = " + loc.getLatitude() +
	    "Longitud = " + loc.getLongitude();
	    Toast.makeText( getApplicationContext(), Text, Toast.LENGTH_SHORT).show();

	    //---Move to the new location---
	    MapController mapController = mapView.getController();
      // GeoPoint takes integer microdegrees: a latitude of 45.4642 becomes 45464200.
      mapController.setCenter(new GeoPoint(
              (int) (loc.getLatitude() * 1000000),
              (int) (loc.getLongitude() * 1000000)));

	  // Zoom is reset to 9 on every fix, overriding any zoom the user chose.
	  mapController.setZoom(9);  
	  
	  List<Overlay> mapOverlays = mapView.getOverlays();
      Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.mappin);
      // A fresh overlay is built per fix, so pins from earlier fixes are not carried over.
      HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, getApplicationContext() );
      
      // Geocoding of every customer runs inside this callback, once per fix.
      ArrayList<String> customerPositions = getCustomersAroundMeAddresses(userLat, userLon, maprange);
      // Clearing removes the previous fix's pins before the new overlay is attached.
      mapOverlays.clear();
 
      // Each customer takes four entries: id, name, latitude, longitude
      for (int i = 0; i < customerPositions.size() - 3; i++) {
    	  // The id at index i is not used. After i = i + 3 the loop's i++ moves to the next group
    	  // of four: with 8 entries, i is 0, then 4, then 8, which fails 8 < 5 and stops.
    	  String customerName = customerPositions.get(i + 1);
    	  double custLat = Double.parseDouble(customerPositions.get(i + 2));
    	  double custLon = Double.parseDouble(customerPositions.get(i + 3));
    	  GeoPoint point = new GeoPoint((int) (custLat * 1000000),(int) (custLon * 1000000));
    	  OverlayItem overlayitem = new OverlayItem(point, customerName, "Customer is here.");
    	  itemizedoverlay.addOverlay(overlayitem);
    	  // The overlay is attached only once and only when at least one customer is in range, so
    	  // with no matches the map shows no pins.
    	  if (!mapOverlays.contains(itemizedoverlay)) mapOverlays.add(itemizedoverlay);
    	  i = i + 3;
      }
	    
	   }
	   @Override
	   public void onProviderDisabled(String provider)
	   {
	    // Only a toast reacts to the GPS provider being switched off or on.
	    Toast.makeText( getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT ).show();
	   }
	   @Override
	   public void onProviderEnabled(String provider)
	   {
	    Toast.makeText( getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
	   }
	   /**
	    * Status changes are ignored.
	    */
	   @Override
	   public void onStatusChanged(String provider, int status, Bundle extras)
	   {
	   }
	 }
	 
	 
	}
