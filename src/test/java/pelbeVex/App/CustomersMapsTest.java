/*
 * Drives the customer picker popup and the three map screens under Robolectric, with a Geocoder
 * shadow that places two city names so that address lookups get coordinates. The static helpers
 * are also imported by CustomersTest. They write rows into the app's SQLite file directly or
 * through DbCustomers, find the visible list, read form cells and fire menu items. Each test seeds
 * data, builds an activity, then acts and asserts. The list() and menu() helpers idle the main
 * looper, and so do the tests after typing a filter, so that posted work finishes before the
 * checks.
 */
package pelbeVex.App;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

/** The customer picker and the maps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomersMapsTest.CityGeocoder.class)
public class CustomersMapsTest {

	/** Robolectric's Geocoder shadow answers only its own instances: this one places two cities. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Answers any Geocoder in the app. Matching is by substring, so any name containing Milano
		 * gets 45.46, 9.19 and any name containing Roma gets 41.9, 12.5. A name with neither city
		 * gets an empty list, so the caller finds no coordinates.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> r = new ArrayList<Address>();
			Address a = new Address(Locale.ITALY);
			if (name.contains("Milano")) { a.setLatitude(45.46); a.setLongitude(9.19); r.add(a); }
			if (name.contains("Roma")) { a.setLatitude(41.9); a.setLongitude(12.5); r.add(a); }
			return r;
		}
	}

	/**
	 * The Robolectric application, whose database path and preferences every helper here shares.
	 */
	static Context app() { return RuntimeEnvironment.getApplication(); }

	/**
	 * Runs the tasks queued on the main looper now, so posted UI work lands before the next
	 * assertion.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Runs SQL on the app's database and returns the first column of the first row, if any. */
	static String sql(String q, Object... args) {
		// Opens the database file by path on each call and closes it before returning, so a call
		// sees what earlier calls and the app have written.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String r = null;
		// Only queries that begin with the upper-case word SELECT are read. Anything else, a
		// lower-case select included, goes to execSQL and returns null.
		if (q.startsWith("SELECT")) {
			// rawQuery binds only strings, so each argument is turned into text; an int id 5
			// becomes "5".
			String[] a = new String[args.length];
			for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
			Cursor c = db.rawQuery(q, a);
			// An empty result leaves r null.
			if (c.moveToFirst()) r = c.getString(0);
			c.close();
		} else db.execSQL(q, args);
		db.close();
		return r;
	}

	/** Adds a customer the way the app saves one; pairs of (field index, value) fill other fields. */
	static int customer(String name, Object... fields) {
		// Arrays.asList over a new String[24] gives 24 null slots. The next line sets them to
		// empty strings, so unused fields are stored as empty text and not as null.
		ArrayList<String> d = new ArrayList<String>(Arrays.asList(new String[24]));
		for (int i = 0; i < 24; i++) d.set(i, "");
		d.set(0, name);
		// Fields 8 and 9 get a fixed date by default. Passing 8, "" and 9, "" stores them empty,
		// as CustomersTest does for Bob.
		d.set(8, "2024-01-15");
		d.set(9, "2024-01-15");
		// Arguments are read as (Integer index, value) pairs. A trailing unpaired argument is
		// skipped because of i + 1 < length, and an index that is not an Integer throws
		// ClassCastException. For example, customer("Bob", 10, 3) sets field 10 to "3".
		for (int i = 0; i + 1 < fields.length; i += 2) d.set((Integer) fields[i], String.valueOf(fields[i + 1]));
		// The tests use the returned int as the new row's _id, for deleting and for WHERE _id = ?.
		return new DbCustomers(app()).insertCustomer(d);
	}

	/**
	 * Inserts one row for company 1 with only the named column set. The value is bound, while the
	 * table and column names are pasted into the SQL.
	 */
	static int row(String table, String column, String value) {
		sql("INSERT INTO " + table + " (" + column + ", company_id) VALUES (?, 1)", value);
		// Takes the largest _id as the new row's id, which holds while ids grow. The result cannot
		// be null here, because a row was just inserted.
		return Integer.parseInt(sql("SELECT max(_id) FROM " + table));
	}

	static ListView list(Activity a) {
		// Idles first so that pending fragment transactions have run.
		idle();
		ListView lv = null;
		// Keeps the last added ListFragment in the manager's list, so when a fresh list fragment
		// lies over an older one the newer one wins. Returns null if no ListFragment is added.
		for (android.app.Fragment f : a.getFragmentManager().getFragments())
			if (f instanceof ListFragment && f.isAdded()) lv = ((ListFragment) f).getListView();
		return lv;
	}

	static EditText cell(Activity a, int table, int r) {
		// Casts child 1 of row r in the given TableLayout to EditText; a row whose second child is
		// not an EditText throws.
		return (EditText) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(r)).getChildAt(1);
	}

	/** The options menu the screen offers now. */
	static android.view.Menu options(Activity a) {
		// Builds a fresh RoboMenu on each call, so the result shows the screen's state at that
		// moment.
		android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	static void menu(Activity a, int id) {
		// The item carries only its id. Idling afterwards lets any work the item starts finish.
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	@Test
	public void popupListsActiveCustomersFiltersAndAnswersCode3() {
		// Anna and Bob stay active while Annette is deleted. Bob's field 10 points at the Euro
		// row, whose name should come back with the pick.
		int eur = row("currencies", "currency_name", "Euro");
		customer("Anna");
		int bob = customer("Bob", 10, eur);
		new DbCustomers(app()).deleteCustomer(customer("Annette"));
		CustomersPopup p = Robolectric.buildActivity(CustomersPopup.class).setup().get();
		ListView lv = p.findViewById(R.id.listViewPopup);
		// 2 = Anna + Bob; the deleted Annette is left out.
		assertEquals(2, lv.getAdapter().getCount());
		((EditText) p.findViewById(R.id.filter)).setText("Ann");
		idle();
		// "Ann" now matches Anna only.
		assertEquals(1, lv.getAdapter().getCount());
		((EditText) p.findViewById(R.id.filter)).setText("B");
		idle();
		// With the filter at "B", position 0 is Bob. The popup must answer with result code 3 and
		// Bob's id, name and currency name.
		shadowOf(lv).performItemClick(0);
		assertEquals(3, shadowOf(p).getResultCode());
		Intent r = shadowOf(p).getResultIntent();
		assertEquals(bob, r.getIntExtra("IDValue", 0));
		assertEquals("Bob", r.getStringExtra("StringValue"));
		assertEquals("Euro", r.getStringExtra("CurrStringValue"));
	}

	@Test
	public void customerMapPinsOneCustomerAndSwitchesToSatellite() {
		// The map screen takes the coordinates and the pin title as extras.
		Intent i = new Intent().putExtra("latitude", 45.5).putExtra("longitude", 9.25).putExtra("customername", "Anna");
		CustomerMap m = Robolectric.buildActivity(CustomerMap.class, i).setup().get();
		MapView mv = m.findViewById(R.id.mapview);
		// The pin layer is the first overlay on the map.
		HelloItemizedOverlay pins = (HelloItemizedOverlay) mv.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals("Anna", pins.getItem(0).getTitle());
		// 45.5 degrees becomes 45500000 in the E6 units that MapView uses.
		assertEquals(45500000, mv.getMapCenter().getLatitudeE6());
		m.onOptionsItemSelected(new RoboMenuItem(R.id.satelliteview));
		assertTrue(mv.isSatellite());
	}

	@Test
	public void showMapGeocodesTheCustomersAddressIntoCustomerMap() {
		// This class has no reset hook, so the static selection fields are cleared here. The list
		// then starts on its first tab with no customer selected.
		ManageCustomers.customerID = 0; ManageCustomers.selectedTabList = 0;
		// Field 18 holds the text the geocoder shadow sees, so "Milano" gives latitude 45.46.
		// Field 7 puts Anna in category id 3, the id the filter screen is opened with below.
		customer("Anna", 18, "Milano", 7, 3);
		ManageCustomers m = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		shadowOf(list(m)).performItemClick(0);
		// Showing the map must geocode the address and start CustomerMap with the result and the
		// name.
		menu(m, R.id.showmap);
		Intent map = shadowOf(m).getNextStartedActivity();
		assertEquals(CustomerMap.class.getName(), map.getComponent().getClassName());
		assertEquals(45.46, map.getDoubleExtra("latitude", 0), 0.001);
		assertEquals("Anna", map.getStringExtra("customername"));
		// and from the screen of one category
		ManageCustomersByFilter f = Robolectric.buildActivity(ManageCustomersByFilter.class, new Intent().putExtra("Filter", "Category").putExtra("id", 3)).setup().get();
		shadowOf(list(f)).performItemClick(0);
		menu(f, R.id.showmap);
		map = shadowOf(f).getNextStartedActivity();
		assertEquals(45.46, map.getDoubleExtra("latitude", 0), 0.001);
		assertEquals("Anna", map.getStringExtra("customername"));
		// The map item must start exactly one activity.
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void aroundMePinsTheCustomersWithinMaprange() {
		// Near is geocoded to Milano, about 10 km from the fix below, and Far to Roma, about 390
		// km away. So only Near falls inside a range of 50.
		customer("Near", 18, "Milano");
		customer("Far", 18, "Roma");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("maprange", "50").commit();
		CustomersAroundMe m = Robolectric.buildActivity(CustomersAroundMe.class).setup().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.4); here.setLongitude(9.1);
		// The simulated GPS fix at 45.4, 9.1 reaches the listener that the screen registered.
		shadowOf((LocationManager) m.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		MapView mv = m.findViewById(R.id.mapview);
		// The map centres on the fix: 45.4 gives 45400000.
		assertEquals(45400000, mv.getMapCenter().getLatitudeE6());
		HelloItemizedOverlay pins = (HelloItemizedOverlay) mv.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals("Near", pins.getItem(0).getTitle());
	}

	@Test
	public void aroundMeKeepsOnePinLayerOverRepeatedFixesAndStopsListeningWhenClosed() {
		customer("Near", 18, "Milano");
		org.robolectric.android.controller.ActivityController<CustomersAroundMe> a = Robolectric.buildActivity(CustomersAroundMe.class).setup();
		LocationManager lm = (LocationManager) a.get().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.4); here.setLongitude(9.1);
		// Two identical fixes must not stack a second overlay or add the pin twice.
		shadowOf(lm).simulateLocation(here);
		shadowOf(lm).simulateLocation(here);
		idle();
		MapView mv = a.get().findViewById(R.id.mapview);
		assertEquals(1, mv.getOverlays().size());
		assertEquals(1, ((HelloItemizedOverlay) mv.getOverlays().get(0)).size());
		// Pausing, stopping and destroying the screen must leave no registered location listener.
		a.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
