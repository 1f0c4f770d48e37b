/*
 * Exercises the order screens against the app's SQLite file. setUp seeds one company's currency,
 * two price lists, a VAT code, shipping methods, payment terms, a customer category, one customer
 * and one product priced in both lists, and the sql and query helpers open and close that file
 * around each call. Popups are driven through Robolectric's started-for-result queue: start builds
 * the popup from the pending intent and leaves it queued, then deliver takes it and hands the
 * popup's result back to the caller. prefill skips the customer tap by feeding filter choices
 * straight to the quick order's list fragment. QuickOrders keeps state in static fields, which the
 * tests both reset and read directly.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// These fields are static, so they outlive the activity of a previous test; resetting them
		// makes every test start on the first tab with no tab host left over.
		QuickOrders.tabHostList = null;
		QuickOrders.selectedTabList = 0;
		// Ids start at 1 in these empty tables, so the customer points at the Euro currency, list
		// 1, the VAT code named 22, the third shipping method, the first payment term and the only
		// category. List 1 prices the product at 10 and list 2 at 8. Later tests depend on these
		// values, for example the header showing the third shipping method and the total 24.4.
		sql("INSERT INTO currencies (currency_name, company_id) VALUES ('Euro', 1)",
			"INSERT INTO lists (list_name, list_status, company_id) VALUES ('Base', 1, 1)",
			"INSERT INTO lists (list_name, list_status, company_id) VALUES ('Shop', 1, 1)",
			"INSERT INTO vatcodes (vat_name, company_id) VALUES ('22', 1)",
			"INSERT INTO shipmethods (shipmethod_name, company_id) VALUES ('Courier', 1), ('Post', 1), ('Van', 1)",
			"INSERT INTO paymenttherms (paymenttherm_name, company_id) VALUES ('Cash', 1), ('Bank', 1)",
			"INSERT INTO customercategories (customercategory_name, company_id) VALUES ('Shops', 1)",
			"INSERT INTO customers (customer_name, customer_status, company_id, customer_currencyid, customer_mainpricelistid,"
				+ " customer_vatid, customer_mainshipmethodid, customer_paymentthermid, customer_categoryid) VALUES ('Rossi', 1, 1, 1, 1, 1, 3, 1, 1)",
			"INSERT INTO products (product_name, product_status, company_id, product_decimalplaces) VALUES ('Apple', 1, 1, 0)",
			"INSERT INTO listprices (listprice_productid, listprice_listid, listprice_value, listprice_extcode) VALUES (1, 1, 10, '')",
			"INSERT INTO listprices (listprice_productid, listprice_listid, listprice_value, listprice_extcode) VALUES (1, 2, 8, '')");
	}

	private void sql(String... statements) {
		// Each call opens the same database file the app uses and closes it again, so no
		// connection stays open while the activity code under test runs.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String s : statements)
			db.execSQL(s);
		db.close();
	}

	/**
	 * Flattens the whole result into one string: columns are joined by ',' and rows by '; '. For
	 * example, two rows (1,a) and (2,b) give "1,a; 2,b", an empty result gives "", and a NULL
	 * column is appended as the text null.
	 */
	private String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? (out.length() == 0 ? "" : "; ") : ",").append(c.getString(i));
		c.close();
		db.close();
		return out.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs an activity started for result and hands its result back to the caller. */
	private <T extends android.app.Activity> T start(android.app.Activity caller, Class<T> type) {
		// peekNextStartedActivityForResult leaves the request queued, so every start must be
		// followed by a deliver to the same caller, which consumes that request.
		ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private void deliver(android.app.Activity caller, android.app.Activity popup) {
		// receiveResult uses the queued intent to recover the request code, passes on the popup's
		// result code and intent, and the idle then runs whatever the caller posts while handling
		// the result.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		idle();
	}

	private static String cell(android.app.Activity a, int table, int row) {
		// Reads the text of the view at index 1 in the given row of a TableLayout; the header and
		// footer checks below address cells this way by row number.
		return ((TextView) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(row)).getChildAt(1)).getText().toString();
	}

	/**
	 * Opens the quick order for customer 1 with these choices, as QuickOrdersFilter returns them.
	 * The result goes straight to the list: with past orders the Lite limit stops a tap.
	 */
	private QuickOrders prefill(int qta, String qtaValue, int price, String from) {
		// The activity is set up first and customerID is set afterwards, so the fragment's result
		// handler sees customer 1. Result code 10 is the code QuickOrdersFilter returns, as
		// quickOrdersFilterResult checks.
		QuickOrders qo = Robolectric.buildActivity(QuickOrders.class).setup().get();
		idle();
		QuickOrders.customerID = 1;
		Intent choices = new Intent().putExtra("qtafilter", qta).putExtra("qtafiltervalue", qtaValue)
				.putExtra("priceFilter", price).putExtra("fromdate", from).putExtra("todate", "");
		// The choices are passed to the TitlesFragmentQuickOrders the activity holds by calling
		// its onActivityResult directly, as if the filter screen had returned them.
		for (android.app.Fragment f : qo.getFragmentManager().getFragments())
			if (f instanceof QuickOrders.TitlesFragmentQuickOrders)
				f.onActivityResult(10, 10, choices);
		idle();
		return qo;
	}

	/**
	 * Two past orders for customer 1 on different dates, each with one row of the product on list
	 * 1: quantity 2 at price 7, then quantity 3 at price 9. Averaged, they give price 8 and
	 * quantity 2.5; the later order alone gives price 9 and quantity 3.
	 */
	private static final String[] PAST_ORDERS = {
		"INSERT INTO orderheaders (order_customerid, order_date, company_id) VALUES (1, '2024-01-05', 1), (1, '2024-01-10', 1)",
		"INSERT INTO orderbody (orderbody_orderid, orderbody_productid, orderbody_productname, orderbody_productqty,"
			+ " orderbody_unitpricevalue, orderbody_listid) VALUES (1, 1, 'Apple', 2, 7, 1), (2, 1, 'Apple', 3, 9, 1)" };

	/**
	 * Checks that the quick order holds exactly one body row, then compares its price and quantity
	 * as the strings stored in orderbodyMap.
	 */
	private static void assertRow(String price, String qta) {
		assertEquals(1, QuickOrders.orderbodyMap.size());
		assertEquals(price, QuickOrders.orderbodyMap.get(0).get("orderbody_unitpricevalue"));
		assertEquals(qta, QuickOrders.orderbodyMap.get(0).get("orderbody_productqty"));
	}

	/** Waits for a list filter, which runs on its own thread. */
	static void awaitCount(ListView list, int count) throws InterruptedException {
		// Polls up to 100 times with a 20 ms sleep, about two seconds in all, idling the main
		// looper each time so the filter's published results reach the adapter. If the count never
		// matches, the final assert reports the count actually reached.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	/** Main's Orders menu lists Manage orders and Quick order; Up goes back to Main. */
	@Test
	public void ordersMenu() {
		// Position 2 of Main's list is the Orders entry, and the intent it starts is used to build
		// MenuOrders.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(2);
		MenuOrders menu = Robolectric.buildActivity(MenuOrders.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		assertEquals("Manage orders", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.menuitem)).getText());
		shadowOf(list).performItemClick(1);
		assertEquals(QuickOrders.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(0);
		assertEquals(ManageOrders.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(menu).getNextStartedActivity();
		assertEquals(Main.class.getName(), up.getComponent().getClassName());
		// Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that flag, so other flags on the Up
		// intent do not fail the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** QuickOrdersFilter returns the keys its callers read, the typed quantity and plain dates. */
	@Test
	public void quickOrdersFilterResult() {
		QuickOrdersFilter filter = Robolectric.buildActivity(QuickOrdersFilter.class, new Intent()).setup().get();
		((EditText) filter.findViewById(R.id.quickOrderQtaValue)).setText("3");
		((RadioButton) filter.findViewById(R.id.radiolastorder)).setChecked(true);
		// The from-date button opens a DatePickerDialog. Months are zero-based, so month 0 with
		// day 5 comes back as 2024-01-05.
		filter.findViewById(R.id.quickOrderFromDateValue).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 0, 5);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		filter.findViewById(R.id.btnDisplay).performClick();

		// qtafilter 0 is the typed-quantity rule and priceFilter 2 is the last-order price, the
		// same codes that prefill passes in quickOrderRules. The to date left untouched returns as
		// an empty string.
		assertEquals(10, shadowOf(filter).getResultCode());
		Bundle result = shadowOf(filter).getResultIntent().getExtras();
		assertEquals(0, result.getInt("qtafilter"));
		assertEquals(2, result.getInt("priceFilter"));
		assertEquals("3", result.getString("qtafiltervalue"));
		assertEquals("2024-01-05", result.getString("fromdate"));
		assertEquals("", result.getString("todate"));
	}

	/**
	 * A customer tapped in the quick order, the filter confirmed, a product added, the paid value
	 * typed and Done: insertOrder stores the header ids, the row and the footer; the toast is the
	 * order's; MenuOrders comes back; a second order hits the Lite limit. The products' filter
	 * keeps to the company's active products.
	 */
	@Test
	public void quickOrderIsSaved() throws InterruptedException {
		// An inactive product (status 0) whose name also starts with the filter text.
		// ProductsPopup must list only active products, so the filter below has to leave one row.
		sql("INSERT INTO products (product_name, product_status, company_id) VALUES ('Apricot', 0, 1)");
		QuickOrders qo = Robolectric.buildActivity(QuickOrders.class).setup().get();
		idle();
		ListView customers = (ListView) qo.findViewById(android.R.id.list);
		// Tapping the customer starts QuickOrdersFilter for a result. Confirming its defaults and
		// delivering the result fills the header from the customer's record.
		shadowOf(customers).performItemClick(0);
		QuickOrdersFilter filter = start(qo, QuickOrdersFilter.class);
		filter.findViewById(R.id.btnDisplay).performClick();
		deliver(qo, filter);
		// Header row 3 shows the customer, row 8 the shipping method taken from the customer's
		// ship method id 3, and row 9 the payment term.
		assertEquals("Rossi", cell(qo, R.id.headerTable, 3));
		assertEquals("Van", cell(qo, R.id.headerTable, 8));
		assertEquals("Cash", cell(qo, R.id.headerTable, 9));
		((TableRow) ((TableLayout) qo.findViewById(R.id.headerTable)).getChildAt(9)).getChildAt(1).performClick();
		// Tapping the payment-term cell opens PaymentThermsPopup. Its second entry replaces the
		// term, and the text shown afterwards is kept so it can be compared with what is stored.
		PaymentThermsPopup payments = start(qo, PaymentThermsPopup.class);
		shadowOf((ListView) payments.findViewById(R.id.listViewPopup)).performItemClick(1);
		deliver(qo, payments);
		String payment = cell(qo, R.id.headerTable, 9);

		((TableLayout) qo.findViewById(R.id.bodyTable)).getChildAt(0).findViewById(R.id.addproductbutton).performClick();
		// The add button sits in the body table's row 0. It opens ProductsPopup, which is filtered
		// by the first letters of the product names.
		ProductsPopup products = start(qo, ProductsPopup.class);
		ListView lv = (ListView) products.findViewById(R.id.listViewPopup);
		((EditText) products.findViewById(R.id.filter)).setText("Ap");
		awaitCount(lv, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		((EditText) row.findViewById(R.id.qta)).setText("2");
		// Adding quantity 2 at list 1's price 10 creates the single body row that is saved below.
		row.findViewById(R.id.addproductbutton).performClick();
		((EditText) ((TableRow) ((TableLayout) qo.findViewById(R.id.footerTable)).getChildAt(6)).getChildAt(1)).setText("5.5");

		// Footer row 6 took the paid value 5.5 above, and Done saves the whole order. The first
		// order shows the new-order toast and returns to MenuOrders.
		qo.onOptionsItemSelected(new RoboMenuItem(R.id.editorderdone));
		assertEquals(app.getString(R.string.alertOnOrderNew), ShadowToast.getTextOfLatestToast());
		assertEquals(MenuOrders.class.getName(), shadowOf(qo).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1,1,1", query("SELECT order_customerid, order_statusid, company_id FROM orderheaders"));
		assertEquals("Van," + payment, query("SELECT shipmethod_name, paymenttherm_name FROM orderheaders"
				+ " JOIN shipmethods ON shipmethods._id = order_shipmethodid JOIN paymenttherms ON paymenttherms._id = order_paymentthermid"));
		// The row total 24.4 is 2 × 10 = 20 net plus 22% VAT from the customer's VAT code, that is
		// 20 × 1.22.
		assertEquals("1,1,Apple,2,10,24.4", query("SELECT orderbody_orderid, orderbody_productid, orderbody_productname, orderbody_productqty, orderbody_unitpricevalue, orderbody_totalamount FROM orderbody"));
		assertEquals("1,5.5,24.4", query("SELECT orderfooter_orderid, orderfooter_payedvalue, orderfooter_totalgeneral FROM orderfooters"));

		// Clearing the queue means the null check applies only to the second tap. With one order
		// already saved, the tap shows the max-orders alert instead of starting the filter.
		shadowOf(qo).clearNextStartedActivities();
		shadowOf(customers).performItemClick(0);
		assertNull(shadowOf(qo).getNextStartedActivity());
		assertEquals(app.getString(R.string.alertOnOrdersMaxReached), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * The pre-fill rules: list, average and last-order price; typed, average and total
	 * quantity; the figures come from the orders in the date range, whose from date counts.
	 */
	@Test
	public void quickOrderRules() {
		// Each prefill builds a new QuickOrders, and assertRow reads the static orderbodyMap it
		// fills. (0,'4',0) gives list 1's price 10 and the typed 4. (1,'',1) averages both past
		// orders, prices 7 and 9 to 8.0 and quantities 2 and 3 to 2.5. (2,'',2) from 2024-01-10
		// keeps only the second order, giving price 9 and total 3; because that order falls on the
		// from date itself, the from date counts.
		sql(PAST_ORDERS);
		prefill(0, "4", 0, "");
		assertRow("10.0", "4");
		prefill(1, "", 1, "");
		assertRow("8.0", "2.5");
		prefill(2, "", 2, "2024-01-10");
		assertRow("9.0", "3");
	}

	/** A body row's causal, its price list picked by name, the row editor, then delete. */
	@Test
	public void quickOrderBodyRow() throws Exception {
		sql(PAST_ORDERS);
		QuickOrders qo = prefill(0, "2", 0, "");
		TableLayout body = (TableLayout) qo.findViewById(R.id.bodyTable);
		// Row 0 of the body table holds the add button, so the first product row is row 1.
		body.getChildAt(1).findViewById(R.id.causalbutton).performClick();
		BodyCausalsPopup causals = start(qo, BodyCausalsPopup.class);
		shadowOf((ListView) causals.findViewById(R.id.listViewPopup)).performItemClick(1);
		deliver(qo, causals);
		assertEquals("F", ((Button) body.getChildAt(1).findViewById(R.id.causalbutton)).getText().toString());

		body.getChildAt(1).findViewById(R.id.listbutton).performClick();
		BodyListsPopup lists = start(qo, BodyListsPopup.class);
		ListView prices = (ListView) lists.findViewById(R.id.listViewPopup);
		((EditText) lists.findViewById(R.id.filter)).setText("Sh");
		// Filtering the price lists by 'Sh' leaves the second list. Its id 2 becomes the list
		// button's text, and at that list's price 8 the quantity 2 gives a net total of 16.
		awaitCount(prices, 1);
		shadowOf(prices).performItemClick(0);
		deliver(qo, lists);
		assertEquals("2", ((Button) body.getChildAt(1).findViewById(R.id.listbutton)).getText().toString());
		assertEquals("16.0", QuickOrders.orderbodyMap.get(0).get("orderbody_totalamountwotax"));

		// Tapping the row itself opens DetailOrderBodyPopover. A first discount of 50 halves the
		// net 16 to 8, and Back returns the edited row to the quick order.
		body.getChildAt(1).performClick();
		DetailOrderBodyPopover popover = start(qo, DetailOrderBodyPopover.class);
		((EditText) popover.findViewById(R.id.fdiscone)).setText("50");
		popover.onBackPressed();
		deliver(qo, popover);
		assertEquals("8.0", QuickOrders.orderbodyMap.get(0).get("orderbody_totalamountwotax"));

		body.getChildAt(1).findViewById(R.id.ButtonDelete).performClick();
		assertEquals(0, QuickOrders.orderbodyMap.size());
	}

	/**
	 * Row editors take empty fields as 0 and keep cents: a cleared quantity, a price of 0.29, and
	 * in the row editor a typed price of 0.70 with a cleared discount, returned by Back.
	 */
	@Test
	public void quickOrderRowEditsKeepEmptyFieldsAndCents() throws Exception {
		// List 1's price becomes 0.29, so a quantity of 1 shows whether the cents survive in the
		// net total.
		sql("UPDATE listprices SET listprice_value = 0.29 WHERE listprice_listid = 1");
		sql(PAST_ORDERS);
		QuickOrders qo = prefill(0, "2", 0, "");
		TableLayout body = (TableLayout) qo.findViewById(R.id.bodyTable);
		EditText qta = (EditText) body.getChildAt(1).findViewById(R.id.qta);
		// IME_ACTION_DONE commits the edited quantity; the empty field must be stored as "0"
		// rather than fail or be left blank.
		qta.setText("");
		qta.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("0", QuickOrders.orderbodyMap.get(0).get("orderbody_productqty"));
		qta = (EditText) body.getChildAt(1).findViewById(R.id.qta);
		qta.setText("1");
		qta.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("0.29", QuickOrders.orderbodyMap.get(0).get("orderbody_totalamountwotax"));

		body.getChildAt(1).performClick();
		DetailOrderBodyPopover popover = start(qo, DetailOrderBodyPopover.class);
		((EditText) popover.findViewById(R.id.funitwotax)).setText("0.70");
		((EditText) popover.findViewById(R.id.fdisctwo)).setText("");
		popover.onBackPressed();
		deliver(qo, popover);
		assertEquals("0.70", QuickOrders.orderbodyMap.get(0).get("orderbody_unitpricevalue"));
		assertEquals("0", QuickOrders.orderbodyMap.get(0).get("orderbody_discounttwo"));
		// The unit price keeps the typed text 0.70, while the net total, 1 × 0.70 with a cleared
		// discount taken as 0, is stored as the number 0.7.
		assertEquals("0.7", QuickOrders.orderbodyMap.get(0).get("orderbody_totalamountwotax"));
	}

	/** New filter choices for the customer shown rebuild its rows and drop the overall discount typed. */
	@Test
	public void quickOrderRebuiltOnNewFilterChoices() {
		sql(PAST_ORDERS);
		// Footer row 5 takes the overall discount, and 10 is committed there. The new choices
		// below are for the same customer with a typed quantity of 3, so the row must be rebuilt
		// at list price 10 and the static otherDiscountValue set back to 0.
		QuickOrders qo = prefill(0, "4", 0, "");
		EditText discount = (EditText) ((TableRow) ((TableLayout) qo.findViewById(R.id.footerTable)).getChildAt(5)).getChildAt(1);
		discount.setText("10");
		discount.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent choices = new Intent().putExtra("qtafilter", 0).putExtra("qtafiltervalue", "3")
				.putExtra("priceFilter", 0).putExtra("fromdate", "").putExtra("todate", "");
		for (android.app.Fragment f : qo.getFragmentManager().getFragments())
			if (f instanceof QuickOrders.TitlesFragmentQuickOrders)
				f.onActivityResult(10, 10, choices);
		idle();
		assertRow("10.0", "3");
		assertEquals(0.0, QuickOrders.otherDiscountValue, 0);
	}

	/** A long press on a body row opens the product's sold history for the customer. */
	@Test
	public void productSoldHistory() {
		// The past order is given today's date, in the yyyy-MM-dd form the other fixtures use. Its
		// quantity 3 must then appear in the sold-details field qta5.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		sql("INSERT INTO orderheaders (order_customerid, order_date, company_id) VALUES (1, '" + today + "', 1)",
			"INSERT INTO orderbody (orderbody_orderid, orderbody_productid, orderbody_productname, orderbody_productqty,"
				+ " orderbody_unitpricevalue, orderbody_listid) VALUES (1, 1, 'Apple', 3, 9, 1)");
		QuickOrders qo = prefill(0, "", 0, "");
		((TableLayout) qo.findViewById(R.id.bodyTable)).getChildAt(1).performLongClick();
		Intent sold = shadowOf(qo).getNextStartedActivity();
		assertEquals(ProductSoldDetails.class.getName(), sold.getComponent().getClassName());
		ProductSoldDetails details = Robolectric.buildActivity(ProductSoldDetails.class, sold).setup().get();
		assertEquals("3", ((TextView) details.findViewById(R.id.qta5)).getText().toString());
	}

	/**
	 * The Category tab lists categories; one opens QuickOrdersByFilter, whose filter box narrows
	 * its customers and whose decimal overall discount and header ids are saved. Typed or cleared,
	 * both filters keep to the company's active customers, and to the category.
	 */
	@Test
	public void quickOrderByCategory() throws Exception {
		// Three extra customers each break one rule: one is inactive (status 2), one belongs to
		// company 2 and one has category 0. 'R' therefore lists the seeded customer and the one
		// without a category, two rows, while the category screen must show only the seeded
		// customer.
		sql("INSERT INTO customers (customer_name, customer_status, company_id, customer_categoryid) VALUES ('Rosa', 2, 1, 1), ('Rota', 1, 2, 1), ('Rudi', 1, 1, 0)");
		QuickOrders qo = Robolectric.buildActivity(QuickOrders.class).setup().get();
		idle();
		((EditText) qo.findViewById(R.id.filter)).setText("R");
		// The customers tab filters on its own thread, so awaitCount waits for the two matches
		// before the box is cleared and the category tab is selected.
		awaitCount((ListView) qo.findViewById(android.R.id.list), 2);
		((EditText) qo.findViewById(R.id.filter)).setText("");
		QuickOrders.tabHostList.setCurrentTab(1);
		idle();
		ListView categories = (ListView) qo.findViewById(android.R.id.list);
		assertEquals("Shops", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.customercategoryname)).getText().toString());
		// The only category's row starts QuickOrdersByFilter, and the intent it started is used to
		// build that screen.
		shadowOf(categories).performItemClick(0);
		QuickOrdersByFilter qf = Robolectric.buildActivity(QuickOrdersByFilter.class, shadowOf(qo).getNextStartedActivity()).setup().get();
		idle();
		ListView customers = (ListView) qf.findViewById(android.R.id.list);
		((EditText) qf.findViewById(R.id.filter)).setText("X");
		// 'X' matches no customer. 'Ro' and then an empty box each leave only the active customer
		// of company 1 in category 1.
		awaitCount(customers, 0);
		((EditText) qf.findViewById(R.id.filter)).setText("Ro");
		awaitCount(customers, 1);
		((EditText) qf.findViewById(R.id.filter)).setText("");
		awaitCount(customers, 1);
		shadowOf(customers).performItemClick(0);
		QuickOrdersFilter filter = start(qf, QuickOrdersFilter.class);
		filter.findViewById(R.id.btnDisplay).performClick();
		deliver(qf, filter);

		// The body row is built with ProductsPopup.getOrderRowValues and added through the static
		// addNewBodyRow, without opening the products popup.
		QuickOrdersByFilter.addNewBodyRow(ProductsPopup.getOrderRowValues(0, "1", 1, 1, 1, 10, qf));
		EditText discount = (EditText) ((TableRow) ((TableLayout) qf.findViewById(R.id.footerTable)).getChildAt(5)).getChildAt(1);
		discount.setText("10.5");
		discount.onEditorAction(EditorInfo.IME_ACTION_DONE);
		qf.onOptionsItemSelected(new RoboMenuItem(R.id.editorderdone));
		// The decimal overall discount 10.5 must be stored exactly as typed. The header must also
		// carry the customer's shipping method and first payment term.
		assertEquals("10.5", query("SELECT orderfooter_otherdiscountvalue FROM orderfooters"));
		assertEquals("Van,Cash", query("SELECT shipmethod_name, paymenttherm_name FROM orderheaders"
				+ " JOIN shipmethods ON shipmethods._id = order_shipmethodid JOIN paymenttherms ON paymenttherms._id = order_paymentthermid"));
	}
}
