/*
 * Robolectric tests for the Companies screen, the gallery in company mode, and the info screen.
 * Views are driven through helpers imported from SuppliersTest, and results are checked in the
 * database, shared preferences and static fields. Local helpers read and insert company rows,
 * build a set-up Companies activity, and inflate a fresh options menu to see which items are
 * offered. Because Companies and ManageSuppliers keep state in static fields that outlive
 * activities in the same process, reset clears them before every test.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelbeVex.App.SuppliersTest.alert;
import static pelbeVex.App.SuppliersTest.click;
import static pelbeVex.App.SuppliersTest.db;
import static pelbeVex.App.SuppliersTest.deleteItem;
import static pelbeVex.App.SuppliersTest.field;
import static pelbeVex.App.SuppliersTest.idle;
import static pelbeVex.App.SuppliersTest.insert;
import static pelbeVex.App.SuppliersTest.list;
import static pelbeVex.App.SuppliersTest.main;
import static pelbeVex.App.SuppliersTest.menu;
import static pelbeVex.App.SuppliersTest.open;

import android.graphics.Bitmap;
import android.os.Environment;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

	/**
	 * Static fields survive from test to test in one JVM. Each test therefore starts with no
	 * company chosen, the first tab, edit mode off, checkNew at 0, and the first supplier list
	 * tab.
	 */
	@Before
	public void reset() {
		Companies.companyID = 0;
		Companies.selectedTab = 0;
		Companies.inEdit = false;
		Companies.checkNew = 0;
		ManageSuppliers.selectedTabList = 0;
	}

	/**
	 * The column name and id are concatenated into the SQL. The row must exist, because the cursor
	 * is read right after moveToFirst without checking its result.
	 */
	static String company(String column, int id) {
		Cursor c = db().rawQuery("SELECT " + column + " FROM companies WHERE _id = " + id, null);
		c.moveToFirst();
		return c.getString(0);
	}

	/**
	 * Arguments to insert alternate column name and value. The new company gets fixed dates and
	 * status 1, and the helper returns the id that insert reports.
	 */
	static int company(String name) {
		return insert("companies", "company_name", name, "company_creationdate", "2024-01-02",
				"company_modifieddate", "2024-01-02", "company_status", "1");
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist when a test
	 * touches them.
	 */
	static Companies companies() {
		return Robolectric.buildActivity(Companies.class).setup().get();
	}

	/**
	 * A new RoboMenu on each call means the result reflects the activity's state at that moment,
	 * for example before and after a company is tapped.
	 */
	static RoboMenu optionsMenu(Companies c) {
		RoboMenu menu = new RoboMenu(c);
		c.onCreateOptionsMenu(menu);
		return menu;
	}

	// ----- one test per job -----

	/** Job 4: tapping a company makes it the current one and shows it; Edit, country, Done save; long-press Delete. */
	@Test
	public void companies_selectShowEditSave() throws Exception {
		// The database already holds one company, so with this insert the list has two rows and
		// the new company sits at position 1.
		int id = company("Zeta Spa");
		// The country row is tied to company 1, the company that exists before the test.
		int italy = insert("countries", "country_name", "Italy", "company_id", "1");
		Companies c = open(main(), 4);
		assertEquals(2, list(c).getAdapter().getCount());
		click(c, 1);
		// The default of 1 would equal the first company's id, so this check only has force
		// because the new company's id differs from 1.
		assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("CompaniesPrefs", 0).getInt("companyIdSelected", 1));
		assertEquals(id, iOrderDelegate.getInstance().getCompanyId());
		assertTrue(((CheckedTextView) list(c).getChildAt(1).findViewById(R.id.companyname)).isChecked());
		assertEquals("Zeta Spa", field(c, R.id.generalTable, 0, 2).getText().toString());

		menu(c, R.id.editcompany);
		field(c, R.id.generalTable, 0, 2).setText("Zeta Srl");
		// Row 4 of the address table is the country field. Clicking it starts CountriesPopup for a
		// result instead of editing text.
		field(c, R.id.addressTable, 4, 2).performClick();
		Intent picker = shadowOf(c).getNextStartedActivity();
		assertEquals(CountriesPopup.class.getName(), picker.getComponent().getClassName());
		// A cancelled pick, code 0 with no data, is delivered first and must be tolerated. Only
		// the code 7 result carries IDValue and StringValue, and the field then shows them.
		shadowOf(c).receiveResult(picker, 0, null);
		shadowOf(c).receiveResult(picker, 7, new Intent().putExtra("IDValue", italy).putExtra("StringValue", "Italy"));
		assertEquals("Italy", field(c, R.id.addressTable, 4, 2).getText().toString());
		menu(c, R.id.editcompanydone);
		assertEquals("Zeta Srl", company("company_name", id));
		// The country is stored by id and read back as text, since company() returns strings.
		assertEquals("" + italy, company("company_maincountryid", id));

		ListView l = list(c);
		// Laying the list out by hand creates the child views that getChildAt and showContextMenu
		// need.
		l.layout(0, 0, 1000, 2000);
		assertTrue(l.getChildAt(0).showContextMenu());
		// The context menu of position 0 deletes company 1, after which the list drops from two
		// rows to one.
		c.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, deleteItem(l, 0));
		assertEquals(0, db().rawQuery("SELECT _id FROM companies WHERE _id = 1", null).getCount());
		assertEquals(1, list(c).getAdapter().getCount());
		menu(c, android.R.id.home);
		assertEquals(Main.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 5: the details of the current company start the gallery in company mode, whose pick becomes the logo. */
	@Test
	public void companyLogo_pickedInGallery() throws Exception {
		// A 200 by 200 PNG is written into the app's folder on external storage so that the
		// gallery has one image to offer.
		File folder = new File(Environment.getExternalStorageDirectory(), "iOrder Lite");
		folder.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(folder, "logo.png")));
		Companies c = companies();
		// Tapping position 0 makes company 1 current, which is the company whose logo the gallery
		// sets.
		click(c, 0);
		menu(c, R.id.applicationgallery);
		Intent gallery = shadowOf(c).getNextStartedActivity();
		assertEquals(ApplicationGallery.class.getName(), gallery.getComponent().getClassName());
		// The isCompany extra switches the gallery into company mode, where the picked image
		// becomes the current company's logo.
		assertTrue(gallery.getBooleanExtra("isCompany", false));
		ApplicationGallery g = Robolectric.buildActivity(ApplicationGallery.class, gallery).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gallerygridview);
		// The grid adapter arrives asynchronously, so the loop polls up to 500 times at 10 ms
		// each, about five seconds, calling idle on each pass.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			SuppliersTest.idle();
		}
		grid.layout(0, 0, 1000, 1000);
		shadowOf(grid).performItemClick(0);
		// Confirming with addimages stores the bare file name in company_logo, and the next start
		// of Main picks it up into logoPath.
		g.onOptionsItemSelected(new RoboMenuItem(R.id.addimages));
		assertEquals("logo.png", company("company_logo", 1));
		main();
		assertEquals("logo.png", Main.logoPath);
	}

	/** Job 6: Info shows the device's Android ID and the release. */
	@Test
	public void info_showsAndroidIdAndRelease() throws Exception {
		// The Android ID is set in secure settings before item 9 of Main opens the info screen
		// that displays it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		iOrderInfo info = open(main(), 9);
		assertEquals("Android ID : a1b2c3", ((TextView) info.findViewById(R.id.androididtext)).getText().toString());
		assertEquals("Release: 1.0", ((TextView) info.findViewById(R.id.textVersion)).getText().toString());
	}

	// ----- rules -----

	/** The selected company survives a restart and filters the lists; a row below the fold selects its own company. */
	@Test
	public void selectedCompany_survivesRestartAndFiltersLists() {
		// One existing company plus fourteen more fill positions 0 to 14, so the last company
		// lands at position 15, below what a 300-pixel-high list shows.
		for (int i = 0; i < 14; i++)
			company("Company " + (char) ('A' + i));
		int last = company("Zeta Spa");
		// One supplier per company lets the supplier list show whether it filters by the current
		// company.
		SuppliersTest.supplier("Of company 1", 1, 0, 0);
		SuppliersTest.supplier("Of Zeta", last, 0, 0);
		Companies c = companies();
		ListView l = list(c);
		// setSelection scrolls position 15 into view. The check on getFirstVisiblePosition then
		// confirms the list really scrolled before the click.
		l.setSelection(15);
		l.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 1000, 300);
		assertTrue(l.getFirstVisiblePosition() > 0);
		// The click goes by adapter position, so it must select the company at 15 even though its
		// view is not the first child.
		shadowOf(l).performItemClick(15);
		assertEquals(last, Companies.companyID);

		// Clearing the singleton and calling onCreate again acts as an app restart. The company id
		// is then expected back from what the selection saved.
		iOrderDelegate.instance = null;
		((iOrderDelegate) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(last, iOrderDelegate.getInstance().getCompanyId());
		ManageSuppliers m = Robolectric.buildActivity(ManageSuppliers.class).setup().get();
		ListView suppliers = list(m);
		// Only the supplier belonging to the selected company is listed.
		assertEquals(1, suppliers.getAdapter().getCount());
		assertEquals("Of Zeta", ((TextView) suppliers.getAdapter().getView(0, null, suppliers).findViewById(R.id.suppliername)).getText().toString());
	}

	/** New is offered only when test code sets the multi-company purchase, and then adds a company. */
	@Test
	public void newCompany_onlyWithMultiCompanyPurchase() {
		// Without the purchase flag, New is missing both on the bare list and after a company is
		// shown, while Edit appears once a company is selected.
		Companies c = companies();
		assertNull(optionsMenu(c).findItem(R.id.companynew));
		click(c, 0);
		assertNull(optionsMenu(c).findItem(R.id.companynew));
		assertNotNull(optionsMenu(c).findItem(R.id.editcompany));

		// With the multi-company flag set and numberOfCompanies at 2, one more company is allowed.
		// The activity is rebuilt so the new preferences apply.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isMultiCompanyPurchased", true).putInt("numberOfCompanies", 2).commit();
		c = companies();
		assertNotNull(optionsMenu(c).findItem(R.id.companynew));
		menu(c, R.id.companynew);
		field(c, R.id.generalTable, 0, 2).setText("Second Srl");
		menu(c, R.id.editcompanydone);
		// The added company takes id 2.
		assertEquals("Second Srl", company("company_name", 2));
		// After idle the screen shows the saved company, and New is gone because two companies now
		// exist and the limit is 2.
		idle();
		assertEquals("Second Srl", field(c, R.id.generalTable, 0, 2).getText().toString());
		assertNull(optionsMenu(c).findItem(R.id.companynew));
	}

	/** Done needs a name and a well-formed e-mail; the next visit starts on the list menu. */
	@Test
	public void done_requiresNameAndValidEmail_andNextVisitShowsList() {
		Companies c = companies();
		click(c, 0);
		menu(c, R.id.editcompany);
		// An empty name blocks Done with the required-data alert; the wording reuses the customer
		// string.
		field(c, R.id.generalTable, 0, 2).setText("");
		menu(c, R.id.editcompanydone);
		assertEquals(c.getString(R.string.alertOnCustomerRequiredData), alert());
		field(c, R.id.generalTable, 0, 2).setText("Example");
		// Row 5 is the e-mail field. A value with nothing after the @ fails the format check.
		field(c, R.id.generalTable, 5, 2).setText("info@");
		menu(c, R.id.editcompanydone);
		assertEquals(c.getString(R.string.alertOnEmailFormat), alert());
		// Neither rejected Done wrote anything, so the seeded name is still stored.
		assertEquals("Example Company Srl", company("company_name", 1));

		// A new Companies instance shows an empty options menu, because no company detail is open
		// when the screen starts on the list.
		assertEquals(0, optionsMenu(companies()).size());
	}

	/** After New, tapping the company shown before shows it again. */
	@Test
	public void tappingTheShownCompanyAfterNew_showsItAgain() {
		// Enables New, as in the multi-company test.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isMultiCompanyPurchased", true).putInt("numberOfCompanies", 2).commit();
		Companies c = companies();
		click(c, 0);
		// New clears the form. Tapping position 0 again, which is already the current company,
		// must reload its details rather than be skipped as a repeat selection.
		menu(c, R.id.companynew);
		click(c, 0);
		assertEquals("Example Company Srl", field(c, R.id.generalTable, 0, 2).getText().toString());
	}
}
