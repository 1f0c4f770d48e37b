package pelbeVex.App;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The product list in four tabs beside the product sheet that DetailsProduct builds. The sheet's
 * state (productID, checkNew, inEdit, the picked ids) lives in DetailsProduct's static fields.
 */
public class ManageProducts extends DetailsProduct {

	/** Set by XMLProductParsing before it calls openChoiceMenu. */
	public static String pdfCreatedPath = "";
	public static String[] emails = new String[2];
	public static int selectedTabList = 0;
	public static TabHost tabHostList;
	public static boolean detailshown = false;
	/** The list fragment of this screen's layout. */
	TitlesFragmentManageProducts titles;
	/** The product this screen's sheet shows, 0 for none or a new one. */
	int shownProduct = 0;

	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.manageproducts);
	}

	/**
	 * Three menus: list only, a product being viewed, a product being edited. Callers change
	 * detailshown or inEdit and then call invalidateOptionsMenu().
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (!detailshown)
			inflater.inflate(R.layout.productslistmenu, menu);
		else if (inEdit)
			inflater.inflate(R.layout.productsmenuediting, menu);
		else
			inflater.inflate(R.layout.productsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.productnew:
			newrecord();
			return true;
		case R.id.editproduct:
			inEdit = true;
			showSheet();
			return true;
		case R.id.editproductdone:
			done();
			return true;
		case R.id.editproductcancel:
			cancel();
			return true;
		case R.id.productgallery:
			String images = new DbProducts(getApplicationContext()).getProductImages(productID);
			Intent gallery = new Intent(this, ProductGallery.class);
			gallery.putExtra("ProductImages", images == null ? "" : images);
			gallery.putExtra("productId", productID);
			startActivity(gallery);
			return true;
		case R.id.pdfproduct:
			dialog = ProgressDialog.show(this, "", getString(R.string.pdf_generatingPreview), true);
			new XMLProductParsing(this, getApplicationContext(), this instanceof ManageProductsByFilter).startParsing(productID);
			return true;
		case android.R.id.home:
			// CLEAR_TOP returns to the running products menu (from a category's or rating's
			// products, to ManageProducts), closing the screens above it.
			inEdit = false;
			checkNew = 0;
			Intent intent = new Intent(this, this instanceof ManageProductsByFilter ? ManageProducts.class : MenuProducts.class);
			intent.putExtra("isPromo", isPromo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new screen starts with no product shown, whatever an earlier one left.
		isPromo = getIntent().getBooleanExtra("isPromo", false);
		productID = 0;
		checkNew = 0;
		inEdit = false;
		detailshown = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(this instanceof ManageProductsByFilter ? R.layout.manageproductsbyfilter : R.layout.manageproducts);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The list takes one third of the width, the sheet two thirds.
		findViewById(R.id.titles).setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 3, ViewGroup.LayoutParams.MATCH_PARENT));
		View view = findViewById(R.id.details);
		view.setLayoutParams(new TableRow.LayoutParams((metrics.widthPixels / 3) * 2, ViewGroup.LayoutParams.MATCH_PARENT));
		if (Main.canCustomizeLogo) {
			File iOrderFolder = new File(Environment.getExternalStorageDirectory(), "/iOrder Lite/");
			if (new File(iOrderFolder, Main.logoPath).exists())
				view.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder + "/" + Main.logoPath));
		}
		// The PDF choice menu opens on the details pane.
		DetailsPanelView = view;
		registerForContextMenu(DetailsPanelView);
	}

	/**
	 * If another products screen (they share the sheet's static state) showed another product
	 * meanwhile, this screen's own product shows again when the user comes back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (productID != shownProduct) {
			productID = shownProduct;
			cancel();
		}
	}

	/**
	 * Builds the sheet of productID (or a blank one while checkNew is 1) in the details pane, in
	 * edit mode while inEdit is set; the tab shown stays.
	 */
	public void showSheet() {
		shownProduct = productID;
		detailshown = true;
		setupTabs();
		tabHost.setVisibility(View.VISIBLE);
		findViewById(R.id.details).setBackgroundColor(Color.TRANSPARENT);
		loadData();
		invalidateOptionsMenu();
	}

	/**
	 * A blank editable sheet, unless the Lite limit of five products is reached (fetchProducts
	 * returns at most five rows).
	 */
	public void newrecord() {
		DbProducts dbp = new DbProducts(this);
		dbp.openDataBase();
		Cursor products = dbp.fetchProducts(0, false);
		int count = products.getCount();
		dbp.close();
		if (count >= 5) {
			alert(R.string.alertOnMaxProductsReached);
			return;
		}
		checkNew = 1;
		inEdit = true;
		idCategory = 0;
		idRating = 0;
		idVat = 0;
		showSheet();
	}

	void alert(int message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("iOrder");
		alertDialog.setMessage(getString(message));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}

	static String cell(TableLayout table, int row) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
	}

	/**
	 * Saves the sheet. The name is required. The values go in the slot order that insertProduct
	 * and updateProduct read (general 0-6, administration 7-10, notes 11, costs 12-15), which is
	 * not the order the sheet shows; pickers' names become their ids and the dates go back to
	 * yyyy-MM-dd. The list prices are written afterwards, since updateProduct deletes them.
	 */
	public void done() {
		TableLayout table = (TableLayout) findViewById(R.id.generalTable);
		if (cell(table, 0).length() == 0) {
			alert(R.string.alertOnProductRequiredData);
			return;
		}
		ArrayList<String> details = new ArrayList<String>();
		java.text.DateFormat shown = android.text.format.DateFormat.getDateFormat(this);
		SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < table.getChildCount(); i++) {
			String value = cell(table, i);
			if (i == 4 && value.length() > 0)
				value = Integer.toString(idCategory);
			if (i == 5 || i == 6) {
				try {
					value = stored.format(shown.parse(value));
				} catch (ParseException e) {
					// A date that was never set stays as it is.
				}
			}
			details.add(value);
		}
		table = (TableLayout) findViewById(R.id.administrationTable);
		for (int i = 0; i < table.getChildCount(); i++) {
			String value = cell(table, i);
			if (i == 1 && value.length() > 0)
				value = Integer.toString(idRating);
			if (i == 2 && value.length() > 0)
				value = Integer.toString(idVat);
			details.add(value);
		}
		details.add(cell((TableLayout) findViewById(R.id.notesTable), 0));
		table = (TableLayout) findViewById(R.id.costsTable);
		for (int i = 0; i < table.getChildCount(); i++)
			details.add(cell(table, i));
		// Each list-price row shows the list id in cell 1 and the price in cell 5.
		ArrayList<ArrayList<String>> listprices = new ArrayList<ArrayList<String>>();
		table = (TableLayout) findViewById(R.id.listpricesTable);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			ArrayList<String> listprice = new ArrayList<String>();
			listprice.add(((TextView) row.getChildAt(1)).getText().toString());
			listprice.add(((TextView) row.getChildAt(5)).getText().toString());
			listprices.add(listprice);
		}
		DbProducts myDb = new DbProducts(getApplicationContext());
		if (checkNew == 1)
			productID = myDb.insertProduct(details);
		else
			myDb.updateProduct(details, productID);
		myDb.insertListprices(listprices, productID);
		checkNew = 0;
		inEdit = false;
		showSheet();
		titles.showList();
		Toast.makeText(this, getString(R.string.alertOnProductNew), Toast.LENGTH_LONG).show();
	}

	/**
	 * Leaves edit mode and shows the product again from the database; with none (a new product
	 * that was never saved, or after a Delete) the pane is left empty.
	 */
	public void cancel() {
		inEdit = false;
		checkNew = 0;
		if (productID == 0) {
			shownProduct = 0;
			detailshown = false;
			findViewById(R.id.tabHost).setVisibility(View.GONE);
			invalidateOptionsMenu();
		} else
			showSheet();
	}

	/**
	 * Called from XMLProductParsing's task once the PDF is written: the choice between viewing and
	 * mailing it opens on the details pane.
	 */
	public void openChoiceMenu() {
		runOnUiThread(new Runnable() {
			public void run() {
				isPdfMenu = true;
				openContextMenu(DetailsPanelView);
			}
		});
	}

	public void closeLoadingDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (isPdfMenu) {
			menu.add(Menu.NONE, 0, 0, R.string.order_viewPdf);
			menu.add(Menu.NONE, 1, 1, R.string.order_sendPdfOrder);
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		isPdfMenu = false;
	}

	/**
	 * The PDF choice: 0 views the file, 1 sends it by e-mail to the addresses in emails. A list
	 * row's menu (it carries the row's info) goes on to the list fragment.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getMenuInfo() != null)
			return super.onContextItemSelected(item);
		Uri pdf = Uri.fromFile(new File(pdfCreatedPath));
		Intent intent;
		if (item.getItemId() == 0) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(pdf, "application/pdf");
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/pdf");
			intent.putExtra(Intent.EXTRA_EMAIL, emails);
			intent.putExtra(Intent.EXTRA_STREAM, pdf);
		}
		startActivity(intent);
		return true;
	}

	/**
	 * The list: products by name (tab 0) or external code (tab 2), product categories (tab 1) and
	 * ratings (tab 3). Lite lists hold at most five products.
	 */
	public static class TitlesFragmentManageProducts extends ListFragment {
		static final String[] TABLES = { "products", "productcategories", "products", "productratings" };
		static final String[] FIELDS = { "product_name", "productcategory_name", "product_extcode", "rating_name" };
		static final int[] CELLS = { R.layout.productscell, R.layout.productcategoriescell, R.layout.productscellbyextcode, R.layout.productratingscell };
		static final int[] VIEWS = { R.id.productname, R.id.productcategoryname, R.id.productextcode, R.id.productratingname };
		SimpleCursorAdapter products;
		/** The list's and the filter's queries share this helper; it is closed with the fragment. */
		DbProducts myDb;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			((ManageProducts) getActivity()).titles = this;
			EditText filterText = (EditText) getActivity().findViewById(R.id.filter);
			if (filterText != null)
				filterText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						products.getFilter().filter(s);
					}
				});
			showList();
		}

		/** Whether the rows are products (not categories or ratings). */
		boolean listsProducts() {
			return selectedTabList == 0 || selectedTabList == 2;
		}

		/**
		 * Builds the tabs on this screen's TabHost once (it has no current tab before), the first
		 * shown from pref "productslisting", then fills the list for the selected tab.
		 */
		void showList() {
			tabHostList = (TabHost) getActivity().findViewById(R.id.tabHostList);
			if (tabHostList.getCurrentTab() == -1) {
				tabHostList.setup();
				int[] titles = { R.string.listing_all, R.string.listing_category, R.string.listing_extcode, R.string.listing_rating };
				for (int i = 0; i < 4; i++)
					tabHostList.addTab(tabHostList.newTabSpec(FIELDS[i]).setIndicator(getString(titles[i])).setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return new View(getActivity());
						}
					}));
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				tabHostList.setCurrentTab(Integer.parseInt(preferences.getString("productslisting", "0")));
				tabHostList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					public void onTabChanged(String tabId) {
						showList();
					}
				});
			}
			selectedTabList = tabHostList.getCurrentTab();
			if (myDb == null) {
				myDb = new DbProducts(getActivity());
				myDb.openDataBase();
			}
			String[] columns = selectedTabList == 2 ? new String[] { FIELDS[2], FIELDS[0] } : new String[] { FIELDS[selectedTabList] };
			int[] to = selectedTabList == 2 ? new int[] { VIEWS[2], VIEWS[0] } : new int[] { VIEWS[selectedTabList] };
			products = new SimpleCursorAdapter(getActivity(), CELLS[selectedTabList], myDb.fetchProducts(selectedTabList, isPromo), columns, to);
			products.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
			});
			setList(products);
		}

		void setList(SimpleCursorAdapter adapter) {
			if (getListAdapter() != null)
				((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
			setListAdapter(adapter);
			getListView().setBackgroundResource(R.drawable.bgtable);
			// Delete is offered on product rows only.
			if (listsProducts())
				registerForContextMenu(getListView());
			else
				unregisterForContextMenu(getListView());
		}

		/**
		 * The filter box: names starting with the text, or containing it when the text starts
		 * with "," (on the Ext code tab that also matches product names). Products keep the
		 * Lite limit of five rows.
		 */
		public Cursor getDirectoryList(CharSequence constraint) {
			if (myDb == null) {
				myDb = new DbProducts(getActivity());
				myDb.openDataBase();
			}
			if (constraint == null || constraint.length() == 0)
				return myDb.fetchProducts(selectedTabList, isPromo);
			boolean anywhere = constraint.charAt(0) == ',';
			String value = anywhere ? "%" + constraint.subSequence(1, constraint.length()) + "%" : constraint + "%";
			String company = Integer.toString(iOrderDelegate.getInstance().getCompanyId());
			String where = "company_id = ? AND " + FIELDS[selectedTabList] + " LIKE ?";
			String[] args = { company, value };
			if (anywhere && selectedTabList == 2) {
				where = "company_id = ? AND (product_extcode LIKE ? OR product_name LIKE ?)";
				args = new String[] { company, value, value };
			}
			if (listsProducts())
				where = "product_status = 1 AND " + where;
			return myDb.getReadableDatabase().query(TABLES[selectedTabList], null, where, args, null, null, "UPPER(" + FIELDS[selectedTabList] + ")", listsProducts() ? "5" : null);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (myDb != null)
				myDb.close();
		}

		/**
		 * A product opens its sheet; a category or rating opens ManageProductsByFilter with its
		 * products.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			if (listsProducts()) {
				checkNew = 0;
				inEdit = false;
				productID = (int) id;
				((ManageProducts) getActivity()).showSheet();
			} else {
				Intent intent = new Intent(getActivity(), ManageProductsByFilter.class);
				intent.putExtra("Filter", selectedTabList == 1 ? "Category" : "Rating");
				intent.putExtra("id", (int) id);
				intent.putExtra("isPromo", isPromo);
				startActivity(intent);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			Cursor row = (Cursor) getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			menu.setHeaderTitle(row.getString(row.getColumnIndex("product_name")));
			menu.add(Menu.NONE, 0, 0, getString(R.string.record_delete));
		}

		/**
		 * Delete is a soft delete: the product keeps its row with status 2. The screen goes back
		 * to its list state, with no sheet and the list's menu.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo))
				return false;
			new DbProducts(getActivity()).deleteProduct((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
			productID = 0;
			((ManageProducts) getActivity()).cancel();
			showList();
			return true;
		}
	}
}
