/*
 * Shows the company's saved orders and lets the user open, edit, save and export one. The list
 * fragment queries DbOrders grouped by customer or by date into the static cursor c, and a tap
 * hands the choice to ManageOrdersByFilter. DetailsFragment sets up the header, body and footer
 * tabs and calls loadOrder, which copies the order into QuickOrders' statics and the three tables.
 * Editing is the static flag QuickOrders.inEdit plus a menu swap through invalidateOptionsMenu.
 * done reads the tables back into one value list for insertOrder or updateOrder.
 * closeLoadingDialog and openChoiceMenu post their work to the UI thread so a background task can
 * call them.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Saved orders: the company's orders by customer and by date on the left, the order's header, body
 * and footer on the right. The order shown lives in QuickOrders' statics, so QuickOrders' helpers
 * draw, edit and total it here as they do a quick order; the popups they open report back to
 * onActivityResult.
 */
public class ManageOrders extends Activity {

	/**
	 * Path of the generated PDF that the context menu views or attaches. Its file name also
	 * becomes the menu title and the mail subject.
	 */
	public static String pdfCreatedPath = "";
	/**
	 * Recipients for the send intent. Both entries are null until something assigns them.
	 */
	public static String[] emails = new String[2];
	/**
	 * Cursor of the list on the left.
	 */
	public static Cursor c;
	/**
	 * The order shown in the details; 0 while a new one is entered.
	 */
	int orderID = 0;
	/**
	 * Chooses between the list menu and the order menus. showDetails sets it, and cancelling a new
	 * order clears it.
	 */
	boolean detailshown = false;
	/**
	 * A one-shot flag: openChoiceMenu sets it so the next onCreateContextMenu adds the PDF
	 * entries, and that call then clears it.
	 */
	boolean isPdfMenu = false;
	public static TabHost tabHostList;
	/**
	 * The list tab, 0 for by customer and 1 for by date. It is static so the choice outlives this
	 * activity, and fill passes it plus one to fetchOrders.
	 */
	public static int selectedTabList = 0;
	/**
	 * True on ManageOrdersByFilter: its rows and its PDF come back to that screen.
	 */
	boolean cameFromFilter = false;
	public ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inEdit is static and may still be true from another order screen, so each new activity
		// starts out of editing.
		QuickOrders.inEdit = false;
		setContentView(cameFromFilter ? R.layout.manageordersbyfilter : R.layout.manageorders);
		registerForContextMenu(findViewById(R.id.details));
	}

	@Override
	protected void onStart(){
		super.onStart();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.manageorders);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// QuickOrders.addNewBodyRow redraws the body of this screen.
		QuickOrders.mContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// There are three menus: the list menu while no order is shown, the editing menu during an
		// edit, and the order menu otherwise. Each state change calls invalidateOptionsMenu to
		// rebuild it.
		if (!detailshown)
			inflater.inflate(R.layout.orderslistmenu, menu);
		else if (QuickOrders.inEdit)
			inflater.inflate(R.layout.ordersmenuediting, menu);
		else
			inflater.inflate(R.layout.ordersmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to MenuOrders, or back to ManageOrders when cameFromFilter is set. CLEAR_TOP
			// drops the activities above the target if the target is already in the task.
			Intent intent = new Intent(this, cameFromFilter ? ManageOrders.class : MenuOrders.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			QuickOrders.inEdit = false;
			startActivity(intent);
			return true;
		case R.id.ordernew:
			newrecord();
			return true;
		case R.id.editorder:
			// inEdit is set before invalidateOptionsMenu so that onCreateOptionsMenu picks the
			// editing menu.
			QuickOrders.inEdit = true;
			loadOrder();
			invalidateOptionsMenu();
			return true;
		case R.id.editorderdone:
			// A date that does not parse throws before anything is saved, so the order stays in
			// editing and only the stack trace shows it.
			try {
				done();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return true;
		case R.id.editordercancel:
			cancel();
			return true;
		case R.id.pdforder:
			// The progress dialog stays up until closeLoadingDialog dismisses it.
			dialog = ProgressDialog.show(this, "", getString(R.string.pdf_generatingPreview), true);
			new XMLOrderParsing(this, getApplicationContext(), cameFromFilter).startParsing(orderID);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Same result codes as QuickOrders: header pickers, then the body row popups for the row at
	 * QuickOrders.rowInEditing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that are not cancelled are read, and data is expected to carry extras in
		// that case.
		if (resultCode != RESULT_CANCELED){
			Bundle bundle = data.getExtras();
			// The switch is on resultCode, not requestCode: each popup tells which field it picked
			// through the code it returns.
			switch (resultCode){
			// Picking a customer also fills its currency, list, payment and shipping method, in
			// header rows 3, 4, 5, 9 and 8.
			case 3:
				QuickOrders.idCustomer = bundle.getInt("IDValue");
				setHeader(3, bundle.getString("StringValue"));
				QuickOrders.idCurrency = bundle.getInt("CurrIDValue");
				setHeader(4, bundle.getString("CurrStringValue"));
				QuickOrders.idList = bundle.getInt("ListIDValue");
				setHeader(5, bundle.getString("ListStringValue"));
				QuickOrders.idPayment = bundle.getInt("PaymIDValue");
				setHeader(9, bundle.getString("PaymStringValue"));
				QuickOrders.idShipmethod = bundle.getInt("ShipIDValue");
				setHeader(8, bundle.getString("ShipStringValue"));
				break;
			case 2:
				QuickOrders.idCurrency = bundle.getInt("IDValue");
				setHeader(4, bundle.getString("StringValue"));
				break;
			case 4:
				QuickOrders.idList = bundle.getInt("IDValue");
				setHeader(5, bundle.getString("StringValue"));
				break;
			case 5:
				QuickOrders.idPayment = bundle.getInt("IDValue");
				setHeader(9, bundle.getString("StringValue"));
				break;
			case 8:
				QuickOrders.idShipmethod = bundle.getInt("IDValue");
				setHeader(8, bundle.getString("StringValue"));
				break;
			case 20:
				// The causal type is stored as a string, as is every value in orderbodyMap.
				QuickOrders.orderbodyMap.get(QuickOrders.rowInEditing).put("orderbody_typeid", String.valueOf(bundle.getInt("CausalType")));
				QuickOrders.DetailsFragment.redrawBodyTable(this);
				break;
			case 21:
				QuickOrders.changeRowList(bundle.getInt("listid"), bundle.getString("listvalue"), this);
				QuickOrders.reloadBodyRow(QuickOrders.rowInEditing + 1, true, this);
				QuickOrders.DetailsFragment.redrawBodyTable(this);
				break;
			case 22:
				// The popup returns the whole edited row, which replaces the old map at
				// rowInEditing.
				QuickOrders.orderbodyMap.set(QuickOrders.rowInEditing, (HashMap<String, String>) data.getSerializableExtra("currentrow"));
				QuickOrders.DetailsFragment.redrawBodyTable(this);
				break;
			}
		}
	}

	/**
	 * The date picked for header row QuickOrders.dateselectedindex, in the device's format.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		// Every dialog opens on today's date. The header row it fills is chosen by
		// QuickOrders.dateselectedindex, not by id.
		Calendar cal = Calendar.getInstance();
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
				Calendar picked = Calendar.getInstance();
				// Calendar months are 0-based like monthOfYear, so the picked month goes in
				// unchanged. The time of day stays at the current time.
				picked.set(year, monthOfYear, dayOfMonth);
				// The date is written in the device's short date format, the same format that done
				// parses back before saving.
				setHeader(QuickOrders.dateselectedindex, android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(picked.getTime()));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Header rows by index: 0 description, 1 external code, 2 salesperson, 3 customer, 4 currency,
	 * 5 list, 6 date, 7 delivery date, 8 shipping method, 9 payment, 10 notes. Child 1 of each row
	 * holds the value.
	 */
	void setHeader(int index, String text){
		TableRow row = (TableRow)((TableLayout)findViewById(R.id.headerTable)).getChildAt(index);
		((TextView)row.getChildAt(1)).setText(text);
	}

	/**
	 * Reads back the value text of row index in any of the three tables, in the same place that
	 * setHeader writes it.
	 */
	String getCell(int tableId, int index){
		TableRow row = (TableRow)((TableLayout)findViewById(tableId)).getChildAt(index);
		return ((TextView)row.getChildAt(1)).getText().toString();
	}

	/**
	 * Shows the order orderID (or a new one when 0): QuickOrders draws an empty order, then the
	 * stored header and footer values are written over it and the body is drawn from its rows.
	 */
	void loadOrder(){
		// These are reset first so a new order starts with no rows, no picks, and zero discount
		// and payment.
		QuickOrders.orderbodyMap = new ArrayList<HashMap<String,String>>();
		QuickOrders.idCustomer = QuickOrders.idCurrency = QuickOrders.idList = QuickOrders.idShipmethod = QuickOrders.idPayment = 0;
		QuickOrders.otherDiscountValue = 0;
		QuickOrders.totalorderpayed = 0;
		Cursor h = null, f = null;
		if (orderID > 0){
			// selectOrder gives the header, body and footer cursors at indexes 0, 1 and 2.
			ArrayList<Cursor> order = new DbOrders(this).selectOrder(orderID);
			h = order.get(0);
			f = order.get(2);
			h.moveToFirst();
			f.moveToFirst();
			Cursor b = order.get(1);
			// The body cursor starts before its first row, so moveToNext visits each row. Every
			// column is copied as a string keyed by its name.
			while (b.moveToNext()){
				HashMap<String,String> row = new HashMap<String,String>();
				for (String column : b.getColumnNames())
					row.put(column, b.getString(b.getColumnIndex(column)));
				QuickOrders.orderbodyMap.add(row);
			}
			// Only the body cursor closes here. The header and footer cursors stay open until
			// their values are written below.
			b.close();
			QuickOrders.idCustomer = h.getInt(h.getColumnIndex("order_customerid"));
			QuickOrders.idCurrency = h.getInt(h.getColumnIndex("order_currencyid"));
			QuickOrders.idList = h.getInt(h.getColumnIndex("order_listpriceid"));
			QuickOrders.idShipmethod = h.getInt(h.getColumnIndex("order_shipmethodid"));
			QuickOrders.idPayment = h.getInt(h.getColumnIndex("order_paymentthermid"));
			QuickOrders.otherDiscountValue = f.getDouble(f.getColumnIndex("orderfooter_otherdiscountvalue"));
			QuickOrders.totalorderpayed = f.getDouble(f.getColumnIndex("orderfooter_payedvalue"));
		}
		QuickOrders.checkNew = 1;
		QuickOrders.DetailsFragment.loadData(this);
		if (h != null){
			DbCustomers dbCust = new DbCustomers(this);
			String customer = dbCust.getCustomerDescription(QuickOrders.idCustomer);
			dbCust.openDataBase();
			// Entry i goes to header row i, so this array follows the row order listed at
			// setHeader. Picked fields show their descriptions, and dates show in the device's
			// format.
			String[] values = {h.getString(h.getColumnIndex("order_description")),
					h.getString(h.getColumnIndex("order_extcode")),
					h.getString(h.getColumnIndex("order_salespersonid")),
					customer,
					dbCust.getCurrencyDescription(QuickOrders.idCurrency),
					dbCust.getListDescription(QuickOrders.idList),
					localDate(h.getString(h.getColumnIndex("order_date"))),
					localDate(h.getString(h.getColumnIndex("order_deliverydate"))),
					dbCust.getShipmethodDescription(QuickOrders.idShipmethod),
					dbCust.getPaymentDescription(QuickOrders.idPayment),
					h.getString(h.getColumnIndex("order_notes"))};
			dbCust.close();
			for (int i = 0; i < values.length; i++)
				setHeader(i, values[i]);
			// Footer rows written here: row 0 is the discount value and row 6 the paid amount,
			// both as currency, and row 5 is the other discount as a percent, so 5 shows as 5%.
			TableLayout footerTable = (TableLayout)findViewById(R.id.footerTable);
			((TextView)((TableRow)footerTable.getChildAt(0)).getChildAt(1)).setText(NumberFormat.getCurrencyInstance().format(f.getDouble(f.getColumnIndex("orderfooter_discountvalue"))));
			((TextView)((TableRow)footerTable.getChildAt(5)).getChildAt(1)).setText(NumberFormat.getNumberInstance().format(QuickOrders.otherDiscountValue) + "%");
			((TextView)((TableRow)footerTable.getChildAt(6)).getChildAt(1)).setText(NumberFormat.getCurrencyInstance().format(QuickOrders.totalorderpayed));
			h.close();
			f.close();
		}
		QuickOrders.DetailsFragment.redrawBodyTable(this);
	}

	/**
	 * Turns a stored yyyy-MM-dd date into the device's date format. Text that does not parse, null
	 * included, comes back unchanged.
	 */
	String localDate(String stored){
		try {
			return android.text.format.DateFormat.getDateFormat(this).format(new SimpleDateFormat("yyyy-MM-dd").parse(stored));
		} catch (Exception e) {
			return stored;
		}
	}

	void showDetails(){
		detailshown = true;
		// The new DetailsFragment calls loadOrder when its view is created, so it draws the
		// orderID that was set before this call.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, new DetailsFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		invalidateOptionsMenu();
	}

	/**
	 * Starts an empty order in editing; the Lite version holds one order per company.
	 */
	public void newrecord(){
		// fetchOrders(0) is used only for its count: any order it returns blocks a new one.
		Cursor orders = new DbOrders(getApplicationContext()).fetchOrders(0);
		if (orders != null && orders.getCount() >= 1){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(getString(R.string.alertOnOrdersMaxReached));
			alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.orders"));
					intentMarket.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intentMarket);
				}
			});
			alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			return;
		}
		// orderID 0 marks the order as new, so done inserts it instead of updating it.
		orderID = 0;
		QuickOrders.inEdit = true;
		showDetails();
	}

	public void cancel(){
		QuickOrders.inEdit = false;
		// A stored order is reloaded from the database, which drops the edits. A new one is
		// cleared from all three tables, and the list menu comes back.
		if (orderID > 0){
			loadOrder();
		}else{
			detailshown = false;
			((TableLayout)findViewById(R.id.headerTable)).removeAllViews();
			((TableLayout)findViewById(R.id.bodyTable)).removeAllViews();
			((TableLayout)findViewById(R.id.footerTable)).removeAllViews();
		}
		invalidateOptionsMenu();
	}

	/**
	 * Saves the order shown: insertOrder for a new one (status 1), updateOrder for a stored one
	 * (status 4, modified). Values go in insertOrder's order: the header rows with ids for the
	 * picked fields and yyyy-MM-dd dates, then the footer totals.
	 */
	public void done() throws ParseException{
		// Saving needs a picked customer and at least one body row. Otherwise the alert shows and
		// nothing changes.
		if ((QuickOrders.idCustomer <= 0) || (QuickOrders.orderbodyMap.size() == 0)){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(getString(R.string.alertOnOrderRequiredData));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			return;
		}
		// The typed other discount and paid amount are read back from footer rows 5 and 6.
		// QuickOrders then recalculates the order totals into the statics used below.
		QuickOrders.otherDiscountValue = QuickOrders.parseAmount(getCell(R.id.footerTable, 5));
		QuickOrders.totalorderpayed = QuickOrders.parseAmount(getCell(R.id.footerTable, 6));
		QuickOrders.recalculateTotals(this);
		QuickOrders.calculateCausalTotals(this);

		DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// -1 marks a header row saved as its text. For the other rows a non-empty description is
		// replaced by the picked id, so row 3, showing a customer name, is saved as idCustomer. An
		// empty cell stays empty.
		int[] ids = {-1, -1, -1, QuickOrders.idCustomer, QuickOrders.idCurrency, QuickOrders.idList, -1, -1, QuickOrders.idShipmethod, QuickOrders.idPayment, -1};
		ArrayList<String> orderDetails = new ArrayList<String>();
		// All 11 header rows are read in order. For rows 6 and 7 the device-format text is parsed
		// with df and saved as yyyy-MM-dd, and a parse failure throws out of done.
		for (int i = 0; i < 11; i++){
			String value = getCell(R.id.headerTable, i);
			if (value.length() > 0 && ids[i] >= 0)
				value = Integer.toString(ids[i]);
			else if (value.length() > 0 && (i == 6 || i == 7))
				value = dateFormat.format(df.parse(value));
			orderDetails.add(value);
		}
		// Eleven totals follow the eleven header values, 22 entries in all.
		orderDetails.add(String.valueOf(QuickOrders.totalorderdiscount));
		orderDetails.add(String.valueOf(QuickOrders.totalordervat));
		orderDetails.add(String.valueOf(QuickOrders.TotalOrderValueWoTax));
		orderDetails.add(String.valueOf(QuickOrders.TotalOrderValueWTax));
		orderDetails.add(String.valueOf(QuickOrders.otherDiscountValue));
		orderDetails.add(String.valueOf(QuickOrders.totalorderpayed));
		orderDetails.add(String.valueOf(QuickOrders.totalGeneral));
		orderDetails.add(String.valueOf(QuickOrders.totalSales));
		orderDetails.add(String.valueOf(QuickOrders.totalGifts));
		orderDetails.add(String.valueOf(QuickOrders.totalDiscounts));
		orderDetails.add(String.valueOf(QuickOrders.totalRefunds));

		DbOrders myDb = new DbOrders(getApplicationContext());
		// A stored order is updated with status 4. A new one is inserted with status 1, and its
		// returned id becomes orderID so the reload below shows the saved record.
		if (orderID > 0){
			myDb.updateOrder(orderDetails, QuickOrders.orderbodyMap, orderID, 4);
			Toast.makeText(this, getString(R.string.alertOnOrderModified), Toast.LENGTH_LONG).show();
		}else{
			orderID = myDb.insertOrder(orderDetails, QuickOrders.orderbodyMap, 1);
			Toast.makeText(this, getString(R.string.alertOnOrderNew), Toast.LENGTH_LONG).show();
		}
		// After saving, the screen leaves editing, refreshes the list, redraws the order from the
		// database and rebuilds the menu.
		QuickOrders.inEdit = false;
		reloadList();
		loadOrder();
		invalidateOptionsMenu();
	}

	/**
	 * Queries the list again: a fragment declared in a layout leaves its view behind when replaced.
	 */
	void reloadList(){
		// The list fragment is found by the tag titles, then cast to the filter screen's type or
		// this screen's type according to cameFromFilter.
		Fragment titles = getFragmentManager().findFragmentByTag("titles");
		if (cameFromFilter)
			((ManageOrdersByFilter.TitlesFragmentManageOrdersByFilter)titles).fill();
		else
			((TitlesFragmentManageOrders)titles).fill();
	}

	/**
	 * Adds a product row at the top of the body; ProductsPopup calls it when opened from here.
	 */
	public static void addNewBodyRow(HashMap<String, String> newrow){
		QuickOrders.addNewBodyRow(newrow);
	}

	/**
	 * Safe to call from XMLOrderParsing's background task.
	 */
	public void closeLoadingDialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	/**
	 * Offers to view or send the PDF in pdfCreatedPath; safe to call from a background task.
	 */
	public void openChoiceMenu(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// The flag is set before openContextMenu because onCreateContextMenu runs during
				// that call.
				isPdfMenu = true;
				openContextMenu(findViewById(R.id.details));
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Without the flag no entries are added. Item 1 views the PDF and item 2 sends it.
		if (isPdfMenu){
			isPdfMenu = false;
			menu.setHeaderTitle(new File(pdfCreatedPath).getName());
			menu.add(Menu.NONE, 1, 0, R.string.order_viewPdf);
			menu.add(Menu.NONE, 2, 1, R.string.order_sendPdfOrder);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Uri pdf = Uri.fromFile(new File(pdfCreatedPath));
		if (item.getItemId() == 1){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(pdf, "application/pdf");
			startActivity(Intent.createChooser(intent, getString(R.string.order_viewPdf)));
			return true;
		}
		if (item.getItemId() == 2){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/pdf");
			intent.putExtra(Intent.EXTRA_EMAIL, emails);
			intent.putExtra(Intent.EXTRA_SUBJECT, new File(pdfCreatedPath).getName());
			intent.putExtra(Intent.EXTRA_STREAM, pdf);
			startActivity(Intent.createChooser(intent, getString(R.string.order_sendPdfOrder)));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The details pane: tabs for the header, body and footer tables, filled by loadOrder.
	 */
	public static class DetailsFragment extends Fragment{

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TabHost tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);
			// A TabHost reports tab -1 until tabs are added, so the three tabs are set up only the
			// first time this fragment is created.
			if (tabHost.getCurrentTab() < 0){
				tabHost.setup();
				tabHost.addTab(tabHost.newTabSpec("header").setIndicator(getString(R.string.order_header)).setContent(R.id.headerTable));
				tabHost.addTab(tabHost.newTabSpec("body").setIndicator(getString(R.string.order_orderbody)).setContent(R.id.bodyTable));
				tabHost.addTab(tabHost.newTabSpec("footer").setIndicator(getString(R.string.order_footer)).setContent(R.id.footerTable));
			}
			tabHost.setCurrentTab(1);
			((ManageOrders)getActivity()).loadOrder();
			// The tables live in the activity's layout, so the fragment's own view is an empty
			// ScrollView.
			return new ScrollView(getActivity());
		}
	}

	/**
	 * The company's orders grouped by customer (tab 0, fetchOrders(1)) or by date (tab 1,
	 * fetchOrders(2)); a row opens ManageOrdersByFilter with that customer's or that day's orders.
	 */
	public static class TitlesFragmentManageOrders extends ListFragment{

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			tabHostList = (TabHost) getActivity().findViewById(R.id.tabHostList);
			// Tabs are added only once. Because selectedTabList is static, it restores the tab
			// chosen earlier.
			if (tabHostList.getCurrentTab() < 0){
				tabHostList.setup();
				tabHostList.addTab(tabHostList.newTabSpec("customer").setIndicator(getString(R.string.order_customer)).setContent(R.id.tabCustomer));
				tabHostList.addTab(tabHostList.newTabSpec("date").setIndicator(getString(R.string.order_date)).setContent(R.id.tabDate));
				tabHostList.setCurrentTab(selectedTabList);
			}
			tabHostList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					selectedTabList = tabHostList.getCurrentTab();
					fill();
				}
			});
			fill();
		}

		void fill(){
			DbOrders myDb = new DbOrders(getActivity());
			SimpleCursorAdapter previous = (SimpleCursorAdapter)getListAdapter();
			// Tab 0 asks fetchOrders(1) for orders by customer, and tab 1 asks fetchOrders(2) for
			// orders by date. The cursor goes into the static c, which onListItemClick reads.
			c = myDb.fetchOrders(selectedTabList + 1);
			SimpleCursorAdapter orders;
			if (selectedTabList == 0){
				orders = new SimpleCursorAdapter(getActivity(), R.layout.customerscell, c, new String[] {"customer_name"}, new int[] {R.id.customername});
			}else{
				// Dates are stored as yyyy-MM-dd and shown in the device's format.
				orders = new SimpleCursorAdapter(getActivity(), R.layout.orderscell, c, new String[] {"order_date"}, new int[] {R.id.orderdescription});
				orders.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
						((TextView)view).setText(((ManageOrders)getActivity()).localDate(cursor.getString(columnIndex)));
						// Returning true stops the adapter from setting the raw text over the
						// formatted date.
						return true;
					}
				});
			}
			setListAdapter(orders);
			// changeCursor closes the previous adapter's cursor once the new adapter is in place.
			if (previous != null)
				previous.changeCursor(null);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The order shown here is dropped: ManageOrdersByFilter shows its orders through the
			// same QuickOrders statics.
			ManageOrders activity = (ManageOrders)getActivity();
			// Setting orderID to 0 before cancel takes the new-order branch, which clears the
			// three tables and the detailshown flag.
			activity.orderID = 0;
			activity.cancel();
			c.moveToPosition(position);
			Bundle bundle = new Bundle();
			if (selectedTabList == 0){
				bundle.putString("Filter", "Customer");
				// id is the cursor's _id for the row, sent as the customer filter.
				bundle.putInt("id", (int)id);
			}else{
				bundle.putString("Filter", "Date");
				bundle.putString("date", c.getString(c.getColumnIndex("order_date")));
			}
			Intent intent = new Intent(getActivity(), ManageOrdersByFilter.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
