/*
 * Walks the product screens the way a user reaches them, starting from Main, against the app
 * database and the app folder on external storage. setUp creates the IMG and cache folders,
 * selects company 1, resets ManageProducts' static tab and makes AsyncTasks run their background
 * work on the calling thread. Fixtures are entered through the app's own Db helpers (product,
 * category, priceList) and read back with q. Screens are opened through menu and manage and
 * inspected with field, cell and type, which treat a table row's last view as its value. Several
 * tests cover static state that screens share, such as DetailsProduct.inEdit and ManageProducts'
 * tab host.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	Context ctx;
	File iOrder;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		iOrder = new File(Environment.getExternalStorageDirectory(), "iOrder Lite");
		new File(iOrder, "IMG").mkdirs();
		new File(iOrder, "cache").mkdirs();
		iOrderDelegate.getInstance().setCompanyId(1);
		ManageProducts.selectedTabList = 0;
		// With Runnable::run as the executor, each AsyncTask's background work runs inline when it
		// is executed. Its completion callback is still posted to the paused main looper, which is
		// why tests idle before checking results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Returns a mutable ArrayList, the type the Db helpers' insert methods take.
	 */
	static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	/**
	 * DatabaseUtils.stringForQuery returns the first column of the first row, and args bind the ?
	 * placeholders in order. A query that matches no row throws instead of returning null.
	 */
	String q(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("iOrderDb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		String value = DatabaseUtils.stringForQuery(db, sql, args);
		db.close();
		return value;
	}

	/** A product entered through DbProducts, with list prices as list id, price pairs. */
	int product(String name, String category, String... prices) {
		DbProducts db = new DbProducts(ctx);
		// The sixteen values go in the slot order insertProduct reads. The category is the fifth
		// slot, the notes are "About " plus the name, and the fields the sheet tests read come
		// from these fixed values.
		int id = db.insertProduct(list(name, "X-" + name, "", "pcs", category, "2024-01-02", "2024-01-02", "1.5", "", "", "2", "About " + name, "1", "2", "3", "4"));
		ArrayList<ArrayList<String>> listprices = new ArrayList<ArrayList<String>>();
		// prices alternates list id and value, so ("3", "12.5") prices the product at 12.5 in list
		// 3; the values must come in pairs.
		for (int i = 0; i < prices.length; i += 2)
			listprices.add(list(prices[i], prices[i + 1]));
		db.insertListprices(listprices, id);
		return id;
	}

	/**
	 * The new category's id is read back as text, as the largest _id in the table right after the
	 * insert.
	 */
	String category(String name) {
		new DbProductCategories(ctx).insertProductcategory(list(name, ""));
		return q("SELECT max(_id) FROM productcategories");
	}

	/**
	 * Like category, this returns the id of the list just inserted as text, ready to pass as a
	 * list id in product's prices.
	 */
	String priceList(String name) {
		new DbLists(ctx).insertList(list(name, ""));
		return q("SELECT max(_id) FROM lists");
	}

	/** The value cell of a sheet row: the row's last view. */
	static TextView field(Activity a, int table, int row) {
		TableRow r = (TableRow) ((TableLayout) a.findViewById(table)).getChildAt(row);
		return (TextView) r.getChildAt(r.getChildCount() - 1);
	}

	static String cell(Activity a, int table, int row) {
		return field(a, table, row).getText().toString();
	}

	static void type(Activity a, int table, int row, String text) {
		field(a, table, row).setText(text);
	}

	static ListView list(Activity a) {
		// Idles the main looper first, so a list filled by posted work is populated before its
		// ListView is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** What a screen's row or menu item starts. */
	static Intent started(Activity from) {
		// The intent is removed from the activity's queue, so a second call returns the next one
		// started, or null.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Main, then its Products row: the products menu as a user reaches it. */
	MenuProducts menu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(list(main)).performItemClick(1);
		return Robolectric.buildActivity(MenuProducts.class, started(main)).setup().get();
	}

	/** The menu's Manage products row. */
	ManageProducts manage() {
		MenuProducts menu = menu();
		shadowOf(list(menu)).performItemClick(0);
		return Robolectric.buildActivity(ManageProducts.class, started(menu)).setup().get();
	}

	/**
	 * Builds a context-menu item whose menu info carries a list position and row id, as a long
	 * press on a list row would. Its item id is 0 and its target view is null, so the handler has
	 * only the position and id to go by.
	 */
	static RoboMenuItem rowItem(final int position, final long id) {
		return new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, id);
			}
		};
	}

	// Job 1: Products menu.
	@Test
	public void menuStartsEachScreenAndGoesUpToMain() {
		MenuProducts menu = menu();
		ListView rows = list(menu);
		// The menu has six rows. The loop checks the first five against the screen each one
		// starts, in list order; row 5, the discounts page, is exercised in its own test.
		assertEquals(6, rows.getAdapter().getCount());
		String[] screens = { "ManageProducts", "Warehouses", "ProductCategories", "ProductRatings", "Lists" };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(rows).performItemClick(i);
			Intent intent = started(menu);
			assertEquals("pelbeVex.App." + screens[i], intent.getComponent().getClassName());
			if (i == 0)
				assertFalse(intent.getBooleanExtra("isPromo", true));
		}
		menu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Main.class.getName(), started(menu).getComponent().getClassName());
	}

	// Job 2: ManageProducts lists the products and shows one's sheet read-only.
	@Test
	public void manageProductsShowsTheSheet() {
		String tools = category("Tools");
		product("Hammer", tools);
		product("Anvil", "");
		ManageProducts screen = manage();
		ListView rows = list(screen);
		assertEquals(2, rows.getAdapter().getCount());
		// Hammer was inserted first but sits at position 1, so the list puts the product without a
		// category first.
		shadowOf(rows).performItemClick(1);
		assertEquals("Hammer", cell(screen, R.id.generalTable, 0));
		assertEquals("Tools", cell(screen, R.id.generalTable, 4));
		assertFalse(field(screen, R.id.generalTable, 0).isEnabled());
		assertEquals("About Hammer", cell(screen, R.id.notesTable, 0));
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MenuProducts.class.getName(), started(screen).getComponent().getClassName());
	}

	// The filter box: names starting with the text, or holding it after a leading ",".
	@Test
	public void filterMatchesAPrefixOrAnywhere() {
		product("Hammer", "");
		product("Sledgehammer", "");
		ManageProducts screen = manage();
		list(screen);
		// The filter query is called on the screen's list fragment, titles, directly. 'ham' counts
		// one product and ',ham' both, since the leading comma widens a prefix match to a match
		// anywhere in the name.
		assertEquals(1, screen.titles.getDirectoryList("ham").getCount());
		assertEquals(2, screen.titles.getDirectoryList(",ham").getCount());
	}

	// Job 3: a category on ManageProducts' Category tab opens its products, with the same sheet.
	@Test
	public void categoryOpensItsProducts() {
		String tools = category("Tools");
		product("Hammer", tools);
		product("Anvil", "");
		ManageProducts screen = manage();
		// Tab 1 is the Category tab, and position 0 is the only category there.
		ManageProducts.tabHostList.setCurrentTab(1);
		shadowOf(list(screen)).performItemClick(0);
		Intent intent = started(screen);
		// The intent carries the filter kind and the category's id, and the products screen built
		// from it lists only the category's one product.
		assertEquals("Category", intent.getStringExtra("Filter"));
		assertEquals(Integer.parseInt(tools), intent.getIntExtra("id", 0));
		ManageProductsByFilter byFilter = Robolectric.buildActivity(ManageProductsByFilter.class, intent).setup().get();
		ListView rows = list(byFilter);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		assertEquals("Hammer", cell(byFilter, R.id.generalTable, 0));
		byFilter.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ManageProducts.class.getName(), started(byFilter).getComponent().getClassName());
	}

	// Job 4 and the list-price loop: the sheet from an order's product row, for a product priced in
	// one list of three, read-only though ManageProducts (sharing the flags) was left in Edit.
	@Test
	public void detailsProductShowsAProductPricedInSomeListsReadOnly() {
		priceList("Retail");
		priceList("Wholesale");
		String export = priceList("Export");
		// There are three price lists, but the product is priced only in the third. The sheet
		// still shows one row per list, with a currency zero for the two that have no price.
		product("Hammer", "", export, "12.5");
		// inEdit is static and shared with ManageProducts. Setting it true here checks that a
		// sheet opened from an order's popup still shows read-only fields.
		DetailsProduct.inEdit = true;
		ProductsPopup popup = Robolectric.buildActivity(ProductsPopup.class, new Intent().putExtra("listID", Integer.parseInt(export))).setup().get();
		ListView rows = (ListView) popup.findViewById(R.id.listViewPopup);
		rows.getAdapter().getView(0, null, rows).performClick();
		DetailsProduct sheet = Robolectric.buildActivity(DetailsProduct.class, started(popup)).setup().get();
		assertEquals("Hammer", cell(sheet, R.id.generalTable, 0));
		assertEquals(3, ((TableLayout) sheet.findViewById(R.id.listpricesTable)).getChildCount());
		assertEquals(NumberFormat.getCurrencyInstance().format(0f), cell(sheet, R.id.listpricesTable, 0));
		assertEquals(NumberFormat.getCurrencyInstance().format(12.5f), cell(sheet, R.id.listpricesTable, 2));
		assertFalse(field(sheet, R.id.listpricesTable, 2).isEnabled());
		assertEquals("general", ((TabHost) sheet.findViewById(R.id.tabHost)).getCurrentTabTag());
	}

	// Job 5: ProductGallery shows, removes and adds images.
	@Test
	public void productGalleryRemovesAnImageAndShowsTheAddedOnes() {
		int id = product("Hammer", "");
		// Product images are stored as one string of file names, each followed by a comma.
		new DbProducts(ctx).updateProductImages("a.7.jpg,b.7.jpg,", id);
		ManageProducts screen = manage();
		shadowOf(list(screen)).performItemClick(0);
		shadowOf(screen).clickMenuItem(R.id.productgallery);
		ProductGallery gallery = Robolectric.buildActivity(ProductGallery.class, started(screen)).setup().get();
		assertEquals(2, gallery.gallery.getAdapter().getCount());
		// Remove image drops the image shown, the first one, leaving "b.7.jpg," both in the
		// database and as the gallery's only picture.
		shadowOf(gallery).clickMenuItem(R.id.removeimage);
		assertEquals("b.7.jpg,", new DbProducts(ctx).getProductImages(id));
		assertEquals(1, gallery.gallery.getAdapter().getCount());
		shadowOf(gallery).clickMenuItem(R.id.applicationgallery);
		Intent intent = started(gallery);
		assertEquals(ApplicationGallery.class.getName(), intent.getComponent().getClassName());
		assertEquals("b.7.jpg,", intent.getStringExtra("ProductImages"));
		assertFalse(intent.getBooleanExtra("isCompany", true));
		// The stored list is changed directly in the database. An OK result from
		// ApplicationGallery must make the gallery reload from the database and show two images.
		new DbProducts(ctx).updateProductImages("b.7.jpg,c.7.png,", id);
		shadowOf(gallery).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals(2, gallery.gallery.getAdapter().getCount());
	}

	/**
	 * Writes a 4×4 PNG under the app folder; the name may include a subfolder such as IMG/.
	 */
	void image(String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(iOrder, name));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	ApplicationGallery appGallery(Intent intent) {
		ApplicationGallery gallery = Robolectric.buildActivity(ApplicationGallery.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	/** Taps a cell the grid shows, as the user does. */
	static void tap(GridView grid, int position) {
		// Idling first lets the grid lay out its cells, and performItemClick is given the cell
		// view at that position, as a real tap would be.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	// Job 6: ApplicationGallery copies picks into IMG/ as <name>.<productId>.<ext> and appends them;
	// Remove deletes picked files, and the image in a removed one's cell is not shown as picked;
	// the camera and the device gallery add to the pool.
	@Test
	public void applicationGalleryAddsPicksToTheProductAndRemovesFiles() throws Exception {
		int id = product("Hammer", "");
		image("a.png");
		image("b.png");
		// The product already has the image old.png, so the picks must be appended after it.
		Intent intent = new Intent().putExtra("ProductImages", "old.png,").putExtra("productId", id).putExtra("isCompany", false);
		ApplicationGallery gallery = appGallery(intent);
		assertEquals(2, gallery.gridview.getAdapter().getCount());
		// The listing order of the folder is not assumed: the position of b.png is looked up from
		// imagesInFolder.
		int b = gallery.imagesInFolder[0].getName().equals("b.png") ? 0 : 1;
		tap(gallery.gridview, b);
		shadowOf(gallery).clickMenuItem(R.id.addimages);
		assertTrue(new File(iOrder, "IMG/b." + id + ".png").exists());
		assertEquals("old.png,b." + id + ".png,", new DbProducts(ctx).getProductImages(id));
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

		// A second gallery opens with the same intent. Tapping position 0 and Remove deletes that
		// file, which must leave one cell and clear the picks, including the removed file.
		gallery = appGallery(intent);
		tap(gallery.gridview, 0);
		shadowOf(gallery).clickMenuItem(R.id.removeimages);
		assertEquals(1, gallery.gridview.getAdapter().getCount());
		assertTrue(gallery.imagesSelected.isEmpty());
		// Tapping the image now in that first cell picks it exactly once, since the earlier pick
		// was cleared with the file.
		tap(gallery.gridview, 0);
		assertEquals(1, gallery.imagesSelected.size());
		Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The camera result carries its picture as a Bitmap in the data extra, under the request
		// code 1888 used here. The gallery must add it to the grid.
		gallery.onActivityResult(1888, Activity.RESULT_OK, camera);
		assertEquals(2, gallery.gridview.getAdapter().getCount());
		// The device gallery answers with a content URI whose _data column names the file.
		image("IMG/picked.png");
		final MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		row.addRow(new Object[] { new File(iOrder, "IMG/picked.png").getPath() });
		// The provider registered for the media.test authority answers every query with the
		// prepared row, so the content URI resolves to the file's path through its _data column.
		ShadowContentResolver.registerProviderInternal("media.test", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return row; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// Request code 1 with a content URI is the device-gallery result, and the grid must grow
		// to three.
		gallery.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/1")));
		assertEquals(3, gallery.gridview.getAdapter().getCount());
	}

	// In company mode the logo is stored without the list's trailing comma.
	@Test
	public void applicationGallerySavesTheCompanyLogoName() throws Exception {
		image("logo.png");
		ApplicationGallery gallery = appGallery(new Intent().putExtra("isCompany", true));
		tap(gallery.gridview, 0);
		shadowOf(gallery).clickMenuItem(R.id.addimages);
		assertEquals("logo.png", new DbCompanies(ctx).getCompanyLogo());
	}

	// Company mode keeps one pick, the last tapped; tapping the pick again clears it.
	@Test
	public void applicationGalleryKeepsTheLastCompanyPick() throws Exception {
		image("a.png");
		image("b.png");
		ApplicationGallery gallery = appGallery(new Intent().putExtra("isCompany", true));
		// second is the name of the image at position 1. Tapping positions 1, 0 and 1 must leave
		// only it picked, stored with the list's trailing comma.
		String second = gallery.imagesInFolder[1].getName();
		tap(gallery.gridview, 1);
		tap(gallery.gridview, 0);
		tap(gallery.gridview, 1);
		assertEquals(list(second + ","), gallery.imagesSelected);
		tap(gallery.gridview, 1);
		assertTrue(gallery.imagesSelected.isEmpty());
		tap(gallery.gridview, 1);
		shadowOf(gallery).clickMenuItem(R.id.addimages);
		assertEquals(second, new DbCompanies(ctx).getCompanyLogo());
	}

	// A 150×150 image needs no scaling: the grid draws it as decoded, not freed.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void applicationGalleryDrawsAnImageOfTheCellSize() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(iOrder, "cell.png"));
		Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ApplicationGallery gallery = appGallery(new Intent().putExtra("isCompany", true));
		// Drawing the grid into a 300×300 canvas fails if a bitmap it draws has already been
		// recycled, so this test passes by not throwing.
		gallery.gridview.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	/** Adds header items to the layout that Main copied to iOrder Lite/ from the assets. */
	void addToLayout(String headerItems) throws Exception {
		// headerItems is inserted just before the closing header tag, so the file must already
		// exist. manage runs Main first, which writes it.
		File layout = new File(iOrder, "Productlayout.xml");
		String xml = new String(Files.readAllBytes(layout.toPath()), "UTF-8").replace("</header>", headerItems + "</header>");
		Files.write(layout.toPath(), xml.getBytes("UTF-8"));
	}

	// Job 7: the product PDF, viewed and sent, with product_fields drawn (decimal places), a layout
	// image from IMG/, and the selected company's name although it has no logo; a missing layout
	// only closes the dialog.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfIsWrittenForTheSelectedCompanyAndOffered() throws Exception {
		// A second company with an email address is inserted and selected. The PDF and the email
		// must therefore use this company, not company 1.
		new DbCompanies(ctx).insertCompany(list("Second Co", "", "", "", "", "sales@second.example", "", "", "", "", "", "", "", "", "", ""));
		iOrderDelegate.getInstance().setCompanyId(Integer.parseInt(q("SELECT max(_id) FROM companies")));
		product("Hammer", "");
		ManageProducts screen = manage();
		// The layout is changed after manage, once Main has written it. The image element names
		// pic.png, which is then written to IMG/.
		addToLayout("<image><name>pic.png</name><x>500</x><y>20</y><width>40</width><height>40</height></image>");
		image("IMG/pic.png");
		shadowOf(list(screen)).performItemClick(0);
		shadowOf(screen).clickMenuItem(R.id.pdfproduct);
		// The dialog is created when the PDF item is handled and must be dismissed once the main
		// looper has run the posted work.
		assertNotNull(screen.dialog);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.dialog.isShowing());
		File pdf = new File(iOrder, "cache/Hammer.pdf");
		assertEquals(pdf.getAbsolutePath(), ManageProducts.pdfCreatedPath);
		PDDocument document = Loader.loadPDF(pdf);
		assertTrue(document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		String text = new PDFTextStripper().getText(document);
		assertTrue(text, text.contains("Hammer") && text.contains("Second Co") && text.contains("Decimal places"));
		// The decimal-places value 2 must appear as a line of its own, not only inside other text
		// such as a date.
		assertTrue(text, Arrays.asList(text.split("\\R")).contains("2"));
		// Context item 0 opens the PDF for viewing, and item 1 sends it by email to the selected
		// company's address.
		assertTrue(screen.onContextItemSelected(new RoboMenuItem(0)));
		Intent view = started(screen);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		screen.onContextItemSelected(new RoboMenuItem(1));
		Intent send = started(screen);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("sales@second.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// With the layout gone, the dialog closes and no PDF is attempted.
		new File(iOrder, "Productlayout.xml").delete();
		shadowOf(screen).clickMenuItem(R.id.pdfproduct);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.dialog.isShowing());
	}

	// A layout whose notes have no text-width draws the notes on one row, not a letter a row.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pdfDrawsNotesWithoutATextWidthOnOneRow() throws Exception {
		product("Hammer", "");
		ManageProducts screen = manage();
		File layout = new File(iOrder, "Productlayout.xml");
		String xml = new String(Files.readAllBytes(layout.toPath()), "UTF-8").replace("<text-width>400</text-width>", "");
		Files.write(layout.toPath(), xml.getBytes("UTF-8"));
		shadowOf(list(screen)).performItemClick(0);
		shadowOf(screen).clickMenuItem(R.id.pdfproduct);
		shadowOf(Looper.getMainLooper()).idle();
		String text = new PDFTextStripper().getText(Loader.loadPDF(new File(ManageProducts.pdfCreatedPath)));
		assertTrue(text, text.contains("About Hammer"));
	}

	// New product: the values reach the columns insertProduct reads (notes before costs), dates
	// go back to yyyy-MM-dd, and an edit keeps the list prices updateProduct deletes.
	@Test
	public void newAndEditSaveInTheSlotOrderAndDates() {
		String retail = priceList("Retail");
		ManageProducts screen = manage();
		// productnew opens an empty sheet. The cells typed below are the name, the decimal places,
		// the first list price, the standard cost and the notes.
		shadowOf(screen).clickMenuItem(R.id.productnew);
		type(screen, R.id.generalTable, 0, "Saw");
		type(screen, R.id.administrationTable, 3, "3");
		type(screen, R.id.listpricesTable, 0, "9.5");
		type(screen, R.id.costsTable, 2, "4.25");
		type(screen, R.id.notesTable, 0, "Sharp");
		shadowOf(screen).clickMenuItem(R.id.editproductdone);
		assertEquals(ctx.getString(R.string.alertOnProductNew), ShadowToast.getTextOfLatestToast());
		String id = q("SELECT _id FROM products WHERE product_name = 'Saw'");
		assertEquals("Sharp", q("SELECT product_notes FROM products WHERE _id = ?", id));
		assertEquals("3", q("SELECT product_decimalplaces FROM products WHERE _id = ?", id));
		assertEquals("4.25", q("SELECT cost_standardcost FROM costs WHERE cost_productid = ?", id));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// No creation date is typed, and the new product must get today's date in yyyy-MM-dd form.
		assertEquals(today, q("SELECT product_creationdate FROM products WHERE _id = ?", id));
		assertEquals("9.5", q("SELECT listprice_value FROM listprices WHERE listprice_productid = ? AND listprice_listid = ?", id, retail));
		assertEquals("Saw", cell(screen, R.id.generalTable, 0));
		assertEquals(1, list(screen).getAdapter().getCount());

		shadowOf(screen).clickMenuItem(R.id.editproduct);
		type(screen, R.id.generalTable, 1, "S-1");
		shadowOf(screen).clickMenuItem(R.id.editproductdone);
		assertEquals("S-1", q("SELECT product_extcode FROM products WHERE _id = ?", id));
		assertEquals(today, q("SELECT product_creationdate FROM products WHERE _id = ?", id));
		assertEquals("9.5", q("SELECT listprice_value FROM listprices WHERE listprice_productid = ?", id));
	}

	// Edit: the category, rating and VAT come from their popups and are saved as ids; Cancel drops edits.
	@Test
	public void pickersAreSavedAndCancelDropsEdits() {
		String tools = category("Tools");
		new DbProductRatings(ctx).insertProductrating(list("Gold", ""));
		new DbVatcodes(ctx).insertVatcode(list("22", ""));
		int id = product("Hammer", "");
		ManageProducts screen = manage();
		shadowOf(list(screen)).performItemClick(0);
		shadowOf(screen).clickMenuItem(R.id.editproduct);
		type(screen, R.id.generalTable, 0, "Mallet");
		shadowOf(screen).clickMenuItem(R.id.editproductcancel);
		assertEquals("Hammer", cell(screen, R.id.generalTable, 0));
		shadowOf(screen).clickMenuItem(R.id.editproduct);
		// Each pair gives the table and row of one picker cell: category, rating and VAT. Each
		// pair matches, by index, the popup class it must start.
		int[][] fields = { { R.id.generalTable, 4 }, { R.id.administrationTable, 1 }, { R.id.administrationTable, 2 } };
		List<Class<? extends Activity>> popups = Arrays.asList(ProductCategoriesPopup.class, ProductRatingsPopup.class, VatcodesPopup.class);
		for (int n = 0; n < 3; n++) {
			field(screen, fields[n][0], fields[n][1]).performClick();
			Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(popups.get(n).getName(), pick.getComponent().getClassName());
			Activity popup = Robolectric.buildActivity(popups.get(n), pick).setup().get();
			shadowOf((ListView) popup.findViewById(R.id.listViewPopup)).performItemClick(0);
			// The popup's own result code and intent are handed back to the sheet, as the system
			// would do when the popup finishes.
			shadowOf(screen).receiveResult(pick, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		}
		assertEquals("Tools Gold 22", cell(screen, R.id.generalTable, 4) + " " + cell(screen, R.id.administrationTable, 1) + " " + cell(screen, R.id.administrationTable, 2));
		shadowOf(screen).clickMenuItem(R.id.editproductdone);
		// The saved ids must be the ones just inserted. Both sides are joined with spaces so one
		// comparison covers all three.
		assertEquals(tools + " " + q("SELECT max(_id) FROM productratings") + " " + q("SELECT max(_id) FROM vatcodes"),
				q("SELECT product_categoryid || ' ' || product_ratingid || ' ' || product_vatid FROM products WHERE _id = ?", "" + id));
	}

	// The Lite limit of five products, and the required name.
	@Test
	public void sixthProductAndNamelessProductAreRefused() {
		ManageProducts screen = manage();
		shadowOf(screen).clickMenuItem(R.id.productnew);
		shadowOf(screen).clickMenuItem(R.id.editproductdone);
		assertEquals(ctx.getString(R.string.alertOnProductRequiredData), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0", q("SELECT count(*) FROM products"));
		shadowOf(screen).clickMenuItem(R.id.editproductcancel);
		// Five products reach the Lite limit. New must then show the alert and leave the sheet out
		// of edit mode.
		for (int i = 0; i < 5; i++)
			product("P" + i, "");
		shadowOf(screen).clickMenuItem(R.id.productnew);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.alertOnMaxProductsReached), shadowOf(alert).getMessage().toString());
		assertFalse(DetailsProduct.inEdit);
	}

	// Back from a category's products (they share the sheet's state), ManageProducts edits its own
	// product, not the one deleted there.
	@Test
	public void backFromACategoryShowsTheScreensOwnProduct() {
		String tools = category("Tools");
		int hammer = product("Hammer", tools);
		product("Anvil", "");
		// The controller is kept so the screen can be paused and stopped while the category screen
		// runs, then restarted as when the user comes back.
		ActivityController<ManageProducts> controller = Robolectric.buildActivity(ManageProducts.class, new Intent()).setup();
		ManageProducts screen = controller.get();
		// Position 0 is the product without a category, so this screen's own product differs from
		// the one the category screen deletes.
		shadowOf(list(screen)).performItemClick(0);
		ManageProducts.tabHostList.setCurrentTab(1);
		shadowOf(list(screen)).performItemClick(0);
		controller.pause().stop();
		ManageProductsByFilter byFilter = Robolectric.buildActivity(ManageProductsByFilter.class, started(screen)).setup().get();
		shadowOf(list(byFilter)).performItemClick(0);
		// The category's product is deleted from the category screen through a context item built
		// for its row.
		byFilter.titles.onContextItemSelected(rowItem(0, hammer));
		controller.restart().start().resume();
		shadowOf(screen).clickMenuItem(R.id.editproduct);
		assertEquals("Anvil", cell(screen, R.id.generalTable, 0));
	}

	// Long-press Delete is a soft delete; the product leaves the lists, the category's too. Its
	// sheet was open: the screen goes back to its list state (no Edit), and New, then Cancel empties the pane.
	@Test
	public void deleteHidesTheProductFromBothLists() {
		String tools = category("Tools");
		int id = product("Hammer", tools);
		ManageProducts screen = manage();
		shadowOf(list(screen)).performItemClick(0);
		// The delete runs while the product's sheet is still shown, and a true return means the
		// item was handled.
		assertTrue(screen.titles.onContextItemSelected(rowItem(0, id)));
		RoboMenu menu = new RoboMenu(screen);
		// Rebuilding the options menu shows what the screen offers now: there must be no Edit item
		// after the delete.
		screen.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.editproduct));
		shadowOf(screen).clickMenuItem(R.id.productnew);
		shadowOf(screen).clickMenuItem(R.id.editproductcancel);
		assertEquals(View.GONE, screen.findViewById(R.id.tabHost).getVisibility());
		// Status 2 is the soft-deleted state, and the row itself stays in the table.
		assertEquals("2", q("SELECT product_status FROM products WHERE _id = ?", "" + id));
		assertEquals(0, list(screen).getAdapter().getCount());
		DbProducts db = new DbProducts(ctx);
		db.openDataBase();
		assertEquals(0, db.fetchProductsByCategory(Integer.parseInt(tools), false).getCount());
	}

	// A product whose list price and costs are null, as an import can leave them, shows its sheet
	// and opens in Edit.
	@Test
	public void sheetShowsAProductWithNullPriceAndCosts() {
		String retail = priceList("Retail");
		product("Hammer", "", retail, "9.5");
		// CustomersMapsTest.sql writes straight to the database, leaving NULL in the price and
		// every cost column of the product.
		CustomersMapsTest.sql("UPDATE listprices SET listprice_value = NULL");
		CustomersMapsTest.sql("UPDATE costs SET cost_handlingcost = NULL, cost_shipmentcost = NULL, cost_standardcost = NULL, cost_currentcost = NULL");
		ManageProducts screen = manage();
		shadowOf(list(screen)).performItemClick(0);
		assertEquals(NumberFormat.getCurrencyInstance().format(0f), cell(screen, R.id.listpricesTable, 0));
		shadowOf(screen).clickMenuItem(R.id.editproduct);
		assertEquals("", cell(screen, R.id.costsTable, 2));
	}

	// An order's products popup: a list price picked for a row stays when the row is drawn again,
	// and a quantity of only the separator adds nothing.
	@Test
	public void productsPopupKeepsAPickedPriceAndIgnoresALoneSeparator() {
		String retail = priceList("Retail");
		String export = priceList("Export");
		product("Hammer", "", retail, "10", export, "12.5");
		ProductsPopup popup = Robolectric.buildActivity(ProductsPopup.class, new Intent().putExtra("listID", Integer.parseInt(retail))).setup().get();
		ListView rows = (ListView) popup.findViewById(R.id.listViewPopup);
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(0).findViewById(R.id.listbutton).performClick();
		Intent pick = shadowOf(popup).getNextStartedActivityForResult().intent;
		// 21 is the result code this test gives the list pick. The extras carry the chosen list id
		// and its price 12.5, which the redrawn row must show.
		shadowOf(popup).receiveResult(pick, 21, new Intent().putExtra("listid", Integer.parseInt(export)).putExtra("listvalue", "12.5"));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(NumberFormat.getCurrencyInstance().format(12.5f), ((TextView) row.findViewById(R.id.prodprice)).getText().toString());
		((EditText) row.findViewById(R.id.qta)).setText(".");
		// A quantity of "." alone is only the decimal separator. The test passes if Add completes
		// without throwing.
		row.findViewById(R.id.addproductbutton).performClick();
	}

	// A quantity typed on a popup row is kept by its position, so a new filter, which puts other
	// products there, starts their fields empty.
	@Test
	public void popupsDropTypedQuantitiesWhenTheFilterShowsOtherProducts() throws Exception {
		String retail = priceList("Retail");
		String tools = category("Tools");
		product("Hammer", tools, retail, "10");
		product("Saw", tools, retail, "8");
		Activity all = Robolectric.buildActivity(ProductsPopup.class, new Intent().putExtra("listID", Integer.parseInt(retail))).setup().get();
		Activity byCategory = Robolectric.buildActivity(ProductsPopupByFilter.class, new Intent().putExtra("listID", Integer.parseInt(retail))
				.putExtra("Filter", "Category").putExtra("id", Integer.parseInt(tools))).setup().get();
		for (Activity popup : new Activity[] { all, byCategory }) {
			ListView rows = (ListView) popup.findViewById(R.id.listViewPopup);
			EditText qta = (EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.qta);
			qta.setText("3");
			// Calling the focus listener with false records the typed quantity against row
			// position 0, as leaving the field would.
			qta.getOnFocusChangeListener().onFocusChange(qta, false);
			((EditText) popup.findViewById(R.id.filter)).setText("Saw");
			OrdersTest.awaitCount(rows, 1);
			assertEquals("", ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.qta)).getText().toString());
		}
		// so does a tab that lists the products in another order
		CustomersMapsTest.sql("UPDATE products SET product_extcode = 'A' WHERE product_name = 'Hammer'");
		ListView rows = (ListView) all.findViewById(R.id.listViewPopup);
		EditText qta = (EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.qta);
		qta.setText("3");
		qta.getOnFocusChangeListener().onFocusChange(qta, false);
		((TabHost) all.findViewById(R.id.tabHostList)).setCurrentTab(2);
		// Tab 2 shows Hammer at position 0, where 3 was just typed for another product, so its
		// quantity field must start empty.
		rows = (ListView) all.findViewById(R.id.listViewPopup);
		assertEquals("Hammer", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.prodname)).getText().toString());
		assertEquals("", ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.qta)).getText().toString());
	}

	// An order row's totals are cut to the cent without losing one: 9.25 at 4% VAT is 9.62, and
	// 1.70 at 10% is 1.87.
	@Test
	public void orderRowTotalsKeepTheirCents() {
		// getvatfrom is set to "1", and the product is then given the new VAT code, whose name is
		// the rate used in the totals below.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("getvatfrom", "1").commit();
		new DbVatcodes(ctx).insertVatcode(list("4", ""));
		int id = product("Hammer", "");
		CustomersMapsTest.sql("UPDATE products SET product_vatid = (SELECT max(_id) FROM vatcodes)");
		assertEquals("9.62", ProductsPopup.getOrderRowValues(0, "1", id, 1, 1, 9.25f, ctx).get("orderbody_totalamount"));
		CustomersMapsTest.sql("UPDATE vatcodes SET vat_name = '10'");
		assertEquals("1.87", ProductsPopup.getOrderRowValues(0, "1", id, 1, 1, 1.7f, ctx).get("orderbody_totalamount"));
	}

	// The products menu's discounts page: a cascade such as "10+5", which the page lets the user
	// type, is stored as typed; a part that is not a number stores nothing.
	@Test
	public void discountsStoreACascadeAndSkipAnIncompleteOne() {
		// CustomersMapsTest.row inserts a row and returns its id. A discount cell is keyed by the
		// product category id, '-', then the customer category id.
		int cc = CustomersMapsTest.row("customercategories", "customercategory_name", "Retail");
		int roses = CustomersMapsTest.row("productcategories", "productcategory_name", "Roses");
		int tulips = CustomersMapsTest.row("productcategories", "productcategory_name", "Tulips");
		MenuProducts menu = menu();
		// Row 5 shows the discounts page in a WebView, and its JavaScript bridge is registered
		// under the name Android.
		shadowOf(list(menu)).performItemClick(5);
		WebView web = menu.findViewById(R.id.webview);
		MenuProducts.TitlesFragmentProducts.JavaScriptInterface bridge = (MenuProducts.TitlesFragmentProducts.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		// The bridge is called just as the page's script would call it. "5+" has a part that is
		// not a number, so nothing is stored for the second cell.
		bridge.getDiscountCellValue(roses + "-" + cc, "10+5");
		bridge.getDiscountCellValue(tulips + "-" + cc, "5+");
		assertEquals("10+5", new DbDiscounts(ctx).selectDiscountValueForCell(roses, cc));
		assertEquals("", new DbDiscounts(ctx).selectDiscountValueForCell(tulips, cc));
	}
}
