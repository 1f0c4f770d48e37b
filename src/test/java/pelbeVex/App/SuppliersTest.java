/*
 * Exercises the supplier screens under Robolectric: the Suppliers menu, ManageSuppliers with its
 * supplier and category tabs, and ManageSuppliersByFilter for one category or rating. Suppliers
 * and categories are written straight into the app database through ContentValues. The tests then
 * tap list rows, call the options and context menu handlers, feed popup results back, and check
 * both the screens and the stored columns. Both screens keep their list tab, selected supplier,
 * edit mode and new-record state in static fields, which are reset before each test. Details
 * tables are read by row index, one row per field on ManageSuppliers and every second row on the
 * filtered screen.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SuppliersTest {

	@Before
	public void reset() {
		// Leftover static values would make a screen open on another tab, on another supplier or
		// in edit mode, so both screens are reset.
		ManageSuppliers.selectedTabList = 0;
		ManageSuppliers.selectedTab = 0;
		ManageSuppliers.supplierID = 0;
		ManageSuppliers.inEdit = false;
		ManageSuppliers.checkNew = 0;
		ManageSuppliersByFilter.supplierID = 0;
		ManageSuppliersByFilter.selectedTab = 0;
		ManageSuppliersByFilter.inEdit = false;
		ManageSuppliersByFilter.checkNew = 0;
	}

	static SQLiteDatabase db() {
		// Each call opens the app's database by name in mode 0, creating the file if it is
		// missing.
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("iOrderDb.db", 0, null);
	}

	/**
	 * Takes column and value pairs in turn, so an odd count runs past the end of the array. Every
	 * value is stored as a string, and the new rowid is returned, or -1 if the insert fails.
	 */
	static int insert(String table, String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			cv.put(pairs[i], pairs[i + 1]);
		return (int) db().insert(table, null, cv);
	}

	/** An active supplier of the given company, category and rating. */
	static int supplier(String name, int company, int category, int rating) {
		// Status 1 makes the supplier active. The filled dates and address columns give the
		// screens a complete row, and the map test looks for the street.
		return insert("suppliers", "supplier_name", name, "company_id", "" + company, "supplier_status", "1",
				"supplier_categoryid", "" + category, "supplier_ratingid", "" + rating, "supplier_creditlimit", "",
				"supplier_creationdate", "2024-01-02", "supplier_modifieddate", "2024-01-02",
				"supplier_mainstreet", "1 Main St", "supplier_maincity", "Springfield");
	}

	/**
	 * Returns the column as text, for example a status of 2 after a delete. An id with no row
	 * makes getString throw.
	 */
	static String column(String column, int id) {
		Cursor c = db().rawQuery("SELECT " + column + " FROM suppliers WHERE _id = " + id, null);
		c.moveToFirst();
		return c.getString(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list on top: a replaced list fragment declared in a layout leaves its view beneath. */
	static ListView list(Activity a) {
		// Idling first applies pending fragment transactions, so the container's children are
		// current when they are read.
		idle();
		ViewGroup titles = (ViewGroup) a.findViewById(R.id.titles);
		return (ListView) titles.getChildAt(titles.getChildCount() - 1).findViewById(android.R.id.list);
	}

	static void click(Activity a, int position) {
		ListView l = list(a);
		// Giving the list a size makes it create its row views, which the item click and the
		// context menu info both read.
		l.layout(0, 0, 1000, 2000);
		shadowOf(l).performItemClick(position);
		idle();
	}

	static void menu(Activity a, int id) {
		// Calls the activity's handler directly with a fake item, so no menu has to be inflated,
		// then lets posted work run.
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/** The context menu's Delete, item 0, as long-pressing the row at position of l offers it. */
	static RoboMenuItem deleteItem(ListView l, int position) {
		// The menu info carries the row view, its position and the adapter's id at that position.
		// The delete handler therefore acts on the row that a long press there would select.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(l.getChildAt(position), position, l.getItemIdAtPosition(position));
		return new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** The value field of row k of a details table; step is 2 where rows alternate with separators. */
	static EditText field(Activity a, int table, int k, int step) {
		// Multiplying by step turns a field number into a row index: field 5 is row 5 on
		// ManageSuppliers and row 10 on the filtered screen. Child 1 of that row is the editable
		// value.
		return (EditText) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(k * step)).getChildAt(1);
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown in this test so far, otherwise the
		// message of the latest one.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Taps a row of a's list and starts the screen it asks for, as the user gets there. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity a, int row) throws Exception {
		click(a, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The next activity's class is loaded by name from the started intent and built with that
		// intent. The caller's T must match that class, or the assignment fails with a cast error.
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static ManageSuppliers manage() {
		return Robolectric.buildActivity(ManageSuppliers.class).setup().get();
	}

	// ----- one test per job -----

	/** Job 1: Main's Suppliers menu offers its three screens, and Up goes to Main. */
	@Test
	public void menuSuppliers_opensItsScreens() throws Exception {
		// Row 3 of Main's list starts MenuSuppliers, whose three rows start the expected screens
		// in order.
		MenuSuppliers m = open(main(), 3);
		Class<?>[] expected = { ManageSuppliers.class, SupplierCategories.class, SupplierRatings.class };
		assertEquals(3, list(m).getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			click(m, i);
			assertEquals(expected[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		menu(m, android.R.id.home);
		assertEquals(Main.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: list, tap, details, Edit, Done saves, e-mail and call; a category row opens the filtered list; Up. */
	@Test
	public void manageSuppliers_listDetailsEditSave() throws Exception {
		int id = supplier("Acme", 1, 0, 0);
		int category = insert("suppliercategories", "suppliercategory_name", "Food", "company_id", "1");
		// Main's row 3 and then the menu's row 0 reach ManageSuppliers. In its general table,
		// fields 0, 3 and 5 hold the name, the phone and the e-mail.
		ManageSuppliers m = open(open(main(), 3), 0);
		click(m, 0);
		assertEquals("Acme", field(m, R.id.generalTable, 0, 1).getText().toString());
		menu(m, R.id.editsupplier);
		field(m, R.id.generalTable, 0, 1).setText("Acme Ltd");
		field(m, R.id.generalTable, 3, 1).setText("555");
		field(m, R.id.generalTable, 5, 1).setText("acme@example.com");
		menu(m, R.id.editsupplierdone);
		assertEquals("Acme Ltd", column("supplier_name", id));
		assertEquals("Acme Ltd", ((TextView) list(m).getAdapter().getView(0, null, list(m)).findViewById(R.id.suppliername)).getText().toString());
		menu(m, R.id.sendemail);
		Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("acme@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menu(m, R.id.callsupplier);
		// The call item starts an intent whose data is the tel URI built from the phone number
		// just saved.
		assertEquals("tel:555", shadowOf(m).getNextStartedActivity().getDataString());

		((TabHost) m.findViewById(R.id.tabHostList)).setCurrentTab(1);
		// On the category tab, tapping a row opens the filtered screen for that category id
		// instead of showing details.
		click(m, 0);
		Intent byFilter = shadowOf(m).getNextStartedActivity();
		assertEquals(ManageSuppliersByFilter.class.getName(), byFilter.getComponent().getClassName());
		assertEquals("Category", byFilter.getStringExtra("Filter"));
		assertEquals(category, byFilter.getIntExtra("id", -1));
		menu(m, android.R.id.home);
		assertEquals(MenuSuppliers.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 3: a category row lists its active suppliers, typed filter too, with their details, edit, save, e-mail and Delete. */
	@Test
	public void manageSuppliersByFilter_listsOneCategory() throws Exception {
		int category = insert("suppliercategories", "suppliercategory_name", "Food", "company_id", "1");
		// Of the three suppliers only one may show: one is in the next category id and one is
		// deleted. The filtered list therefore counts 1, and filtering by its first letter keeps
		// it.
		supplier("Other", 1, category + 1, 0);
		new DbSuppliers(RuntimeEnvironment.getApplication()).deleteSupplier(supplier("Bye", 1, category, 0));
		int id = supplier("Beta", 1, category, 0);
		// Opening on the category tab makes row 0 the category rather than a supplier.
		ManageSuppliers.selectedTabList = 1;
		ManageSuppliersByFilter m = open(manage(), 0);
		assertEquals(1, list(m).getAdapter().getCount());
		((SimpleCursorAdapter) list(m).getAdapter()).getFilter().filter("B");
		assertEquals(1, list(m).getAdapter().getCount());
		click(m, 0);
		assertEquals("Beta", field(m, R.id.generalTable, 0, 2).getText().toString());
		menu(m, R.id.editsupplier);
		field(m, R.id.generalTable, 5, 2).setText("beta@example.com");
		menu(m, R.id.editsupplierdone);
		assertEquals("beta@example.com", column("supplier_email", id));
		menu(m, R.id.sendemail);
		Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("beta@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Delete, item 0 of the context menu, sets status 2 instead of removing the row, and the
		// list drops the supplier at once.
		m.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteItem(list(m), 0));
		assertEquals("2", column("supplier_status", id));
		assertEquals(0, list(m).getAdapter().getCount());
	}

	// ----- rules -----

	/** The Lite version holds five suppliers: New is refused at five, and a new one saves below and is shown, on both screens. */
	@Test
	public void newSupplier_liteLimitOfFive() {
		// Three seeded suppliers, plus one added on the filtered screen and one on
		// ManageSuppliers, make five. The next New then shows the limit alert and leaves edit mode
		// off.
		for (int i = 0; i < 3; i++)
			supplier("S" + i, 1, 0, 0);
		// Filtering on category 0 matches the seeded suppliers. A row is tapped before New so the
		// details pane exists.
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, new Intent().putExtra("Filter", "Category").putExtra("id", 0)).setup().get();
		click(f, 0);
		menu(f, R.id.suppliernew);
		field(f, R.id.generalTable, 0, 2).setText("Fourth");
		menu(f, R.id.editsupplierdone);
		// The looper runs so the reloaded details show the supplier just saved.
		idle();
		assertEquals("Fourth", field(f, R.id.generalTable, 0, 2).getText().toString());
		ManageSuppliers m = manage();
		click(m, 0);
		menu(m, R.id.suppliernew);
		assertNull(alert());
		field(m, R.id.generalTable, 0, 1).setText("Fifth");
		menu(m, R.id.editsupplierdone);
		assertEquals(1, db().rawQuery("SELECT _id FROM suppliers WHERE supplier_name = 'Fifth' AND company_id = 1", null).getCount());
		idle();
		assertEquals("Fifth", field(m, R.id.generalTable, 0, 1).getText().toString());
		menu(m, R.id.suppliernew);
		assertEquals(m.getString(R.string.alertOnMaxSuppliersReached), alert());
		assertFalse(ManageSuppliers.inEdit);
	}

	/** Done needs a name and a well-formed e-mail, on both supplier screens. */
	@Test
	public void done_requiresNameAndValidEmail() throws Exception {
		insert("suppliercategories", "suppliercategory_name", "Food", "company_id", "1");
		ManageSuppliers e = open(open(main(), 3), 0);
		((TabHost) e.findViewById(R.id.tabHostList)).setCurrentTab(1);
		// Each screen runs New, Done and Cancel with nothing typed, and the details fragment must
		// be gone afterwards.
		for (Activity a : new Activity[] {e, open(e, 0)}) { // no suppliers yet: Cancel goes back to the list
			menu(a, R.id.suppliernew);
			menu(a, R.id.editsupplierdone);
			menu(a, R.id.editsuppliercancel);
			assertNull(a.getFragmentManager().findFragmentById(R.id.details));
			assertEquals(1, CustomersMapsTest.options(a).size());
		}
		ManageSuppliers.selectedTabList = 0;
		// Category 4 lets the filtered screen below find this supplier by that id.
		int id = supplier("Acme", 1, 4, 0);
		ManageSuppliers m = manage();
		click(m, 0);
		menu(m, R.id.editsupplier);
		field(m, R.id.generalTable, 0, 1).setText("");
		menu(m, R.id.editsupplierdone);
		// An empty name raises the required-data alert, and a malformed e-mail raises the format
		// alert. Neither attempt reaches the database, so the stored name stays as seeded.
		assertEquals(m.getString(R.string.alertOnCustomerRequiredData), alert());
		field(m, R.id.generalTable, 0, 1).setText("Acme 2");
		field(m, R.id.generalTable, 5, 1).setText("not-an-email");
		menu(m, R.id.editsupplierdone);
		assertEquals(m.getString(R.string.alertOnEmailFormat), alert());
		assertEquals("Acme", column("supplier_name", id));

		Intent intent = new Intent().putExtra("Filter", "Category").putExtra("id", 4);
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, intent).setup().get();
		click(f, 0);
		menu(f, R.id.editsupplier);
		// Here field 5 is row 10. A malformed e-mail keeps the screen in edit mode.
		field(f, R.id.generalTable, 5, 2).setText("x@");
		menu(f, R.id.editsupplierdone);
		assertEquals(f.getString(R.string.alertOnEmailFormat), alert());
		assertTrue(ManageSuppliersByFilter.inEdit);
	}

	/** The address is read with its street, and Show map opens the map once, with the name, on both supplier screens. */
	@Test
	public void showMap_readsAddressAndStartsMapOnce() {
		int id = supplier("Acme", 1, 0, 0);
		DbSuppliers dbs = new DbSuppliers(RuntimeEnvironment.getApplication());
		// The address read for the map must include the street that supplier stored.
		assertTrue(dbs.selectSupplierAddress(id).contains("1 Main St"));
		ManageSuppliers m = manage();
		click(m, 0);
		menu(m, R.id.showmap);
		Intent map = shadowOf(m).getNextStartedActivity();
		assertEquals(CustomerMap.class.getName(), map.getComponent().getClassName());
		assertEquals("Acme", map.getStringExtra("customername"));
		// A second started activity would mean the map had been launched twice.
		assertNull(shadowOf(m).getNextStartedActivity());
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, new Intent().putExtra("Filter", "Category").putExtra("id", 0)).setup().get();
		click(f, 0);
		menu(f, R.id.showmap);
		assertEquals("Acme", shadowOf(f).getNextStartedActivity().getStringExtra("customername"));
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	/**
	 * Holds the table and field number of each picker, in the same order as POPUPS, so field i
	 * opens popup i.
	 */
	static final int[][] PICKER_FIELDS = { { R.id.generalTable, 7 }, { R.id.administrationTable, 0 }, { R.id.administrationTable, 1 },
			{ R.id.administrationTable, 3 }, { R.id.administrationTable, 4 }, { R.id.administrationTable, 5 },
			{ R.id.addressTable, 4 }, { R.id.addressTable, 5 } };
	static final Class<?>[] POPUPS = { SupplierCategoriesPopup.class, CurrenciesPopup.class, VatcodesPopup.class, ListsPopup.class,
			PaymentThermsPopup.class, SupplierRatingsPopup.class, CountriesPopup.class, ShipMethodsPopup.class };

	/** In edit mode, taps each picker field of a: its popup starts, Back changes nothing, a pick (id base + i) fills it. */
	static void pickAll(Activity a, int step, int base) {
		for (int i = 0; i < PICKER_FIELDS.length; i++) {
			field(a, PICKER_FIELDS[i][0], PICKER_FIELDS[i][1], step).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(POPUPS[i].getName(), started.getComponent().getClassName());
			// Result code 0 with no data stands for Back and must leave the field as it was. The
			// pick then arrives with result code i + 1, id base + i and the text v followed by i.
			shadowOf(a).receiveResult(started, 0, null);
			shadowOf(a).receiveResult(started, i + 1, new Intent().putExtra("IDValue", base + i).putExtra("StringValue", "v" + i));
			assertEquals("v" + i, field(a, PICKER_FIELDS[i][0], PICKER_FIELDS[i][1], step).getText().toString());
		}
	}

	/** Each picker field starts its popup, whose answer fills the field and is saved; Back changes nothing. */
	@Test
	public void pickers_startPopupsAndTakeTheirResults() {
		int id = supplier("Acme", 1, 0, 0);
		ManageSuppliers m = manage();
		click(m, 0);
		menu(m, R.id.editsupplier);
		// With base 40, the category (field 0) gets 40, the rating (field 5) gets 45 and the ship
		// method (field 7) gets 47. The rating of 45 is why the filtered screen below is opened
		// for rating 45.
		pickAll(m, 1, 40);
		menu(m, R.id.editsupplierdone);
		assertEquals("40", column("supplier_categoryid", id));
		assertEquals("47", column("supplier_mainshipmethodid", id));

		Intent intent = new Intent().putExtra("Filter", "Rating").putExtra("id", 45);
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, intent).setup().get();
		click(f, 0);
		menu(f, R.id.editsupplier);
		// Base 50 puts id 52 into the VAT code, which is field 2.
		pickAll(f, 2, 50);
		menu(f, R.id.editsupplierdone);
		assertEquals("52", column("supplier_vatid", id));
	}

	/**
	 * Long-press Delete marks the shown supplier deleted, in a filtered list too, and is offered on
	 * the supplier tabs only; typed or cleared, the filter keeps to the company's active suppliers.
	 */
	@Test
	public void delete_onSupplierTabsOnly() {
		// The third supplier belongs to company 2, so typing B finds only one row although two
		// names start with that letter.
		int acme = supplier("Acme", 1, 0, 0);
		int id = supplier("Bolt", 1, 0, 0);
		supplier("Bolt of another company", 2, 0, 0);
		insert("suppliercategories", "suppliercategory_name", "Food", "company_id", "1");
		ManageSuppliers m = manage();
		EditText box = (EditText) m.findViewById(R.id.filter);
		box.setText("B");
		ListView l = list(m);
		assertEquals(1, l.getAdapter().getCount());
		l.layout(0, 0, 1000, 2000);
		// showContextMenu reports whether a menu was shown: true on the supplier tab and false on
		// the category tab below.
		assertTrue(l.getChildAt(0).showContextMenu());
		m.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteItem(l, 0));
		assertEquals("2", column("supplier_status", id));
		assertEquals("1", column("supplier_status", acme));
		// After the delete the filter is typed again. The deleted supplier no longer matches, and
		// clearing the filter leaves the one remaining active supplier of company 1.
		idle();
		box.setText("B");
		assertEquals(0, list(m).getAdapter().getCount());
		box.setText("");
		assertEquals(1, list(m).getAdapter().getCount());

		((TabHost) m.findViewById(R.id.tabHostList)).setCurrentTab(1);
		l = list(m);
		l.layout(0, 0, 1000, 2000);
		assertFalse(l.getChildAt(0).showContextMenu());
	}

	/** Edit still works after the screen was left (a picker or the map) and came back. */
	@Test
	public void edit_afterComingBack() {
		supplier("Acme", 1, 0, 0);
		ActivityController<ManageSuppliers> controller = Robolectric.buildActivity(ManageSuppliers.class).setup();
		ManageSuppliers m = controller.get();
		click(m, 0);
		// Running the lifecycle down to stopped and back again mimics leaving for a picker or the
		// map. The name field must still become editable.
		controller.pause().stop().restart().start().resume();
		menu(m, R.id.editsupplier);
		assertTrue(field(m, R.id.generalTable, 0, 1).isEnabled());
	}

	/** A supplier stored with empty dates is shown, edited and saved, on both supplier screens. */
	@Test
	public void emptyDates_showEditAndSave() {
		int id = supplier("Acme", 1, 0, 0);
		// Blanks both dates on every supplier row, and saving on each screen must keep them blank.
		db().execSQL("UPDATE suppliers SET supplier_creationdate = '', supplier_modifieddate = ''");
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, new Intent().putExtra("Filter", "Category").putExtra("id", 0)).setup().get();
		click(f, 0);
		assertEquals("Acme", field(f, R.id.generalTable, 0, 2).getText().toString());
		menu(f, R.id.editsupplier);
		menu(f, R.id.editsupplierdone);
		assertEquals("", column("supplier_creationdate", id));
		ManageSuppliers m = manage();
		click(m, 0);
		assertEquals("Acme", field(m, R.id.generalTable, 0, 1).getText().toString());
		menu(m, R.id.editsupplier);
		menu(m, R.id.editsupplierdone);
		assertEquals("", column("supplier_creationdate", id));
	}

	/** After New, or after filtering, a tapped row shows its own supplier, on both supplier screens. */
	@Test
	public void tappedRow_showsItsSupplierAfterNewOrFilter() {
		supplier("Acme", 1, 0, 0);
		supplier("Bolt", 1, 0, 0);
		ManageSuppliers m = manage();
		click(m, 0);
		// New leaves an unsaved form, yet tapping row 0 must show the first stored supplier. After
		// typing B, row 0 is the second supplier, so positions follow the filtered list.
		menu(m, R.id.suppliernew);
		click(m, 0);
		assertEquals("Acme", field(m, R.id.generalTable, 0, 1).getText().toString());
		((EditText) m.findViewById(R.id.filter)).setText("B");
		click(m, 0);
		assertEquals("Bolt", field(m, R.id.generalTable, 0, 1).getText().toString());
		ManageSuppliersByFilter f = Robolectric.buildActivity(ManageSuppliersByFilter.class, new Intent().putExtra("Filter", "Category").putExtra("id", 0)).setup().get();
		click(f, 0);
		menu(f, R.id.suppliernew);
		click(f, 0);
		assertEquals("Acme", field(f, R.id.generalTable, 0, 2).getText().toString());
		((SimpleCursorAdapter) list(f).getAdapter()).getFilter().filter("B");
		click(f, 0);
		assertEquals("Bolt", field(f, R.id.generalTable, 0, 2).getText().toString());
	}
}
