/*
 * End-to-end tests of the connector screen, which is reached from Main's Activities entry. Each
 * test starts a ConnectorServer on a free port with a temporary folder as its store, and points
 * the ioconnector preferences at it. The tests then check what imports put into the app database
 * and image folder, and what exports write to the server folder. AsyncTasks are made to run where
 * they start, so idling the main looper after a menu click carries an action through to its
 * closing alert. Helpers navigate to the screen, tick rows and run an action, feed a date range
 * back from OrdersFilter, and read the database directly.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import connector.ConnectorServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

	/**
	 * TemporaryFolder gives each test a fresh folder, removed afterwards, which the server uses as
	 * its file store.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx = RuntimeEnvironment.getApplication();
	File folder;
	/**
	 * Started in setUp and closed in tearDown, so each test has its own server.
	 */
	ConnectorServer server;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run where they are started; the stand-in answers on its own thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This is the device id sent to the server. The refusal test lists a different id in
		// devices.txt to get this device turned away.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet1");
		folder = tmp.newFolder();
		// Port 0 lets the server choose a free port; the real port is then written into the
		// preferences as a string.
		server = new ConnectorServer(0, folder).start();
		// The address carries no port; the port goes into its own preference.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("ioconnectoraddress", "http://localhost")
				.putString("ioconnectorport", String.valueOf(server.getPort())).commit();
		// The app's folders, made at start
		img("").mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * Resolves a file in the app's IMG folder on external storage; an empty name gives the folder
	 * itself.
	 */
	static File img(String name) {
		return new File(Environment.getExternalStorageDirectory(), "iOrder Lite/IMG/" + name);
	}

	/** Main → Activities → the connector entry. */
	MenuActivity screen() {
		// Item 7 of Main's list starts MenuActivity, and item 0 of that list opens the connector
		// table. The looper is idled after each step so pending UI work finishes before the next
		// click.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(7);
		// MenuActivity is built from the exact intent Main started, so any extras it carries are
		// kept.
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static TableRow row(MenuActivity a, int index) {
		return (TableRow) ((TableLayout) a.findViewById(R.id.ioconnectortable)).getChildAt(index);
	}

	/** Runs an action of the screen to its end and returns the message it ends on. */
	static String run(MenuActivity a, int action, int... rows) {
		// Rows are ticked by their index in ioconnectortable, in the order given.
		for (int r : rows)
			row(a, r).findViewById(R.id.checkbtn).performClick();
		// With AsyncTasks running inline, one idle of the main looper runs the whole transfer and
		// shows its final alert before the message is read.
		shadowOf(a).clickMenuItem(action);
		shadowOf(Looper.getMainLooper()).idle();
		// The action must end on an alert dialog; the latest one is taken as its outcome.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void write(String path, String text) throws Exception {
		// Paths are relative to the server folder, and parent folders are created so that nested
		// paths such as import or images files can be written.
		File f = new File(folder, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static SQLiteDatabase db() {
		// Opens the app's database file directly in read-write mode. Callers must close it, as
		// column does.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	static String column(String sql) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		// Values are joined with commas and no trailing comma: rows A and B give A,B, and no rows
		// give an empty string.
		while (c.moveToNext())
			s.append(c.getString(0)).append(c.isLast() ? "" : ",");
		c.close();
		db.close();
		return s.toString();
	}

	/** The orders row's filter button opens OrdersFilter, which returns the range. */
	static void filter(MenuActivity a, String from, String to, boolean exported) {
		// Row 4, the orders row, is the only row with a filter button.
		row(a, 4).findViewById(R.id.filterbtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrdersFilter.class.getName(), started.intent.getComponent().getClassName());
		// Result code 1 with FilterDate 0 and the given range is what OrdersFilter returns. The
		// screen keeps an empty From as a null fromDate.
		shadowOf(a).receiveResult(started.intent, 1, new Intent().putExtra("FilterDate", 0)
				.putExtra("From", from).putExtra("To", to).putExtra("IncludeExported", exported));
	}

	@Test
	public void activitiesScreenRowsAndActions() {
		MenuActivity a = screen();
		String[] labels = { "Customers", "Products", "Product images", "Suppliers", "Orders" };
		// The filter button is visible on row 4 alone.
		for (int i = 0; i < 5; i++) {
			assertEquals(labels[i], ((TextView) row(a, i).getChildAt(0)).getText().toString());
			assertEquals(i == 4, row(a, i).findViewById(R.id.filterbtn).getVisibility() == View.VISIBLE);
		}
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals("Check for updates", menu.getItem(0).getTitle().toString());
		assertEquals("Send selected", menu.findItem(MenuActivity.SEND_SELECTED).getTitle().toString());
		// Sending with no rows ticked ends on the select-at-least-one alert.
		assertEquals(ctx.getString(R.string.alertOnSelectAtLeastOneItem), run(a, MenuActivity.SEND_SELECTED));

		// An empty From becomes null, while To and the include-exported flag are kept as given.
		filter(a, "", "2024-03-31", true);
		assertEquals(null, a.fromDate);
		assertEquals("2024-03-31", a.toDate);
		assertTrue(a.includeExported);

		// Home leads back to Main.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordersFilterReturnsPresetPickedDatesAndExported() {
		// Started with no extras, the filter opens on Ever, with an empty From in its result.
		OrdersFilter f = Robolectric.buildActivity(OrdersFilter.class, new Intent(ctx, OrdersFilter.class)).setup().get();
		TableLayout t = (TableLayout) f.findViewById(R.id.filterTable);
		TextView from = (TextView) ((TableRow) t.getChildAt(4)).getChildAt(1);
		assertEquals("Ever", from.getText().toString());
		((TableRow) t.getChildAt(6)).getChildAt(1).performClick(); // include exported
		// Each tap updates the result intent at once, so it can be read without finishing the
		// activity.
		assertTrue(shadowOf(f).getResultIntent().getBooleanExtra("IncludeExported", false));
		assertEquals("", shadowOf(f).getResultIntent().getStringExtra("From"));

		((TableRow) t.getChildAt(2)).getChildAt(1).performClick(); // last week
		// Last week gives FilterDate 2, From seven days before today and To today, both as
		// yyyy-MM-dd. The expected values come from the same clock.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_YEAR, -7);
		Intent r = shadowOf(f).getResultIntent();
		assertEquals(1, shadowOf(f).getResultCode());
		assertEquals(2, r.getIntExtra("FilterDate", -1));
		assertEquals(day.format(weekAgo.getTime()), r.getStringExtra("From"));
		assertEquals(day.format(Calendar.getInstance().getTime()), r.getStringExtra("To"));

		from.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 2 appears as 03 in the From extra.
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-03-05", shadowOf(f).getResultIntent().getStringExtra("From"));
		// The label now shows the picked date instead of Ever.
		assertFalse(from.getText().toString().isEmpty() || from.getText().toString().equals("Ever"));

		((TableRow) t.getChildAt(0)).getChildAt(1).performClick(); // all
		// Choosing all resets FilterDate to 0 and clears From.
		assertEquals(0, shadowOf(f).getResultIntent().getIntExtra("FilterDate", -1));
		assertEquals("", shadowOf(f).getResultIntent().getStringExtra("From"));
	}

	@Test
	public void importRefillsTablesAndSavesImages() throws Exception {
		SQLiteDatabase db = db();
		// This customer must disappear, since an import replaces the table's rows instead of
		// adding to them.
		db.execSQL("INSERT INTO customers (customer_name, company_id) VALUES ('Old', 1)");
		db.close();
		// Each block starts with the table name, the row count and the column count, followed by
		// that many column names and then the rows, every field ending in a semicolon. The
		// productimages block carries only a count and the file names.
		write("import/7.txt", "customers;2;3;customer_id;customer_name;company_id;\n5;Rossi;1;\n6;Bianchi;1;\n"
				+ "products;1;4;product_id;product_name;product_productimages;company_id;\n9;Chair;p1.png,;1;\n"
				+ "productimages;1;p1.png;\n");
		// The image named in productimages is served from the images folder and should end up in
		// the app's IMG folder.
		write("images/p1.png", "PNG-1");

		assertEquals(ctx.getString(R.string.alertOnDataTransactionCompleted), run(screen(), MenuActivity.CHECK_FOR_UPDATES));
		// Only the two imported customers remain, read in alphabetical order.
		assertEquals("Bianchi,Rossi", column("SELECT customer_name FROM customers ORDER BY customer_name"));
		assertEquals("Chair", column("SELECT product_name FROM products WHERE _id = 9"));
		assertEquals("PNG-1", new String(Files.readAllBytes(img("p1.png").toPath()), StandardCharsets.UTF_8));
		// The processed transaction is marked on the server by a .done file with the same number.
		assertTrue(new File(folder, "import/7.done").exists());
	}

	@Test
	public void exportSendsSelectedAndMarksOrdersExported() throws Exception {
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO customers (_id, customer_name, company_id) VALUES (5, 'Rossi', 1)");
		db.execSQL("INSERT INTO products (_id, product_name, product_productimages, company_id) VALUES (9, 'Chair', 'p1.png,', 1)");
		db.execSQL("INSERT INTO suppliers (supplier_name, company_id) VALUES ('Acme', 1)");
		// Order 1 falls inside the filtered month and order 2 before it, so only order 1 should be
		// sent.
		db.execSQL("INSERT INTO orderheaders (_id, order_customerid, order_date, order_statusid, company_id) VALUES (1, 5, '2024-03-05', 1, 1)");
		db.execSQL("INSERT INTO orderheaders (_id, order_customerid, order_date, order_statusid, company_id) VALUES (2, 5, '2024-01-05', 1, 1)");
		db.execSQL("INSERT INTO orderfooters (orderfooter_orderid, orderfooter_totalamount) VALUES (1, 12.5)");
		db.execSQL("INSERT INTO orderfooters (orderfooter_orderid, orderfooter_totalamount) VALUES (2, 7)");
		db.close();
		Files.write(img("p1.png").toPath(), "PNG-1".getBytes(StandardCharsets.UTF_8));

		MenuActivity a = screen();
		// Restricts orders to one month and leaves out orders already exported.
		filter(a, "2024-03-01", "2024-03-31", false);
		// All five rows are ticked: customers, products, product images, suppliers and orders.
		assertEquals(ctx.getString(R.string.alertOnDataTransactionCompleted), run(a, MenuActivity.SEND_SELECTED, 0, 1, 2, 3, 4));

		String sent = new String(Files.readAllBytes(new File(folder, "export/1.txt").toPath()), StandardCharsets.UTF_8);
		// Blocks come in a fixed order, from customers first to productimages last, followed by a
		// closing run of asterisks.
		assertTrue(sent, sent.startsWith("customers;1;") && sent.contains("products;1;") && sent.contains("orderheaders;1;")
				&& sent.contains("orderfooters;1;") && sent.endsWith("productimages;1;p1.png;**********"));
		assertFalse(sent.contains("suppliers;")); // the suppliers feature is not bought
		assertEquals("PNG-1", new String(Files.readAllBytes(new File(folder, "export/images/p1.png").toPath()), StandardCharsets.UTF_8));
		// The sent order 1 moves from status 1 to 3, while order 2, outside the range, keeps
		// status 1.
		assertEquals("3,1", column("SELECT order_statusid FROM orderheaders ORDER BY _id"));

		// again, with the suppliers feature bought: suppliers go, exported orders don't
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("isSuppliersPurchased", true).commit();
		// No rows are ticked here, yet the send succeeds, so the rows ticked in the first run are
		// still ticked. Each send writes a new numbered file, which makes this one export/2.txt.
		assertEquals(ctx.getString(R.string.alertOnDataTransactionCompleted), run(a, MenuActivity.SEND_SELECTED));
		sent = new String(Files.readAllBytes(new File(folder, "export/2.txt").toPath()), StandardCharsets.UTF_8);
		// Order 1 is now exported and excluded, so no orderheaders block is sent.
		assertTrue(sent, sent.contains("suppliers;1;") && !sent.contains("orderheaders;"));
	}

	@Test
	public void exportOverHttpsKeepsWordsWithNullAndSeparatesImageNames() throws Exception {
		// Only the scheme changes; the same server and port are used.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ioconnectoraddress", "https://localhost").commit();
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO customers (_id, customer_name, company_id) VALUES (5, 'Rossi', 1)");
		// One image name is stored without a trailing comma and one with it. Both must come out as
		// separate names.
		db.execSQL("INSERT INTO products (_id, product_name, product_productimages, company_id) VALUES (8, 'Desk', 'p1.png', 1)");
		db.execSQL("INSERT INTO products (_id, product_name, product_productimages, company_id) VALUES (9, 'Chair', 'p2.png,', 1)");
		// The note contains the letters null inside a word, and the export must keep it as
		// written.
		db.execSQL("INSERT INTO orderheaders (_id, order_customerid, order_date, order_statusid, order_notes, company_id) VALUES (1, 5, '2024-03-05', 1, 'Annullare il vecchio', 1)");
		db.execSQL("INSERT INTO orderfooters (orderfooter_orderid, orderfooter_totalamount) VALUES (1, 12.5)");
		db.close();
		Files.write(img("p1.png").toPath(), "PNG-1".getBytes(StandardCharsets.UTF_8));
		Files.write(img("p2.png").toPath(), "PNG-2".getBytes(StandardCharsets.UTF_8));

		// Only the product images row and the orders row are ticked.
		assertEquals(ctx.getString(R.string.alertOnDataTransactionCompleted), run(screen(), MenuActivity.SEND_SELECTED, 2, 4));
		String sent = new String(Files.readAllBytes(new File(folder, "export/1.txt").toPath()), StandardCharsets.UTF_8);
		// The note is sent whole, and the two images appear as two names in a productimages block
		// with count 2.
		assertTrue(sent, sent.contains(";Annullare il vecchio;") && sent.endsWith("productimages;2;p1.png;p2.png;**********"));
		assertEquals("PNG-2", new String(Files.readAllBytes(new File(folder, "export/images/p2.png").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void refusalsAndErrorsEndOnTheirMessage() throws Exception {
		// 106: the stand-in cannot store what it would receive
		write("export/images", "not a folder");
		// With a file where the images folder should be, the send fails with the generic
		// synchronization error.
		assertEquals("Errore durente la sincronizzazione!", run(screen(), MenuActivity.SEND_SELECTED, 0));
		// nothing to send
		new File(folder, "export/images").delete();
		assertEquals(ctx.getString(R.string.alertOnNoDataToSynch), run(screen(), MenuActivity.SEND_SELECTED, 0));
		// 107 and 101: the queued transaction stays queued
		write("import/1.txt", "customers;1;2;customer_name;company_id;Rossi;1;");
		write("release.txt", "2");
		assertEquals(ctx.getString(R.string.alertOnDbVersionIncompatible), run(screen(), MenuActivity.CHECK_FOR_UPDATES));
		// devices.txt lists only another device id, so this device is refused.
		write("devices.txt", "tablet2");
		assertEquals(ctx.getString(R.string.alertOnDeviceNotAllowed), run(screen(), MenuActivity.CHECK_FOR_UPDATES));
		// Neither refusal consumed the queued file or imported its customer.
		assertTrue(new File(folder, "import/1.txt").exists());
		assertEquals("", column("SELECT customer_name FROM customers"));
	}
}
