/*
 * Builds a new order for a customer picked from a filterable list: the filter screen's dates,
 * quantity mode and price mode shape a query of the customer's past order rows, which become body
 * rows edited in header, body and footer tabs. All of it lives in static fields shared with the
 * nested fragments: orderbodyMap holds one string map per body row, beside the chosen ids and
 * totals. Popup results reach onActivityResult by result code and update that state, and the row
 * and total cells are then redrawn. Cells are found by child index, and done() saves the order.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity both hosts the customer list fragment and owns the order form; the static fields
 * below are shared with DetailsFragment and TitlesFragmentQuickOrders, so a value one of them sets
 * (for example idCustomer or inEdit) is what the others read next.
 */
public class QuickOrders extends Activity{

	public static String pdfCreatedPath = ""; 
	public static String[] emails = new String[2];
	/**
	 * Cursor of the current customer list tab; TitlesFragmentQuickOrders replaces it on each
	 * reload and closes it in onDestroy.
	 */
	public static Cursor c; 
	/**
	 * Ids behind the picker cells of the header. They are filled from popup results or from the
	 * customer's record in DetailsFragment.onCreateView, and done() writes them into the order in
	 * place of the descriptions shown. customerID is the row id of the customer chosen in the list
	 * and drives the quick-order query.
	 */
	public static int idCustomer, idPayment,idCurrency,idShipmethod,idList,customerID;
	/**
	 * Header row (6 for the order date, 7 for the delivery date) whose value cell the date picker
	 * listener writes into; set just before the dialog is shown.
	 */
	static int dateselectedindex;
	/**
	 * 1 while the form holds a new order, which makes loadData show zero totals; set back to 0 by
	 * done(), cancel() and the home button.
	 */
	public static int checkNew = 0;
	/**
	 * The details container, stored by showDetails so openChoiceMenu can open the context menu
	 * registered on it.
	 */
	static View DetailsPanelView;
	/**
	 * Whether the form is editable: loadData and redrawBodyTable enable cells, attach row
	 * listeners and draw the add-product row only while this is true.
	 */
	public static boolean inEdit = false;
	/**
	 * Together with inEdit decides whether onCreateOptionsMenu inflates the editing menu; cleared
	 * when the list fragment is created, set by showDetails and newrecord.
	 */
	public static boolean detailshown = false;
	/**
	 * Receives the date chosen in the picker, turns it into the device's short date format and
	 * writes it into the header row selected by dateselectedindex.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = 
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					pYear = year;
					pMonth = monthOfYear;
					pDay = dayOfMonth;
					// Calendar months start at 0, hence the +1; a single-digit month or day and
					// the trailing space still parse with the yyyy-MM-dd pattern below, so month
					// index 0 and day 5 give "-1-5 " at the end, read as the fifth day of the
					// first month.
					String selecteddate = pYear + "-" + (pMonth+1) + "-" + pDay + " ";
					String localizedDate = "";

					DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
					SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");     
					try {
						// On a parse failure localizedDate stays empty, so the date cell is
						// cleared.
						localizedDate = dateFormat.format(curFormater.parse(selecteddate));
					} catch (ParseException e) {
						e.printStackTrace();
					}  
					//update the value on the form 
					TableLayout headertable = (TableLayout)findViewById(R.id.headerTable);
					TableRow row;
					// Child 1 of each header row is the value cell; child 0 is its title.
					row = (TableRow)headertable.getChildAt(dateselectedindex);
					TextView tf = (TextView)row.getChildAt(1);
					tf.setText(localizedDate);
				}
			};

	/**
	 * Id passed to showDialog by the date cells and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int pYear;
	private int pMonth;
	private int pDay;
	/**
	 * Filter choices returned by QuickOrdersFilter with result code 10: priceSel 0, 1 or 2 picks
	 * list price, average price or last used price, and qtaSel 0, 1 or 2 picks fixed, average or
	 * summed quantity when onCreateView builds the query.
	 */
	static int priceSel,qtaSel;
	/**
	 * Fixed quantity text used when qtaSel is 0; when empty, the defaultproductqty preference is
	 * used instead.
	 */
	static String qtaValue;
	/**
	 * Inclusive bounds on order_date for the quick-order query; an empty string adds no bound.
	 */
	static String fromDate;
	static String toDate;
	public static boolean isPdfMenu = false;
	public static ArrayList<String> orderDetails = null;
	/**
	 * Index into orderbodyMap of the row last long-pressed to show its sales history.
	 */
	private static int rowForSold;
	/**
	 * Tab colours of the details tab host, unselected and selected; DetailsFragment.onCreate
	 * resets them and switches to reds when isInvalid is set, and setTabColor reads them.
	 */
	static String Color1 = "#474747";
	static String Color2 = "#0000FF";
	static Bundle savedBundle;
	/**
	 * Tab hosts are set up once and reused while non-null; code that nulls them (onCreate, the
	 * home button, onDestroy, category clicks) makes the next fragment set them up again.
	 * selectedTabList is the customer list tab, 0 to 3.
	 */
	public static TabHost tabHost = null;
	public static TabHost tabHostList;
	public static int selectedTab = 0;
	public static int selectedTabList = 0;
	/**
	 * The activity itself, kept so static methods such as addNewBodyRow can redraw its views and
	 * the list fragment can build dialogs on it.
	 */
	static Context mContext;
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	DropboxAPI<AndroidAuthSession> mApi; 
	private static final String ACCOUNT_PREFS_NAME = "dbprefs";
	private static final String ACCESS_KEY_NAME = "db_key";
	private static final String ACCESS_SECRET_NAME = "db_sec";
	/**
	 * Picks the red tab colours in DetailsFragment.onCreate; a customer click clears it before
	 * opening the filter.
	 */
	public static boolean isInvalid = false;
	/**
	 * Overall discount percentage applied to the net total in recalculateTotals; set from footer
	 * row 5 and reset to 0 for each new form.
	 */
	static double otherDiscountValue = 0;
	/**
	 * Order totals kept by recalculateTotals and calculateCausalTotals and appended by done() to
	 * the saved order; totalorderpayed is read from footer row 6 only when saving.
	 */
	static double TotalOrderValueWTax = 0;
	static double TotalOrderValueWoTax = 0;
	static double totalGeneral =0;
	static double totalSales = 0;
	static double totalGifts = 0;
	static double totalDiscounts = 0;
	static double totalRefunds = 0;
	static double totalorderdiscount = 0;
	static double totalordervat = 0;
	static double totalorderpayed = 0;
	/**
	 * Index in orderbodyMap of the row whose popup is open; the matching body table child is
	 * rowInEditing + 1 because child 0 is the add-product row.
	 */
	static int rowInEditing;
	public static int statusOrder;
	static Cursor orderheaderCursor = null;
	static Cursor orderbodyCursor = null;
	static Cursor orderfooterCursor = null;
	public ProgressDialog dialog;
	private Button panelBtn2;
	public boolean menuOpened; 
	/**
	 * List position of the last customer clicked; the filter result shows the details for it.
	 */
	public static int positionSaved;

	/**
	 * Body rows of the order, one map per row keyed by orderbody_* column names with every value
	 * stored as a string, such as orderbody_typeid "1" or orderbody_productqty "2.5"; new rows go
	 * in at index 0.
	 */
	static ArrayList<HashMap<String,String>> orderbodyMap = null;
	public Menu menu;

	int currentOrderPreviewID = 0;
	String pdfOrderName = "";
	int pdfSelector = -1;

	/**
	 * Keeps at most two digits after the first '.': counting starts at the dot, so a third digit
	 * brings the count to 3 and the text is put back as it was before the edit. Typing "1.234"
	 * restores "1.23"; "1.2.3" is also rejected because the second dot counts as a decimal. Only
	 * '.' is checked, not a comma separator.
	 */
	static TextWatcher MaxDecimalPlacesTextWatcher = new TextWatcher() {
		String currentText = "";

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0){
				boolean startcountingdecimals = false;
				int decimals = -1;
				for (int i = 0; i < s.toString().length(); i++){
					if (String.valueOf(s.charAt(i)).equals(".")){
						startcountingdecimals = true;
					}
					if (startcountingdecimals){
						decimals++;
					}
					//more than two decimals: restore the previous text
					if (decimals == 3){
						s.replace(0, s.length(), currentText);
						return;
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Snapshot taken before every change; it is the text afterTextChanged restores.
			currentText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Inflates the editing menu only when a customer's details are shown and the form is in edit
	 * mode; otherwise the menu stays empty. The invalidateOptionsMenu calls elsewhere re-run this
	 * after those flags change.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		if(detailshown){
			if(inEdit){
				inflater.inflate(R.layout.ordersmenuediting, menu);	
			}
		}

		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the date picker for DATE_DIALOG_ID starting at today; the activity keeps dialogs made
	 * here and reuses them on later showDialog calls, so this runs once per id. Any other id gives
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		DatePickerDialog dDlg;

		switch(id){
		case DATE_DIALOG_ID:
			// create a new DatePickerDialog with values you want to show
			final Calendar c = Calendar.getInstance();
			pYear = c.get(Calendar.YEAR);
			pMonth = c.get(Calendar.MONTH);
			pDay = c.get(Calendar.DAY_OF_MONTH);
			dDlg = new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
			return dDlg;
		}
		return null; 
	}

	/**
	 * Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_quickorder);
	}

	/**
	 * Splits the screen width between the customer list (one third) and the details (two thirds),
	 * wires the panel button that hides or shows the list, and may set a custom background image
	 * on the details. panelBtn2 must be assigned before this runs.
	 */
	public void configUI(){

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int orientation = getResources().getConfiguration().orientation;
		int fullViewWidth = metrics.widthPixels;
		// Integer division comes first: a 1000-pixel width gives 333 * 2 = 666 for the details and
		// 333 for the list.
		int rightViewDesideredWidth = fullViewWidth / 3 *2 ;
		// 0 is View.VISIBLE.
		panelBtn2.setVisibility(0);
		panelBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View leftPanel = (View)findViewById(R.id.tabHostList);
				View detailsPanel = (View)findViewById(R.id.details);
				// With the list hidden the details take the full width; shown again, they go back
				// to two thirds.
				if (menuOpened){
					leftPanel.setVisibility(View.GONE);
					menuOpened = false;
					detailsPanel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels,LinearLayout.LayoutParams.MATCH_PARENT));
				}else{
					leftPanel.setVisibility(View.VISIBLE);
					menuOpened = true;
					detailsPanel.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels/3)*2,LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		});

		View leftView = findViewById(R.id.tabHostList);		
		leftView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels/3,LinearLayout.LayoutParams.MATCH_PARENT));

		View view = findViewById(R.id.details);
		view.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth,LinearLayout.LayoutParams.MATCH_PARENT));

		// The image is read from a folder on external storage and applied only if the file exists.
		if(Main.canCustomizeLogo){
			File path = Environment.getExternalStorageDirectory();
			File iOrderFolder = new File(path,"/iOrder Lite/");
			File bgFile = new File(iOrderFolder + "/" + Main.logoPath);
			if(bgFile.exists()){
				view.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder + "/" + Main.logoPath));
			}
		}
	}

	/**
	 * Re-runs configUI so the split follows the new screen width; the panel listener is set again,
	 * replacing the previous one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configUI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The layout must be set before any findViewById, and panelBtn2 found before configUI,
		// which uses it.
		setContentView(R.layout.quickorders);	
		panelBtn2 = (Button)findViewById(R.id.panelBtn);

		configUI();

		// The static tab host may still point at a previous activity's views, so it is cleared and
		// DetailsFragment sets up this layout's tabs again.
		tabHost = null;
		//set context menu on the details panel
		View view = (View)findViewById(R.id.details);
		registerForContextMenu(view);
	}

	/**
	 * Popups report which picker they belong to through the result code, not the request code (the
	 * order form starts them all with 1). Codes 2, 3, 4, 5 and 8 fill header rows 4, 3, 5, 9 and
	 * 8; codes 20, 21 and 22 change the body row at rowInEditing. A cancelled result changes
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED){
			Bundle bundle = data.getExtras();
			TableLayout headerTable = (TableLayout)findViewById(R.id.headerTable);
			TableLayout bodyTable = (TableLayout)findViewById(R.id.bodyTable);
			TableRow row;
			EditText tf;
			switch (resultCode){
			// A customer choice also brings that customer's currency, price list, payment terms
			// and ship method, so five header cells change at once.
			case 3:
				//the result come from the customers popup
				idCustomer = bundle.getInt("IDValue");
				row = (TableRow)headerTable.getChildAt(3);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("StringValue"));

				//getting also the currency and the price list
				idCurrency =  bundle.getInt("CurrIDValue");
				row = (TableRow)headerTable.getChildAt(4);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("CurrStringValue"));

				idList = bundle.getInt("ListIDValue");
				row = (TableRow)headerTable.getChildAt(5);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("ListStringValue"));

				idPayment = bundle.getInt("PaymIDValue");
				row = (TableRow)headerTable.getChildAt(9);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("PaymStringValue"));

				idShipmethod = bundle.getInt("ShipIDValue");
				row = (TableRow)headerTable.getChildAt(8);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("ShipStringValue"));
				break;
			case 2:
				//the result comes from the currencies popup (a comboklick event)
				idCurrency =  bundle.getInt("IDValue");
				row = (TableRow)headerTable.getChildAt(4);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("StringValue"));
				break;
			case 4:
				//the result come from the list popup (a comboclick event)
				idList = bundle.getInt("IDValue");
				row = (TableRow)headerTable.getChildAt(5);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("StringValue"));
				break;
			case 5:
				//the result come from the payment popup
				idPayment = bundle.getInt("IDValue");
				row = (TableRow)headerTable.getChildAt(9);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("StringValue"));
				break;
			case 8:
				//the result comes from the shipmethods popup
				idShipmethod = bundle.getInt("IDValue");
				row = (TableRow)headerTable.getChildAt(8);
				tf = (EditText)row.getChildAt(1);
				tf.setText(bundle.getString("StringValue"));
				break;

			// Causal change: type 1 shows S on green, 2 F on orange, 3 D on yellow, 4 R on red;
			// any other id is stored as given but drawn like a sale. Totals are recomputed only
			// when the type actually changed.
			case 20:
				int causalid = bundle.getInt("CausalType");
				//get the previous causals
				int previousCausal = Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_typeid"));
				if (previousCausal != causalid){
					// Body table child rowInEditing + 1, since child 0 is the add-product row.
					TableLayout row1 = (TableLayout)bodyTable.getChildAt(rowInEditing + 1);
					Button causalButton = (Button)row1.findViewById(R.id.causalbutton);
					if (causalid == 1){
						//update the map
						orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);							
					}else if (causalid == 2){
						//update the map
						orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));
						causalButton.setText("F");
						causalButton.setBackgroundResource(R.drawable.empy_orange);		
					}else if (causalid == 3){
						//update the map
						orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));
						causalButton.setText("D");
						causalButton.setBackgroundResource(R.drawable.empy_yellow);		
					}else if (causalid == 4){
						causalButton.setText("R");
						//update the map
						orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));
						causalButton.setBackgroundResource(R.drawable.empy_red);		
					}else{
						//default for sales
						orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);	
					}
					// The type decides which totals a row feeds, so both the order totals and the
					// per-type totals are refreshed.
					recalculateTotals(this);
					// recalculate causal totals
					calculateCausalTotals(this);	
				}
				break;

			// The list popup returns a list id and that list's price. changeRowList stores both
			// with the customer's discounts, reloadBodyRow recomputes the row totals from them,
			// and only then are the order totals refreshed.
			case 21:
				int listid = bundle.getInt("listid");
				String newvalue = bundle.getString("listvalue");
				changeRowList(listid, newvalue,getApplicationContext());
				reloadBodyRow((rowInEditing + 1),true,this);

				TableLayout row2 = (TableLayout)bodyTable.getChildAt(rowInEditing + 1);
				Button listButton = (Button)row2.findViewById(R.id.listbutton);
				listButton.setText(String.valueOf(listid));

				recalculateTotals(this);
				calculateCausalTotals(this);
				break;
			// The detail popover returns the whole edited row map, which replaces the entry at
			// rowInEditing; with a single row the list is cleared and refilled. The row keeps the
			// totals the popover computed, so reloadBodyRow is asked not to recalculate.
			case 22:
				HashMap<String,String> editedrow = (HashMap<String, String>) data.getSerializableExtra("currentrow");
				if (orderbodyMap.size() == 1){
					orderbodyMap.clear();
					orderbodyMap.add(editedrow);
				}else{
					orderbodyMap.remove(rowInEditing);
					orderbodyMap.add(rowInEditing, editedrow);
				}

				reloadBodyRow(rowInEditing+1, false, this);
				recalculateTotals(this);
				calculateCausalTotals(this);
				break;
			}
		}
	}

	/**
	 * Refreshes the quantity and total cells of one body row. indexRow is the body table child
	 * index, so the map entry is indexRow - 1. With recalculateBodyValues the row totals are first
	 * recomputed from price, quantity, six discounts and tax and written back into the map as
	 * strings.
	 */
	public static void reloadBodyRow(int indexRow,boolean recalculateBodyValues,Context context){
		TableLayout bodyTable = (TableLayout)((Activity)context).findViewById(R.id.bodyTable);
		TableLayout row = (TableLayout)bodyTable.getChildAt(indexRow);
		EditText qtafield = (EditText)row.findViewById(R.id.qta);
		TextView totwotax = (TextView)row.findViewById(R.id.totwotax);
		TextView totwtax = (TextView)row.findViewById(R.id.totwtax);

		if (recalculateBodyValues == true){
			//get the previous row
			double tax;
			double unitpricevalue = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_unitpricevalue"));
			float qty = Float.parseFloat(orderbodyMap.get(indexRow-1).get("orderbody_productqty"));
			tax = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_taxvalue"));
			double disc1 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountone"));
			double disc2 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discounttwo"));
			double disc3 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountthree"));
			double disc4 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountfour"));
			double disc5 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountfive"));
			double disc6 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountsix"));

			// Discounts cascade, each taken from what the previous one left: price 100 with 10%
			// then 5% gives 90, then 85.5; quantity 2 makes 171 net, and 22% tax makes 208.62.
			double totalAmountWoTax = unitpricevalue - ((unitpricevalue * disc1)/100);
			totalAmountWoTax = totalAmountWoTax - ((totalAmountWoTax * disc2)/100);
			totalAmountWoTax = totalAmountWoTax - ((totalAmountWoTax * disc3)/100);
			totalAmountWoTax = totalAmountWoTax - ((totalAmountWoTax * disc4)/100);
			totalAmountWoTax = totalAmountWoTax - ((totalAmountWoTax * disc5)/100);
			totalAmountWoTax = totalAmountWoTax - ((totalAmountWoTax * disc6)/100);
			totalAmountWoTax *= qty;

			double totalAmountwtax = totalAmountWoTax + ((totalAmountWoTax * tax)/100);

			// Rounding happens only after the tax is added, so the taxed total is computed from
			// the unrounded net.
			totalAmountWoTax = roundMyData(totalAmountWoTax,2);
			totalAmountwtax = roundMyData(totalAmountwtax, 2);

			orderbodyMap.get(indexRow-1).put("orderbody_totalamountwotax", String.valueOf(totalAmountWoTax));
			orderbodyMap.get(indexRow-1).put("orderbody_totalamount", String.valueOf(totalAmountwtax));
		}
		// The cells show the map values, so the map must already hold the row's totals when
		// recalculation is off.
		qtafield.setText(orderbodyMap.get(indexRow-1).get("orderbody_productqty"));
		totwotax.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderbodyMap.get(indexRow-1).get("orderbody_totalamountwotax"))));
		totwtax.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderbodyMap.get(indexRow-1).get("orderbody_totalamount"))));
	}

	public static double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
		return ProductsPopup.roundMyData(Rval, numberOfDigitsAfterDecimal);
	}

	/**
	 * Recomputes the order totals from the body map and writes them to footer rows 0, 1, 2, 3 and
	 * 7. Types 1 and 3 add their taxed total, tax and discount; type 2 adds only its tax; type 4
	 * adds nothing.
	 */
	public static void  recalculateTotals(Context context){
		double totalamount = 0;
		double totaltax = 0;
		double totaldiscount = 0;

		//recalculate the totals for each line
		for (int i=0;i<orderbodyMap.size();i++){
			HashMap<String, String> row  = (HashMap<String, String>) orderbodyMap.get(i);
			int typeId = Integer.parseInt(row.get("orderbody_typeid"));
			if (typeId == 1 || typeId == 3){
				double _tempTax = Double.parseDouble(row.get("orderbody_taxvalue"));
				double _tempTotalAmount = Double.parseDouble(row.get("orderbody_totalamount"));
				double _disc1 = Double.parseDouble(row.get("orderbody_discountone"));
				double _disc2 = Double.parseDouble(row.get("orderbody_discounttwo"));
				double _disc3 = Double.parseDouble(row.get("orderbody_discountthree"));
				double _disc4 = Double.parseDouble(row.get("orderbody_discountfour"));
				double _disc5 = Double.parseDouble(row.get("orderbody_discountfive"));
				double _disc6 = Double.parseDouble(row.get("orderbody_discountsix"));

				totalamount += _tempTotalAmount;
				// Tax is taken back out of the taxed total: 122 at 22% gives 122 - 122 / 1.22 =
				// 22.
				double _tempTaxValue = _tempTotalAmount - (_tempTotalAmount/(1+(_tempTax/100)));
				// The discount amount starts from the gross value, price times quantity, and each
				// step's amount is taken from what the earlier steps left. Price 100, quantity 2,
				// discounts 10% and 5%: 20, then 9 of the remaining 180, 29 in all.
				double _tempDiscount = Double.parseDouble(row.get("orderbody_unitpricevalue")) * Double.parseDouble(row.get("orderbody_productqty"));
				double _tempDiscount1 = (_tempDiscount * _disc1)/100;
				_tempDiscount =  _tempDiscount - ((_tempDiscount * _disc1)/100);
				double _tempDiscount2 = ((_tempDiscount* _disc2)/100);
				_tempDiscount =  _tempDiscount - ((_tempDiscount * _disc2)/100);
				double _tempDiscount3 = ((_tempDiscount* _disc3)/100);
				_tempDiscount =  _tempDiscount - ((_tempDiscount * _disc3)/100);
				double _tempDiscount4 = ((_tempDiscount* _disc4)/100);
				_tempDiscount =  _tempDiscount - ((_tempDiscount * _disc4)/100);
				double _tempDiscount5 = ((_tempDiscount * _disc5)/100);
				_tempDiscount =  _tempDiscount - ((_tempDiscount * _disc5)/100);
				double _tempDiscount6 = ((_tempDiscount * _disc6)/100);

				// Only the six amounts are summed; the value left after the last step is not
				// needed.
				_tempDiscount = _tempDiscount1 + _tempDiscount2 + _tempDiscount3 + _tempDiscount4 + _tempDiscount5 + _tempDiscount6;

				totaltax += _tempTaxValue;
				totaldiscount += _tempDiscount;
			}
		}

		// find the tax for scrapps
		for (int i=0;i<orderbodyMap.size();i++){
			HashMap<String, String> row  = (HashMap<String, String>) orderbodyMap.get(i);
			int typeId = Integer.parseInt(row.get("orderbody_typeid"));
			if (typeId == 2){//only for scrapps
				double _tempTax = Double.parseDouble(row.get("orderbody_taxvalue"));
				double _tempTotalAmount = Double.parseDouble(row.get("orderbody_totalamount"));
				//add the tax
				double _tempTaxValue = _tempTotalAmount - (_tempTotalAmount/(1+(_tempTax/100)));
				// Type 2 rows add only their tax; their amount stays out of totalamount.
				totaltax += _tempTaxValue;
			}
		}

		// manage global discount 
		//update the discount value 
		totalamount = roundMyData(totalamount,2);
		totaltax = roundMyData(totaltax,2);
		totaldiscount = roundMyData(totaldiscount,2);
		totalordervat = totaltax;
		totalorderdiscount = totaldiscount;
		TotalOrderValueWoTax = 0;
		// Net is the taxed amount less the tax. The overall discount reduces only totalGeneral:
		// with 244 taxed and 44 tax, net is 200, a 10% discount makes 180 and totalGeneral 224,
		// while TotalOrderValueWTax stays 244.
		TotalOrderValueWoTax = totalamount - totaltax;
		totalGeneral = TotalOrderValueWoTax;
		if (otherDiscountValue != 0){
			totalGeneral = TotalOrderValueWoTax - ((TotalOrderValueWoTax *otherDiscountValue)/100);
		}		

		totalGeneral += totaltax;
		TotalOrderValueWTax = TotalOrderValueWoTax + totaltax; 

		// Footer children by index: 0 discount, 1 tax, 2 net, 3 taxed total, 7 general total,
		// matching the order in which loadData adds them.
		TableLayout footertable = (TableLayout)((Activity)context).findViewById(R.id.footerTable);
		TableRow tottax = (TableRow) footertable.getChildAt(1);
		TableRow totwotax = (TableRow) footertable.getChildAt(2);
		TableRow totwtax = (TableRow) footertable.getChildAt(3);
		EditText tf2;
		tf2 = (EditText)totwotax.getChildAt(1);
		tf2.setText(NumberFormat.getCurrencyInstance().format(TotalOrderValueWoTax));
		tf2 = (EditText)totwtax.getChildAt(1);
		tf2.setText(NumberFormat.getCurrencyInstance().format(TotalOrderValueWTax));
		tf2 = (EditText)tottax.getChildAt(1);
		tf2.setText(NumberFormat.getCurrencyInstance().format(totalordervat));
		tf2 = (EditText)((TableRow)footertable.getChildAt(0)).getChildAt(1);
		tf2.setText(NumberFormat.getCurrencyInstance().format(totalorderdiscount));

		LinearLayout layout = (LinearLayout) ((Activity)context).findViewById(R.id.tab3);

		TableRow rowGenTot = (TableRow) footertable.getChildAt(7);
		tf2 = (EditText)rowGenTot.getChildAt(1);
		tf2.setText(NumberFormat.getCurrencyInstance().format(totalGeneral));
	}

	/**
	 * Applies a price list change to the row at rowInEditing: stores the new unit price and list
	 * id, then overwrites all six discounts with those DbDiscounts holds for the current customer
	 * and the row's product, whatever list was chosen.
	 */
	public static  void changeRowList(int listid,String newvalue,Context context){
		//change the unit price for the current record
		orderbodyMap.get(rowInEditing).put("orderbody_unitpricevalue", newvalue);

		//update the listid
		orderbodyMap.get(rowInEditing).put("orderbody_listid", String.valueOf(listid));

		//no matter the list selected , look for the discounts values by customer , by product
		double discountone = 0;
		double discounttwo = 0;
		double discountthree = 0;
		double discountfour = 0;
		double discountfive = 0;
		double discountsix = 0;
		String discounts = "";
		int custid = idCustomer;
		int prodid = Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid"));
		DbDiscounts dbDisc = new DbDiscounts(context);

		DbProducts dbProd = new DbProducts(context);
		dbProd.close();
		// The discounts come as one string with values separated by '+'; an empty string leaves
		// all six at 0.
		discounts = dbDisc.getDiscountsValue(custid,prodid);

		if (discounts.length() > 0){
			// Each position is clamped: values of 0 or less stay 0 and values over 100 become 100.
			// "10+5+150" gives 10, 5 and 100, with the fourth to sixth left at 0 because the
			// string has no more positions.
			String[] discountValues = discounts.split("\\+",-1);
			for (int i=0; i < 6; i++){
				if (i==0 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) > 0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discountone = 100; //set as 100%
						}else{
							discountone = Double.parseDouble(discountValues[i]);
						}
					}
				}
				if (i==1 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) > 0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discounttwo = 100; //set as 100%
						}else{
							discounttwo = Double.parseDouble(discountValues[i]);
						}
					}
				}
				if (i==2 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) >0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discountthree = 100; //set as 100%
						}else{
							discountthree = Double.parseDouble(discountValues[i]);
						}
					}
				}
				if (i==3 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) > 0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discountfour = 100; //set as 100%
						}else{
							discountfour = Double.parseDouble(discountValues[i]);
						}
					}
				}
				if (i==4 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) > 0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discountfive = 100; //set as 100%
						}else{
							discountfive = Double.parseDouble(discountValues[i]);
						}
					}
				}
				if (i==5 && discountValues.length > i){
					// check if value is > 0
					if (Float.valueOf(discountValues[i]) > 0){
						//check if value is more than 100 %
						if (Float.valueOf(discountValues[i]) > 100){
							discountsix = 100; //set as 100%
						}else{
							discountsix = Double.parseDouble(discountValues[i]);
						}
					}
				}
			}
		}
		//update the map of the data
		orderbodyMap.get(rowInEditing).put("orderbody_discountone", String.valueOf(discountone));
		orderbodyMap.get(rowInEditing).put("orderbody_discounttwo", String.valueOf(discounttwo));
		orderbodyMap.get(rowInEditing).put("orderbody_discountthree", String.valueOf(discountthree));
		orderbodyMap.get(rowInEditing).put("orderbody_discountfour", String.valueOf(discountfour));
		orderbodyMap.get(rowInEditing).put("orderbody_discountfive", String.valueOf(discountfive));
		orderbodyMap.get(rowInEditing).put("orderbody_discountsix", String.valueOf(discountsix));
	}

	/**
	 * Sums the net totals of the body rows by type (1 sales, 2 gifts, 3 discounts, 4 refunds;
	 * other types are skipped), rounds each to two places and writes them into the causal row,
	 * footer child 4, whose cells are found by id.
	 */
	public static void calculateCausalTotals(Context context){
		totalSales = 0;
		totalGifts = 0;
		totalDiscounts = 0;
		totalRefunds = 0;

		for (int i=0;i<orderbodyMap.size();i++){
			HashMap<String, String> row  = (HashMap<String, String>) orderbodyMap.get(i);
			int typeid = Integer.parseInt(row.get("orderbody_typeid"));
			float valueToAdd = Float.parseFloat(row.get("orderbody_totalamountwotax"));
			if (typeid == 1)
				totalSales += valueToAdd ;
			if (typeid == 2)
				totalGifts += valueToAdd;
			if (typeid == 3)
				totalDiscounts += valueToAdd;
			if (typeid == 4)
				totalRefunds += valueToAdd;
		}

		totalSales = roundMyData(totalSales,2);
		totalGifts = roundMyData(totalGifts,2);
		totalDiscounts = roundMyData(totalDiscounts,2);
		totalRefunds = roundMyData(totalRefunds,2);
		TableLayout footerTable = (TableLayout)((Activity)context).findViewById(R.id.footerTable);
		TableRow tr = (TableRow)footerTable.getChildAt(4);
		TextView sValue;
		sValue = (TextView)tr.findViewById(R.id.fsales);
		sValue.setText(NumberFormat.getCurrencyInstance().format(totalSales));

		TextView fValue;
		fValue = (TextView)tr.findViewById(R.id.ffrees);
		fValue.setText(NumberFormat.getCurrencyInstance().format(totalGifts));

		TextView dValue;
		dValue = (TextView)tr.findViewById(R.id.fdiscounts);
		dValue.setText(NumberFormat.getCurrencyInstance().format(totalDiscounts));

		TextView rValue;
		rValue = (TextView)tr.findViewById(R.id.frefunds);
		rValue.setText(NumberFormat.getCurrencyInstance().format(totalRefunds));
	}

	/**
	 * Switches the form to edit mode; loadData rebuilds the tables with enabled cells, and the
	 * menu is refreshed to show the editing items.
	 */
	public void editOrder(){
		inEdit = true;
		DetailsFragment.loadData(this);
		invalidateOptionsMenu();
	}

	/**
	 * Formats a read-only, centred cell of the given pixel width.
	 */
	public void setCausalField(TextView Field,int fieldsize){
		Field.setGravity(Gravity.CENTER);
		Field.setTextAppearance(getApplicationContext(),R.style.EditRightStyle);
		Field.setLayoutParams(new TableRow.LayoutParams(fieldsize, LinearLayout.LayoutParams.WRAP_CONTENT));
		Field.setBackgroundColor(Color.TRANSPARENT);
		Field.setEnabled(false);
		Field.setMaxWidth(fieldsize);
		Field.setMinimumWidth(fieldsize);
	}

	/**
	 * Saves the order. It needs a customer and at least one body row, otherwise only an alert is
	 * shown. Header values are collected by row, the totals appended, and the order is inserted
	 * with status 1 before returning to MenuOrders.
	 */
	public void done() throws ParseException{
		//a customer and at least one body row are required to save the order
		TableLayout headerTable = (TableLayout) findViewById(R.id.headerTable);

		if ((idCustomer <= 0) || (orderbodyMap.size() == 0)){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(getString(R.string.alertOnOrderRequiredData));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//here we have nothing to do	
				}
			});
			alertDialog.show();

		}else{
			//all data available, save and close the order
			inEdit = false;
			TableRow row = null;
			String value = "";
			EditText tf  = null;
			ArrayList<String> orderDetails = new ArrayList<String>();
			// Header rows are read in order 0 to 10, so list positions 0 to 10 match the header
			// rows; picker rows holding any text are saved as their id, and empty cells as empty
			// strings.
			for (int i =0;i < headerTable.getChildCount();i++){
				row = (TableRow)headerTable.getChildAt(i);
				tf = (EditText)row.getChildAt(1);
				value = tf.getText().toString();
				//for the fields where an id is set, take the id instead of the description
				if (i==3){
					if (value.length()>0){
						value = Integer.toString(idCustomer);
					}
				}else if (i==4){
					if (value.length()>0){
						value = Integer.toString(idCurrency);
					}
				}else if (i==5){
					if (value.length()>0){
						value = Integer.toString(idList);
					}
				}else if (i ==6){
					// Dates are shown in the device format but saved as yyyy-MM-dd, so they are
					// parsed back with the device format first.
					if (value.length() > 0){
						DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

						Date thisDate = null;
						try {
							thisDate  = df.parse(value);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						value= dateFormat.format(thisDate);
					}

				}else if (i==7){
					if (value.length() > 0){
						DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date thisDate = null;
						try {
							thisDate  = df.parse(value);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						value= dateFormat.format(thisDate);
					}
				}else if(i ==8){
					if (value.length() >0){
						value = Integer.toString(idShipmethod);
					}
				}else if(i == 9){
					if (value.length() > 0){
						value = Integer.toString(idPayment);
					}
				}
				orderDetails.add(value);
			}

			// The paid value is read from footer row 6.
			totalorderpayed = parseAmount(((EditText)((TableRow)((TableLayout)findViewById(R.id.footerTable)).getChildAt(6)).getChildAt(1)).getText().toString());
			//add other data , discounts, vats, totals
			orderDetails.add(String.valueOf(totalorderdiscount));
			orderDetails.add(String.valueOf(totalordervat));
			orderDetails.add(String.valueOf(TotalOrderValueWoTax));
			orderDetails.add(String.valueOf(TotalOrderValueWTax));
			orderDetails.add(String.valueOf(otherDiscountValue));
			orderDetails.add(String.valueOf(totalorderpayed));
			orderDetails.add(String.valueOf(totalGeneral));
			orderDetails.add(String.valueOf(totalSales));
			orderDetails.add(String.valueOf(totalGifts));
			orderDetails.add(String.valueOf(totalDiscounts));
			orderDetails.add(String.valueOf(totalRefunds));

			statusOrder = 1;

			//now we have the header data and the body map, save them to the database
			DbOrders myDb = new DbOrders(getApplicationContext());
			try {
				myDb.openDataBase();
			}catch(SQLException sqle){
				throw sqle;	        	
			}
			try {
				myDb.insertOrder(orderDetails, orderbodyMap,statusOrder);	
			}catch(SQLException sqle){
				throw sqle;	        	
			}
			checkNew = 0;

			String message = getString(R.string.alertOnOrderNew);
			Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
			msg.show();
			myDb.close();
			// With FLAG_ACTIVITY_CLEAR_TOP, a MenuOrders already in the task is brought back and
			// the activities above it, this one included, are finished.
			Intent intent = new Intent(QuickOrders.this,MenuOrders.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			inEdit = false;
			checkNew = 0;
			startActivity(intent);
		}
	}

	/**
	 * Reads a footer amount as shown ("€ 1,50") or as typed ("1.5"); empty is 0.
	 */
	static double parseAmount(String text){
		// Whitespace-only text counts as empty.
		if (text.trim().length() == 0)
			return 0;
		// The locale's currency format is tried first; text it cannot parse is read as a plain
		// number after dropping '%' and turning ',' into '.', so "1,5" gives 1.5.
		try {
			return NumberFormat.getCurrencyInstance().parse(text).doubleValue();
		} catch (ParseException e) {
			return Double.parseDouble(text.replace("%", "").replace(",", ".").trim());
		}
	}

	/**
	 * Replaces the details with a fresh DetailsFragment, whose onCreate and onCreateView reset the
	 * body map and run the quick-order query again for customerID, so edits are dropped and the
	 * rows the filter produced come back.
	 */
	public void cancel(){
		inEdit = false;
		checkNew = 0;
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, df);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		invalidateOptionsMenu();
	}

	/**
	 * Starts a new order: clears the body map and totals, then shows a fresh DetailsFragment,
	 * which rebuilds the form for customerID with edit mode on.
	 */
	public void newrecord(){
		//reset the data for a new order
		inEdit = true;
		detailshown = true;
		checkNew = 1;
		orderbodyMap = null;
		orderDetails = null;
		otherDiscountValue = 0;
		TotalOrderValueWTax = 0;
		TotalOrderValueWoTax = 0;
		totalSales = 0;
		totalGifts = 0;
		totalDiscounts = 0;
		totalRefunds = 0;
		totalorderdiscount = 0;
		totalordervat = 0;
		totalorderpayed = 0;
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, df);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		invalidateOptionsMenu();
	}

	/**
	 * Opens the context menu of the details panel; DetailsPanelView is set only once showDetails
	 * has run.
	 */
	public void openChoiceMenu(){
		isPdfMenu = true;
		openContextMenu(DetailsPanelView);
	}

	public void closeLoadingDialog(){
		if (dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Home clears the list tab host so it is set up again and returns to MenuOrders; the other
	 * items map to newrecord, editOrder, done and cancel. A ParseException from done is only
	 * printed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			tabHostList = null;
			Intent intent = new Intent(QuickOrders.this, MenuOrders.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			inEdit = false;
			checkNew = 0;
			startActivity(intent);
			return true;
		case R.id.ordernew:
			newrecord();
			return true;
		case R.id.editorder:
			editOrder();
			return true;
		case R.id.editorderdone:
			try {
				done();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return true;
		case R.id.editordercancel:
			cancel();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * New rows go in at index 0, so they appear at the top. Each call redraws the whole body table
	 * and recomputes the totals through redrawBodyTable, using the activity kept in mContext.
	 */
	public static void addNewBodyRow(HashMap<String, String> newrow){
		if (orderbodyMap == null)
			orderbodyMap = new ArrayList<HashMap<String,String>>();
		orderbodyMap.add(0,newrow);
		DetailsFragment.redrawBodyTable(mContext);
	}


	/**
	 * Shows the order being built in three tabs laid out in the activity (header, body, footer).
	 * It works on the activity's tables rather than on a view of its own: onCreateView fills them
	 * and returns an empty ScrollView.
	 */
	public static class DetailsFragment extends Fragment{

		/**
		 * Creates the fragment with the given position stored under "index" in its arguments.
		 */
		public static DetailsFragment newInstance(int index){
			DetailsFragment f = new DetailsFragment();

			Bundle args = new Bundle();
			args.putInt("index" , index);
			f.setArguments(args);
			return f;
		}

		/**
		 * Each new fragment starts a new order in edit mode: colours follow isInvalid, the body
		 * map and overall discount are reset, and loadData draws empty tables before onCreateView
		 * fills them.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Color1 = "#474747";
			Color2 = "#0000FF";
			if (isInvalid){
				Color1 = "#CD3333";
				Color2 = "#8B2323";
			}
			orderbodyMap = null;
			orderbodyMap = new ArrayList<HashMap<String,String>>();
			otherDiscountValue = 0;
			checkNew = 1;
			inEdit = true;
			loadData(getActivity());
		}

		/**
		 * Redraws all three tables from defaults and the current body map, so typed header values
		 * are replaced, then registers the details panel's context menu again.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			loadData(getActivity());
			registerForContextMenu(DetailsPanelView);
		}

		/**
		 * Sets up the details tabs once, then loads the chosen customer's defaults into the header
		 * and turns the customer's past order rows, shaped by the filter choices, into body rows.
		 * The body tab, index 1, is selected.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			if (tabHost == null){
				tabHost =(TabHost) getActivity().findViewById(R.id.tabHost);
				tabHost.setup();

				TabHost.TabSpec spec1=tabHost.newTabSpec("header");
				spec1.setIndicator(getString(R.string.order_header));
				spec1.setContent(R.id.headerTable);

				TabHost.TabSpec spec2=tabHost.newTabSpec("body");
				spec2.setIndicator(getString(R.string.order_orderbody));
				spec2.setContent(R.id.bodyTable);

				TabHost.TabSpec spec3=tabHost.newTabSpec("footer");		
				spec3.setIndicator(getString(R.string.order_footer));
				spec3.setContent(R.id.footerTable);

				tabHost.addTab(spec1);
				tabHost.addTab(spec2);
				tabHost.addTab(spec3);
			}
			//change default background color
			tabHost.setCurrentTab(1);
			TitlesFragmentQuickOrders.setTabColor(tabHost, true);

			// Tab height in pixels.
			int height = 50;
			for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
			{ 
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height; 
			} 

			// On tab change, recolours the tabs and hides the keyboard so it does not stay over
			// the next tab.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					TitlesFragmentQuickOrders.setTabColor(tabHost, true);
					View view = getActivity().getCurrentFocus();
					if (view  != null)  
					{  
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
					} 
				}
			});


			// Without a container nothing is shown, and the loading below is skipped.
			if (container == null) {
				return null;
			}
			ScrollView scroller = new ScrollView(getActivity());

			// loadData fills the header with default values; the customer's values are then
			// written into rows 3, 4, 5, 8 and 9.
			loadData(getActivity());

			TableLayout headerTable = (TableLayout)(getActivity()).findViewById(R.id.headerTable);
			//then load the customer data

			DbCustomers dbCust = new DbCustomers(getActivity());
			// The customer record gives the default currency, price list, payment terms and ship
			// method; each id is stored in its static field and its description shown. The cursor
			// is read right after moveToFirst, so the customer must exist.
			dbCust.openDataBase();
			Cursor c = dbCust.selectCustomer(customerID);
			c.moveToFirst();
			idCustomer = customerID;
			dbCust.openDataBase(); 
			TableRow custRow = (TableRow)headerTable.getChildAt(3);
			String text = dbCust.getCustomerDescription(customerID);
			EditText tf = (EditText)custRow.getChildAt(1);
			tf.setText(text);

			//getting also the currency and the price list
			idCurrency =  c.getInt(c.getColumnIndex("customer_currencyid"));
			TableRow currRow = (TableRow)headerTable.getChildAt(4);
			//now looking for the currency description
			dbCust.openDataBase(); 
			text = dbCust.getCurrencyDescription(idCurrency);
			tf = (EditText)currRow.getChildAt(1);
			tf.setText(text);

			idList = c.getInt(c.getColumnIndex("customer_mainpricelistid"));
			TableRow listRow = (TableRow)headerTable.getChildAt(5);
			//now looking for the list description
			dbCust.openDataBase(); 
			text = dbCust.getListDescription(idList);
			tf = (EditText)listRow.getChildAt(1);
			tf.setText(text);

			idPayment = c.getInt(c.getColumnIndex("customer_paymentthermid"));
			TableRow paymRow = (TableRow)headerTable.getChildAt(9);
			//now looking for the payment description
			dbCust.openDataBase(); 
			text = dbCust.getPaymentDescription(idPayment);
			tf = (EditText)paymRow.getChildAt(1);
			tf.setText(text);

			idShipmethod = c.getInt(c.getColumnIndex("customer_mainshipmethodid"));
			TableRow shipRow = (TableRow)headerTable.getChildAt(8);
			//now looking for the shipmethod description
			dbCust.openDataBase(); 
			text = dbCust.getShipmethodDescription(idShipmethod);
			tf = (EditText)shipRow.getChildAt(1);
			tf.setText(text);
			c.close();
			dbCust.close();

			DbOrders dbO = new DbOrders(getActivity());
			Locale LocaleDevice = Locale.getDefault();
			// The device's decimal separator, used to turn a typed fixed quantity into the '.'
			// form the query needs.
			String localdecimalseparator = Character.toString (new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());
			//based by the filter choices set the query to load the products
			String priceFilter = "";
			String qtaFilter = "";
			String listidQuery = "";
			String dateFilter = "";

			// Price column for the query: 0 takes the product's price in the customer's main price
			// list, 1 the average price the customer paid, 2 the price of the customer's newest
			// order row for the product (highest orderbody _id). The @CUSID and @PROID tokens stay
			// in the text as written.
			if (priceSel == 0){
				//price from the customer's main price list
				priceFilter  = " (select listprice_value from listprices where listprice_productid = orderbody_productid AND listprice_listid = (select customer_mainpricelistid from customers where _id = @CUSID) ) AS orderbody_unitpricevalue  ";
			}else if (priceSel == 1){
				//average price (range on customer , product)
				priceFilter = "avg(orderbody_unitpricevalue) AS orderbody_unitpricevalue";
			}else if (priceSel == 2){
				//last used price (range on customer , product)
				priceFilter = " (select orderbody_unitpricevalue from orderbody JOIN orderheaders ON orderbody_orderid = orderheaders._id where orderbody_productid = @PROID and order_customerid = @CUSID ORDER BY orderbody._id DESC LIMIT 1 ) AS orderbody_unitpricevalue";
			}

			// The row's list id is selected in every mode.
			listidQuery = ",orderbody_listid ";
			priceFilter += listidQuery;
			// Fixed quantity: the typed value goes in as an escaped SQL literal named productqty,
			// or the defaultproductqty preference ("1" if unset) when nothing was typed.
			if (qtaSel == 0){
				//fixed quantity
				String qtaString;
				if (qtaValue.length() > 0){
					qtaString = DatabaseUtils.sqlEscapeString(qtaValue) + " AS productqty";
				}else{
					//use the default quantity
					String defqta = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("defaultproductqty", "1");
					qtaString = defqta + " AS productqty";
				}
				if (qtaValue.equals("") || qtaValue == null || qtaValue.length() == 0){
					//use the default quantity
					String defqta = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("defaultproductqty", "1");
					qtaString = defqta + " AS productqty";
				}

				//check if separator is not dot
				if (localdecimalseparator.equals(".")){
					qtaFilter  = "," + qtaString;
				}else{
					qtaString = qtaString.replace(localdecimalseparator, ".");
					qtaFilter  = "," + qtaString;
				}
			}else if (qtaSel == 1){
				//average quantity (range on customer , product)
				qtaFilter = ", avg(orderbody_productqty) AS productqty";
			}else if (qtaSel == 2){
				//summed quantity (range on customer , product)
				qtaFilter = ", sum(orderbody_productqty) AS productqty";
			}

			//now checking for the criteria of dates..
			if (fromDate.length() > 0)
				dateFilter += "AND orderheaders.order_date >= " + DatabaseUtils.sqlEscapeString(fromDate);
			// Each date bound compares order_date with an escaped literal and is inclusive; an
			// empty bound adds no condition.
			if (toDate.length() > 0)
				dateFilter += "AND orderheaders.order_date <= " + DatabaseUtils.sqlEscapeString(toDate);

			// Each result row gives quantity, unit price and product id, which
			// ProductsPopup.getOrderRowValues turns into a body row map. Because addNewBodyRow
			// inserts at index 0, the form lists the rows in reverse cursor order.
			orderbodyCursor = dbO.selectQuickOrderBodyForCustomer(customerID,qtaFilter,priceFilter,dateFilter);
			if (orderbodyCursor != null){
				if (orderbodyCursor.moveToFirst() && orderbodyCursor.getCount() > 0){
					orderbodyCursor.moveToFirst();
					for (int i=0;i<orderbodyCursor.getCount();i++){
						String qta = orderbodyCursor.getString(orderbodyCursor.getColumnIndex("productqty"));
						float unit = Float.valueOf(orderbodyCursor.getString(orderbodyCursor.getColumnIndex("orderbody_unitpricevalue")));
						int prodid = orderbodyCursor.getInt(orderbodyCursor.getColumnIndex("orderbody_productid"));
						addNewBodyRow(ProductsPopup.getOrderRowValues(0, qta, prodid, customerID, idList,unit,getActivity()));
						orderbodyCursor.moveToNext();
					}
				}
			}

			if (orderbodyCursor != null)
				orderbodyCursor.close();
			dbO.close();
			// A final redraw recomputes the totals once all rows are in.
			redrawBodyTable(getActivity());
			return scroller;

		}

		/**
		 * Rebuilds the header, footer and body tables from scratch for the given activity. Header
		 * values start from defaults on every call: salesperson from preferences, today for both
		 * dates, empty elsewhere. Footer rows are added in a fixed order that recalculateTotals
		 * and done() read by index, and body rows come from orderbodyMap.
		 */
		public static  void loadData(Context context){
			ArrayList<String> orderDetails = new ArrayList<String>();
			Locale LocaleDevice = Locale.getDefault();
			String localdecimalseparator = Character.toString (new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());

			// Thirty default slots, of which the header rows use the first eleven; slot 2 is the
			// salesperson id from preferences (default SALE0000), slots 6 and 7 today's date in
			// device format.
			for (int ig=0;ig < 30;ig++){
				if (ig == 2){
					String salespersonid = PreferenceManager.getDefaultSharedPreferences(context).getString("salespersonid", "SALE0000");
					orderDetails.add(salespersonid);

				}else if (ig == 6 || ig == 7){

					Calendar cal = Calendar.getInstance();

					DateFormat df = android.text.format.DateFormat.getDateFormat(context);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date dateValue = null;
					try {
						// Formatting and parsing with yyyy-MM-dd drops the time of day.
						dateValue = dateFormat.parse(dateFormat.format(cal.getTime()));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					orderDetails.add(df.format(dateValue));
				}else{
					orderDetails.add("");

				}
			}

			String[] headerTitles;
			String[] footerTitles;
			headerTitles = new String[11];
			headerTitles[0] = context.getString(R.string.order_description);
			headerTitles[1] = context.getString(R.string.order_extcode);
			headerTitles[2] = context.getString(R.string.order_salespersonid);
			headerTitles[3] = context.getString(R.string.order_customer);
			headerTitles[4] = context.getString(R.string.order_currency);
			headerTitles[5] = context.getString(R.string.order_list);
			headerTitles[6] = context.getString(R.string.order_date);
			headerTitles[7] = context.getString(R.string.order_deliverydate);
			headerTitles[8] = context.getString(R.string.order_shipmethod);
			headerTitles[9] = context.getString(R.string.order_paymenttherm);
			headerTitles[10] = context.getString(R.string.order_notes);
			footerTitles = new String[7];
			footerTitles[0] = context.getString(R.string.order_discountvalue);
			footerTitles[1] = context.getString(R.string.order_taxvalue);
			footerTitles[2] = context.getString(R.string.order_totalamountfooterwotax);
			footerTitles[3] = context.getString(R.string.order_totalamountfooter);
			footerTitles[4] = "S";
			footerTitles[5] = context.getString(R.string.order_otherdiscountvalue);
			footerTitles[6] = context.getString(R.string.order_payedvalue);

			View view = ((Activity) context).findViewById(R.id.details);
			view.setBackgroundColor(Color.TRANSPARENT);

			//build dynamically the header table
			TableLayout headerTable = (TableLayout) ((Activity) context).findViewById(R.id.headerTable);
			headerTable.removeAllViews();
			headerTable.invalidate();
			headerTable.setColumnStretchable(1, true);
			headerTable.setColumnStretchable(0, true);
			// Rows 3 to 9 are picker cells that open a popup or the date dialog on click and
			// cannot take focus; rows 0, 1, 2 and 10 take typed text.
			for (int i =0; i < headerTitles.length;i++){
				// 4 dp converted to pixels for the current screen density.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
				TableRow tr = new TableRow(context);
				tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,60));
				TextView textLeft  = new TextView(context);
				textLeft.setText(headerTitles[i]);
				textLeft.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,60));
				textLeft.setTextAppearance(context, R.style.TableLeftTextViewStyle);
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setPadding(padding,padding,padding,padding);
				// Row 9 gets the same picker-style cell as rows 3–8 and opens the payment terms popup.
				if (i == 9){
					EditText textRight  = new EditText(context);
					textRight.setTextAppearance(context,R.style.EditRightStyle);
					textRight.setText(orderDetails.get(i));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					textRight.setFocusable(false);
					// The title doubles as a hint only in empty editable cells.
					if (textRight.isEnabled()){
						if (textRight.getText().length()==0 )
							textRight.setHint(textLeft.getText());
					}
					textRight.setBackgroundColor(Color.TRANSPARENT);
					// The chosen payment terms come back with result code 5.
					textRight.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							((Activity) context).startActivityForResult(new Intent(context, PaymentThermsPopup.class),1);
						}
					});
					// setting background for cells
					tr.setBackgroundResource(R.drawable.bgcell);

					tr.addView(textLeft);
					tr.addView(textRight);

				}else if (i>=3 && i<=9){
					EditText textRight  = new EditText(context);
					textRight.setTextAppearance(context,R.style.EditRightStyle);	
					textRight.setText(orderDetails.get(i));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					textRight.setFocusable(false);
					if (textRight.isEnabled()){
						if (textRight.getText().length()==0 )
							textRight.setHint(textLeft.getText());
					}
					textRight.setBackgroundColor(Color.TRANSPARENT);
					// When the form is not new, the cell text is parsed as yyyy-MM-dd and, if that
					// works, shown again in device format; a new form's default dates are already
					// in device format and stay as they are.
					if (i == 6 || i == 7){
						//show stored dates in the device format
						DateFormat df = android.text.format.DateFormat.getDateFormat(context);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date dateValue = null;
						if (checkNew != 1){
							try {
								dateValue = dateFormat.parse(textRight.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (dateValue != null){
								textRight.setText(df.format(dateValue));
							}
						}
					}
					// setting for cell separator
					tr.setBackgroundResource(R.drawable.bgcell);
					final int index = i;
					textRight.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							Intent intent = null; 
							// Rows 3, 4, 5 and 8 open their popups with request code 1, answered
							// by result codes 3, 2, 4 and 8; rows 6 and 7 open the date dialog,
							// whose listener writes back into the row named by dateselectedindex.
							switch(index){
							case 3:
								//customers popup
								intent = new Intent(context, CustomersPopup.class);
								break;
							case 4:
								//currencies popup
								intent = new Intent(context, CurrenciesPopup.class);
								break;
							case 5:
								//list popup
								intent = new Intent(context, ListsPopup.class);
								break;
							case 6:
								//date popup
								dateselectedindex = 6;
								final Calendar c = Calendar.getInstance();
								c.get(Calendar.YEAR);
								c.get(Calendar.MONTH);
								c.get(Calendar.DAY_OF_MONTH);
								((Activity) context).showDialog(DATE_DIALOG_ID);
								break;
							case 7:
								//date popup
								dateselectedindex = 7;
								((Activity) context).showDialog(DATE_DIALOG_ID);
								break;
							case 8:
								//shipment popup
								intent = new Intent(context, ShipMethodsPopup.class);
								break;
							}
							// The date rows leave intent null, so no popup starts for them.
							if(intent != null){
								((Activity) context).startActivityForResult(intent,1);
							}
							return;
						}
					});
					tr.addView(textLeft);
					tr.addView(textRight);

				}else{
					// Typed cells take focus on touch and span the full row width.
					final EditText textRight  = new EditText(context);
					textRight.setFocusableInTouchMode(true);
					textRight.setText(orderDetails.get(i));
					textRight.setImeOptions(27);
					textRight.setTextAppearance(context,R.style.EditRightStyle);
					textRight.setGravity(Gravity.RIGHT);
					// Row 2 stays read-only even in edit mode.
					if (i==2){
						//the salesperson comes from the preferences
						textRight.setEnabled(false);  
					}else
						textRight.setEnabled(inEdit); 
					textRight.setBackgroundColor(Color.TRANSPARENT);
					textRight.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

					textRight.setPadding(padding, padding, padding, padding);

					if (textRight.isEnabled()){
						textRight.setBackgroundColor(Color.TRANSPARENT);
						if (textRight.getText().length()==0)
							textRight.setHint(textLeft.getText());
					}
					// setting for cell separator
					tr.setBackgroundResource(R.drawable.bgcell);
					if (i == 10){
						//multiline notes: the enter key must not close the keyboard
						textRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					}else{
						// The other typed cells close the keyboard on Enter and consume the key,
						// so Enter does not insert a line break there.
						textRight.setOnKeyListener(new View.OnKeyListener(){
							@Override
							public boolean onKey(View view, int keyCode, KeyEvent event) {
								if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
									if (event.getAction() == KeyEvent.ACTION_DOWN){  
										InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
										imm.hideSoftInputFromWindow(textRight.getWindowToken(), 0);  
										return true;
									}  	
								}
								return false;
							}

						});

					}
					tr.addView(textLeft);
					tr.addView(textRight);
				}
				headerTable.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			}

			//footer 

			TableLayout footerTable = (TableLayout) ((Activity) context).findViewById(R.id.footerTable);
			// Footer children in order: 0 discount, 1 tax, 2 net, 3 taxed total, 4 the causal row,
			// 5 overall discount, 6 paid, then the general total row as 7.
			footerTable.removeAllViews();
			footerTable.invalidate();
			footerTable.setColumnStretchable(1, true);
			footerTable.setColumnStretchable(0, true);
			if (checkNew != 1){
				totalorderdiscount = Double.parseDouble(orderDetails.get(11));
				totalordervat = Double.parseDouble(orderDetails.get(12));
				totalorderpayed = Double.parseDouble(orderDetails.get(17));
			}
			for (int i =0; i < footerTitles.length;i++){
				if (i != 4){
					TableRow tr = new TableRow(context);
					tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					TextView textLeft  = new TextView(context);
					textLeft.setText(footerTitles[i]);
					textLeft.setLayoutParams(new TableRow.LayoutParams(footerTable.getWidth()/2,60));
					textLeft.setTextAppearance(context, R.style.TableLeftTextViewStyle);
					textLeft.setGravity(Gravity.LEFT);
					textLeft.setGravity(Gravity.CENTER_VERTICAL);
					EditText textRight  = new EditText(context);
					textRight.setGravity(Gravity.RIGHT);
					// Row 5 is shown as a percentage; the others as currency.
					if (i !=5){
						if (checkNew != 1)
							textRight.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderDetails.get(i+11))));
						else
							textRight.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(0)));
					}	
					else{
						if (checkNew !=1){
							otherDiscountValue = Double.parseDouble(orderDetails.get(i+11));
							textRight.setText(NumberFormat.getPercentInstance().format(Float.valueOf(orderDetails.get(i+11))));
						}
						else
							textRight.setText(NumberFormat.getPercentInstance().format(Float.valueOf(0)));
						// When the overall discount is confirmed, its text without '%' becomes
						// otherDiscountValue and the totals are recomputed; returning false lets
						// the editor's default action run as well.
						textRight.setOnEditorActionListener(new TextView.OnEditorActionListener(){
							@Override
							public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
								//recalculate all fields for the order with the new % of overall discount
								otherDiscountValue = Double.parseDouble(v.getText().toString().replace("%", ""));
								recalculateTotals(context);
								return false;
							}
						});
					}
					textRight.setTextAppearance(context,R.style.EditRightStyle);
					textRight.setGravity(Gravity.RIGHT);
					// Only the overall discount and the paid value can be edited, and only in edit
					// mode.
					if ((i==5)||(i==6))
						textRight.setEnabled(inEdit);
					else
						textRight.setEnabled(false);
					//set the width of each cell
					textRight.setLayoutParams(new TableRow.LayoutParams(footerTable.getWidth()/2,60));
					if (textRight.isEnabled()){
						textRight.setBackgroundColor(Color.TRANSPARENT);
						if (textRight.getText().length()==0)
							textRight.setHint(textLeft.getText());
					}
					textRight.setOnKeyListener(new View.OnKeyListener(){
						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
								if (event.getAction() == KeyEvent.ACTION_DOWN){  
									InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
									imm.hideSoftInputFromWindow(textRight.getWindowToken(), 0);  
									return true;
								}  	
							}
							return false;
						}

					});

					// Both editable footer rows take decimal numbers.
					switch(i){
					case 5:
						textRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;


					case 6:
						textRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
					}

					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);
					footerTable.addView(tr,new TableLayout.LayoutParams(footerTable.getWidth(),TableLayout.LayoutParams.WRAP_CONTENT));
				}else{
					// Row 4 is the inflated causal row; its four cells are found by id here and
					// later updated by calculateCausalTotals.
					LayoutInflater vi=((Activity) context).getLayoutInflater();                		 
					TableRow tr = (TableRow)vi.inflate(R.layout.detailordercausalsrow, footerTable, false);
					int span = (footerTable.getWidth() - 128 - 20) /4;
					TextView sValue;
					sValue = (TextView) tr.findViewById(R.id.fsales);
					TextView fValue;
					fValue = (TextView) tr.findViewById(R.id.ffrees);
					TextView dValue;
					dValue = (TextView) tr.findViewById(R.id.fdiscounts);
					TextView rValue;
					rValue = (TextView) tr.findViewById(R.id.frefunds);

					if (checkNew != 1){
						sValue.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderDetails.get(i+11))));
						fValue.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderDetails.get(i+11 + 3))));
						dValue.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderDetails.get(i+11 + 4))));
						rValue.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(orderDetails.get(i+11 + 5))));
					}else{
						sValue.setText(NumberFormat.getCurrencyInstance().format(0));
						fValue.setText(NumberFormat.getCurrencyInstance().format(0));
						dValue.setText(NumberFormat.getCurrencyInstance().format(0));
						rValue.setText(NumberFormat.getCurrencyInstance().format(0));
					}
					tr.setBackgroundResource(R.drawable.bgcell);
					footerTable.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// General total row, footer child 7, filled by recalculateTotals.
			TableRow tr = new TableRow(context);
			tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			TextView textLeft  = new TextView(context);
			textLeft.setText(context.getString(R.string.order_generalTotal));
			textLeft.setLayoutParams(new TableRow.LayoutParams(footerTable.getWidth()/2,60));
			textLeft.setTextAppearance(context, R.style.TableLeftTextViewStyle);
			textLeft.setGravity(Gravity.LEFT);
			textLeft.setGravity(Gravity.CENTER_VERTICAL);
			EditText textRight  = new EditText(context);
			textRight.setGravity(Gravity.CENTER);
			textRight.setEnabled(false);

			textRight.setText(NumberFormat.getCurrencyInstance().format(totalGeneral));
			tr.setBackgroundResource(R.drawable.bgcell);
			tr.addView(textLeft);
			tr.addView(textRight);
			footerTable.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT)); 		

			TableLayout bodyTable = (TableLayout) ((Activity) context).findViewById(R.id.bodyTable);
			bodyTable.removeAllViews();
			bodyTable.invalidate();

			// In edit mode the first body child is the add-product row, which is why body rows sit
			// at map index + 1.
			if (inEdit){
				LayoutInflater vi=((Activity)context).getLayoutInflater();
				TableRow row;
				if (orderbodyMap != null)
					if (orderbodyMap.size() > 0)
						row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					else
						row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
				else
					row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);

				Button addbtn = (Button)row.findViewById(R.id.addproductbutton);

				// Opens ProductsPopup with the header's price list and customer. The quickOrder
				// flag is false only when the form belongs to ManageOrders, and isByFilter is true
				// only for ManageOrdersByFilter.
				addbtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						Intent intent = null; 
						intent = new Intent(context, ProductsPopup.class);
						Bundle bundle = new Bundle();
						//Localized list
						bundle.putInt("listID", idList);
						//customer id for localized prices
						bundle.putInt("customerID", idCustomer);
						// The saved-order screens draw their body here too; their rows go back to them.
						bundle.putBoolean("quickOrder", !(context instanceof ManageOrders));
						bundle.putBoolean("isByFilter", context instanceof ManageOrdersByFilter);
						intent.putExtras(bundle);
						((Activity)context).startActivityForResult(intent,1);	
					}
				});
				bodyTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			}
			if (orderbodyMap != null)
				for (int i =0; i < orderbodyMap.size();i++){
					HashMap<String,String> bodyrow = orderbodyMap.get(i);
					LayoutInflater vi=((Activity)context).getLayoutInflater();
					TableLayout row = (TableLayout)vi.inflate(R.layout.quickorderbodyrow, bodyTable, false);
					Button deletebtn = (Button)row.findViewById(R.id.ButtonDelete);

					// Deleting removes the map entry and redraws every row, so the positions
					// captured by all listeners are rebuilt and stay in step with the map.
					final int index = i;
					if (!inEdit){
						deletebtn.setVisibility(View.GONE);
						row.removeView(deletebtn);
					}else{
						deletebtn.setVisibility(View.VISIBLE);
						deletebtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								//just remove the product from the list then redraw the form
								orderbodyMap.remove(index);
								redrawBodyTable(context);
								return;
							}
						});

					}
					TextView prodname = (TextView)row.findViewById(R.id.prodname);
					prodname.setText(bodyrow.get("orderbody_productname"));
					TextView qtalabel = (TextView)row.findViewById(R.id.qta_label);
					//make QTA red
					qtalabel.setTextColor(Color.rgb(128, 0, 0));
					EditText qta = (EditText)row.findViewById(R.id.qta);
					qta.setText(bodyrow.get("orderbody_productqty"));
					// A stored quantity of exactly "0" shows as empty; "0.0" does not match and is
					// shown as is.
					if(qta.getText().toString().equals("0")){
						qta.setText("");
					}
					//make QTA red
					qta.setTextColor(Color.rgb(128, 0, 0));
					qta.setBackgroundColor(Color.LTGRAY);
					// Allows only digits and the device's decimal separator in the quantity cell,
					// with a numeric decimal keyboard.
					class NumericDigitsKeyListener extends DigitsKeyListener
					{
						@Override
						protected char[] getAcceptedChars()
						{
							// Accept digits and the locale's decimal separator
							char[] acceptedCharacters= new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', localdecimalseparator.charAt(0)};

							return acceptedCharacters;
						}

						@Override
						public int getInputType()
						{
							return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}
					}
					qta.setKeyListener(new NumericDigitsKeyListener());
					final int thisrow = i;
					final Context thisContext = context;
					// On confirming a quantity the keyboard is hidden when a key event is present,
					// the separator becomes '.', empty text counts as "0", and the value is stored
					// in the row map; with a ',' separator "1,5" is stored as "1.5". reloadBodyRow
					// then recomputes the row and writes the stored quantity back over the
					// currency text set here, and the order totals follow.
					qta.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView view, int actionId,KeyEvent event) {
							if (event != null && event.getAction() == KeyEvent.ACTION_DOWN){  
								InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
								imm.hideSoftInputFromWindow(qta.getWindowToken(), 0);  
							}  	
							HashMap<String,String> bodyrow = orderbodyMap.get(thisrow);
							String currentText = qta.getText().toString().replace(localdecimalseparator, ".");
							if (currentText.length() == 0) currentText = "0";
							bodyrow.put("orderbody_productqty", currentText);
							String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentText));
							qta.setText(newtest);

							reloadBodyRow(thisrow+1, true,thisContext);
							recalculateTotals(context);
							calculateCausalTotals(context);
							return false;
						}
					});


					//totals format
					TextView totwotax = (TextView)row.findViewById(R.id.totwotax);
					String totwotaxFormatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(bodyrow.get("orderbody_totalamountwotax")));
					totwotax.setText(totwotaxFormatted);
					//set red color for tot excl vat
					totwotax.setTextColor(Color.rgb(128, 0, 0));
					TextView totwtax = (TextView)row.findViewById(R.id.totwtax);
					String totwtaxFormatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(bodyrow.get("orderbody_totalamount")));
					totwtax.setText(totwtaxFormatted);
					//set red color for tot incl vat
					totwtax.setTextColor(Color.rgb(128, 0, 0));
					Button listButton = (Button)row.findViewById(R.id.listbutton);
					Button causalButton = (Button)row.findViewById(R.id.causalbutton);
					causalButton.setTag("CausalBtn");
					listButton.setTag("ListBtn");
					//button listeners only for editing purpose
					if (inEdit){
						// Both buttons record their row in rowInEditing before starting a popup,
						// so onActivityResult knows which row result codes 20 and 21 refer to.
						final int deleteindex = i;
						causalButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								//open the causals popup for this row
								rowInEditing = deleteindex;
								Intent intent = new Intent(context,BodyCausalsPopup.class);
								Bundle bundle = new Bundle();
								// The causal popup receives the row's net total.
								bundle.putFloat("RowValue", Float.parseFloat(orderbodyMap.get(rowInEditing).get("orderbody_totalamountwotax")));
								intent.putExtras(bundle);
								((Activity)context).startActivityForResult(intent,1);
							}
						});
						listButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								rowInEditing = index;
								Intent intent = new Intent(context,BodyListsPopup.class);
								Bundle bundle = new Bundle();
								bundle.putInt("ProductID", Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid")));
								intent.putExtras(bundle);
								((Activity)context).startActivityForResult(intent,1);
							}
						});
					}

					// A click on the row opens the detail popover with the row map as a
					// Serializable extra; its answer, result code 22, replaces the row.
					if (inEdit){
						final int detailindex = i;

						row.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								rowInEditing = detailindex;		
								Intent intent = new Intent(context,DetailOrderBodyPopover.class);
								intent.putExtra("currentrow", orderbodyMap.get(rowInEditing));
								((Activity)context).startActivityForResult(intent,1);
							}
						});
					}
					// A long press shows how much of the product the customer bought lately.
					final int soldindex = i;
					// Works whether or not the form is in edit mode; the row is read from the map
					// at press time.
					row.setOnLongClickListener(new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View view){
							rowForSold = soldindex;
							openProductSold(context, orderbodyMap.get(rowForSold), idCustomer);
							return true;
						}
					});
					//get listid
					String rowlistid = bodyrow.get("orderbody_listid");
					// Same colour code as the causal case of onActivityResult: unknown types show
					// as a sale.
					int causalid = Integer.parseInt(bodyrow.get("orderbody_typeid"));
					listButton.setText(rowlistid);
					if (causalid == 1){
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);
					}else if (causalid == 2){
						causalButton.setText("F");
						causalButton.setBackgroundResource(R.drawable.empy_orange);
					}else if (causalid == 3){
						causalButton.setText("D");
						causalButton.setBackgroundResource(R.drawable.empy_yellow);
					}else if (causalid == 4){
						causalButton.setText("R");
						causalButton.setBackgroundResource(R.drawable.empy_red);
					}else{
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);
					}

					row.setBackgroundResource(R.drawable.bgcell);
					bodyTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
				}

			return;
		}

		/**
		 * Rebuilds only the body table from orderbodyMap, with the same rows and listeners as the
		 * body part of loadData, then recomputes the order and per-type totals so the footer
		 * matches the map. Called after a row is added or deleted.
		 */
		public static void redrawBodyTable(Context context){
			TableLayout bodyTable = (TableLayout)((Activity)context).findViewById(R.id.bodyTable);
			bodyTable.removeAllViews();
			bodyTable.invalidate();
			Locale LocaleDevice = Locale.getDefault();
			String localdecimalseparator = Character.toString (new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());

			// The add-product row again takes child 0 in edit mode.
			if (inEdit){
				TableRow row;
				LayoutInflater vi=((Activity)context).getLayoutInflater();

				if (orderbodyMap != null)
					if (orderbodyMap.size() > 0)
						row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					else
						row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
				else
					row = (TableRow)vi.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
				Button addbtn = (Button)row.findViewById(R.id.addproductbutton);

				addbtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						Intent intent = null; 
						intent = new Intent(context, ProductsPopup.class);
						Bundle bundle = new Bundle();
						//Localized list
						bundle.putInt("listID", idList);
						//customer id for localized prices
						bundle.putInt("customerID", idCustomer);
						// The saved-order screens draw their body here too; their rows go back to them.
						bundle.putBoolean("quickOrder", !(context instanceof ManageOrders));
						bundle.putBoolean("isByFilter", context instanceof ManageOrdersByFilter);
						intent.putExtras(bundle);
						((Activity)context).startActivityForResult(intent,1);	
					}
				});
				bodyTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			}

			if (orderbodyMap != null)
				for (int i =0; i < orderbodyMap.size();i++){
					HashMap<String,String> bodyrow = orderbodyMap.get(i);
					LayoutInflater vi=((Activity)context).getLayoutInflater();
					TableLayout row = (TableLayout)vi.inflate(R.layout.quickorderbodyrow, bodyTable, false);
					Button deletebtn = (Button)row.findViewById(R.id.ButtonDelete);

					// Deleting redraws the whole table, keeping every captured index in step with
					// the map.
					final int index = i;
					if (!inEdit){
						deletebtn.setVisibility(View.GONE);
						row.removeView(deletebtn);
					}else{
						deletebtn.setVisibility(View.VISIBLE);
						deletebtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								//just remove the product from the list then redraw the form
								orderbodyMap.remove(index);
								redrawBodyTable(context);
								return;
							}
						});

					}
					TextView prodname = (TextView)row.findViewById(R.id.prodname);
					prodname.setText(bodyrow.get("orderbody_productname"));
					TextView qtalabel = (TextView)row.findViewById(R.id.qta_label);
					//make QTA red
					qtalabel.setTextColor(Color.rgb(128, 0, 0));
					EditText qta = (EditText)row.findViewById(R.id.qta);
					qta.setText(bodyrow.get("orderbody_productqty"));
					if(qta.getText().toString().equals("0")){
						qta.setText("");
					}
					//make QTA red
					qta.setTextColor(Color.rgb(128, 0, 0));
					qta.setBackgroundColor(Color.LTGRAY);

					class NumericDigitsKeyListener extends DigitsKeyListener
					{
						@Override
						protected char[] getAcceptedChars()
						{
							// Accept digits and the locale's decimal separator
							char[] acceptedCharacters= new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', localdecimalseparator.charAt(0)};

							return acceptedCharacters;
						}

						@Override
						public int getInputType()
						{
							return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}
					}

					qta.setKeyListener(new NumericDigitsKeyListener());
					final int thisrow = i;
					final Context thisContext = context;
					// Same quantity handling as in loadData: stored with '.', "0" for empty, then
					// the row and order totals recomputed.
					qta.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView view, int actionId,KeyEvent event) {
							if (event != null && event.getAction() == KeyEvent.ACTION_DOWN){  
								InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
								imm.hideSoftInputFromWindow(qta.getWindowToken(), 0);  
							}  	
							HashMap<String,String> bodyrow = orderbodyMap.get(thisrow);
							String currentText = qta.getText().toString().replace(localdecimalseparator, ".");
							if (currentText.length() == 0) currentText = "0";
							bodyrow.put("orderbody_productqty", currentText);
							String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentText));
							qta.setText(newtest);

							reloadBodyRow(thisrow+1, true,thisContext);
							recalculateTotals(context);
							calculateCausalTotals(context);
							return false;
						}
					});


					//totals format
					TextView totwotax = (TextView)row.findViewById(R.id.totwotax);
					String totwotaxFormatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(bodyrow.get("orderbody_totalamountwotax")));
					totwotax.setText(totwotaxFormatted);
					//set red color for tot excl vat
					totwotax.setTextColor(Color.rgb(128, 0, 0));
					TextView totwtax = (TextView)row.findViewById(R.id.totwtax);
					String totwtaxFormatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(bodyrow.get("orderbody_totalamount")));
					totwtax.setText(totwtaxFormatted);
					//set red color for tot incl vat
					totwtax.setTextColor(Color.rgb(128, 0, 0));
					Button listButton = (Button)row.findViewById(R.id.listbutton);
					Button causalButton = (Button)row.findViewById(R.id.causalbutton);
					causalButton.setTag("CausalBtn");
					listButton.setTag("ListBtn");
					//button listeners only for editing purpose
					if (inEdit){
						// Only in edit mode do the causal and list buttons open their popups for
						// this row.
						final int deleteindex = i;
						causalButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								//open the causals popup for this row
								rowInEditing = deleteindex;
								Intent intent = new Intent(context,BodyCausalsPopup.class);
								Bundle bundle = new Bundle();

								bundle.putFloat("RowValue", Float.parseFloat(orderbodyMap.get(rowInEditing).get("orderbody_totalamountwotax")));
								intent.putExtras(bundle);
								((Activity)context).startActivityForResult(intent,1);
							}
						});
						listButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								rowInEditing = index;
								Intent intent = new Intent(context,BodyListsPopup.class);
								Bundle bundle = new Bundle();
								bundle.putInt("ProductID", Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid")));
								intent.putExtras(bundle);
								((Activity)context).startActivityForResult(intent,1);
							}
						});
					}

					// A row click opens the detail popover; its answer comes back as result code
					// 22.
					if (inEdit){
						final int detailindex = i;

						row.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view){
								rowInEditing = detailindex;		
								Intent intent = new Intent(context,DetailOrderBodyPopover.class);
								intent.putExtra("currentrow", orderbodyMap.get(rowInEditing));
								((Activity)context).startActivityForResult(intent,1);
							}
						});
					}
					// A long press shows how much of the product the customer bought lately.
					final int soldindex = i;
					row.setOnLongClickListener(new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View view){
							rowForSold = soldindex;
							openProductSold(context, orderbodyMap.get(rowForSold), idCustomer);
							return true;
						}
					});
					//get listid
					String rowlistid = bodyrow.get("orderbody_listid");
					int causalid = Integer.parseInt(bodyrow.get("orderbody_typeid"));
					listButton.setText(rowlistid);
					if (causalid == 1){
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);
					}else if (causalid == 2){
						causalButton.setText("F");
						causalButton.setBackgroundResource(R.drawable.empy_orange);
					}else if (causalid == 3){
						causalButton.setText("D");
						causalButton.setBackgroundResource(R.drawable.empy_yellow);
					}else if (causalid == 4){
						causalButton.setText("R");
						causalButton.setBackgroundResource(R.drawable.empy_red);
					}else{
						causalButton.setText("S");
						causalButton.setBackgroundResource(R.drawable.empy_green);
					}

					row.setBackgroundResource(R.drawable.bgcell);
					bodyTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
				}
			// Totals are recomputed here, so callers such as the delete button need no extra step.
			recalculateTotals(context);
			calculateCausalTotals(context);
		}


		/**
		 * Opens the product sold history (ProductSoldDetails) of a body row for a customer.
		 */
		public static void openProductSold(Context context, HashMap<String,String> bodyrow, int customer){
			// Starts ProductSoldDetails without waiting for a result; the product id is parsed
			// from the row's string value.
			Intent intent = new Intent(context, ProductSoldDetails.class);
			intent.putExtra("productID", Integer.parseInt(bodyrow.get("orderbody_productid")));
			intent.putExtra("customerID", customer);
			intent.putExtra("productName", bodyrow.get("orderbody_productname"));
			context.startActivity(intent);
		}

		/**
		 * Static form of the activity's setCausalField, usable without an activity instance.
		 */
		public static void setCausalField(TextView Field,int fieldsize,Context context){
			Field.setGravity(Gravity.CENTER);
			Field.setTextAppearance(context,R.style.EditRightStyle);
			Field.setLayoutParams(new TableRow.LayoutParams(fieldsize, LinearLayout.LayoutParams.WRAP_CONTENT));
			Field.setBackgroundColor(Color.TRANSPARENT);
			Field.setEnabled(false);
			Field.setMaxWidth(fieldsize);
			Field.setMinimumWidth(fieldsize);
		}

		/**
		 * Handles header results with codes 2, 3, 4, 5 and 8 the same way the activity does.
		 * Popups started through the activity's startActivityForResult report to the activity
		 * instead, so this receives only results of requests the fragment started itself; body
		 * codes 20 to 22 are not handled here.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_CANCELED){
				Bundle bundle = data.getExtras();
				TableLayout headerTable = (TableLayout)getActivity().findViewById(R.id.headerTable);
				TableLayout layout = (TableLayout)getActivity().findViewById(R.id.bodyTable);
				TableRow row;
				EditText tf;
				switch (resultCode){
				case 3:
					//the result come from the customers popup
					idCustomer = bundle.getInt("IDValue");
					row = (TableRow)headerTable.getChildAt(3);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("StringValue"));

					//getting also the currency and the price list
					idCurrency =  bundle.getInt("CurrIDValue");
					row = (TableRow)headerTable.getChildAt(4);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("CurrStringValue"));

					idList = bundle.getInt("ListIDValue");
					row = (TableRow)headerTable.getChildAt(5);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("ListStringValue"));

					idPayment = bundle.getInt("PaymIDValue");
					row = (TableRow)headerTable.getChildAt(9);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("PaymStringValue"));

					idShipmethod = bundle.getInt("ShipIDValue");
					row = (TableRow)headerTable.getChildAt(8);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("ShipStringValue"));
					break;
				case 2:
					//the result comes from the currencies popup (a comboklick event)
					idCurrency =  bundle.getInt("IDValue");
					row = (TableRow)headerTable.getChildAt(4);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("StringValue"));
					break;
				case 4:
					//the result come from the list popup (a comboclick event)
					idList = bundle.getInt("IDValue");
					row = (TableRow)headerTable.getChildAt(5);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("StringValue"));
					break;
				case 5:
					//the result come from the payment popup (a comboklick event)
					idPayment = bundle.getInt("IDValue");
					row = (TableRow)headerTable.getChildAt(9);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("StringValue"));
					break;
				case 8:
					//the result comes from the shipmethods popup (a comboklick event)
					idShipmethod = bundle.getInt("IDValue");
					row = (TableRow)headerTable.getChildAt(8);
					tf = (EditText)row.getChildAt(1);
					tf.setText(bundle.getString("StringValue"));
					break;
				}
			}
		}
	}

	/**
	 * Single-pane host: shows DetailsFragment with the intent's extras as arguments. It adds the
	 * fragment only on first creation, since after recreation the framework restores it.
	 */
	public static class DetailsActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (savedInstanceState == null) {
				DetailsFragment details = new DetailsFragment();
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
			}
		}
	}

	/**
	 * Customer list on the left: four tabs (all, category, external code, rating) share one list
	 * whose adapter is rebuilt on each tab change, plus a text filter. Clicking a customer opens
	 * the quick-order filter, whose result shows the details; clicking a category or rating opens
	 * QuickOrdersByFilter.
	 */
	public static class TitlesFragmentQuickOrders extends ListFragment{
		boolean mDualPane;
		/**
		 * Position clicked last and position whose details are on screen; -1 means none, so the
		 * first showDetails builds the fragment.
		 */
		int mCurCheckPosition = 0;
		int mShownCheckPosition = -1;
		DbProducts myDb;
		DbCustomers custDb;
		public SimpleCursorAdapter customers;
		ListView lv;
		EditText filterText;

		/**
		 * Runs the filter query for the current tab. An empty constraint gives the tab's full
		 * list; otherwise the name field is matched with LIKE, as a prefix ("ro" becomes "ro%")
		 * or, after a leading comma, anywhere (",ro" becomes "%ro%"), sorted case-insensitively.
		 */
		public Cursor getDirectoryList(CharSequence constraint){

			String nameField = "";
			String nameTable = "";
			DbCustomers myDb = custDb;
			String[] asColumnsToReturn = new String[1];
			if(selectedTabList == 0){
				asColumnsToReturn = new String[1];
				// One array element carries several columns; query() joins the array with commas,
				// so the text lands in the select list as written. Each list includes _id, which
				// CursorAdapter needs.
				asColumnsToReturn[0] = "customers.customer_name,customers._id";
				nameField = "customer_name";
				nameTable = "customers";
			}

			if(selectedTabList ==1){
				asColumnsToReturn = new String[1];
				asColumnsToReturn[0] = "customercategories.customercategory_name,customercategories._id";
				nameField = "customercategory_name";
				nameTable = "customercategories";

			}
			if(selectedTabList ==2){
				asColumnsToReturn = new String[1];
				asColumnsToReturn[0] = "customers.customer_extcode,customers.customer_name,customers._id";
				nameField = "customer_extcode";
				nameTable = "customers";
			}
			if(selectedTabList ==3){
				asColumnsToReturn = new String[1];
				asColumnsToReturn[0] = "customerratings.rating_name,customerratings._id";		       
				nameField = "rating_name";
				nameTable = "customerratings";
			}	

			Cursor cursor;
			// An empty filter gives back the list's own query.
			if (constraint == null || constraint.length() == 0){
				// No filter implementation
				cursor = myDb.fetchCustomers(selectedTabList);
			}
			else{
				// Filter with 'LIKE'; a leading comma searches anywhere in the field
				String filtro;
				String filtro2 = constraint.toString();
				if (String.valueOf(constraint.charAt(0)).equals(",")){
					filtro2 = constraint.subSequence(1, constraint.length()).toString();
					filtro = "%" + filtro2 + "%";  
				}else
					filtro = constraint.toString() + "%";

				// Like the unfiltered lists, only the company's rows match, and on the customer tabs
				// only its active customers.
				String scope = (nameTable.equals("customers") ? " AND customer_status=1" : "") + " AND company_id = ?";
				String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
				// On the external code tab a leading comma also matches the customer name.
				if ((selectedTabList == 2) && (String.valueOf(constraint.charAt(0)).equals(",")))
					cursor = myDb.getWritableDatabase().query(nameTable,asColumnsToReturn, "(" + nameField+ " like ?" + " OR " + "customer_name" +" like ?)" + scope, new String[]{filtro,filtro,idCompany}, null,null, "UPPER(" + nameField + ")");
				else
					cursor = myDb.getWritableDatabase().query(nameTable,asColumnsToReturn, nameField+ " like ? " + scope, new String[]{filtro,idCompany}, null,null, "UPPER(" + nameField + ")");
			}

			return cursor;
		}

		/**
		 * Paints every tab in the unselected colour, then the current one in the selected colour;
		 * with dinamColor the colours come from Color1 and Color2, which turn red when isInvalid,
		 * otherwise fixed grey and blue. Titles are made white and multi-line. A null tab host is
		 * ignored.
		 */
		public static void setTabColor(TabHost tabhost,boolean dinamColor) {
			if (tabhost != null){
				for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
				{

					if (dinamColor)
						tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(Color1));   
					else
						tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747")); // unselected
					TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.BOTTOM);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setSingleLine(false);
					tv.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
					tv.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				if (dinamColor)
					tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor(Color2)); // selected
				else
					tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF")); // selected
			}
		}

		/**
		 * Sets up the list tabs once; then, on every call including the one from the tab listener,
		 * opens a new DbCustomers, fetches the current tab's cursor, builds a matching adapter
		 * with its filter and attaches the filter box.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			detailshown = false;
			if (tabHostList == null){
				tabHostList = (TabHost) getActivity().findViewById(R.id.tabHostList); 
				tabHostList.setup();
				//customers in this tab are listed without category,extcode.
				TabHost.TabSpec spec1=tabHostList.newTabSpec("all");
				spec1.setIndicator(getString(R.string.listing_all));
				spec1.setContent(new TabHost.TabContentFactory(){
					@Override
					public View createTabContent(String tag) {
						return new ListView(getActivity());
					}
				});

				//customers in this tab are listed by category
				TabHost.TabSpec spec2=tabHostList.newTabSpec("category");
				spec2.setIndicator(getString(R.string.listing_category));
				spec2.setContent(new TabHost.TabContentFactory(){
					@Override
					public View createTabContent(String tag) {
						return new ListView(getActivity());
					}
				});

				//customers in this tab are listed by extcode.
				TabHost.TabSpec spec3=tabHostList.newTabSpec("extcode");
				spec3.setIndicator(getString(R.string.listing_extcode));
				spec3.setContent(new TabHost.TabContentFactory(){
					@Override
					public View createTabContent(String tag) {
						return new ListView(getActivity());
					}
				});

				//customers in this tab are listed by rating
				TabHost.TabSpec spec4=tabHostList.newTabSpec("rating");
				spec4.setIndicator(getString(R.string.listing_rating));
				spec4.setContent(new TabHost.TabContentFactory(){
					@Override
					public View createTabContent(String tag) {
						return new ListView(getActivity());
					}
				});

				tabHostList.addTab(spec1);
				tabHostList.addTab(spec2);
				tabHostList.addTab(spec3);
				tabHostList.addTab(spec4);

				//the default tab comes from the preferences
				int selectedteb = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("customerslisting", "0"));

				// The starting tab comes from the customerslisting preference, stored as a string
				// and parsed; "0" if unset.
				tabHostList.setCurrentTab(selectedteb);
				int height = 50;
				for(int i=0;i<tabHostList.getTabWidget().getChildCount();i++)
				{ 

					tabHostList.getTabWidget().getChildAt(i).getLayoutParams().height = height; 
				}
			}

			// While selectedTabList is 0 it takes the host's current tab, which is how the
			// preference takes effect on first use.
			if(selectedTabList ==0){
				selectedTabList = tabHostList.getCurrentTab();
			}

			tabHostList.setCurrentTab(selectedTabList);
			setTabColor(tabHostList, false);
			// On tab change the new tab is recorded, the titles recoloured (current tab cyan,
			// others black) and the list reloaded.
			tabHostList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					selectedTabList = tabHostList.getCurrentTab();
					for(int i=0;i<tabHostList.getTabWidget().getChildCount();i++) 
					{ 
						TextView tv = (TextView) tabHostList.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs 
						if(tv == null) 
							continue; 
						else
							tv.setTextColor(Color.BLACK); 
					} 
					TextView tv = (TextView) tabHostList.getTabWidget().getChildAt(tabHostList.getCurrentTab()).findViewById(android.R.id.title); 	//selected Tab 

					tv.setTextColor(Color.CYAN);
					// A saved bundle, when set, overrides the tab just chosen.
					if (savedBundle != null){
						selectedTabList = savedBundle.getInt("selectedTabList", selectedTabList);
					}

					setTabColor(tabHostList, false);
					int height = 50;
					for(int i=0;i<tabHostList.getTabWidget().getChildCount();i++) 
					{ 
						tabHostList.getTabWidget().getChildAt(i).getLayoutParams().height = height; 
					} 
					//hide the keyboard when we change tab
					View view = getActivity().getCurrentFocus();
					if (view  != null)  
					{  
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
					} 
					// onActivityCreated loads the list of the chosen tab and adds the filter
					// watcher again.
					filterText.removeTextChangedListener(filterTextWatcher);
					// Because the reload adds the filter watcher again, the removal just before
					// keeps the box from holding two watchers.
					onActivityCreated(null);
				}
			});			


			// The previous cursor is detached (changeCursor closes it) and the previous database
			// closed before the new ones replace them, so a reload does not leave them open.
			DbCustomers myDb = new DbCustomers(getActivity());

			try{
				myDb.openDataBase();        	
			}catch(SQLException sqle){
				throw sqle;        	
			}	
			if (customers != null) customers.changeCursor(null);
			if (custDb != null) custDb.close();
			custDb = myDb;
			c =  myDb.fetchCustomers(selectedTabList);
			// Each tab has its own row layout and bound columns; all four route filtering through
			// getDirectoryList.
			if (selectedTabList == 0){
				String[] from = new String[] {"customer_name"};
				int[] to = new int[] { R.id.customername };
				customers = new SimpleCursorAdapter(getActivity(), R.layout.customerscell,c,from,to);
				setListAdapter(customers);

				customers.setFilterQueryProvider(new FilterQueryProvider() {
					@Override
					public Cursor runQuery(CharSequence constraint) {
						return getDirectoryList(constraint);
					}
				});
			}
			if (selectedTabList == 1){
				String[] from = new String[] {"customercategory_name"};
				int[] to = new int[] { R.id.customercategoryname };
				// Now create an array adapter and set it to display using our row
				customers = new SimpleCursorAdapter(getActivity(), R.layout.customercategoriescell, c, from, to);
				setListAdapter(customers);

				customers.setFilterQueryProvider(new FilterQueryProvider() {
					@Override
					public Cursor runQuery(CharSequence constraint) {
						return getDirectoryList(constraint);
					}
				});
			}

			if (selectedTabList == 2){
				String[] from = new String[] {"customer_extcode","customer_name"};
				customers = new SimpleCursorAdapter(getActivity(), R.layout.customerscellbyextcode,c,from,new int[]{R.id.customerextcode,R.id.customername});
				setListAdapter(customers);

				customers.setFilterQueryProvider(new FilterQueryProvider() {
					@Override
					public Cursor runQuery(CharSequence constraint) {
						return getDirectoryList(constraint);
					}
				});	
			}

			if (selectedTabList == 3){
				String[] from = new String[] {"rating_name"};
				int[] to = new int[] { R.id.customerratingname };
				customers = new SimpleCursorAdapter(getActivity(), R.layout.customerratingscell, c, from ,to);
				setListAdapter(customers);

				customers.setFilterQueryProvider(new FilterQueryProvider() {
					@Override
					public Cursor runQuery(CharSequence constraint) {
						return getDirectoryList(constraint);
					}
				});
			}

			lv = getListView(); 

			lv.setFastScrollEnabled(true);
			lv.setBackgroundResource(R.drawable.bgtable);
			if(selectedTabList  != 0){
			}

			// Every change in the filter box filters the adapter; Enter only hides the keyboard.
			filterText = (EditText) getActivity().findViewById(R.id.filter);
			filterText.addTextChangedListener(filterTextWatcher);
			filterText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			filterText.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
						if (event.getAction() == KeyEvent.ACTION_DOWN){  
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);  
							return true;
						}  	
					}
					return false;
				}

			});

			// Check to see if we have a frame in which to embed the details
			// fragment directly in the containing UI.
			View detailsFrame = getActivity().findViewById(R.id.details);
			// Dual pane when the activity layout has a visible details frame; otherwise
			// showDetails starts DetailsActivity.
			mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

			if (savedInstanceState != null) {
				// Restore last state for checked position.
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
				mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
			}

			if (mDualPane) {
				// In dual-pane mode, the list view highlights the selected item.
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Any exception inside is caught and ignored, and the statements after the one that
			// threw are skipped.
			try{
				tabHostList = null;
				if (myDb != null) myDb.close();
				c.close();
				filterText.removeTextChangedListener(filterTextWatcher);
				custDb.close();
			}catch (Exception ex){

			}

		}

		/**
		 * Passes every edit of the filter box to the adapter's filter, which runs getDirectoryList
		 * through the query provider off the main thread.
		 */
		TextWatcher filterTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				customers.getFilter().filter(s);
			}
		};

		/**
		 * Result code 10 carries the choices from QuickOrdersFilter into the statics that
		 * onCreateView's query reads; clearing mShownCheckPosition makes showDetails rebuild the
		 * details even for the customer already shown. Code 25 restores idCustomer from
		 * customerID.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			//get the result from the filter selection

			if (resultCode != RESULT_CANCELED){
				switch (resultCode){
				case 10:
					//result from filter intent
					Bundle bundle = data.getExtras();
					fromDate = bundle.getString("fromdate");
					toDate = bundle.getString("todate");
					qtaSel = bundle.getInt("qtafilter");
					priceSel = bundle.getInt("priceFilter");
					qtaValue = bundle.getString("qtafiltervalue");
					mShownCheckPosition = -1;
					showDetails(positionSaved);
					break;
				case 25:
					idCustomer = customerID;
				}
			}
		}

		/**
		 * Rows of the customer tabs (0 and 2) open QuickOrdersFilter for that customer, started
		 * from this fragment so code 10 comes back here; rows of the category and rating tabs open
		 * QuickOrdersByFilter with the row id.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			positionSaved = position;
			inEdit = true;
			checkNew = 0;
			//customers (all or by extcode) open the quick order filter
			if((tabHostList.getCurrentTab() == 0)  || (tabHostList.getCurrentTab() == 2)){

				DbOrders dbc = new DbOrders(getActivity().getApplicationContext());
				try{
					dbc.openDataBase();
				}catch(SQLException sqle){
					throw sqle;	        	
				}
				//check to see how many orders are in the database, must be maximum 1
				Cursor tempc = dbc.fetchOrders(0);
				// If fetchOrders(0) finds at least one order, only the order limit alert is shown;
				// with none, or a null cursor, the customer is accepted.
				if (tempc != null){
					if (tempc.moveToFirst()){
						if (tempc.getCount() >= 1) {
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setTitle("iOrder");
							alertDialog.setMessage(getString(R.string.alertOnOrdersMaxReached));
							// The first button opens the store page through an ACTION_VIEW intent;
							// the second only closes the alert.
							alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// go to the store page of the full version
									Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.orders"));
									intentMarket.addCategory(Intent.CATEGORY_BROWSABLE);
									startActivity(intentMarket);	        												
								}
							});

							alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return; 
								}
							});
							alertDialog.show();	        	    	
						}else{

							// The list row's _id becomes customerID.
							customerID = (int)id;
							isInvalid = false;
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(l.getWindowToken(), 0);  
							Intent intent = new Intent(getActivity(),QuickOrdersFilter.class);
							startActivityForResult(intent,10);

						}
					}else{

						customerID = (int)id;
						isInvalid = false;
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(l.getWindowToken(), 0); 
						Intent intent = new Intent(getActivity(),QuickOrdersFilter.class);
						startActivityForResult(intent,10);

					}
				}else{
					customerID = (int)id;
					isInvalid = false;
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(l.getWindowToken(), 0); 
					Intent intent = new Intent(getActivity(),QuickOrdersFilter.class);
					startActivityForResult(intent,10);
				}
			}else{
				//categories and ratings open the list filtered by the selected id
				String filterString = "";
				filterText.setText("");
				if (tabHostList.getCurrentTab() == 1){
					//getting the category id
					filterString = "Category";		
				}
				if (tabHostList.getCurrentTab() == 3){
					//getting the rating id
					filterString = "Rating";
				}

				int filterID = (int)id;

				Bundle bundle = new Bundle();
				// "Category" or "Rating" tells QuickOrdersByFilter what the id refers to.
				bundle.putString("Filter", filterString);
				bundle.putInt("id", filterID);

				Intent intent = new Intent(getActivity(),QuickOrdersByFilter.class);

				intent.putExtras(bundle);
				startActivity(intent); 	
				// Nulled so the list tabs are set up again when this list comes back.
				tabHostList = null;
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(l.getWindowToken(), 0);         				  
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saves the clicked and the shown positions, restored in onActivityCreated.
			outState.putInt("curChoice", mCurCheckPosition);
			outState.putInt("shownChoice", mShownCheckPosition);
		}

		/**
		 * Marks the details as shown, refreshes the menu so the editing items appear, and shows
		 * the order. In dual pane it replaces the details fragment only when the position differs
		 * from the one on screen; otherwise DetailsActivity is started with the index.
		 */
		void showDetails(int index) {
			mCurCheckPosition = index;
			detailshown = true;
			getActivity().invalidateOptionsMenu();
			inEdit = true;
			if (mDualPane) {
				// We can display everything in-place with fragments, so update
				// the list to highlight the selected item and show the data.
				getListView().setItemChecked(index, true);
				if (mShownCheckPosition != mCurCheckPosition){
					DetailsFragment df = DetailsFragment.newInstance(index);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, df);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
					// The details view is kept and registered for a context menu so openChoiceMenu
					// can open it.
					DetailsPanelView = getActivity().findViewById(R.id.details);
					registerForContextMenu(DetailsPanelView);

					mShownCheckPosition = index;	    	 
				}
			} else {
				// Otherwise we need to launch a new activity to display
				// the details.
				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailsActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}

		/**
		 * Binds a row's order_date, stored as yyyy-MM-dd, to the label in the device's date
		 * format; a date that fails to parse leaves the label empty. The column index is looked up
		 * once, in the constructor.
		 */
		class DateTimeCursorAdapter extends CursorAdapter {
			LayoutInflater mInflater;
			private int mTime;
			SimpleDateFormat sdf;

			DateTimeCursorAdapter(Context context, Cursor cursor) {
				super(context, cursor);
				mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mTime = cursor.getColumnIndex("order_date");
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return mInflater.inflate(R.layout.orderscell, parent, false);
			}

			@Override
			public void bindView(View row, Context context,Cursor cursor) {
				TextView tvLabel;
				tvLabel = (TextView)row.findViewById(R.id.orderdescription);

				DateFormat df = android.text.format.DateFormat.getDateFormat(context);
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
				String date = "";
				try {
					date = df.format(curFormater.parse(cursor.getString(mTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				tvLabel.setText(date);
			}
		}
	}

	/**
	 * Column and table names of the order tables: headers, body rows, footers and body series. The
	 * ORDERBODY_* values are also the keys of the row maps in orderbodyMap.
	 */
	static class OrdersMetaData {
		static final String ID = "_id";
		static final String COMPANY_ID = "company_id";
		//ORDERSHEADERS
		static final String ORDER_ID = "_id";
		static final String ORDER_DESCRIPTION = "order_description";
		static final String ORDER_EXTCODE = "order_extcode";
		static final String ORDER_CUSTOMERID = "order_customerid";
		static final String ORDER_DELIVERYADDRESSID = "order_deliveryaddressid";
		static final String ORDER_SALESPERSONID = "order_salespersonid";
		static final String ORDER_STATUSID = "order_statusid";
		static final String ORDER_DATE = "order_date";	
		static final String ORDER_DELIVERYDATE = "order_deliverydate";	
		static final String ORDER_SHIPMETHODID = "order_shipmethodid";
		static final String ORDER_PAYMENTTHERMID = "order_paymentthermid";
		static final String ORDER_NOTES = "order_notes";
		static final String ORDER_CURRENCYID = "order_currencyid";
		static final String ORDER_LISTPRICEID = "order_listpriceid";

		static final String ORDERHEADERS_TABLE ="orderheaders";
		//ORDERBODY
		static final String ORDERBODY_ID = "_id";
		static final String ORDERBODY_ORDERID = "orderbody_orderid";
		static final String ORDERBODY_PRODUCTID = "orderbody_productid";
		static final String ORDERBODY_PRODUCTNAME = "orderbody_productname";
		static final String ORDERBODY_PRODUCTEXTCODE = "orderbody_productextcode";
		static final String ORDERBODY_PRODUCTQTY = "orderbody_productqty";
		static final String ORDERBODY_UNITPRICEVALUE = "orderbody_unitpricevalue";
		static final String ORDERBODY_UNITPRICEVALUEWTAX = "orderbody_unitpricevaluewtax";
		static final String ORDERBODY_STATUSID = "orderbody_statusid";
		static final String ORDERBODY_TAXVALUE = "orderbody_taxvalue";
		static final String ORDERBODY_DISCOUNTONE = "orderbody_discountone";
		static final String ORDERBODY_DISCOUNTTWO = "orderbody_discounttwo";
		static final String ORDERBODY_DISCOUNTTHREE = "orderbody_discountthree";
		static final String ORDERBODY_DISCOUNTFOUR = " orderbody_discountfour";
		static final String ORDERBODY_DISCOUNTFIVE = "orderbody_discountfive";
		static final String ORDERBODY_DISCOUNTSIX = "orderbody_discountsix";
		static final String ORDERBODY_TOTALAMOUNTWOTAX = "orderbody_totalamountwotax";
		static final String ORDERBODY_TOTALAMOUNT = "orderbody_totalamount";
		static final String ORDERBODY_TYPEID = "orderbody_typeid";
		static final String ORDERBODY_LISTID = "orderbody_listid";

		static final String ORDERBODY_TABLE ="orderbody";
		//ORDERFOOTER
		static final String ORDERFOOTER_ID = "_id";
		static final String ORDERFOOTER_ORDERID= "orderfooter_orderid";
		static final String ORDERFOOTER_DISCOUNTVALUE= "orderfooter_discountvalue";
		static final String ORDERFOOTER_TOTALTAX= "orderfooter_totaltax";
		static final String ORDERFOOTER_TOTALAMOUNTWOTAX= "orderfooter_totalamountwotax";
		static final String ORDERFOOTER_TOTALAMOUNT= "orderfooter_totalamount";
		static final String ORDERFOOTER_SALESVALUE= "orderfooter_salesvalue";
		static final String ORDERFOOTER_GIFTSVALUE= "orderfooter_giftsvalue";
		static final String ORDERFOOTER_DISCOUNTSVALUE= "orderfooter_discountsvalue";
		static final String ORDERFOOTER_REFUNDSVALUE= "orderfooter_refundsvalue";
		static final String ORDERFOOTER_SIGNATURE= "orderfooter_signature";
		static final String ORDERFOOTER_PAYEDVALUE = "orderfooter_payedvalue";
		static final String ORDERFOOTER_OTHERDISCOUNTVALUE = "orderfooter_otherdiscountvalue";
		static final String ORDERFOOTER_TOTALGENERAL = "orderfooter_totalgeneral";

		static final String ORDERFOOTERS_TABLE ="orderfooters";
		static final String ORDERBODYSERIES_TABLE = "orderbodyseries";
		static final String ORDERBODYSERIES_ID = "_id";
		static final String  ORDERBODYSERIES_ORDERBODYID = "orderbodyseries_orderbodyid";
		static final String  ORDERBODYSERIES_ORDERID= " orderbodyseries_orderid";
		static final String  ORDERBODYSERIES_SERIESID = "orderbodyseries_seriesid";
		static final String  ORDERBODYSERIES_SERIESQTY= "orderbodyseries_seriesqty";
	} 	
}
