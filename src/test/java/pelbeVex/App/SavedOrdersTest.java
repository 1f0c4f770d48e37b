/*
 * Drives the order screens under Robolectric against the app's SQLite database. A seeded customer
 * and product feed orders that are either inserted through DbOrders or built on screen, and the
 * tests then list, open, edit, delete and print them to PDF. Static helpers write and read the
 * database directly, find list views after the main looper has run, and build activities from the
 * intents that earlier screens started, so each test walks the path a user takes. Static fields of
 * QuickOrders and ManageOrders are shared across screens and are reset before every test. PDF work
 * runs on the calling thread, and its results are read only after the looper idles.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedOrdersTest {

	/** A customer with its currency, price list, payment term, ship method and VAT, and a product. */
	@Before
	public void seed() {
		// Every row that the order helpers point at is seeded with _id 1 in company 1, so the ids
		// of 1 passed to getOrderRowValues and written into the order lists below all resolve. The
		// list price gives the product a price of 10 on list 1. Companies row 1 is updated rather
		// than inserted, so it must already exist.
		sql("INSERT INTO currencies (_id, currency_name, company_id) VALUES (1, 'Euro', 1)",
				"INSERT INTO lists (_id, list_name, company_id) VALUES (1, 'Retail', 1)",
				"INSERT INTO paymenttherms (_id, paymenttherm_name, company_id) VALUES (1, 'Cash', 1)",
				"INSERT INTO shipmethods (_id, shipmethod_name, company_id) VALUES (1, 'Courier', 1)",
				"INSERT INTO vatcodes (_id, vat_name, company_id) VALUES (1, '22', 1)",
				"INSERT INTO customers (_id, customer_name, customer_email, customer_currencyid, customer_vatid, customer_mainpricelistid,"
						+ " customer_paymentthermid, customer_mainshipmethodid, customer_status, company_id) VALUES (1, 'Rossi Spa', 'rossi@example.com', 1, 1, 1, 1, 1, 1, 1)",
				"INSERT INTO products (_id, product_name, product_extcode, product_categoryid, product_ratingid, product_vatid, product_status,"
						+ " product_creationdate, product_modifieddate, product_productimages, product_decimalplaces, company_id)"
						+ " VALUES (1, 'Arancini', 'AR1', 0, 0, 1, 1, '2024-01-01', '2024-01-01', '', 0, 1)",
				"INSERT INTO listprices (listprice_productid, listprice_listid, listprice_value) VALUES (1, 1, 10)",
				"UPDATE companies SET company_email = 'sales@example.com' WHERE _id = 1");
		// These statics outlive a single screen. They are put back to not editing and to the first
		// list tab so that a test does not start where another left off.
		QuickOrders.inEdit = false;
		ManageOrders.selectedTabList = 0;
	}

	/**
	 * Each call opens its own read-write connection, runs the statements in order and closes the
	 * connection before the app's code reads the rows.
	 */
	static void sql(String... statements) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String s : statements)
			db.execSQL(s);
		db.close();
	}

	/**
	 * The cursor is already on its first row, so callers read column 0 straight away. With no
	 * matching rows, the get calls fail instead of returning a value.
	 */
	static Cursor query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

	/** Two of Arancini at 10 with 22% VAT: 20 net, 24.40 with tax. */
	static HashMap<String, String> row(String qta) {
		// Returns a body row map in the form that insertOrder, updateOrder and addNewBodyRow take,
		// priced at 10 per unit.
		return ProductsPopup.getOrderRowValues(0, qta, 1, 1, 1, 10f, RuntimeEnvironment.getApplication());
	}

	static int insertOrder() throws Exception {
		// The totals in this list agree with the single body row of two: 20 net, 4.4 VAT at 22%
		// and 24.4 in all. The tests use the returned number as the order header's _id.
		ArrayList<String> order = new ArrayList<String>(Arrays.asList("First order", "", "SALE0000", "1", "1", "1", "2024-03-05",
				"2024-03-06", "1", "1", "", "0", "4.4", "20", "24.4", "0", "0", "24.4", "20", "0", "0", "0"));
		ArrayList<HashMap<String, String>> body = new ArrayList<HashMap<String, String>>();
		body.add(row("2"));
		return new DbOrders(RuntimeEnvironment.getApplication()).insertOrder(order, body, 1);
	}

	/**
	 * Reads the second child of the table row at the given index. In the header table, the
	 * description sits at index 0, the customer at 3 and the payment term at 9.
	 */
	static String cell(Activity a, int table, int index) {
		return ((TextView) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(index)).getChildAt(1)).getText().toString();
	}

	static ListView list(Activity a) {
		// Running the main looper first lets pending adapter and fragment work finish, so the
		// returned list already holds its current rows.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Main creates the app's folders and copies the order layout there. */
	static Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** The customer's orders, with the first one shown. */
	static ManageOrdersByFilter openCustomerOrders() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageOrdersByFilter.class);
		intent.putExtra("Filter", "Customer");
		intent.putExtra("id", 1);
		// The first row is clicked and the looper is idled so that the order's header, body and
		// footer tables are filled before the tests read or edit them.
		ManageOrdersByFilter screen = Robolectric.buildActivity(ManageOrdersByFilter.class, intent).setup().get();
		shadowOf(list(screen)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Main → Orders → Manage orders: the company's orders by customer and by date; a customer opens its orders, an order its details. */
	@Test
	public void savedOrdersListedByCustomerAndDateAndOpened() throws Exception {
		insertOrder();
		Main main = startMain();
		// Item 2 of Main's list starts MenuOrders, and item 0 there starts ManageOrders.
		// Robolectric only records started intents, so each one is built into a real activity
		// here.
		shadowOf(list(main)).performItemClick(2);
		MenuOrders menu = Robolectric.buildActivity(MenuOrders.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(list(menu)).performItemClick(0);
		Intent started = shadowOf(menu).getNextStartedActivity();
		ManageOrders screen = Robolectric.buildActivity(ManageOrders.class, started).setup().get();
		ListView customers = list(screen);
		assertEquals(1, customers.getAdapter().getCount());
		assertEquals("Rossi Spa", ((TextView) customers.getAdapter().getView(0, null, customers).findViewById(R.id.customername)).getText().toString());

		// Tab 1 shows dates through localDate, while a tapped date passes the raw stored value on
		// in the intent extra.
		ManageOrders.tabHostList.setCurrentTab(1);
		ListView dates = list(screen);
		assertEquals(screen.localDate("2024-03-05"), ((TextView) dates.getAdapter().getView(0, null, dates).findViewById(R.id.orderdescription)).getText().toString());
		shadowOf(dates).performItemClick(0);
		Intent byDate = shadowOf(screen).getNextStartedActivity();
		assertEquals("Date", byDate.getStringExtra("Filter"));
		assertEquals("2024-03-05", byDate.getStringExtra("date"));
		ManageOrdersByFilter day = Robolectric.buildActivity(ManageOrdersByFilter.class, byDate).setup().get();
		assertEquals(1, list(day).getAdapter().getCount());

		ManageOrders.tabHostList.setCurrentTab(0);
		shadowOf(list(screen)).performItemClick(0);
		Intent byCustomer = shadowOf(screen).getNextStartedActivity();
		assertEquals(ManageOrdersByFilter.class.getName(), byCustomer.getComponent().getClassName());
		ManageOrdersByFilter orders = Robolectric.buildActivity(ManageOrdersByFilter.class, byCustomer).setup().get();
		ListView rows = list(orders);
		assertEquals("First order", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.orderdescription)).getText().toString());
		shadowOf(rows).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();

		// Footer row 7 holds the total with tax, 24.4, formatted by the default currency format of
		// the test locale.
		assertEquals("First order", cell(orders, R.id.headerTable, 0));
		assertEquals("Rossi Spa", cell(orders, R.id.headerTable, 3));
		assertEquals("Cash", cell(orders, R.id.headerTable, 9));
		assertEquals(1, ((TableLayout) orders.findViewById(R.id.bodyTable)).getChildCount());
		assertEquals(NumberFormat.getCurrencyInstance().format(24.4), cell(orders, R.id.footerTable, 7));
	}

	/** A customer's or a day's orders are all listed, not only the first. */
	@Test
	public void allOrdersOfTheCustomerAndTheDayListed() throws Exception {
		// Two identical orders check that both the customer filter and the date filter return
		// every match, so each list must count 2.
		insertOrder();
		insertOrder();
		assertEquals(2, list(openCustomerOrders()).getAdapter().getCount());
		Intent day = new Intent(RuntimeEnvironment.getApplication(), ManageOrdersByFilter.class).putExtra("Filter", "Date").putExtra("date", "2024-03-05");
		assertEquals(2, list(Robolectric.buildActivity(ManageOrdersByFilter.class, day).setup().get()).getAdapter().getCount());
	}

	/** Edit: change the description and a quantity, add a product through ProductsPopup; Done saves with updateOrder. */
	@Test
	public void savedOrderEditedAndSavedWithUpdateOrder() throws Exception {
		int id = insertOrder();
		ManageOrdersByFilter screen = openCustomerOrders();
		// In edit mode the header values become EditTexts, and the saved body row sits at index 1
		// of the body table.
		shadowOf(screen).clickMenuItem(R.id.editorder);
		((EditText) ((TableRow) ((TableLayout) screen.findViewById(R.id.headerTable)).getChildAt(0)).getChildAt(1)).setText("Changed");
		TableLayout body = (TableLayout) screen.findViewById(R.id.bodyTable);
		EditText qta = (EditText) body.getChildAt(1).findViewById(R.id.qta);
		qta.setText("3");
		// The quantity is committed through the keyboard's Done action, as a user would commit it.
		qta.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// The add button only starts ProductsPopup, flagged as a saved order on the filtered
		// screen. The popup's answer is delivered directly through addNewBodyRow, which brings the
		// body to 3 children.
		body.findViewById(R.id.addproductbutton).performClick();
		Intent popup = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductsPopup.class.getName(), popup.getComponent().getClassName());
		assertFalse(popup.getBooleanExtra("quickOrder", true));
		assertTrue(popup.getBooleanExtra("isByFilter", false));
		ManageOrdersByFilter.addNewBodyRow(row("1"));
		assertEquals(3, body.getChildCount());

		// Worked totals: 3 units plus 1 unit at 10 give 40 net, and 22% VAT makes 48.8. The saved
		// header takes status 4, and edit mode is left.
		shadowOf(screen).clickMenuItem(R.id.editorderdone);
		assertEquals(screen.getString(R.string.alertOnOrderModified), ShadowToast.getTextOfLatestToast());
		Cursor h = query("SELECT order_description, order_statusid FROM orderheaders WHERE _id = " + id);
		assertEquals("Changed", h.getString(0));
		assertEquals(4, h.getInt(1));
		assertEquals(40.0, query("SELECT sum(orderbody_totalamountwotax) FROM orderbody WHERE orderbody_orderid = " + id).getDouble(0), 0.001);
		assertEquals(48.8, query("SELECT orderfooter_totalamount FROM orderfooters WHERE orderfooter_orderid = " + id).getDouble(0), 0.001);
		assertFalse(QuickOrders.inEdit);
	}

	/** A long press on an order offers Delete, which removes it with deleteOrder. */
	@Test
	public void savedOrderDeletedFromItsLongPressMenu() throws Exception {
		int id = insertOrder();
		ManageOrdersByFilter screen = openCustomerOrders();
		ListView rows = list(screen);
		// A long press on the first row opens a dialog whose item 0 is Delete. The looper then
		// runs so the list reloads, and both the header rows and the footer rows must be gone.
		rows.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, query("SELECT count(*) FROM orderheaders").getInt(0));
		assertEquals(0, query("SELECT count(*) FROM orderfooters").getInt(0));
		assertEquals(0, list(screen).getAdapter().getCount());
	}

	/** New starts an empty order that Done saves with insertOrder; the Lite version then refuses a second one. */
	@Test
	public void newOrderSavedWithInsertOrderThenTheLiteLimit() throws Exception {
		// Built without an intent, the screen starts with no order. New, followed by the customer
		// pick, fills the header from the extras.
		ManageOrders screen = Robolectric.buildActivity(ManageOrders.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.ordernew);
		shadowOf(Looper.getMainLooper()).idle();
		Intent customer = new Intent();
		customer.putExtra("IDValue", 1);
		customer.putExtra("StringValue", "Rossi Spa");
		customer.putExtra("ShipIDValue", 1);
		customer.putExtra("ShipStringValue", "Courier");
		customer.putExtra("PaymIDValue", 1);
		customer.putExtra("PaymStringValue", "Cash");
		// The customer pick is delivered directly with request code 1 and result code 3, and it
		// carries the ship method and payment term ids and names along with the customer.
		screen.onActivityResult(1, 3, customer);
		ManageOrders.addNewBodyRow(row("2"));
		shadowOf(screen).clickMenuItem(R.id.editorderdone);

		// A new order is saved with status 1, unlike the 4 an edited order gets. One row of two
		// gives a general total of 24.4.
		Cursor h = query("SELECT order_customerid, order_shipmethodid, order_paymentthermid, order_statusid FROM orderheaders");
		assertEquals(1, h.getCount());
		assertEquals(1, h.getInt(0));
		assertEquals(1, h.getInt(1));
		assertEquals(1, h.getInt(2));
		assertEquals(1, h.getInt(3));
		assertEquals(24.4, query("SELECT orderfooter_totalgeneral FROM orderfooters").getDouble(0), 0.001);

		// With one order stored, a second New shows the maximum-reached alert and adds no header.
		shadowOf(screen).clickMenuItem(R.id.ordernew);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.alertOnOrdersMaxReached), shadowOf(alert).getMessage().toString());
		assertEquals(1, query("SELECT count(*) FROM orderheaders").getInt(0));
	}

	/** updateOrder and the PDF's selects find the footer and the body series by the order id, not by their own _id. */
	@Test
	public void footerAndSeriesFoundByTheirOrderId() throws Exception {
		// This footer is written first, so it gets _id 1 while belonging to order 99. The inserted
		// order then gets header _id 1 and footer _id 2. A match on the footer's own _id would
		// therefore update or return the footer of order 99.
		sql("INSERT INTO orderfooters (orderfooter_orderid, orderfooter_totalamount) VALUES (99, 1)");
		int id = insertOrder();
		sql("INSERT INTO orderbodyseries (orderbodyseries_orderid, orderbodyseries_seriesqty) VALUES (" + id + ", 5)");
		ArrayList<String> order = new ArrayList<String>(Arrays.asList("First order", "", "SALE0000", "1", "1", "1", "2024-03-05",
				"2024-03-06", "1", "1", "", "0", "6.6", "30", "36.6", "0", "0", "36.6", "30", "0", "0", "0"));
		DbOrders db = new DbOrders(RuntimeEnvironment.getApplication());
		// Three units give 30 net, 6.6 VAT and 36.6 in all. Only the footer linked to this order
		// changes, and the stray footer keeps its value of 1.
		db.updateOrder(order, new ArrayList<HashMap<String, String>>(Arrays.asList(row("3"))), id, 4);
		assertEquals(36.6, query("SELECT orderfooter_totalamount FROM orderfooters WHERE orderfooter_orderid = " + id).getDouble(0), 0.001);
		assertEquals(1.0, query("SELECT orderfooter_totalamount FROM orderfooters WHERE orderfooter_orderid = 99").getDouble(0), 0.001);

		Cursor f = db.selectFootersForXmlOrder(id);
		f.moveToFirst();
		assertEquals(id, f.getInt(f.getColumnIndex("orderfooter_orderid")));
		Cursor s = db.selectBodySeriesForXmlOrder(id);
		assertEquals(1, s.getCount());
	}

	/** pdforder makes the PDF in the background (run here at once) and offers to view or mail it. */
	static void makePdf(ManageOrdersByFilter screen) {
		// The AsyncTask body now runs at once on the calling thread. Whatever it posts back, such
		// as closing the progress dialog, still waits for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(screen).clickMenuItem(R.id.pdforder);
	}

	/**
	 * The order PDF of the selected company: company, customer, rows and totals; then view it or
	 * mail it to the customer and the company. A missing layout only closes the dialog.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void orderPdfWrittenAndOffered() throws Exception {
		startMain();
		// A second company is made current before the order is inserted. The PDF's company name
		// and the mail's company address must therefore come from this company.
		sql("INSERT INTO companies (_id, company_name, company_email, company_creationdate, company_modifieddate) VALUES (2, 'Second Srl', 'second@example.com', '2024-01-01', '2024-01-01')");
		iOrderDelegate.getInstance().setCompanyId(2);
		int id = insertOrder();
		ManageOrdersByFilter screen = openCustomerOrders();
		makePdf(screen);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		// The file is written into the cache folder under the app folder and named from the
		// order's series code and its id.
		PDDocument pdf = Loader.loadPDF(new File(ManageOrders.pdfCreatedPath));
		File file = new File(Environment.getExternalStorageDirectory(), "iOrder Lite/cache/SALE0000 - Order" + id + ".pdf");
		assertEquals(file.getAbsolutePath(), ManageOrders.pdfCreatedPath);
		String text = new PDFTextStripper().getText(pdf);
		for (String shown : new String[] {"Second Srl", "Rossi Spa", "rossi@example.com", "Arancini", "AR1", "20.00", "24.40"})
			assertTrue(shown + " in " + text, text.contains(shown));

		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		shadowOf(choice).clickOnItem(0);
		// Each choice starts a chooser, and the real view or send intent is carried in its
		// EXTRA_INTENT.
		Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(file.getAbsolutePath(), view.getData().getPath());
		// openChoiceMenu reopens the view-or-mail dialog so that item 1, mail, can be picked. The
		// recipients are the customer's e-mail followed by the current company's.
		screen.openChoiceMenu();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("rossi@example.com", "second@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// Removing the layout file that sits next to the cache folder leaves the next PDF run
		// without a layout, and the dialog must still close.
		new File(file.getParentFile().getParentFile(), "Orderlayout.xml").delete();
		makePdf(screen);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.dialog.isShowing());
	}

	/**
	 * Fields keep the allowed font the layout names; a field with no font is written in Helvetica;
	 * an image is drawn from IMG/ at the size its own keys give.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfFieldsKeepTheirAllowedFont() throws Exception {
		startMain();
		File layout = new File(Environment.getExternalStorageDirectory(), "iOrder Lite/Orderlayout.xml");
		String xml = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
		// Every Helvetica font tag is stripped, so those fields name no font and must fall back to
		// the default. Three fields each get a named font instead.
		xml = xml.replaceAll("<font>Helvetica</font>", "");
		xml = xml.replace("<customer_name>", "<customer_name><font>Courier</font>");
		xml = xml.replace("<product_name>", "<product_name><font>Times New Roman</font>");
		xml = xml.replace("<order_notes>", "<order_notes><font>Courier</font>");
		// The image is declared inside the header with its own position and a size of 6 by 6, but
		// it is drawn from a 3 by 3 PNG. A stored width of 6 therefore shows that the size keys
		// were applied.
		xml = xml.replace("</header>", "<image><name>dot.png</name><x>500</x><y>200</y><width>6</width><height>6</height></image></header>");
		// Pointing PDFOrders at the app folder lets it find the IMG subfolder where the PNG is
		// written.
		PDFOrders.iOrderFolder = layout.getParentFile();
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(layout.getParent(), "IMG/dot.png")));
		FileWriter w = new FileWriter(layout);
		w.write(xml);
		w.close();
		insertOrder();
		makePdf(openCustomerOrders());
		shadowOf(Looper.getMainLooper()).idle();
		PDDocument pdf = Loader.loadPDF(new File(ManageOrders.pdfCreatedPath));
		ArrayList<String> fonts = new ArrayList<String>();
		PDResources resources = pdf.getPage(0).getResources();
		for (COSName name : resources.getFontNames())
			fonts.add(resources.getFont(name).getName());
		// Times New Roman comes out as the standard Times-Roman font. The Courier fields produce
		// both Courier-Bold and plain Courier, and the fields without a font produce Helvetica.
		assertTrue(fonts.toString(), fonts.containsAll(Arrays.asList("Courier-Bold", "Times-Roman", "Courier", "Helvetica")));
		// The page's first XObject is taken as the image, since the layout adds only this one.
		PDImageXObject dot = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
		assertEquals(6, dot.getWidth());
		String text = new PDFTextStripper().getText(pdf);
		assertTrue(text, text.contains("Rossi Spa") && text.contains("Arancini") && text.contains("Example Company Srl"));
	}
}
