/*
 * Exercises the customer screens through their UI. These are the customers menu, the customer list
 * with its detail form and pickers, the list narrowed to one group, the discount grid, and the
 * payment-schedule and receipts screens. Data is seeded with the helpers imported from
 * CustomersMapsTest. Each test then taps list rows, fires menu items and feeds picker results back
 * through Robolectric. It checks the form cells and the rows written to the database. The
 * activities keep selection, edit and tab state in static fields, so every test starts by
 * resetting them.
 */
package pelbeVex.App;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelbeVex.App.CustomersMapsTest.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test per job of the customers area, reached as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	/**
	 * Resets the static fields before each test so that one test's selected customer, edit mode or
	 * tab does not carry into the next.
	 */
	@Before
	public void reset() {
		ManageCustomers.customerID = 0; ManageCustomers.checkNew = 0; ManageCustomers.inEdit = false;
		ManageCustomers.selectedTab = 0; ManageCustomers.selectedTabList = 0;
		ManageCustomersByFilter.customerID = 0; ManageCustomersByFilter.checkNew = 0; ManageCustomersByFilter.inEdit = false;
		ManageCustomersByFilter.selectedTab = 0;
		ManageReceipts.selectedTabList = 0; ManageReceipts.customerID = 0;
		menucustomers.discountsShown = false;
	}

	@Test
	public void menuOpensEveryEntryAndTheDiscountGrid() {
		menucustomers m = Robolectric.buildActivity(menucustomers.class).setup().get();
		ListView lv = list(m);
		// The menu holds nine entries. The first eight start activities in the order of opens, and
		// the ninth shows the discount grid in place.
		assertEquals(9, lv.getAdapter().getCount());
		Class<?>[] opens = {ManageCustomers.class, Currencies.class, ShipMethods.class, PaymentTherms.class, Vatcodes.class,
				CustomerCategories.class, CustomerRatings.class, Countries.class};
		for (int i = 0; i < opens.length; i++) {
			// Each tap must start the matching screen. getNextStartedActivity also consumes the
			// intent, so each check sees only its own start.
			shadowOf(lv).performItemClick(i);
			assertEquals(opens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(lv).performItemClick(8);
		// Entry 8 loads an HTML page into the WebView instead of starting an activity, and the
		// page text is checked for the form's name.
		String page = shadowOf((WebView) m.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("DiscountsForm"));
		// Once the grid is shown, the options menu offers editing.
		assertNotNull(options(m).findItem(R.id.editdiscount));
		// android.R.id.home is the up button, and it should lead back to Main.
		menu(m, android.R.id.home);
		assertEquals(Main.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manageCustomersListsShowsSavesWithPickersAndOpensGroups() {
		// The group rows are created first so that their ids can be fed back as picker answers.
		int italy = row("countries", "country_name", "Italy");
		int courier = row("shipmethods", "shipmethod_name", "Courier");
		int retail = row("customercategories", "customercategory_name", "Retail");
		// Field 2 carries the phone number dialled below, and field 7 carries the Retail category
		// id.
		customer("Anna", 2, "555 1234", 7, retail);
		ManageCustomers m = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		ListView lv = list(m);
		assertEquals(1, options(m).size()); // the list's bar holds New alone; the tabs switch the list
		assertNotNull(options(m).findItem(R.id.customernew));
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		idle();
		assertEquals("Anna", cell(m, R.id.generalTable, 0).getText().toString());
		// Row 7 shows the category's name, looked up from the stored id.
		assertEquals("Retail", cell(m, R.id.generalTable, 7).getText().toString());
		menu(m, R.id.callcustomer);
		// The call item starts an intent whose data is tel: followed by field 2.
		assertEquals("tel:555 1234", shadowOf(m).getNextStartedActivity().getDataString());
		menu(m, R.id.sendemail);
		// The email item wraps an ACTION_SEND intent in a chooser, so the inner intent is read
		// from EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		menu(m, R.id.customernew);
		cell(m, R.id.generalTable, 0).setText("Bob");
		cell(m, R.id.generalTable, 5).setText("bob@example.com");
		cell(m, R.id.addressTable, 4).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		// The result code tells the form which field the answer fills: 7 here, and 8 for the ship
		// method below. The IDValue is saved, and the StringValue goes into the cell.
		shadowOf(m).receiveResult(pick, 7, new Intent().putExtra("IDValue", italy).putExtra("StringValue", "Italy"));
		cell(m, R.id.addressTable, 5).performClick();
		pick = shadowOf(m).getNextStartedActivity();
		shadowOf(m).receiveResult(pick, 8, new Intent().putExtra("IDValue", courier).putExtra("StringValue", "Courier"));
		assertEquals("Italy", cell(m, R.id.addressTable, 4).getText().toString());
		menu(m, R.id.editcustomerdone);
		// Both picked ids are stored; with italy = 1 and courier = 1 the query reads "1|1".
		assertEquals(italy + "|" + courier, sql("SELECT customer_maincountryid || '|' || customer_mainshipmethodid FROM customers WHERE customer_name = 'Bob'"));
		// After Done, the new customer stays in the form and the list grows to two.
		assertEquals("Bob", cell(m, R.id.generalTable, 0).getText().toString());
		assertEquals(2, list(m).getAdapter().getCount());
		assertTrue(list(m).getWidth() > 0); // the fresh list lies on top, not squeezed beside the layout's own

		((android.widget.TabHost) m.findViewById(R.id.tabHostList)).setCurrentTab(1);
		// Tab 1 lists customer categories. Tapping Retail must open the filtered screen with the
		// filter kind "Category" and Retail's id.
		shadowOf(list(m)).performItemClick(0);
		Intent group = shadowOf(m).getNextStartedActivity();
		assertEquals(ManageCustomersByFilter.class.getName(), group.getComponent().getClassName());
		assertEquals("Category", group.getStringExtra("Filter"));
		assertEquals(retail, group.getIntExtra("id", 0));
	}

	@Test
	public void byFilterListsOneCategoryAndSavesWithPickers() {
		int retail = row("customercategories", "customercategory_name", "Retail");
		int italy = row("countries", "country_name", "Italy");
		// Anna is Retail with her phone in field 3. Bob has no category, so the filtered list
		// shows one row.
		customer("Anna", 7, retail, 3, "555 9876");
		customer("Bob");
		Intent i = new Intent().putExtra("Filter", "Category").putExtra("id", retail);
		ManageCustomersByFilter m = Robolectric.buildActivity(ManageCustomersByFilter.class, i).setup().get();
		ListView lv = list(m);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		idle();
		assertEquals("Anna", cell(m, R.id.generalTable, 0).getText().toString());
		menu(m, R.id.callcustomer);
		assertEquals("tel:555 9876", shadowOf(m).getNextStartedActivity().getDataString());
		menu(m, R.id.sendemail);
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		menu(m, R.id.editcustomer);
		cell(m, R.id.generalTable, 7).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		// A cancelled picker sends no intent, and the form must take the null result without
		// failing.
		shadowOf(m).receiveResult(pick, Activity.RESULT_CANCELED, null);
		cell(m, R.id.addressTable, 4).performClick();
		pick = shadowOf(m).getNextStartedActivity();
		shadowOf(m).receiveResult(pick, 7, new Intent().putExtra("IDValue", italy).putExtra("StringValue", "Italy"));
		menu(m, R.id.editcustomerdone);
		// Only the country pick is stored; the cancelled category pick changes nothing.
		assertEquals(String.valueOf(italy), sql("SELECT customer_maincountryid FROM customers WHERE customer_name = 'Anna'"));
		assertTrue(list(m).getWidth() > 0);
		((EditText) m.findViewById(R.id.filter)).setText("Zz");
		idle();
		// "Zz" matches nothing and leaves an empty list.
		assertEquals(0, list(m).getAdapter().getCount());
	}

	@Test
	public void aFilteredRowAtTheShownPositionShowsItsOwnCustomerAndEmptyDatesShowAndSave() {
		int retail = row("customercategories", "customercategory_name", "Retail");
		customer("Anna", 7, retail);
		// Bob's two date fields are stored empty instead of the helper's default.
		customer("Bob", 7, retail, 8, "", 9, "");
		Intent i = new Intent().putExtra("Filter", "Category").putExtra("id", retail);
		// The same steps run on the full list and on the Retail list.
		for (Activity a : new Activity[] {Robolectric.buildActivity(ManageCustomers.class).setup().get(),
				Robolectric.buildActivity(ManageCustomersByFilter.class, i).setup().get()}) {
			shadowOf(list(a)).performItemClick(0);
			idle();
			assertEquals("Anna", cell(a, R.id.generalTable, 0).getText().toString());
			((EditText) a.findViewById(R.id.filter)).setText("B");
			idle();
			// After filtering to "B", position 0 is Bob and not Anna, so the tap must find its row
			// through the filtered adapter.
			shadowOf(list(a)).performItemClick(0);
			idle();
			assertEquals("Bob", cell(a, R.id.generalTable, 0).getText().toString());
			menu(a, R.id.editcustomer);
			// In edit mode the email cell takes text with the email-address variation.
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, cell(a, R.id.generalTable, 5).getInputType());
			menu(a, R.id.editcustomerdone);
			// Saving Bob with empty dates must keep the stored creation date as "".
			assertEquals("", sql("SELECT customer_creationdate FROM customers WHERE customer_name = 'Bob'"));
		}
	}

	@Test
	public void eachPickerFieldOpensItsPickerAndTakesItsAnswer() {
		int retail = row("customercategories", "customercategory_name", "Retail");
		customer("Anna", 7, retail);
		// pickers[n] and fields[n] pair up. Field n opens picker n with request code n + 1, so the
		// first administration row (n = 1) opens CurrenciesPopup with code 2.
		Class<?>[] pickers = {CustomerCategoriesPopup.class, CurrenciesPopup.class, VatcodesPopup.class, ListsPopup.class,
				PaymentThermsPopup.class, CustomerRatingsPopup.class, CountriesPopup.class, ShipMethodsPopup.class};
		int[][] fields = {{R.id.generalTable, 7}, {R.id.administrationTable, 0}, {R.id.administrationTable, 1}, {R.id.administrationTable, 3},
				{R.id.administrationTable, 4}, {R.id.administrationTable, 5}, {R.id.addressTable, 4}, {R.id.addressTable, 5}};
		Intent i = new Intent().putExtra("Filter", "Category").putExtra("id", retail);
		for (Activity a : new Activity[] {Robolectric.buildActivity(ManageCustomers.class).setup().get(),
				Robolectric.buildActivity(ManageCustomersByFilter.class, i).setup().get()}) {
			shadowOf(list(a)).performItemClick(0);
			idle();
			menu(a, R.id.editcustomer);
			for (int n = 0; n < 8; n++) {
				cell(a, fields[n][0], fields[n][1]).performClick();
				ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
				assertEquals(pickers[n].getName(), pick.intent.getComponent().getClassName());
				assertEquals(n + 1, pick.requestCode);
				// The answer comes back with result code n + 1, matching the request code, and its
				// StringValue must appear in the same cell.
				shadowOf(a).receiveResult(pick.intent, n + 1, new Intent().putExtra("IDValue", 1).putExtra("StringValue", "Pick" + n));
				assertEquals("Pick" + n, cell(a, fields[n][0], fields[n][1]).getText().toString());
			}
		}
	}

	/**
	 * Gives the message of the most recent AlertDialog and fails if none has been shown.
	 */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newStopsAtFiveCustomersAndDoneWantsANameAndAWellFormedEmail() throws Exception {
		row("customercategories", "customercategory_name", "Retail");
		// The ManageCustomers screen is reached through SuppliersTest.open, applied twice from
		// SuppliersTest.main, as a user would reach it by navigating.
		ManageCustomers e = SuppliersTest.open(SuppliersTest.open(SuppliersTest.main(), 0), 0);
		((TabHost) e.findViewById(R.id.tabHostList)).setCurrentTab(1);
		for (Activity a : new Activity[] {e, SuppliersTest.open(e, 0)}) { // no customers yet: Cancel goes back to the list
			menu(a, R.id.customernew);
			menu(a, R.id.editcustomerdone);
			menu(a, R.id.editcustomercancel);
			// Back on the list, the menu holds New alone and no details fragment is left.
			assertEquals(1, options(a).size());
			assertNull(a.getFragmentManager().findFragmentById(R.id.details));
		}
		// Four customers here plus the one saved below make five.
		for (String n : new String[] {"A", "B", "C", "D"}) customer(n);
		ManageCustomers m = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		menu(m, R.id.customernew);
		menu(m, R.id.editcustomerdone);
		// Done with an empty name shows the required-data alert.
		assertEquals(m.getString(R.string.alertOnCustomerRequiredData), alert());
		cell(m, R.id.generalTable, 0).setText("E");
		cell(m, R.id.generalTable, 5).setText("e@example");
		menu(m, R.id.editcustomerdone);
		// "e@example" is refused as badly formed, and nothing is written, so the count stays 4.
		assertEquals(m.getString(R.string.alertOnEmailFormat), alert());
		assertEquals("4", sql("SELECT count(*) FROM customers"));
		cell(m, R.id.generalTable, 5).setText("e@example.com");
		menu(m, R.id.editcustomerdone);
		// A well-formed address saves the fifth customer.
		assertEquals("5", sql("SELECT count(*) FROM customers"));
		menu(m, R.id.customernew);
		// With five saved, New shows the limit alert and the screen does not enter edit mode.
		assertEquals(m.getString(R.string.alertOnMaxCustomersReached), alert());
		assertFalse(ManageCustomers.inEdit);
	}

	@Test
	public void filterMatchesPrefixOrAfterACommaAnywhereAmongTheCompanysActiveRows() {
		int retail = row("customercategories", "customercategory_name", "Retail");
		// Retro belongs to company 2, so the category tab must leave it out.
		sql("INSERT INTO customercategories (customercategory_name, company_id) VALUES ('Retro', 2)");
		customer("Anna", 7, retail);
		customer("Joanna", 7, retail);
		// Annette is soft-deleted and Annabel is moved to company 2. Both match "Ann" by name, yet
		// both must stay hidden.
		new DbCustomers(app()).deleteCustomer(customer("Annette", 7, retail));
		sql("UPDATE customers SET company_id = 2 WHERE _id = ?", customer("Annabel", 7, retail));
		ManageCustomers m = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		Intent i = new Intent().putExtra("Filter", "Category").putExtra("id", retail);
		for (Activity a : new Activity[] {m, Robolectric.buildActivity(ManageCustomersByFilter.class, i).setup().get()}) {
			EditText box = a.findViewById(R.id.filter);
			int shown = list(a).getAdapter().getCount();
			box.setText("Ann");
			// 1 = Anna; Joanna does not start with "Ann".
			assertEquals(1, list(a).getAdapter().getCount());
			// A leading comma matches the rest of the text anywhere in the name: "nna" is found in
			// Anna and in Joanna.
			box.setText(",nna");
			assertEquals(2, list(a).getAdapter().getCount());
			box.setText("");
			// Clearing the filter brings back the unfiltered count.
			assertEquals(shown, list(a).getAdapter().getCount());
		}
		((TabHost) m.findViewById(R.id.tabHostList)).setCurrentTab(1);
		((EditText) m.findViewById(R.id.filter)).setText("R"); // typed as the customer list gives way
		// Idling lets the tab switch settle, so the next text reaches the category list.
		idle();
		((EditText) m.findViewById(R.id.filter)).setText("Re");
		// "Re" matches Retail only, since Retro belongs to another company.
		assertEquals(1, list(m).getAdapter().getCount());
	}

	@Test
	public void editWorksAfterLeavingTheScreenAndComingBackAndCancelDropsIt() {
		int retail = row("customercategories", "customercategory_name", "Retail");
		customer("Anna", 7, retail);
		Intent i = new Intent().putExtra("Filter", "Category").putExtra("id", retail);
		for (ActivityController<? extends Activity> a : Arrays.asList(Robolectric.buildActivity(ManageCustomers.class).setup(),
				Robolectric.buildActivity(ManageCustomersByFilter.class, i).setup())) {
			shadowOf(list(a.get())).performItemClick(0);
			// Pause, stop, restart, start and resume, as when the user leaves the screen and comes
			// back. The selected customer must still be editable afterwards.
			a.pause().stop().restart().start().resume();
			menu(a.get(), R.id.editcustomer);
			assertTrue(cell(a.get(), R.id.generalTable, 0).isEnabled());
			cell(a.get(), R.id.generalTable, 0).setText("Zed");
			// Cancel drops the typed name and shows the stored one again.
			menu(a.get(), R.id.editcustomercancel);
			assertEquals("Anna", cell(a.get(), R.id.generalTable, 0).getText().toString());
		}
	}

	@Test
	public void listOpensOnThePrefsTabAndLongPressDeleteSoftDeletesOnTheCustomerTabsOnly() {
		int anna = customer("Anna");
		customer("Bob");
		row("customercategories", "customercategory_name", "Retail");
		row("customerratings", "rating_name", "Gold");
		// The preference value "3" should make the list open on tab 3.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("customerslisting", "3").commit();
		ManageCustomers m = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		assertEquals(3, ((TabHost) m.findViewById(R.id.tabHostList)).getCurrentTab());
		// Tabs 0 and 2, the customer lists, offer a context menu on a row, while tabs 1 and 3, the
		// groups, do not. The loop counts down, so it ends on tab 0.
		for (int tab = 3; tab >= 0; tab--) {
			((TabHost) m.findViewById(R.id.tabHostList)).setCurrentTab(tab);
			assertEquals(tab % 2 == 0, list(m).getChildAt(0).showContextMenu());
		}
		// Menu info pointing at row 0 with Anna's id, which the screen reads to learn whom the
		// item acts on.
		final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list(m).getChildAt(0), 0, anna);
		// The context item is built by hand: an anonymous RoboMenuItem with id 0 that returns that
		// menu info.
		m.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() { return row; }
		});
		// Delete is soft. The status becomes 2 and the row stays in the table, but the list drops
		// to Bob alone.
		assertEquals("2", sql("SELECT customer_status FROM customers WHERE _id = ?", anna));
		assertEquals(1, list(m).getAdapter().getCount());
	}

	@Test
	public void discountGridEditsSavesAndCancels() {
		int cc = row("customercategories", "customercategory_name", "Retail");
		int pc = row("productcategories", "productcategory_name", "Roses");
		new DbDiscounts(app()).insertDiscount("" + pc, "" + cc, "5.5");
		// Cell ids in the page join the product category id and the customer category id; pc 1 and
		// cc 1 give "1-1".
		String field = pc + "-" + cc;
		String page = new DiscountsViewController(app()).getDiscountPage(false);
		// The read-only page disables each input, and only the editing page carries onkeyup
		// handlers.
		assertTrue(page.contains("id=\"" + field + "\" DISABLED"));
		assertTrue(page.contains("value = \"5.5\""));
		assertTrue(new DiscountsViewController(app()).getDiscountPage(true).contains("onkeyup"));

		menucustomers m = Robolectric.buildActivity(menucustomers.class).setup().get();
		shadowOf(list(m)).performItemClick(8);
		WebView web = m.findViewById(R.id.webview);
		// The page's scripts reach the activity through an interface named Android.
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
		menu(m, R.id.editdiscount);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("onkeyup"));
		assertNotNull(options(m).findItem(R.id.editdiscountdone));
		menu(m, R.id.editdiscountcancel);
		// Cancel leaves the stored 5.5 untouched.
		assertEquals("5.5", new DbDiscounts(app()).selectDiscountValueForCell(pc, cc));
		menu(m, R.id.editdiscount);
		menu(m, R.id.editdiscountdone);
		// Done only loads a javascript: URL that asks the page to call back.
		assertEquals("javascript:Android.discountsSaved()", shadowOf(web).getLastLoadedUrl());
		// The WebView here runs no script: the bridge is called as the page's scripts would, after Done.
		menucustomers.TitlesFragmentCustomers.JavaScriptInterface bridge = (menucustomers.TitlesFragmentCustomers.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("onkeyup"));
		// A decimal comma is accepted, so "7,5" is stored as "7.5".
		bridge.getDiscountCellValue(field, "7,5");
		bridge.discountsSaved();
		idle();
		assertEquals("7.5", new DbDiscounts(app()).selectDiscountValueForCell(pc, cc));
		page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// After saving, the page is reloaded read-only with the new value.
		assertTrue(page.contains("value = \"7.5\"") && !page.contains("onkeyup"));

		MenuProducts p = Robolectric.buildActivity(MenuProducts.class).setup().get();
		// Entry 5 of the products menu opens the same grid from the product side.
		shadowOf(list(p)).performItemClick(5);
		web = p.findViewById(R.id.webview);
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
		menu(p, R.id.editdiscount);
		menu(p, R.id.editdiscountdone);
		// After Done on this screen, the cell must read as empty.
		assertEquals("", new DbDiscounts(app()).selectDiscountValueForCell(pc, cc));
		// the products menu keeps a discount within 100
		((MenuProducts.TitlesFragmentProducts.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).getDiscountCellValue(field, "150");
		// 150 is capped at 100.
		assertEquals("100", new DbDiscounts(app()).selectDiscountValueForCell(pc, cc));
	}

	@Test
	public void paymentScheduleRecordsReceiptsListedByCustomerAndDate() {
		int anna = customer("Anna");
		DbPaymentsSchedule ps = new DbPaymentsSchedule(app());
		// Two open schedule entries for Anna: C1 for 10.50 and C2 for 4.25.
		ps.insertPaymentschedule(new ArrayList<String>(Arrays.asList("C1", "FT1", "" + anna, "10.50", "2030-01-31", "2029-12-01")));
		ps.insertPaymentschedule(new ArrayList<String>(Arrays.asList("C2", "FT2", "" + anna, "4.25", "2030-02-28", "2029-12-15")));
		ManageCustomers mc = Robolectric.buildActivity(ManageCustomers.class).setup().get();
		shadowOf(list(mc)).performItemClick(0);
		idle();
		menu(mc, R.id.paymentschedule);
		Intent open = shadowOf(mc).getNextStartedActivity();
		// The payment schedule item passes the selected customer's id.
		assertEquals(anna, open.getIntExtra("customerID", 0));

		PaymentSchedulePopup p = Robolectric.buildActivity(PaymentSchedulePopup.class, open).setup().get();
		TableLayout t = p.findViewById(R.id.scheduleTable);
		// The table has one row per open entry.
		assertEquals(2, t.getChildCount());
		t.getChildAt(0).findViewById(R.id.checkbtn).performClick();
		// Ticking the first entry puts its 10.50 into the total.
		assertTrue(((TextView) p.findViewById(R.id.totalreceipt)).getText().toString().contains("10.50"));
		p.findViewById(R.id.receiptbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the receipt sets result code 25 and leaves one open entry, C2, which a
		// reopened popup also shows.
		assertEquals(25, shadowOf(p).getResultCode());
		assertEquals(1, ps.fetchPaymentscheduleForCustomer(anna, false).getCount());
		assertEquals(1, Robolectric.buildActivity(PaymentSchedulePopup.class, open).setup().get()
				.<TableLayout>findViewById(R.id.scheduleTable).getChildCount());

		ManageReceipts r = Robolectric.buildActivity(ManageReceipts.class).setup().get();
		r.onConfigurationChanged(r.getResources().getConfiguration()); // a turn the screen takes itself
		shadowOf(list(r)).performItemClick(0);
		idle();
		TableLayout receipts = r.findViewById(R.id.receiptsTable);
		// After the customer tap the table holds two children, with the C1 receipt in row 1.
		assertEquals(2, receipts.getChildCount());
		assertEquals("C1", ((TextView) receipts.getChildAt(1).findViewById(R.id.code)).getText().toString());
		((android.widget.TabHost) r.findViewById(R.id.tabHostList)).setCurrentTab(1);
		// list() is called here for its idle, so that the date tab's list is in place before the
		// filter is typed.
		list(r);
		((EditText) r.findViewById(R.id.filter)).setText("2"); // the tap reads the filtered rows
		ListView dates = list(r);
		// The filter "2" leaves one date row.
		assertEquals(1, dates.getAdapter().getCount());
		shadowOf(dates).performItemClick(0);
		idle();
		// In the by-date view, the expdate column of row 1 shows the customer's name.
		assertEquals("Anna", ((TextView) receipts.getChildAt(1).findViewById(R.id.expdate)).getText().toString());
		receipts.getChildAt(1).findViewById(R.id.ButtonDelete).performClick();
		// Deleting the receipt empties both the on-screen table and the receipts table. The C1
		// entry is open again, so the popup shows two rows.
		assertEquals(0, receipts.getChildCount());
		assertEquals("0", sql("SELECT COUNT(*) FROM receipts"));
		assertEquals(2, Robolectric.buildActivity(PaymentSchedulePopup.class, open).setup().get()
				.<TableLayout>findViewById(R.id.scheduleTable).getChildCount());
	}
}
