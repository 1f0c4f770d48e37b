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
 * Most of the state lives in static fields so the static fragments, the listeners they create and
 * the static helpers can reach it without a reference to the activity. A second instance of this
 * activity would therefore share and overwrite the same values.
 */
public class QuickOrdersByFilter extends Activity
{
	public Menu menu;
	/**
	 * Toggled by the panel button set up in configUI; true means the left list panel is visible.
	 * It starts false, so the first tap shows the panel.
	 */
	public boolean menuOpened;
	/**
	 * Row id of the tapped customer, taken from the adapter id (the cursor's _id) in
	 * onListItemClick and cast to int; DetailsFragment.onCreateView reads it to load the header
	 * and the previous order lines.
	 */
	public static int customerID;
	private Button panelBtn2;
	public static int selectedTab, selectedTabList;
	/**
	 * Controls whether header and footer fields are enabled, whether body rows get delete, causal,
	 * list and detail listeners, whether the add-product row is drawn, and whether the editing
	 * menu is inflated. It turns true on a tap and in DetailsFragment.onCreate, and false in done,
	 * cancel and the home action.
	 */
	public static boolean inEdit = false;
	/**
	 * Together with inEdit this decides whether onCreateOptionsMenu inflates the editing menu; the
	 * list fragment resets it to false when it is created and showDetails sets it to true.
	 */
	public static boolean detailshown = false;
	public static boolean isPdfMenu;
	/**
	 * Ids chosen for the order header. onCreateView fills them from the customer record, popup
	 * results replace them, and done() writes them in place of the shown text for header rows 3,
	 * 4, 5, 8 and 9. statusOrder is set to 1 just before the insert.
	 */
	public static int idCustomer, idCurrency, idList, idPayment, idShipmethod, statusOrder;
	/**
	 * Zero-based index into orderbodyMap of the row whose popup is open. It is set just before
	 * each popup starts and read when the result arrives; the matching body table child is
	 * rowInEditing+1 because child 0 is the add-product row.
	 */
	private static int rowInEditing;
	/**
	 * Date bounds from the filter screen; an empty string means no bound, any other text is quoted
	 * into the SQL date condition as given. Both must be non-null before
	 * DetailsFragment.onCreateView runs, because it calls length() on them.
	 */
	static String fromDate, toDate;
	/**
	 * priceSel picks one of three price expressions (0, 1, 2) and qtaSel one of three quantity
	 * expressions; any other value leaves that fragment out, so the price part then carries only
	 * the list id column.
	 */
	static int priceSel, qtaSel;
	/**
	 * Fixed quantity typed on the filter screen, used only when qtaSel is 0; an empty value falls
	 * back to the "defaultproductqty" preference, whose default is "1".
	 */
	static String qtaValue;
	/**
	 * The activity set in onCreate; static code such as addNewBodyRow and the alert in
	 * onListItemClick use it because they hold no other reference. It points to the most recently
	 * created instance.
	 */
	static Context mContext;

	/**
	 * Either "Category" or "Rating", copied from the "Filter" extra; it chooses which customer
	 * query runs. With an empty search text any value other than "Rating" uses the category query,
	 * and with typed text any other value adds no extra condition.
	 */
	public static String filter = "";
	/**
	 * Category id or rating value compared with customer_categoryid or customer_rating. onCreate
	 * replaces the -1 with the "id" extra, which Bundle.getInt reads as 0 when the key is absent.
	 */
	public static int filterID = -1;

	/**
	 * Inserts at index 0, so the newest row is shown first and rows added from a cursor end up
	 * reversed: cursor rows A, B, C give the list C, B, A. Each call redraws the whole body table
	 * and the totals, so adding n rows performs n full redraws.
	 */
	public static void addNewBodyRow(HashMap<String, String> newrow){
		if(orderbodyMap == null)
			orderbodyMap = new ArrayList<HashMap<String, String>>();
		orderbodyMap.add(0, newrow);
		// mContext must be the activity that holds bodyTable and footerTable, since
		// redrawBodyTable looks both up through it and casts it to Activity.
		DetailsFragment.redrawBodyTable(mContext);
	}

	/**
	 * Customer list with a type-ahead search box; a tap leads through the filter screen to the
	 * order details for that customer.
	 */
	public static class TitlesFragmentQuickOrdersByFilter extends ListFragment {
		EditText filterText;
		/**
		 * Last selected list position, saved and restored with the instance state under
		 * "curChoice".
		 */
		int mCurCheckPosition = 0;
		/**
		 * Position whose details the pane currently shows, -1 when none; showDetails compares it
		 * with the new selection to skip re-creating the same fragment.
		 */
		int mShownCheckPosition = -1;
		public SimpleCursorAdapter customers;
		DbProducts myDb;
		DbCustomers custDb;
		ListView lv;
		boolean mDualPane;
		
		/**
		 * Gives every tab the same background and then gives the current tab a second one, so the
		 * highlight follows the selection when this runs again from the tab change listener. With
		 * dinamColor true it uses Color1 and Color2, which DetailsFragment.onCreate switches when
		 * isInvalid is set; with false it uses two fixed colors.
		 */
		public static void setTabColor(TabHost tabhost, boolean dinamColor)
		{
			if (tabhost != null)
			{
				for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
				{
				    if (dinamColor) 
				    	tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(Color1));
				    else
				    	tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747"));
				    
				    // Each tab indicator must contain a TextView with android.R.id.title; its text
				    // is made white and allowed to wrap onto several lines.
				    TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				    tv.setTextColor(Color.WHITE);
				    tv.setGravity(Gravity.BOTTOM);
				    tv.setGravity(Gravity.CENTER_HORIZONTAL);
				    tv.setSingleLine(false);
				    tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				    tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				// Runs after the loop so the selected tab's background overrides the uniform one
				// just applied.
				if (dinamColor) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor(Color2));
				else tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF"));
			}
		}
		

		/**
		 * Runs for each search from the adapter's filter. A constraint starting with a comma
		 * matches the rest anywhere in the name, otherwise it matches as a prefix: "ab" becomes
		 * "ab%", ",ab" becomes "%ab%" and also matches "xaby". Results are sorted by the
		 * upper-cased name, so ordering ignores case.
		 */
		public Cursor getDirectoryList(CharSequence constraint) 
		{
			// Perform the query on the directory for words that start with the constraint text
			DbCustomers myDb = custDb;
			// One array element that holds two comma-separated names; SQLite receives it as the
			// column list, and the _id column is what the cursor adapter needs to supply row ids.
			String[] asColumnsToReturn = { "customers.customer_name,customers._id" };
	
			String nameField = "customer_name";
			String nameTable = "customers";

			// An empty constraint gives back the list's own query; any other keeps to the
			// company's active customers of the category or rating.
			if (constraint == null || constraint.length() == 0) {
				return filter.equals("Rating") ? myDb.fetchCustomersByRating(filterID) : myDb.fetchCustomersByCategory(filterID);
			}
			else {
				String value;
				// charAt(0) is reached only after the empty check above, so the constraint has at
				// least one character here.
				if (String.valueOf(constraint.charAt(0)).equals(",")){
					CharSequence filterSearch = constraint.subSequence(1, constraint.length());
					value = "%"+filterSearch.toString()+"%";
				}
				else
					value = constraint.toString() +"%";
				// filterID is an int, so concatenation yields a plain numeric literal; the name
				// pattern and the company id are passed as bound arguments instead.
				String byfilter = "";
				if(filter.equals("Category"))
					byfilter = " AND customer_categoryid = "+filterID;
				else if(filter.equals("Rating"))
					byfilter = " AND customer_rating = "+filterID;

				// The two ? markers take the name pattern and the current company id in that
				// order; customer_status=1 keeps only rows with that status.
				return myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, 
						nameField + " like ? AND customer_status=1 AND company_id = ?"+byfilter, new String[] { value, String.valueOf(iOrderDelegate.getInstance().getCompanyId()) }, null, null, "UPPER("+ nameField + ")");
			}
		}
		

		/**
		 * Each keystroke hands the whole text to the adapter's filter, which calls
		 * getDirectoryList through the FilterQueryProvider installed in onActivityCreated and
		 * swaps the returned cursor in for the old one.
		 */
		TextWatcher filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {   
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				customers.getFilter().filter(s.toString()); 
			}

		};


		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Opens the customer database, picks the initial cursor from filter, binds it to the
			// list and hooks the search box to the adapter's filter; the search box and the
			// details frame are looked up in the activity layout, not in this fragment.
			super.onActivityCreated(savedInstanceState);

			detailshown = false;

			DbCustomers myDb = new DbCustomers(getActivity());

			try {
				myDb.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			// Kept in custDb so getDirectoryList reuses this open connection and onDestroy can
			// close it.
			custDb = myDb;
			// c is the shared static on the outer class; if filter is neither value, c keeps
			// whatever cursor it held before, possibly null.
			if(QuickOrdersByFilter.filter.equals("Rating"))
				QuickOrdersByFilter.c = myDb.fetchCustomersByRating(QuickOrdersByFilter.filterID);
			if(QuickOrdersByFilter.filter.equals("Category"))
				QuickOrdersByFilter.c = myDb.fetchCustomersByCategory(QuickOrdersByFilter.filterID);
			

			String[] columns = new String[] { "customer_name" };
			int[] to = new int[] { R.id.customername, };

			// Each row uses the customerscell layout, with the customer_name column shown in
			// R.id.customername.
			customers = new SimpleCursorAdapter(getActivity(), R.layout.customerscell, QuickOrdersByFilter.c, columns, to );

			setListAdapter(customers);
			customers.setFilterQueryProvider(new FilterQueryProvider(){
				
					public Cursor runQuery(CharSequence constraint) 
					{
						return getDirectoryList(constraint);
					}
			
			});
			
			// The search box belongs to the activity's layout, so R.id.filter must exist there
			// before this fragment's activity is created.
			filterText = (EditText) getActivity().findViewById(R.id.filter);
			filterText.addTextChangedListener(filterTextWatcher);
			lv = getListView();
			lv.setFastScrollEnabled(true);
			lv.setBackgroundResource(R.drawable.bgtable);
			if (selectedTabList != 0)
			{
			}

			// Dual pane holds only when the details container exists and is visible; it decides
			// between replacing a fragment in place and starting DetailsActivity.
			View detailsFrame = getActivity().findViewById(R.id.details);
			mDualPane = detailsFrame != null
					&& detailsFrame.getVisibility() == View.VISIBLE;

			if (savedInstanceState != null) {
				// Restore last state for checked position.
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
				mShownCheckPosition = savedInstanceState.getInt("shownChoice",
						-1);
			}

			// Single choice mode lets setItemChecked in showDetails keep the tapped row
			// highlighted.
			if (mDualPane) {
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}

		}

		/**
		 * Closes the shared customer cursor, removes the search listener and closes the database;
		 * all steps sit in one try, so an exception in an earlier step skips the later ones and is
		 * dropped.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();

			try {
				if (myDb != null) myDb.close();
				QuickOrdersByFilter.c.close();
				filterText.removeTextChangedListener(filterTextWatcher);	
				custDb.close();
			} catch (Exception e) {
			}

		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("curChoice", mCurCheckPosition);
			outState.putInt("shownChoice", mShownCheckPosition);
		}
		
		/**
		 * Only the result code is examined; the request code is ignored. A result code of 0, which
		 * is Activity.RESULT_CANCELED, does nothing.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		    super.onActivityResult(requestCode, resultCode, data);
		    if (resultCode != 0)
		    {
		        switch(resultCode)
		        {
		            case (10) :
		            	// Result code 10 carries the filter screen's choices; they go into the
		            	// statics that DetailsFragment.onCreateView reads to build its query.
		            	Bundle bundle = data.getExtras();
		            	fromDate = bundle.getString("fromdate");
		            	toDate = bundle.getString("todate");
		            	qtaSel = bundle.getInt("qtafilter");
		            	priceSel = bundle.getInt("priceFilter");
		            	qtaValue = bundle.getString("qtafiltervalue");
		            	// Resetting to -1 makes showDetails replace the fragment even when the
		            	// same customer is tapped again, so new filter choices always reach the
		            	// screen.
		            	mShownCheckPosition = -1;
		            	// positionSaved was recorded in onListItemClick before the filter screen
		            	// started.
		            	showDetails(positionSaved);
		            	break;

		            case (25) :
		            	// Result code 25 only copies the tapped customer's id into the header id.
		            	idCustomer = customerID;
		            	break;

		        }
		    }
		}
		

		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
		{
			// Before any order is built, asks DbOrders for orders with argument 0; if at least one
			// row comes back an alert is shown and nothing else happens.
			DbOrders dbc = new DbOrders(getActivity().getApplicationContext());
			try {
				dbc.openDataBase();
			} 
			catch (SQLException sqle) {
				throw sqle;
			}

			Cursor tempc = dbc.fetchOrders(0);
			// The alert needs a non-null cursor with a first row; an empty or null cursor lets the
			// tap proceed.
			if (!(tempc==null) && tempc.moveToFirst() && tempc.getCount()>=1)
			{
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(mContext).create();
				alertDialog.setTitle("iOrder");
				alertDialog.setMessage(getString(R.string.alertOnOrdersMaxReached));
				// The first button opens a market: URI for this application's package; the second
				// only dismisses the dialog.
				alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
						startActivity(intent);
					}
				});
				alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
			else
			{
				// These statics must be set before the filter screen returns: positionSaved feeds
				// showDetails, checkNew 0 marks existing values, customerID comes from the row's
				// _id, and isInvalid false selects the default tab colors.
				positionSaved = position;
				inEdit = true;
				checkNew = 0;
				customerID = (int)id;
				isInvalid=false;
			    // Hides the keyboard the search box may have opened, using the list's window
			    // token, before the filter screen starts.
			    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(l.getWindowToken(), 0);
			    Intent intent = new Intent(getActivity(),QuickOrdersFilter.class);
			    // Started for a result with request code 10; the answer arrives in
			    // onActivityResult above.
			    startActivityForResult(intent,10);
			}
		}

		/**
		 * In dual pane the details fragment is replaced only when the selection changed, or when
		 * the filter screen returned new choices. In single pane a separate DetailsActivity
		 * is started every time.
		 */
		void showDetails(int index) {
			mCurCheckPosition  = index;
			detailshown = true;
			// Rebuilds the options menu so onCreateOptionsMenu runs again with detailshown and
			// inEdit both true and shows the editing items.
			getActivity().invalidateOptionsMenu();

			inEdit=true;
			if (mDualPane) {
				getListView().setItemChecked(index, true);

				// Only a changed position replaces the fragment; onActivityResult resets
				// mShownCheckPosition to -1 so a new filter result always counts as changed.
				if (mShownCheckPosition != mCurCheckPosition) {
					
					// Make new fragment to show this selection.
					DetailsFragment df = DetailsFragment.newInstance(index);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.details, df);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();

					// DetailsPanelView is static so openChoiceMenu can later open the context menu
					// registered on the details container here.
					DetailsPanelView = getActivity().findViewById(R.id.details);
					registerForContextMenu(DetailsPanelView);

					// Recorded after the commit so the next call for the same index, without a new
					// filter result, keeps the current fragment.
					mShownCheckPosition = index;
				}
				} else {
					// Otherwise we need to launch a new activity to display
					// the details fragment.
					Intent intent = new Intent();
					// DetailsActivity passes its extras, including "index", on to the fragment it
					// adds as arguments.
					intent.setClass(getActivity(), DetailsActivity.class);
					intent.putExtra("index", index);
					startActivity(intent);
				}
		}
	

		/**
		 * Cursor adapter whose rows show only the order date, converted from the stored
		 * year-month-day text to the device's short date format.
		 */
		class DateTimeCursorAdapter extends CursorAdapter {
			LayoutInflater mInflater;
			private int mTime;
			SimpleDateFormat sdf;

			DateTimeCursorAdapter(Context context, Cursor cursor) {
				super(context, cursor);
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Looked up once in the constructor; the cursor must contain the order_date column
				// for the lookups in bindView to work.
				mTime = cursor.getColumnIndex(OrdersMetaData.ORDER_DATE);
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}

			// The newView method is used to inflate a new view and return it,
			// you don't bind any data to the view at this point.
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return mInflater.inflate(R.layout.orderscell, parent, false);
			}

			// The bindView method is used to bind all data to a given view
			// such as setting the text on a TextView.
			@Override
			public void bindView(View row, Context context, Cursor cursor) {
				// Format the order date with the device date format
				TextView tvLabel = (TextView) row.findViewById(R.id.orderdescription);
				String date = "";

				// If parsing fails the stack trace is printed and date stays empty, so the row
				// shows no text rather than the raw value.
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = dateFormat.format(curFormater.parse(cursor.getString(mTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				tvLabel.setText(date);
			}
		}

	}

	/**
	 * Builds the quick order in three tab tables (header, body, footer) that live in the
	 * activity's layout, so every step finds its views through the activity rather than through
	 * this fragment's own view.
	 */
	public static class DetailsFragment extends Fragment {

		public static DetailsFragment newInstance(int index) {
			// The index is stored under "index" in the arguments.
			DetailsFragment f = new DetailsFragment();

			// Supply index input as an argument.
			Bundle args = new Bundle();
			args.putInt("index", index);
			f.setArguments(args);

			return f;
		}


		@Override
		public void onConfigurationChanged(Configuration newConfig) { 
   			super.onConfigurationChanged(newConfig); 

			loadData(getActivity());
			
  			//need to re-register the listener, since we have redrawn all txt views
			registerForContextMenu(DetailsPanelView);

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Colors are set before onCreateView paints the tabs; isInvalid, reset to false on
			// every list tap, switches to the alternative pair.
			Color1 = "#474747";
			Color2 = "#0000FF";
			if (isInvalid)
			{
				Color1 = "#CD3333";
				Color2 = "#8B2323";
			}
			// Empties the body list, so rows from an earlier customer are dropped; onCreateView
			// then fills it again from the database.
			orderbodyMap = null;
			orderbodyMap = new ArrayList<HashMap<String, String>>();
			// checkNew 1 makes loadData show zero totals and today's dates instead of parsing
			// stored values.
			checkNew=1;
			inEdit=true;
			// Runs before this fragment has a view, so the header, body and footer tables must
			// already be present in the activity's layout.
			loadData(getActivity());
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			
			TableRow rowg;
			
			// tabHost is static and onCreate of the activity sets it to null, so tabs are added
			// only once per activity and later fragments reuse them rather than adding three more.
			if(tabHost==null){
				tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);

				tabHost.setup();

				//create tab for header
				TabHost.TabSpec spec1 = tabHost.newTabSpec("header");
				spec1.setIndicator(getString(R.string.order_header));
				spec1.setContent(R.id.headerTable);

				//create tab for orderbody
				TabHost.TabSpec spec2 = tabHost.newTabSpec("body");
				spec2.setIndicator(getString(R.string.order_orderbody));
				spec2.setContent(R.id.bodyTable);

				//create tab for footer
				TabHost.TabSpec spec3 = tabHost.newTabSpec("footer");
				spec3.setIndicator(getString(R.string.order_footer));
				spec3.setContent(R.id.footerTable);

				//add the three tabs
				tabHost.addTab(spec1);
				tabHost.addTab(spec2);
				tabHost.addTab(spec3);
			}

			// Opens on the body tab, index 1 of header, body, footer.
			tabHost.setCurrentTab(1);

			TitlesFragmentQuickOrdersByFilter.setTabColor(tabHost, true);			
			for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
			{
				// Every tab indicator gets a fixed height of 50 pixels.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50;
			}
			// Repaints all tabs on each change so the highlight color moves to the new current
			// tab.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					TitlesFragmentQuickOrdersByFilter.setTabColor(tabHost, true);
				}
			});
			
			// When there is no container the method returns before any database loading, so the
			// header fields and body rows stay unfilled.
			if (container == null) {
				return null;
			}

			// The fragment's own view is this empty ScrollView; everything visible is written into
			// the activity's tables.
			ScrollView scroller = new ScrollView(getActivity());

			// Called again so the header rows exist before rows 3 to 9 are filled below.
			loadData(getActivity());

			TableLayout headerTable = (TableLayout) getActivity().findViewById(R.id.headerTable);

			DbCustomers dbCust = new DbCustomers(getActivity());

			dbCust.openDataBase();

			// The first row of the customer record supplies the currency, main price list, payment
			// and ship method ids read below.
			Cursor c = dbCust.selectCustomer(customerID);
			c.moveToFirst();

			// idCustomer mirrors customerID so the popups, the add-product button and done() all
			// see the chosen customer.
			idCustomer=customerID;

			//Customer Description
			dbCust.openDataBase();
			// Header row positions follow headerTitles in loadData: 3 customer, 4 currency, 5
			// price list, 8 ship method, 9 payment; child 1 of each row is the EditText.
			TableRow rowCustomer = (TableRow) headerTable.getChildAt(3);
			String text = dbCust.getCustomerDescription(customerID);
			EditText custeditText = (EditText) rowCustomer.getChildAt(1);
			custeditText.setText(text);

			//Currency 
			idCurrency = c.getInt(c.getColumnIndex("customer_currencyid"));
			rowg = (TableRow) headerTable.getChildAt(4);
			dbCust.openDataBase();
			text = dbCust.getCurrencyDescription(idCurrency);
			custeditText = (EditText) rowg.getChildAt(1);
			custeditText.setText(text);

			//List 
			idList = c.getInt(c.getColumnIndex("customer_mainpricelistid"));
			rowg = (TableRow) headerTable.getChildAt(5);
			dbCust.openDataBase();
			text = dbCust.getListDescription(idList);
			custeditText = (EditText) rowg.getChildAt(1);
			custeditText.setText(text);

			//payement 
			idPayment = c.getInt(c.getColumnIndex("customer_paymentthermid"));
			rowg = (TableRow) headerTable.getChildAt(9);
			dbCust.openDataBase();
			text = dbCust.getPaymentDescription(idPayment);
			custeditText = (EditText) rowg.getChildAt(1);
			custeditText.setText(text);

			//Shipmethod
			idShipmethod = c.getInt(c.getColumnIndex("customer_mainshipmethodid"));
			rowg = (TableRow) headerTable.getChildAt(8);
			dbCust.openDataBase();
			text = dbCust.getShipmethodDescription(idShipmethod);
			custeditText = (EditText) rowg.getChildAt(1);
			custeditText.setText(text);
			c.close();
			dbCust.close();

			//****BODY***

			DbOrders dbO = new DbOrders(getActivity());
			Locale LocaleDevice = Locale.getDefault();
			// The device's decimal separator, needed to turn a typed quantity into the dot form
			// SQL expects.
			String localdecimalseparator = Character.toString(new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());
			String priceFilter="";
			String qtaFilter="";
			String dateFilter="";
			
			// Choice 0 takes the current price from the customer's main price list, choice 1
			// averages past unit prices, choice 2 takes the latest price the customer paid, the
			// row with the highest orderbody._id. The @CUSID and @PROID markers are left in the
			// text as written; nothing in this method substitutes them.
			if (priceSel == 0) priceFilter= " (select listprice_value from listprices where listprice_productid = orderbody_productid AND listprice_listid = (select customer_mainpricelistid from customers where _id = @CUSID) ) AS orderbody_unitpricevalue  ";
			else if (priceSel == 1) priceFilter = "avg(orderbody_unitpricevalue) AS orderbody_unitpricevalue";
			else if (priceSel == 2) priceFilter = " (select orderbody_unitpricevalue from orderbody JOIN orderheaders ON orderbody_orderid = orderheaders._id where orderbody_productid = @PROID and order_customerid = @CUSID ORDER BY orderbody._id DESC LIMIT 1 ) AS orderbody_unitpricevalue";			
			//include the listid field
			String listidQuery = ",orderbody_listid ";
			// The list id column is appended to every price choice, so the query always returns
			// orderbody_listid.
			priceFilter = priceFilter + listidQuery;
			
			// Choice 0 selects a constant quantity, 1 the average past quantity and 2 the summed
			// past quantity. For a constant, a comma locale turns "2,5" into "'2,5' AS productqty"
			// and the replace below gives "'2.5' AS productqty".
			if (qtaSel == 0)
			{
				String qtaString;
				if (qtaValue.length()>0) qtaString= sqlLiteral(qtaValue) + " AS productqty"; 
				else 	
				{
					String defqta =	PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("defaultproductqty", "1");
					qtaString= sqlLiteral(defqta) + " AS productqty";
				}
				if(qtaValue.equals("") || qtaValue == null || qtaValue.length() == 0)
				{
					String defqta =	PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("defaultproductqty", "1");
					qtaString= sqlLiteral(defqta) + " AS productqty";
				}
				// The replace runs over the whole fragment, which is safe here because " AS
				// productqty" contains no comma or other separator character.
				if(!localdecimalseparator.equals(".")) qtaString = qtaString.replace(localdecimalseparator, ".");
				qtaFilter = ","+qtaString;
			}
			else if (qtaSel == 1) qtaFilter= ", avg(orderbody_productqty) AS productqty";
			else if (qtaSel == 2) qtaFilter= ", sum(orderbody_productqty) AS productqty";
			
			// Each bound adds an order_date comparison against a quoted literal; sqlLiteral
			// doubles any single quote in the value.
			if(fromDate.length()>0)
			{
				dateFilter = dateFilter + "AND orderheaders.order_date >= "+sqlLiteral(fromDate); 
			}
			
			if(toDate.length()>0)
			{
				dateFilter = dateFilter + "AND orderheaders.order_date <= "+sqlLiteral(toDate);
			}
			
			// The returned cursor must contain productqty, orderbody_unitpricevalue and
			// orderbody_productid, which the loop reads by name.
			orderbodyCursor = dbO.selectQuickOrderBodyForCustomer(customerID,qtaFilter,priceFilter,dateFilter);

			if(orderbodyCursor!=null){
				if (orderbodyCursor.moveToFirst()) {
					if(orderbodyCursor.getCount()>0){
						orderbodyCursor.moveToFirst();

						// Each past line becomes a body row built by
						// ProductsPopup.getOrderRowValues and is inserted at the top, so the
						// cursor's order ends up reversed in the table.
						for(int i =0; i<orderbodyCursor.getCount(); i++){
							String qta = orderbodyCursor.getString(orderbodyCursor.getColumnIndex("productqty"));									
							// The price column must hold numeric text; Float.valueOf throws on
							// null or non-numeric values.
							float unit = Float.valueOf(orderbodyCursor.getString(orderbodyCursor.getColumnIndex("orderbody_unitpricevalue")));	
							int prodid = orderbodyCursor.getInt(orderbodyCursor.getColumnIndex("orderbody_productid"));	
							addNewBodyRow(ProductsPopup.getOrderRowValues(0, qta, prodid, customerID, idList, unit, getActivity()));
							orderbodyCursor.moveToNext();
						}
					}
				}
			}
			if (orderbodyCursor != null)
				orderbodyCursor.close();
			dbO.close();
			// Called even when no rows were added, so the add-product row and the footer totals
			// are always drawn once here.
			redrawBodyTable(getActivity());
			return scroller;
		}

		/**
		 * Wraps a value in single quotes and doubles any quote inside it, so it's becomes 'it''s'
		 * and the value cannot end the literal early.
		 */
		private static String sqlLiteral(String value) {
			return "'" + value.replace("'", "''") + "'";
		}
		
		/**
		 * Rebuilds header and footer from a fresh 30-entry details list and the body from
		 * orderbodyMap. The list holds the salesperson id at 2 and today's date at 6 and 7, with
		 * every other entry empty; each table is emptied first so repeated calls never stack rows.
		 */
		public static void loadData(final Context context){
			final ArrayList<String> orderDetails = new ArrayList<String>();

			//set decimal separator
			Locale LocaleDevice = Locale.getDefault();
			final String localdecimalseparator = Character.toString(new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());

			// The 30 slots keep the footer lookups in range, since the highest index read is 20
			// (causals row 4 plus 11 plus 5).
			for(int i =0 ; i<30; i++)
			{
				switch(i)
				{
				case 0:
				{
					orderDetails.add("");
					break;
				}
				case 1:
				{
					orderDetails.add("");
					break;
				}
				case 2:
				{
					// Read from the default shared preferences under "salespersonid", with
					// "SALE0000" when unset.
					String salespersonid=PreferenceManager.getDefaultSharedPreferences(context).getString("salespersonid", "SALE0000");
					orderDetails.add(salespersonid);
					break;
				}

				case 3:
				{
					orderDetails.add("");
					break;
				}

				case 4:
				{
					orderDetails.add("");
					break;
				}

				case 5:
				{
					orderDetails.add("");
					break;
				}

				case 6:
				{
					// Today's date is formatted to year-month-day and parsed back to drop the time
					// of day, then shown in the device's short date format; entry 7 repeats this.
					Calendar cal = Calendar.getInstance();
					DateFormat df = android.text.format.DateFormat.getDateFormat(context);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date dateValue = null;
					try
					{
						dateValue = dateFormat.parse(dateFormat.format(cal.getTime()));
					} catch (ParseException e1)
					{
						e1.printStackTrace();
					}
					orderDetails.add(df.format(dateValue));
				
					break;
				}

				case 7:
				{
					Calendar cal = Calendar.getInstance();
					DateFormat df = android.text.format.DateFormat.getDateFormat(context);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date dateValue = null;
					try
					{
						dateValue = dateFormat.parse(dateFormat.format(cal.getTime()));
					} catch (ParseException e1)
					{
						e1.printStackTrace();
					}
					orderDetails.add(df.format(dateValue));
					break;
				}

				case 8:
				{
					orderDetails.add("");
					break;
				}
				case 9:
				{
					orderDetails.add("");
					break;
				}
				default:
				{
					orderDetails.add("");
					break;
				}
				}
			}

			// Row i of the header table shows headerTitles[i], and onCreateView, both
			// onActivityResult handlers, done() and the date listener address rows by these
			// positions, so reordering this array changes which row each of them writes or reads.
			String[] headerTitles= new String[11];
			headerTitles[0]=context.getString(R.string.order_description);
			headerTitles[1]=context.getString(R.string.order_extcode);
			headerTitles[2]=context.getString(R.string.order_salespersonid); 
			headerTitles[3]=context.getString(R.string.order_customer); 
			headerTitles[4]=context.getString(R.string.order_currency); 
			headerTitles[5]=context.getString(R.string.order_list); 
			headerTitles[6]=context.getString(R.string.order_date); 
			headerTitles[7]=context.getString(R.string.order_deliverydate); 
			headerTitles[8]=context.getString(R.string.order_shipmethod); 
			headerTitles[9]=context.getString(R.string.order_paymenttherm);
			headerTitles[10]=context.getString(R.string.order_notes);

			// Entry 4 is never shown as a label; that slot becomes the inflated causals row. The
			// footer ends up as 0 discount, 1 tax, 2 total without tax, 3 total, 4 causals, 5
			// other discount, 6 paid, 7 general total, the positions recalculateTotals,
			// calculateCausalTotals and done() read.
			String[] footerTitles = new String[7];
			footerTitles[0]=context.getString(R.string.order_discountvalue);
			footerTitles[1]=context.getString(R.string.order_taxvalue);
			footerTitles[2]=context.getString(R.string.order_totalamountfooterwotax);
			footerTitles[3]=context.getString(R.string.order_totalamountfooter);
			footerTitles[4]="S";
			footerTitles[5]=context.getString(R.string.order_otherdiscountvalue);
			footerTitles[6]=context.getString(R.string.order_payedvalue);

			//header table
			View view= ((Activity) context).findViewById(R.id.details);
			view.setBackgroundColor(Color.TRANSPARENT);

			final TableLayout headerTable = (TableLayout) ((Activity) context).findViewById(R.id.headerTable);
			// Emptying the table first lets this method run again without duplicating rows.
			headerTable.removeAllViews();
			headerTable.invalidate();

			headerTable.setColumnStretchable(1, true);
			headerTable.setColumnStretchable(0, true);

			for(int i=0; i< headerTitles.length; i++)
			{
				// Converts 4 dp to pixels for the current density; at density 2.0 the padding is 8
				// pixels.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
				TableRow tr=new TableRow(context);
				// Each header row and its label get a fixed height of 60 pixels.
				TableRow.LayoutParams trps= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,60);
				tr.setLayoutParams(trps);
				TextView tv = new TextView(context);
				tv.setText(headerTitles[i]);
				TableRow.LayoutParams tvps= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,60);
				tv.setLayoutParams(tvps);
				tv.setTextAppearance(context, R.style.TableLeftTextViewStyle);
				tv.setGravity(Gravity.LEFT);
				tv.setGravity(Gravity.CENTER_VERTICAL);

				//padding for the label
				tv.setPadding(padding, padding, padding, padding);

				// Row 9 opens the payment terms popup. Rows 3 to 8 open a picker or a date
				// dialog when tapped, and the remaining rows are typed text, where row 2 is
				// read-only and row 10 is multi-line.
				if (i==9)  {
					// Payment row: not focusable so a tap opens the payment popup instead of the
					// keyboard; disabled when not editing, and a disabled view does not receive
					// the click.
					EditText pn = new EditText(context);
					pn.setTextAppearance(context, R.style.EditRightStyle);
					pn.setText(orderDetails.get(i));
					pn.setGravity(Gravity.RIGHT);
					pn.setEnabled(inEdit);
					pn.setFocusable(false);
					if(pn.isEnabled())
					{
						if(pn.getText().length() == 0){
							pn.setHint(tv.getText());
						}
					}

					pn.setBackgroundColor(Color.TRANSPARENT);
					// Started through the activity with request code 1, so the result reaches the
					// activity's onActivityResult, which maps result code 5 to header row 9.
					pn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							((Activity) context).startActivityForResult(new Intent(context, PaymentThermsPopup.class), 1);
						}
					});
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tv);
					tr.addView(pn);
				}
				else if (i>=3 && i<=9) 
				{
					// Rows 3 to 8 behave like the payment row: not focusable and enabled only
					// while editing, with the label as hint while the field is empty.
					final EditText et = new EditText(context);
					et.setTextAppearance(context, R.style.EditRightStyle);
					et.setText(orderDetails.get(i));
					et.setGravity(Gravity.RIGHT);
					et.setEnabled(inEdit);
					et.setFocusable(false);
					if(et.isEnabled())
					{
						if(et.getText().length() == 0){
							et.setHint(tv.getText());
						}
					}
					et.setBackgroundColor(Color.TRANSPARENT);
					// For existing orders the shown text is parsed as year-month-day and
					// reformatted for the device; a new order keeps the already formatted date of
					// today.
					if(i==6 || i==7)
					{
						DateFormat df = android.text.format.DateFormat.getDateFormat(context);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

						Date dateValue = null;
						if(checkNew!=1)
						{
							try
							{
								dateValue = dateFormat.parse(et.getText().toString());
							} catch (ParseException e)
							{
								e.printStackTrace();
							}
							et.setText(df.format(dateValue));
						}

						
					}
					
					// Copied into a final local so the click listener knows which row it belongs
					// to.
					final int index = i;
					et.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent intent = null;
							// Rows 3, 4, 5 and 8 open a picker started for result with request
							// code 1; rows 6 and 7 record the target row in dateselectedindex and
							// show the date dialog, whose listener writes into that row.
							switch(index)
							{
							case 3:  
								intent = new Intent(context, CustomersPopup.class);
								break;
							case 4: 
								intent = new Intent(context, CurrenciesPopup.class);
								break;
							case 5:
								intent = new Intent(context ,ListsPopup.class);
								break;
							case 6: 
								dateselectedindex =6;
								Calendar c = Calendar.getInstance();
								c.get(Calendar.YEAR);
								c.get(Calendar.MONTH);
								c.get(Calendar.DAY_OF_MONTH);
								((Activity) context).showDialog(DATE_DIALOG_ID);
								break;
							case 7: 
								dateselectedindex =7;
								((Activity) context).showDialog(DATE_DIALOG_ID);
								break;
							case 8: 
								intent = new Intent(context, ShipMethodsPopup.class);
								break;
							}

							// Only the picker rows create an intent; the date rows leave it null
							// and rely on the dialog.
							if(intent != null)
								((Activity) context).startActivityForResult(intent, 1);						
						}
					});

					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tv);
					tr.addView(et);

				}
				else
				{
					// Rows 0, 1, 2 and 10 are typed text and can take focus in touch mode, unlike
					// the picker rows.
					final EditText et = new EditText(context);
					et.setFocusableInTouchMode(true);
					et.setText(orderDetails.get(i));
					et.setImeOptions(27);
					et.setTextAppearance(context, R.style.EditRightStyle);
					et.setGravity(Gravity.RIGHT);

					
					//the salesperson field is read-only
					if(i==2 )
						et.setEnabled(false);
					else
						et.setEnabled(inEdit);
					et.setBackgroundColor(Color.TRANSPARENT);
					TableRow.LayoutParams edps= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
					et.setLayoutParams(edps);
					et.setPadding(padding, padding, padding, padding);

					if(et.isEnabled())
					{
						et.setBackgroundColor(Color.TRANSPARENT);
						if(et.getText().length() == 0){
							et.setHint(tv.getText());
						}
					}

					// The notes row accepts multi-line text, so Enter inserts a new line there;
					// the other typed rows get the key listener below.
					if (i==10) 
					{
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					}
					else
					{
						// On key-down, Enter hides the keyboard and is consumed so no newline is
						// typed; every other key and every key-up returns false and is handled
						// normally.
						et.setOnKeyListener(new View.OnKeyListener() {

							@Override
							public boolean onKey(View arg0, int arg1, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									boolean handled = false;
									switch (arg1) {

									case KeyEvent.KEYCODE_ENTER:{
										InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
										handled = true;
										break;
									}

									default : break;

									}// end switch

									return handled;
								} // end if

								return false;
							}
						});
					}

					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tv);
					tr.addView(et);
				}
				headerTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}

			//footer table
			TableLayout footerTable = (TableLayout) ((Activity) context).findViewById(R.id.footerTable);
			footerTable.removeAllViews();
			footerTable.invalidate();

			footerTable.setColumnStretchable(1, true);
			footerTable.setColumnStretchable(0, true);


			// Existing orders read footer row i from entry i+11, the causals row from entries 15,
			// 18, 19 and 20, and the three running totals from 11, 12 and 17; new orders skip
			// parsing and show zeros.
			if (checkNew != 1)
			{
				totalorderdiscount = Double.parseDouble(orderDetails.get(11));
				totalordervat = Double.parseDouble(orderDetails.get(12));
				totalorderpayed = Double.parseDouble(orderDetails.get(17));
			}

			for(int i=0; i<footerTitles.length; i++)
			{
				if(i!=4)
				{
					TableRow tr= new TableRow(context);
					TableLayout.LayoutParams trps= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT); 
					tr.setLayoutParams(trps);
					TextView tv = new TextView(context);
					tv.setText(footerTitles[i]);
					// getWidth() is 0 until the table has been laid out, so on the first build the
					// label width computed here is 0.
					TableRow.LayoutParams tvps= new TableRow.LayoutParams(footerTable.getWidth()/2,60); 
					tv.setLayoutParams(tvps);
					tv.setTextAppearance(context, R.style.TableLeftTextViewStyle);
					tv.setGravity(Gravity.LEFT);
					tv.setGravity(Gravity.CENTER_VERTICAL);

					final EditText et = new EditText(context);
					et.setGravity(Gravity.RIGHT);
					// The other discount row shows a percent: the percent formatter multiplies by
					// 100, so a stored 0.1 is shown as 10%, and a new order shows 0%.
					if(i == 5)					
					{

						if (checkNew != 1)
						{
							otherDiscountValue = Double.parseDouble(orderDetails.get(i+11));
							et.setText(NumberFormat.getPercentInstance().format(
									Float.valueOf(orderDetails.get(i+11))));
						}
						else
						{
							otherDiscountValue = 0;
							et.setText(NumberFormat.getPercentInstance().format(0f));
						}
						// Confirming the other discount field reads it as a number after removing
						// "%", then recomputes the totals.
						et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId, 
									KeyEvent event) {
								// Confirming reads the typed text without "%" as the percent
								// itself: "10%" gives 10, and recalculateTotals then takes 10% off
								// the total without tax.
								otherDiscountValue = Double.parseDouble(
										v.getText().toString().replace("%", ""));
								recalculateTotals(context);
								return false;
							}
						});
					} 
					else

					{
						// Every other footer row shows a currency amount, zero for a new order.
						if (checkNew != 1)
						{
							String valueFormatted = NumberFormat.getCurrencyInstance().format(
									Float.valueOf(orderDetails.get(i+11)));	
							et.setText(valueFormatted);
						}
						else
						{
							String valueFormatted = NumberFormat.getCurrencyInstance().format(0f);	
							et.setText(valueFormatted);
						}

					}

					et.setTextAppearance(context, R.style.EditRightStyle);
					et.setGravity(Gravity.RIGHT);
					// Only other discount (row 5) and paid (row 6) are editable; the remaining
					// rows are computed and stay disabled.
					if(i==5 || i==6)
						et.setEnabled(inEdit);
					else
						et.setEnabled(false);
					TableRow.LayoutParams edps= new TableRow.LayoutParams(footerTable.getWidth()/2,60); 
					et.setLayoutParams(edps);

					if(et.isEnabled())
					{
						et.setBackgroundColor(Color.TRANSPARENT);
						if(et.getText().length() == 0){
							et.setHint(tv.getText());
						}
					}

					// Enter hides the keyboard on key-down and is consumed, as in the header rows.
					et.setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View arg0, int arg1, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN)
							{
								boolean handled = false;
								switch (arg1)
								{

								case KeyEvent.KEYCODE_ENTER:
								{
									InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
									handled = true;
									break;
								}

								default : break;

								}// end switch

								return handled;
							} // end if

							return false;
						}
					});

					// Rows 5 and 6 get a numeric keyboard that also allows a decimal point.
					switch(i)
					{
					case 5: 
						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
					case 6:
						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
					}

					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tv);
					tr.addView(et);

					footerTable.addView(tr, new TableLayout.LayoutParams(footerTable.getWidth(), TableLayout.LayoutParams.WRAP_CONTENT));
				}
				else
				{
					//custom row for causals

					LayoutInflater inflater_ = ((Activity) context).getLayoutInflater();
					// The causals row must contain fsales, ffrees, fdiscounts and frefunds;
					// calculateCausalTotals finds them again as footer child 4.
					TableRow tr_= (TableRow) inflater_.inflate(R.layout.detailordercausalsrow, footerTable, false); 

					int totalwidth= (footerTable.getWidth()-128-20)/4;

					TextView sValue = (TextView) tr_.findViewById(R.id.fsales);
					TextView fValue = (TextView) tr_.findViewById(R.id.ffrees);
					TextView dValue = (TextView) tr_.findViewById(R.id.fdiscounts);
					TextView rValue = (TextView) tr_.findViewById(R.id.frefunds);

					if (checkNew != 1)
					{
						sValue.setText(NumberFormat.getCurrencyInstance().format(
								Float.valueOf(orderDetails.get(i+11))));		
						fValue.setText(NumberFormat.getCurrencyInstance().format(
								Float.valueOf(orderDetails.get(i+11+3))));		
						dValue.setText(NumberFormat.getCurrencyInstance().format(
								Float.valueOf(orderDetails.get(i+11+4))));		
						rValue.setText(NumberFormat.getCurrencyInstance().format(
								Float.valueOf(orderDetails.get(i+11+5))));		
					} 
					else
					{
						// A new order shows zero for all four causal totals.
						sValue.setText(NumberFormat.getCurrencyInstance().format(0L));		
						fValue.setText(NumberFormat.getCurrencyInstance().format(0L));		
						dValue.setText(NumberFormat.getCurrencyInstance().format(0L));		
						rValue.setText(NumberFormat.getCurrencyInstance().format(0L));		
					}
					tr_.setBackgroundResource(R.drawable.bgcell);
					footerTable.addView(tr_, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}

			//General Total Row
			TableRow tr= new TableRow(context);
			TableLayout.LayoutParams trps= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT); 
			tr.setLayoutParams(trps);
			TextView tv = new TextView(context);
			tv.setText(context.getString(R.string.order_generalTotal));
			TableRow.LayoutParams tvps= new TableRow.LayoutParams(footerTable.getWidth()/2,60); 
			tv.setLayoutParams(tvps);
			tv.setTextAppearance(context, R.style.TableLeftTextViewStyle);
			tv.setGravity(Gravity.LEFT);
			tv.setGravity(Gravity.CENTER_VERTICAL);

			EditText et = new EditText(context);
			et.setGravity(Gravity.CENTER);				
			et.setEnabled(false);
			et.setText(NumberFormat.getCurrencyInstance().format(totalGeneral));

			tr.setBackgroundResource(R.drawable.bgcell);
			tr.addView(tv);
			tr.addView(et);

			footerTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

			//body table

			TableLayout bodyTable = (TableLayout) ((Activity) context).findViewById(R.id.bodyTable);
			bodyTable.removeAllViews();
			bodyTable.invalidate();

			if (inEdit)
			{
				LayoutInflater addinflater = ((Activity) context).getLayoutInflater();
				TableRow row;
				if (orderbodyMap != null)
				{
					if (orderbodyMap.size()>0)
					{
						row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					}
					else
					{
						row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					}
				}
				else
				{
					row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
				}

				Button addbtn = (Button) row.findViewById(R.id.addproductbutton);

				// Opens ProductsPopup for a result with request code 1, passing the header's price
				// list, the customer and the quickOrder and isByFilter flags.
				addbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductsPopup.class);
						Bundle bundle = new Bundle();
						bundle.putInt("listID", idList);
						bundle.putInt("customerID", idCustomer);
						bundle.putBoolean("quickOrder", true);
						bundle.putBoolean("isByFilter", true);
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent, 1);
					}
				});
				bodyTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

			}

			// One table row per list entry, in list order; unlike redrawBodyTable, this method
			// does not recompute the totals afterwards.
			if(orderbodyMap != null){
					for(int i =0; i<orderbodyMap.size(); i++){
						final HashMap<String, String> bodyrow = orderbodyMap.get(i);
						LayoutInflater inflater_ = ((Activity) context).getLayoutInflater();
						TableLayout v= (TableLayout) inflater_.inflate(R.layout.quickorderbodyrow, bodyTable, false); 	

						Button deletebtn = (Button) v.findViewById(R.id.ButtonDelete); 
						final int index = i;
						if (inEdit==false)
						{
							deletebtn.setVisibility(View.GONE);
							v.removeView(deletebtn);
						}
						else
						{
							deletebtn.setVisibility(View.VISIBLE);
							deletebtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The captured index stays correct because the whole table is
									// rebuilt after each removal: deleting B from A, B, C redraws
									// C at index 1 with a fresh listener.
									orderbodyMap.remove(index);
									DetailsFragment.redrawBodyTable(context);
								}
							});
						}
						TextView prodname = (TextView) v.findViewById(R.id.prodname);
						prodname.setText(bodyrow.get("orderbody_productname"));

						TextView qtalabel = (TextView) v.findViewById(R.id.qta_label);
						qtalabel.setTextColor(Color.rgb(128, 0, 0));

						final EditText qta = (EditText) v.findViewById(R.id.qta);								
						qta.setText(bodyrow.get("orderbody_productqty"));
						// A zero quantity is shown as an empty field so the user can type a value
						// without deleting the 0 first.
						if(qta.getText().toString().equals("0"))
							qta.setText("");
						
						qta.setTextColor(Color.rgb(128, 0, 0));
						qta.setBackgroundColor(android.graphics.Color.LTGRAY);
						// Accepts digits plus the device's decimal separator only; in a comma
						// locale a typed dot is rejected.
						class NumericDigitsKeyListener extends DigitsKeyListener 
						{
							@Override
							protected char[] getAcceptedChars()
							{
								char[] acceptedCharacters = new char[] { '0', '1', '2', '3', '4','5', '6', '7', '8','9', localdecimalseparator.charAt(0)};                
								return acceptedCharacters;
							}

							@Override
							public int getInputType ()
							{    
								return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
							}
						}
						qta.setKeyListener(new NumericDigitsKeyListener());
						final int thisrow = i;
						final Context thisContext = context;
						qta.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {

								// The event is null when the soft keyboard's action key triggers
								// this, so the keyboard is hidden in that case as well as on
								// key-down.
								if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
								{
									InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(qta.getWindowToken(), 0);
								}
								HashMap<String, String> bodyrow = orderbodyMap.get(thisrow);
								// "2,5" becomes "2.5" and an empty field becomes "0" before it is
								// stored; reloadBodyRow (child thisrow+1) then recomputes the row
								// and puts the stored "2.5" back into the field, replacing the
								// currency text set just before.
								String currentText = qta.getText().toString().replace(localdecimalseparator, ".");
								if (currentText.length() == 0) currentText = "0";
								bodyrow.put("orderbody_productqty",currentText);
								String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentText));
								qta.setText(newtest);
								reloadBodyRow(thisrow+1, true, thisContext);
								recalculateTotals(context);
								calculateCausalTotals(context);								
								return false;
							}
						});

						// The pre-tax and gross totals come from the row's map and must be numeric
						// text for Float.valueOf.
						TextView totwotax = (TextView) v.findViewById(R.id.totwotax);
						String totwotaxFormatted = NumberFormat.getCurrencyInstance()
								.format(Float.valueOf(bodyrow.get("orderbody_totalamountwotax")));	
						totwotax.setText(totwotaxFormatted);
						totwotax.setTextColor(Color.rgb(128, 0, 0));

						TextView totwtax = (TextView) v.findViewById(R.id.totwtax);
						String totwtaxFormatted = NumberFormat.getCurrencyInstance()
								.format(Float.valueOf(bodyrow.get("orderbody_totalamount")));
						totwtax.setText(totwtaxFormatted);
						totwtax.setTextColor(Color.rgb(128, 0, 0));

						Button listButton = (Button) v.findViewById(R.id.listbutton);
						Button causalButton = (Button) v.findViewById(R.id.causalbutton);
						causalButton.setTag("CausalBtn");
						listButton.setTag("ListBtn");

						if (inEdit==true)
						{
							final Context popupContext = context;
							final int deleteindex = index;
							// Opens BodyCausalsPopup with the row's pre-tax total as "RowValue";
							// its result code 20 with "CausalType" is handled in the activity's
							// onActivityResult.
							causalButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									rowInEditing = deleteindex;
									Intent intent = new Intent(popupContext, BodyCausalsPopup.class);
									Bundle bundle = new Bundle();
									bundle.putFloat("RowValue", Float.parseFloat(orderbodyMap.get(rowInEditing).get("orderbody_totalamountwotax"))); 
									intent.putExtras(bundle);
									((Activity)popupContext).startActivityForResult(intent, 1);
								}
							});

							// Opens BodyListsPopup with the row's product id; result code 21
							// returns "listid" and "listvalue", applied through changeRowList.
							listButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									rowInEditing = index;
									Intent intent = new Intent(popupContext, BodyListsPopup.class);
									Bundle bundle = new Bundle();
									bundle.putInt("ProductID", Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid")));
									intent.putExtras(bundle);
									((Activity)popupContext).startActivityForResult(intent, 1);
								}
							});
						}

						if (inEdit==true)
						{
							final int detailindex = index;
							final Context thiscontext = context;
							// Opens DetailOrderBodyPopover with the row's map as the serializable
							// extra "currentrow"; result code 22 returns the edited map, which
							// replaces the row.
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									rowInEditing = detailindex;
									Intent intent = new Intent(thiscontext, DetailOrderBodyPopover.class);
									intent.putExtra("currentrow", orderbodyMap.get(rowInEditing));
									((Activity)thiscontext).startActivityForResult(intent, 1);
								}
							});
						}
						// A long press shows how much of the product the customer bought lately.
						v.setOnLongClickListener(new View.OnLongClickListener() {
							// Registered whether or not the order is being edited; rowForSold
							// records the row before handing it to QuickOrders.DetailsFragment.
							@Override
							public boolean onLongClick(View view) {
								rowForSold = index;
								QuickOrders.DetailsFragment.openProductSold(context, orderbodyMap.get(rowForSold), idCustomer);
								return true;
							}
						});

						// The list button shows the row's price list id. Causal types 1 to 4 get
						// the letters S, F, D, R and their backgrounds; any other value is drawn
						// like a sale without changing the stored type.
						String rowlistid = bodyrow.get("orderbody_listid");
						int causalid = Integer.parseInt(bodyrow.get("orderbody_typeid"));
						listButton.setText(rowlistid);
						if (causalid == 1)
						{
							causalButton.setText("S");
							causalButton.setBackgroundResource(R.drawable.empy_green);
						}
						else if (causalid == 2)
						{
							causalButton.setText("F");
							causalButton.setBackgroundResource(R.drawable.empy_orange);
						} 
						else if (causalid == 3)
						{
							causalButton.setText("D");
							causalButton.setBackgroundResource(R.drawable.empy_yellow);
						}
						else if (causalid == 4)
						{
							causalButton.setText("R");
							causalButton.setBackgroundResource(R.drawable.empy_red);
						} 
						else
						{
							causalButton.setText("S");
							causalButton.setBackgroundResource(R.drawable.empy_green);
						}

						v.setBackgroundResource(R.drawable.bgcell);
						bodyTable.addView(v, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					}
			}

		}
		

		/**
		 * Rebuilds only the body table from orderbodyMap, with the same rows and listeners as
		 * loadData, then refreshes the footer totals. The footer must already exist, because
		 * recalculateTotals and calculateCausalTotals write into its rows.
		 */
		public static void redrawBodyTable(final Context context){
			//Redraw body table element and all linked computations
			TableLayout bodyTable = (TableLayout) ((Activity) context).findViewById(R.id.bodyTable);
			bodyTable.removeAllViews();
			bodyTable.invalidate();

			Locale LocaleDevice = Locale.getDefault();
			final String localdecimalseparator = Character.toString(new DecimalFormatSymbols(LocaleDevice).getDecimalSeparator());

			if (inEdit)
			{
				LayoutInflater addinflater = ((Activity) context).getLayoutInflater();
				TableRow row;
				if (orderbodyMap != null)
				{
					if (orderbodyMap.size()>0)
					{
						row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					}
					else
					{
						row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
					}
				}
				else
				{
					row = (TableRow) addinflater.inflate(R.layout.detailorderbodyfirstrow, bodyTable, false);
				}

				Button addbtn = (Button) row.findViewById(R.id.addproductbutton);

				addbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductsPopup.class);
						Bundle bundle = new Bundle();
						bundle.putInt("listID", idList);
						bundle.putInt("customerID", idCustomer);
						bundle.putBoolean("quickOrder", true);
						bundle.putBoolean("isByFilter", true);
						intent.putExtras(bundle);
						((Activity) context).startActivityForResult(intent, 1);
					}
				});
				bodyTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

			}

			if(orderbodyMap != null){
					for(int i =0; i<orderbodyMap.size(); i++){
						final HashMap<String, String> bodyrow = orderbodyMap.get(i);
						LayoutInflater inflater_ = ((Activity) context).getLayoutInflater();
						TableLayout v= (TableLayout) inflater_.inflate(R.layout.quickorderbodyrow, bodyTable, false); 	

						Button deletebtn = (Button) v.findViewById(R.id.ButtonDelete); 
						final int index = i;
						if (inEdit==false)
						{
							deletebtn.setVisibility(View.GONE);
							v.removeView(deletebtn);
						}
						else
						{
							deletebtn.setVisibility(View.VISIBLE);
							deletebtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes the row, then redraws the whole table and totals
									// through this same method, which renumbers every remaining
									// row's listeners.
									orderbodyMap.remove(index);
									DetailsFragment.redrawBodyTable(context);
								}
							});
						}
						TextView prodname = (TextView) v.findViewById(R.id.prodname);
						prodname.setText(bodyrow.get("orderbody_productname"));

						TextView qtalabel = (TextView) v.findViewById(R.id.qta_label);
						qtalabel.setTextColor(Color.rgb(128, 0, 0));

						final EditText qta = (EditText) v.findViewById(R.id.qta);								
						// Same quantity handling as in loadData: "0" is shown empty and only
						// digits and the local decimal separator are accepted.
						qta.setText(bodyrow.get("orderbody_productqty"));
						if(qta.getText().toString().equals("0"))
							qta.setText("");
						
						qta.setTextColor(Color.rgb(128, 0, 0));
						qta.setBackgroundColor(android.graphics.Color.LTGRAY);
						class NumericDigitsKeyListener extends DigitsKeyListener 
						{
							@Override
							protected char[] getAcceptedChars()
							{
								char[] acceptedCharacters = new char[] { '0', '1', '2', '3', '4','5', '6', '7', '8','9', localdecimalseparator.charAt(0)};                
								return acceptedCharacters;
							}

							@Override
							public int getInputType ()
							{    
								return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
							}
						}
						qta.setKeyListener(new NumericDigitsKeyListener());
						final int thisrow = i;
						final Context thisContext = context;
						qta.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {

								if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
								{
									InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(qta.getWindowToken(), 0);
								}
								HashMap<String, String> bodyrow = orderbodyMap.get(thisrow);
								// The local separator is swapped for a dot so the value parses and
								// stays consistent with quantities stored from the query.
								String currentText = qta.getText().toString().replace(localdecimalseparator, ".");
								if (currentText.length() == 0) currentText = "0";
								bodyrow.put("orderbody_productqty",currentText);
								String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentText));
								qta.setText(newtest);
								reloadBodyRow(thisrow+1, true, thisContext);
								recalculateTotals(context);
								calculateCausalTotals(context);								
								return false;
							}
						});

						TextView totwotax = (TextView) v.findViewById(R.id.totwotax);
						String totwotaxFormatted = NumberFormat.getCurrencyInstance()
								.format(Float.valueOf(bodyrow.get("orderbody_totalamountwotax")));	
						totwotax.setText(totwotaxFormatted);
						totwotax.setTextColor(Color.rgb(128, 0, 0));

						TextView totwtax = (TextView) v.findViewById(R.id.totwtax);
						String totwtaxFormatted = NumberFormat.getCurrencyInstance()
								.format(Float.valueOf(bodyrow.get("orderbody_totalamount")));
						totwtax.setText(totwtaxFormatted);
						totwtax.setTextColor(Color.rgb(128, 0, 0));

						Button listButton = (Button) v.findViewById(R.id.listbutton);
						Button causalButton = (Button) v.findViewById(R.id.causalbutton);
						causalButton.setTag("CausalBtn");
						listButton.setTag("ListBtn");

						if (inEdit==true)
						{
							final Context popupContext = context;
							final int deleteindex = index;
							// Clicking a button records the row in rowInEditing before the popup
							// starts, so the result handler knows which row to update.
							causalButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									rowInEditing = deleteindex;
									Intent intent = new Intent(popupContext, BodyCausalsPopup.class);
									Bundle bundle = new Bundle();
									bundle.putFloat("RowValue", Float.parseFloat(orderbodyMap.get(rowInEditing).get("orderbody_totalamountwotax"))); 
									intent.putExtras(bundle);
									((Activity)popupContext).startActivityForResult(intent, 1);
								}
							});

							listButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									rowInEditing = index;
									Intent intent = new Intent(popupContext, BodyListsPopup.class);
									Bundle bundle = new Bundle();
									bundle.putInt("ProductID", Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid")));
									intent.putExtras(bundle);
									((Activity)popupContext).startActivityForResult(intent, 1);
								}
							});
						}

						if (inEdit==true)
						{
							final int detailindex = index;
							final Context thiscontext = context;
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									rowInEditing = detailindex;
									Intent intent = new Intent(thiscontext, DetailOrderBodyPopover.class);
									intent.putExtra("currentrow", orderbodyMap.get(rowInEditing));
									((Activity)thiscontext).startActivityForResult(intent, 1);
								}
							});
						}
						// A long press shows how much of the product the customer bought lately.
						v.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								rowForSold = index;
								QuickOrders.DetailsFragment.openProductSold(context, orderbodyMap.get(rowForSold), idCustomer);
								return true;
							}
						});

						// Integer.parseInt needs a numeric orderbody_typeid in every row; the same
						// value drives the totals in recalculateTotals.
						String rowlistid = bodyrow.get("orderbody_listid");
						int causalid = Integer.parseInt(bodyrow.get("orderbody_typeid"));
						listButton.setText(rowlistid);
						if (causalid == 1)
						{
							causalButton.setText("S");
							causalButton.setBackgroundResource(R.drawable.empy_green);
						}
						else if (causalid == 2)
						{
							causalButton.setText("F");
							causalButton.setBackgroundResource(R.drawable.empy_orange);
						} 
						else if (causalid == 3)
						{
							causalButton.setText("D");
							causalButton.setBackgroundResource(R.drawable.empy_yellow);
						}
						else if (causalid == 4)
						{
							causalButton.setText("R");
							causalButton.setBackgroundResource(R.drawable.empy_red);
						} 
						else
						{
							causalButton.setText("S");
							causalButton.setBackgroundResource(R.drawable.empy_green);
						}

						v.setBackgroundResource(R.drawable.bgcell);
						bodyTable.addView(v, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					}
			}

			// Totals are recomputed after the body is drawn, so the footer reflects rows added or
			// deleted.
			recalculateTotals(context);
			calculateCausalTotals(context);
		}
		
		/**
		 * Centers the field, fixes its width to fieldsize pixels, clears its background and
		 * disables it.
		 */
		public static void setCausalField(TextView Field, int fieldsize, Context context)
		{
			Field.setGravity(Gravity.CENTER);

			Field.setTextAppearance(context, R.style.EditRightStyle);
			TableRow.LayoutParams edps= new TableRow.LayoutParams(fieldsize,TableRow.LayoutParams.WRAP_CONTENT);
			Field.setLayoutParams(edps);
			Field.setBackgroundColor(Color.TRANSPARENT);
			Field.setEnabled(false);
			Field.setMaxWidth(fieldsize);
			Field.setMinimumWidth(fieldsize);

		}
		

		/**
		 * Mirrors the activity's header handling. Result codes map to rows as 3 customer (also
		 * fills currency, list, payment and ship method), 4 list to row 5, 8 ship method to row 8,
		 * 2 currency to row 4, 5 payment to row 9.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode != 0)
			{
				Bundle bundle = data.getExtras();
				TableLayout headerTable = (TableLayout) getActivity().findViewById(R.id.headerTable);
				TableRow spTr;
				EditText spEd;
				switch(resultCode){
				//CUSTOMER
				case 3:
				{
					idCustomer = bundle.getInt("IDValue");
					spTr = (TableRow) headerTable.getChildAt(3);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("StringValue"));
					idCurrency = bundle.getInt("CurrIDValue");
					spTr = (TableRow) headerTable.getChildAt(4);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("CurrStringValue"));
					idList = bundle.getInt("ListIDValue");
					spTr = (TableRow) headerTable.getChildAt(5);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("ListStringValue"));
					idPayment = bundle.getInt("PaymIDValue");
					spTr = (TableRow) headerTable.getChildAt(9);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("PaymStringValue"));
					idShipmethod = bundle.getInt("ShipIDValue");
					spTr = (TableRow) headerTable.getChildAt(8);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("ShipStringValue"));
				}
				break;
				//LIST
				case 4:
				{
					idList = bundle.getInt("IDValue");
					spTr = (TableRow) headerTable.getChildAt(5);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("StringValue"));
				}
				break;
				//SHIPMETHOD
				case 8:
				{
					idShipmethod = bundle.getInt("IDValue");
					spTr = (TableRow) headerTable.getChildAt(8);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("StringValue"));
				}
				break;
				//CURRENCY
				case 2:
				{
					idCurrency = bundle.getInt("IDValue");
					spTr = (TableRow) headerTable.getChildAt(4);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("StringValue"));
				}
				break;
				//PAYMENTTHERM
				case 5:
				{
					idPayment = bundle.getInt("IDValue");
					spTr = (TableRow) headerTable.getChildAt(9);
					spEd = (EditText)spTr.getChildAt(1);
					spEd.setText(bundle.getString("StringValue"));
				}
				break;
				}

			}
		}
	}


	/**
	 * Single-pane host for DetailsFragment; the fragment is added only on first creation, so a
	 * recreated activity keeps the restored fragment instead of adding a second one.
	 */
	public static class DetailsActivity extends Activity{


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (savedInstanceState == null) {
				DetailsFragment details = new DetailsFragment();
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction().add(
						android.R.id.content, details).commit();
			}
		}
	}

	/**
	 * Table and column names of the order tables; bindView in DateTimeCursorAdapter reads
	 * ORDER_DATE.
	 */
	static class OrdersMetaData {
		static final String COMPANY_ID = "company_id";
		static final String ID = "_id";
		static final String ORDERBODYSERIES_ID = "_id";
		static final String ORDERBODYSERIES_ORDERBODYID = "orderbodyseries_orderbodyid";
		static final String ORDERBODYSERIES_ORDERID = " orderbodyseries_orderid";
		static final String ORDERBODYSERIES_SERIESID = "orderbodyseries_seriesid";
		static final String ORDERBODYSERIES_SERIESQTY = "orderbodyseries_seriesqty";
		static final String ORDERBODYSERIES_TABLE = "orderbodyseries";
		static final String ORDERBODY_DISCOUNTFIVE = "orderbody_discountfive";
		static final String ORDERBODY_DISCOUNTFOUR = " orderbody_discountfour";
		static final String ORDERBODY_DISCOUNTONE = "orderbody_discountone";
		static final String ORDERBODY_DISCOUNTSIX = "orderbody_discountsix";
		static final String ORDERBODY_DISCOUNTTHREE = "orderbody_discountthree";
		static final String ORDERBODY_DISCOUNTTWO = "orderbody_discounttwo";
		static final String ORDERBODY_ID = "_id";
		static final String ORDERBODY_LISTID = "orderbody_listid";
		static final String ORDERBODY_ORDERID = "orderbody_orderid";
		static final String ORDERBODY_PRODUCTEXTCODE = "orderbody_productextcode";
		static final String ORDERBODY_PRODUCTID = "orderbody_productid";
		static final String ORDERBODY_PRODUCTNAME = "orderbody_productname";
		static final String ORDERBODY_PRODUCTQTY = "orderbody_productqty";
		static final String ORDERBODY_STATUSID = "orderbody_statusid";
		static final String ORDERBODY_TABLE = "orderbody";
		static final String ORDERBODY_TAXVALUE = "orderbody_taxvalue";
		static final String ORDERBODY_TOTALAMOUNT = "orderbody_totalamount";
		static final String ORDERBODY_TOTALAMOUNTWOTAX = "orderbody_totalamountwotax";
		static final String ORDERBODY_TYPEID = "orderbody_typeid";
		static final String ORDERBODY_UNITPRICEVALUE = "orderbody_unitpricevalue";
		static final String ORDERBODY_UNITPRICEVALUEWTAX = "orderbody_unitpricevaluewtax";
		static final String ORDERFOOTERS_TABLE = "orderfooters";
		static final String ORDERFOOTER_DISCOUNTSVALUE = "orderfooter_discountsvalue";
		static final String ORDERFOOTER_DISCOUNTVALUE = "orderfooter_discountvalue";
		static final String ORDERFOOTER_GIFTSVALUE = "orderfooter_giftsvalue";
		static final String ORDERFOOTER_ID = "_id";
		static final String ORDERFOOTER_ORDERID = "orderfooter_orderid";
		static final String ORDERFOOTER_OTHERDISCOUNTVALUE = "orderfooter_otherdiscountvalue";
		static final String ORDERFOOTER_PAYEDVALUE = "orderfooter_payedvalue";
		static final String ORDERFOOTER_REFUNDSVALUE = "orderfooter_refundsvalue";
		static final String ORDERFOOTER_SALESVALUE = "orderfooter_salesvalue";
		static final String ORDERFOOTER_SIGNATURE = "orderfooter_signature";
		static final String ORDERFOOTER_TOTALAMOUNT = "orderfooter_totalamount";
		static final String ORDERFOOTER_TOTALAMOUNTWOTAX = "orderfooter_totalamountwotax";
		static final String ORDERFOOTER_TOTALGENERAL = "orderfooter_totalgeneral";
		static final String ORDERFOOTER_TOTALTAX = "orderfooter_totaltax";
		static final String ORDERHEADERS_TABLE = "orderheaders";
		static final String ORDER_CURRENCYID = "order_currencyid";
		static final String ORDER_CUSTOMERID = "order_customerid";
		static final String ORDER_DATE = "order_date";
		static final String ORDER_DELIVERYADDRESSID = "order_deliveryaddressid";
		static final String ORDER_DELIVERYDATE = "order_deliverydate";
		static final String ORDER_DESCRIPTION = "order_description";
		static final String ORDER_EXTCODE = "order_extcode";
		static final String ORDER_ID = "_id";
		static final String ORDER_LISTPRICEID = "order_listpriceid";
		static final String ORDER_NOTES = "order_notes";
		static final String ORDER_PAYMENTTHERMID = "order_paymentthermid";
		static final String ORDER_SALESPERSONID = "order_salespersonid";
		static final String ORDER_SHIPMETHODID = "order_shipmethodid";
		static final String ORDER_STATUSID = "order_statusid";
	}

				static Bundle savedBundle;
				private static final String APP_KEY = "YOUR_APP_KEY";
				private static final String APP_SECRET = "YOUR_APP_SECRET";
				// If you'd like to change the access type to the full Dropbox instead of
				// an app folder, change this value.
				private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

				private static final String ACCOUNT_PREFS_NAME = "dbprefs";

				private static final String ACCESS_KEY_NAME = "db_key";
				private static final String ACCESS_SECRET_NAME = "db_sec";
				DropboxAPI<AndroidAuthSession> mApi;
				public ProgressDialog dialog;

				int currentOrderPreviewID = 0;
				String pdfOrderName = "";
				int pdfSelector = -1;
				/**
				 * 1 means a new order: loadData shows today's dates and zero totals instead of
				 * parsing stored values. DetailsFragment.onCreate and newrecord set it to 1; a
				 * list tap, done, cancel and the home action set it to 0.
				 */
				public static int checkNew = 0;
				/**
				 * The details container registered for a context menu; openChoiceMenu opens that
				 * menu on it.
				 */
				static View DetailsPanelView; 

				public static String pdfCreatedPath="";
				public static String [] emails= new String[2];

				static Cursor orderheaderCursor = null;
				static Cursor orderbodyCursor = null;
				static Cursor orderfooterCursor = null;


				/**
				 * Receives results of popups started through the activity, which includes every
				 * popup in the tables. Header cases match the fragment's handler; codes 20, 21 and
				 * 22 act on the body row named by rowInEditing.
				 */
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data)
				{
					super.onActivityResult(requestCode, resultCode, data);

					if (resultCode != 0)
					{
						Bundle bundle = data.getExtras();
						TableRow spTr;
						EditText spEt;
						int causalid;
						TableLayout headerTable = (TableLayout) findViewById(R.id.headerTable);
						TableLayout bodyTable = (TableLayout) findViewById(R.id.bodyTable);
						switch(resultCode){
						//CUSTOMER
						case 3:
						{
							idCustomer = bundle.getInt("IDValue");
							spTr = (TableRow) headerTable.getChildAt(3);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("StringValue"));
							idCurrency = bundle.getInt("CurrIDValue");
							spTr = (TableRow) headerTable.getChildAt(4);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("CurrStringValue"));
							idList = bundle.getInt("ListIDValue");
							spTr = (TableRow) headerTable.getChildAt(5);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("ListStringValue"));
							idPayment = bundle.getInt("PaymIDValue");
							spTr = (TableRow) headerTable.getChildAt(9);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("PaymStringValue"));
							idShipmethod = bundle.getInt("ShipIDValue");
							spTr = (TableRow) headerTable.getChildAt(8);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("ShipStringValue"));
						}
						break;
						//LIST
						case 4:
						{
							idList = bundle.getInt("IDValue");
							spTr = (TableRow) headerTable.getChildAt(5);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("StringValue"));
						}
						break;
						//SHIPMETHOD
						case 8:
						{
							idShipmethod = bundle.getInt("IDValue");
							spTr = (TableRow) headerTable.getChildAt(8);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("StringValue"));
						}
						break;
						//CURRENCY
						case 2:
						{
							idCurrency = bundle.getInt("IDValue");
							spTr = (TableRow) headerTable.getChildAt(4);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("StringValue"));
						}
						break;
						//PAYMENTTHERM
						case 5:
						{
							idPayment = bundle.getInt("IDValue");
							spTr = (TableRow) headerTable.getChildAt(9);
							spEt = (EditText)spTr.getChildAt(1);
							spEt.setText(bundle.getString("StringValue"));
						}
						break;
						case 20:
						{
							causalid = bundle.getInt("CausalType");
							// Work happens only when the causal type actually changes; the table
							// child is rowInEditing+1 because of the add-product row.
							if (Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_typeid")) != causalid)
							{
								TableLayout tr = (TableLayout) bodyTable.getChildAt(rowInEditing+1);
								Button causalButton = (Button) tr.findViewById(R.id.causalbutton);
								if (causalid == 1)
								{
									orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));									
									causalButton.setText("S");
									causalButton.setBackgroundResource(R.drawable.empy_green);
								}
								else if (causalid == 2)
								{
									orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));									
									causalButton.setText("F");		
									causalButton.setBackgroundResource(R.drawable.empy_orange);
								}

								else if (causalid == 3)
								{
									orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));									
									causalButton.setText("D");
									causalButton.setBackgroundResource(R.drawable.empy_yellow);
								}
								else if (causalid == 4)
								{
									causalButton.setText("R");
									orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));									
									causalButton.setBackgroundResource(R.drawable.empy_red);
								}
								else
								{
									//default as sales
									orderbodyMap.get(rowInEditing).put("orderbody_typeid",String.valueOf(causalid));									
									causalButton.setText("S");
									causalButton.setBackgroundResource(R.drawable.empy_green);
								}
								//refresh totals
								recalculateTotals(this);
								calculateCausalTotals(this);
							}
						}
						break;
						
						//LIST
						case 21:
						{
							// Result code 21: changeRowList sets the row's new price and
							// discounts, reloadBodyRow recomputes its totals, and the list button
							// shows the new list id.
							int listid = bundle.getInt("listid");
							String newvalue = bundle.getString("listvalue");
							changeRowList(listid, newvalue, getApplicationContext());
							reloadBodyRow(rowInEditing+1, true, this);
							TableLayout tr = (TableLayout) bodyTable.getChildAt(rowInEditing+1);
							Button listButton = (Button) tr.findViewById(R.id.listbutton);
							listButton.setText(String.valueOf(listid));
							recalculateTotals(this);
							calculateCausalTotals(this);
							break;
						}
						//edited row in Body
						case 22:
						{
							// Result code 22 replaces the row at its position; with a single row,
							// clearing and adding gives the same result as removing and inserting
							// at 0.
							HashMap<String, String> editedrow = (HashMap<String, String>) data.getSerializableExtra("currentrow");
							if(orderbodyMap.size() == 1){
								orderbodyMap.clear();
								orderbodyMap.add(editedrow);
							}
							else
							{
								orderbodyMap.remove(rowInEditing);
								orderbodyMap.add(rowInEditing, editedrow);
							}
							// Passing false shows the totals the popover returned without
							// recomputing them.
							reloadBodyRow(rowInEditing+1, false, this);
							recalculateTotals(this);
							calculateCausalTotals(this);
							break;
						}
						}
					}
				}
				
				/**
				 * This truncates toward negative infinity rather than rounding. 12.349 becomes
				 * 12.34, and -1.231 becomes -1.24. Half cents are dropped too, so 1.005 becomes
				 * 1.0.
				 */
				public static double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
	  				return ProductsPopup.roundMyData(Rval, numberOfDigitsAfterDecimal);
				}
				
				/**
				 * Percent taken off the total without tax by recalculateTotals; 10 means 10%, and
				 * 0 skips the step.
				 */
				private static double otherDiscountValue = 0;
				private static double TotalOrderValueWTax = 0;
				private static double TotalOrderValueWoTax = 0;
				/**
				 * Total without tax after the other discount, plus the tax; shown in footer child
				 * 7.
				 */
				private static double totalGeneral = 0;
				private static int rowForSold;
				/**
				 * Per-causal sums of pre-tax row totals, written by calculateCausalTotals and
				 * copied into the order by done().
				 */
				private static double totalSales = 0;
				private static double totalGifts = 0;
				private static double totalDiscounts = 0;
				private static double totalRefunds = 0;
				/**
				 * Running totals for the footer's discount, tax and paid rows; recalculateTotals
				 * sets the first two and done() reads the paid value from footer row 6.
				 */
				private static double totalorderdiscount;
				private static double totalordervat;
				private static double totalorderpayed;

				/**
				 * indexRow is the body table child index; the list row is indexRow-1. With
				 * recalculation the unit price passes through six cascading discounts, is
				 * multiplied by the quantity and gets tax on top: price 100, discounts 10 and 5
				 * give 90 then 85.5; quantity 2 gives 171; tax 22 adds 37.62 for 208.62.
				 */
				public static void reloadBodyRow(int indexRow, boolean recalculateBodyValues, Context context){
					double unitpricevalue=0; 
					double discount1=0;
					double discount2=0;
					double discount3=0;
					double discount4=0;
					double discount5=0;
					double discount6=0;
					float qty=0;
					double tax=0;
					TableLayout bodyTable = (TableLayout) ((Activity)context).findViewById(R.id.bodyTable);
					TableLayout row = (TableLayout) bodyTable.getChildAt(indexRow);
					EditText qtafield = (EditText) row.findViewById(R.id.qta);
					TextView totwotax = (TextView) row.findViewById(R.id.totwotax);
					TextView totwtax = (TextView) row.findViewById(R.id.totwtax);

					// The row map must contain numeric text for price, quantity, tax and all six
					// discounts; each value is parsed before any total is computed.
					if(recalculateBodyValues){
						unitpricevalue = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_unitpricevalue"));
						qty = Float.parseFloat(orderbodyMap.get(indexRow-1).get("orderbody_productqty"));
						tax = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_taxvalue"));
						discount1 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountone"));
						discount2 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discounttwo"));
						discount3 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountthree"));
						discount4 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountfour"));
						discount5 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountfive"));
						discount6 = Double.parseDouble(orderbodyMap.get(indexRow-1).get("orderbody_discountsix"));

						double totalAmountWoTax = unitpricevalue;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount1)/100;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount2)/100;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount3)/100;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount4)/100;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount5)/100;
						totalAmountWoTax = totalAmountWoTax-(totalAmountWoTax*discount6)/100;
						totalAmountWoTax = totalAmountWoTax * qty;
						double totalAmountwtax = totalAmountWoTax+(totalAmountWoTax*tax)/100;
						//round value
						totalAmountWoTax = roundMyData(totalAmountWoTax,2);
						totalAmountwtax = roundMyData(totalAmountwtax,2);
						orderbodyMap.get(indexRow-1).put("orderbody_totalamountwotax", String.valueOf(totalAmountWoTax));
						orderbodyMap.get(indexRow-1).put("orderbody_totalamount", String.valueOf(totalAmountwtax));
					}
					// The fields are always refreshed from the map, so with recalculation off they
					// show the values already stored there.
					qtafield.setText(orderbodyMap.get(indexRow-1).get("orderbody_productqty"));
					totwotax.setText(NumberFormat.getCurrencyInstance()
							.format(Float.valueOf(orderbodyMap.get(indexRow-1).get("orderbody_totalamountwotax"))));
					totwtax.setText(NumberFormat.getCurrencyInstance()
							.format(Float.valueOf(orderbodyMap.get(indexRow-1).get("orderbody_totalamount"))));
				}

				/**
				 * Updates the row in rowInEditing: the new price text and list id go into the map,
				 * then the six discounts are replaced by the customer and product discounts from
				 * DbDiscounts, returned as one string with parts joined by "+".
				 */
				public static void changeRowList(int listid, String newvalue, Context context){
					
					orderbodyMap.get(rowInEditing).put("orderbody_unitpricevalue", newvalue);
					orderbodyMap.get(rowInEditing).put("orderbody_listid", String.valueOf(listid));
					double discountone=0; 
					double discounttwo=0;
					double discountthree=0;
					double discountfour=0;
					double discountfive=0;
					double discountsix=0;
					//read Db for new discounts
					int custid = idCustomer;
					int prodid = Integer.parseInt(orderbodyMap.get(rowInEditing).get("orderbody_productid"));
					DbDiscounts dbDisc = new DbDiscounts(context);
					DbProducts dbProd = new DbProducts(context);
					dbProd.close();
					String discounts = dbDisc.getDiscountsValue(custid, prodid);
					// "10+5" gives discount one 10 and discount two 5, with the rest 0; parts
					// above 100 are capped at 100, parts at or below 0 leave the discount at 0,
					// and an empty string leaves all six at 0.
					if (discounts.length()>0)
					{
						String[] discounts_ = discounts.split("\\+",-1);
						for(int i =0; i<6; i++)
						{
							if (i==0 && discounts_.length>i) 
								if (Float.valueOf(discounts_[i])>0 )
								{
									if (Float.valueOf(discounts_[i])>100 ) discountone=100;
									else discountone=Double.parseDouble(discounts_[i]);
								}
							if (i==1 && discounts_.length>i) 
								if (Float.valueOf(discounts_[i])>0 )
								{
									if (Float.valueOf(discounts_[i])>100 ) discounttwo=100;
									else discounttwo=Double.parseDouble(discounts_[i]);
								}
							if (i==2 && discounts_.length>i)
								if (Float.valueOf(discounts_[i])>0 )
								{
									if (Float.valueOf(discounts_[i])>100 ) discountthree=100;
									else discountthree=Double.parseDouble(discounts_[i]);
								}
							if (i==3 && discounts_.length>i) 
								if (Float.valueOf(discounts_[i])>0 )
								{
									if (Float.valueOf(discounts_[i])>100 ) discountfour=100;
									else discountfour=Double.parseDouble(discounts_[i]);								}
							if (i==4 && discounts_.length>i) 
								if (Float.valueOf(discounts_[i])>0 )

								{
									if (Float.valueOf(discounts_[i])>100 ) discountfive=100;
									else discountfive=Double.parseDouble(discounts_[i]);								}
							if (i==5 && discounts_.length>i) 
								if (Float.valueOf(discounts_[i])>0 )
								{
									if (Float.valueOf(discounts_[i])>100 ) discountsix=100;
									else discountsix=Double.parseDouble(discounts_[i]);
								}

						}
					}
					// All six discounts are written back, so a previous discount missing from the
					// new string is reset to 0 rather than kept.
					orderbodyMap.get(rowInEditing).put("orderbody_discountone",String.valueOf(discountone));									
					orderbodyMap.get(rowInEditing).put("orderbody_discounttwo",String.valueOf(discounttwo));									
					orderbodyMap.get(rowInEditing).put("orderbody_discountthree",String.valueOf(discountthree));									
					orderbodyMap.get(rowInEditing).put("orderbody_discountfour",String.valueOf(discountfour));									
					orderbodyMap.get(rowInEditing).put("orderbody_discountfive",String.valueOf(discountfive));		
					orderbodyMap.get(rowInEditing).put("orderbody_discountsix",String.valueOf(discountsix));															
					}

				/**
				 * Only sales (type 1) and discount (type 3) rows add to the gross total, tax and
				 * discount; gift rows (type 2) add only their tax and refunds (type 4) add
				 * nothing. Tax is taken out of each gross total, so 122 at 22% tax gives 122 -
				 * 122/1.22 = 22.
				 */
				public static void recalculateTotals(Context context){
					
					double totalamount=0; 
					double totaltax=0;
					double totaldiscount=0;
					int typeId;
					for(int i=0; i<orderbodyMap.size(); i++){
						HashMap<String, String> row = orderbodyMap.get(i);
						typeId = Integer.parseInt(row.get("orderbody_typeid"));
						//sales or discount
						if (typeId==1 || typeId==3)
						{
						
							double _tempTax = Double.parseDouble(row.get("orderbody_taxvalue"));
							double _tempTotalAmount = Double.parseDouble(row.get("orderbody_totalamount"));
							double _disc1 = Double.parseDouble(row.get("orderbody_discountone"));
							double _disc2 = Double.parseDouble(row.get("orderbody_discounttwo"));
							double _disc3 = Double.parseDouble(row.get("orderbody_discountthree"));
							double _disc4 = Double.parseDouble(row.get("orderbody_discountfour"));
							double _disc5 = Double.parseDouble(row.get("orderbody_discountfive"));
							double _disc6 = Double.parseDouble(row.get("orderbody_discountsix"));
							totalamount = totalamount + _tempTotalAmount;
							double _tempTaxValue = _tempTotalAmount-(_tempTotalAmount/(1+(_tempTax/100)));
							// The list value is price times quantity, and each discount applies to
							// what remains: price 100, quantity 2 gives 200; 10% takes 20, leaving
							// 180; 5% then takes 9, for a total discount of 29.
							double _tempDiscount = Double.parseDouble(row.get("orderbody_unitpricevalue"))*Double.parseDouble(row.get("orderbody_productqty"));
							double _tempDiscount1 = (_tempDiscount*_disc1)/100;
							double _temp = _tempDiscount - (_tempDiscount*_disc1)/100;
							double _tempDiscount2 = (_temp*_disc2)/100;
							_temp = _temp - (_temp*_disc2)/100;
							double _tempDiscount3 = (_temp*_disc3)/100;
							_temp = _temp - (_temp*_disc3)/100;
							double _tempDiscount4 = (_temp*_disc4)/100;
							_temp = _temp - (_temp*_disc4)/100;
							double _tempDiscount5 = (_temp*_disc5)/100;
							_temp = _temp - (_temp*_disc5)/100;
							double _tempDiscount6 = (_temp*_disc6)/100;
							_tempDiscount = _tempDiscount1+_tempDiscount2+_tempDiscount3+_tempDiscount4+_tempDiscount5+_tempDiscount6;
							totaltax += _tempTaxValue;
							totaldiscount += _tempDiscount;
						}
					}
					//add the tax of gifts
					for(int i=0; i<orderbodyMap.size(); i++){
						HashMap<String, String> row = orderbodyMap.get(i);
						typeId = Integer.parseInt(row.get("orderbody_typeid"));
						if (typeId==2)
						{
							double _tempTax = Double.parseDouble(row.get("orderbody_taxvalue"));
							double _tempTotalAmount = Double.parseDouble(row.get("orderbody_totalamount"));
							double _tempTaxValue = _tempTotalAmount-(_tempTotalAmount/(1+(_tempTax/100)));
							totaltax += _tempTaxValue;
						}
					}

					//round data
					totalamount = roundMyData(totalamount,2);				
					totaltax = roundMyData(totaltax,2);				
					totaldiscount = roundMyData(totaldiscount,2);

					totalorderdiscount=totaldiscount;
					totalordervat=totaltax;

					//TotalOrderValueWoTax, TotalOrderValueWTax, globalDiscount, GeneralTotal

					TotalOrderValueWoTax=0;

					// Gross 244 with tax 44 gives 200 without tax; a 10% other discount makes 180,
					// and adding the tax back gives a general total of 224, while the total with
					// tax stays 244.
					TotalOrderValueWoTax=totalamount-totaltax;

					totalGeneral = TotalOrderValueWoTax;
					if (otherDiscountValue != 0)
						totalGeneral = TotalOrderValueWoTax - ((TotalOrderValueWoTax*otherDiscountValue)/100);
					totalGeneral=totalGeneral+totaltax;

					TotalOrderValueWTax= TotalOrderValueWoTax+totaltax;

					//Set footer Value
					TableLayout footertable = (TableLayout) ((Activity)context).findViewById(R.id.footerTable);
					TableRow tottax = (TableRow) footertable.getChildAt(1);
					TableRow totwotax = (TableRow) footertable.getChildAt(2);
					TableRow totwtax = (TableRow) footertable.getChildAt(3);
					EditText et = (EditText) totwotax.getChildAt(1);
					et.setText(NumberFormat.getCurrencyInstance().format(TotalOrderValueWoTax));
					et = (EditText) totwtax.getChildAt(1);
					et.setText(NumberFormat.getCurrencyInstance().format(TotalOrderValueWTax));
					et= (EditText) tottax.getChildAt(1);
					et.setText(NumberFormat.getCurrencyInstance().format(totalordervat));
					et = (EditText) ((TableRow) footertable.getChildAt(0)).getChildAt(1);
					et.setText(NumberFormat.getCurrencyInstance().format(totalorderdiscount));

					LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(R.id.tab3);
					TableRow rowGenTot= (TableRow) footertable.getChildAt(7);
					EditText generalTotalEt = (EditText) rowGenTot.getChildAt(1);
					generalTotalEt.setText(NumberFormat.getCurrencyInstance().format(totalGeneral));
				}
				
				/**
				 * Sums each row's pre-tax total into one of four causal totals by type id; rows
				 * with any other type id count nowhere. The four sums are rounded to two digits
				 * and shown in the causals row, footer child 4.
				 */
				public static void calculateCausalTotals(Context context){
					totalSales=0;
					totalGifts=0;
					totalDiscounts=0;
					totalRefunds=0;
					
					for(int i=0; i<orderbodyMap.size(); i++){
						HashMap<String, String> row = orderbodyMap.get(i);
						int typeid = Integer.parseInt(row.get("orderbody_typeid"));
						float valueToAdd = Float.parseFloat(row.get("orderbody_totalamountwotax")) ;
						//add row value to total
						if (typeid==1)
							totalSales = totalSales + valueToAdd;
						if (typeid==2)
							totalGifts = totalGifts + valueToAdd;
						if (typeid==3)
							totalDiscounts = totalDiscounts + valueToAdd;
						if (typeid==4)
							totalRefunds = totalRefunds + valueToAdd;
					}
					totalSales = roundMyData(totalSales,2);
					totalGifts = roundMyData(totalGifts,2);
					totalDiscounts = roundMyData(totalDiscounts,2);
					totalRefunds = roundMyData(totalRefunds,2);
					
					TableLayout footerTable = (TableLayout) ((Activity)context).findViewById(R.id.footerTable); 
					TableRow tr = (TableRow) footerTable.getChildAt(4);
				
					TextView sValue = (TextView) tr.findViewById(R.id.fsales);
					sValue.setText(NumberFormat.getCurrencyInstance().format(totalSales));
					TextView fValue = (TextView) tr.findViewById(R.id.ffrees);
					fValue.setText(NumberFormat.getCurrencyInstance().format(totalGifts));
					TextView dValue = (TextView) tr.findViewById(R.id.fdiscounts);
					dValue.setText(NumberFormat.getCurrencyInstance().format(totalDiscounts));
					TextView rValue = (TextView) tr.findViewById(R.id.frefunds);
					rValue.setText(NumberFormat.getCurrencyInstance().format(totalRefunds));
				}
				
	

				/**
				 * Turns editing on and rebuilds the tables so the fields become enabled, then
				 * refreshes the menu for the editing items.
				 */
				public void editOrder() 
				{ 
					inEdit = true;

					//reload the details
					DetailsFragment.loadData(this);
					invalidateOptionsMenu();
				}
				
				
				public void setCausalField(TextView Field, int fieldsize)
				{
					Field.setGravity(Gravity.CENTER);

					Field.setTextAppearance(getApplicationContext(), R.style.EditRightStyle);
					TableRow.LayoutParams edps= new TableRow.LayoutParams(fieldsize,TableRow.LayoutParams.WRAP_CONTENT);
					Field.setLayoutParams(edps);
					Field.setBackgroundColor(Color.TRANSPARENT);
					Field.setEnabled(false);
					Field.setMaxWidth(fieldsize);
					Field.setMinimumWidth(fieldsize);
				}
				
				/**
				 * Saves only when a customer is chosen and the body has at least one row;
				 * otherwise it shows the required-data alert and stays in editing mode.
				 */
				public void done() throws ParseException
				{
					TableLayout headerTable = (TableLayout) findViewById(R.id.headerTable);
					if (idCustomer > 0  && orderbodyMap.size()!=0){
						inEdit = false;

						ArrayList<String> orderDetails = new ArrayList<String>();

						// Every header child must be a TableRow whose child 1 is an EditText, as
						// loadData builds them; picker rows left empty are saved as empty strings.
						for(int i =0; i<headerTable.getChildCount(); i++)
						{
							TableRow row = (TableRow) headerTable.getChildAt(i);
							EditText et = (EditText) row.getChildAt(1);
							String value = et.getText().toString();
							//CUSTOMER
							if(i==3 && value.length() > 0)
								value = Integer.toString(idCustomer);
							//CURRENCY
							else if(i==4 && value.length() > 0)
								value = Integer.toString(idCurrency);
							//LIST
							else if(i==5 && value.length() > 0)
								value = Integer.toString(idList);
							//DATE
							else if(i==6 && value.length() > 0){
								DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								Date thisDate = null;
								try
								{
									// Dates shown in the device format are turned back into
									// year-month-day text for storage.
									thisDate = df.parse(value);
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								value = dateFormat.format(thisDate);
							}
							//DELIVERY DATE
							else if(i==7 && value.length() > 0){
								DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								Date thisDate = null;
								try
								{
									thisDate = df.parse(value);
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								value = dateFormat.format(thisDate);
							}
							//SHIPMETHOD
							else if(i==8 && value.length() > 0)
								value = Integer.toString(idShipmethod);
							//PAYMENTTHERM
							else if(i==9 && value.length() > 0)
								value = Integer.toString(idPayment);
							orderDetails.add(value);
						}
						// The paid value is read from footer row 6.
						totalorderpayed = QuickOrders.parseAmount(((EditText)((TableRow)((TableLayout)findViewById(R.id.footerTable)).getChildAt(6)).getChildAt(1)).getText().toString());
						// Eleven totals follow the eleven header entries, so the list passed to
						// insertOrder has 22 entries in this fixed order.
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
						statusOrder=1;

						DbOrders myDb = new DbOrders(getApplicationContext());
						try {
							myDb.openDataBase();
						} catch (SQLException sqle) {
							throw sqle;
						}

						try
						{ 
							// insertOrder receives the header and totals list, the body rows and
							// status 1; any SQLException is rethrown before the confirmation
							// toast.
							myDb.insertOrder(orderDetails,orderbodyMap, statusOrder);
						} catch (SQLException sqle)
						{
							throw sqle;
						}
						checkNew = 0;
						String message = getString(R.string.alertOnOrderNew);
						Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						toast.show();
						myDb.close();
						Intent intent = new Intent(this, MenuOrders.class);
						// Clears the activity stack above MenuOrders so returning from it does not
						// come back to this finished order.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						inEdit = false;
						checkNew = 0;
						startActivity(intent);


					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("iOrder");
						alertDialog.setMessage(getString(R.string.alertOnOrderRequiredData));
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						alertDialog.show();
					}
				}

				
				/**
				 * Leaves editing and replaces the details with a new fragment; that fragment's
				 * onCreate sets inEdit back to true and checkNew to 1, and onCreateView reloads
				 * the body for customerID.
				 */
				public void cancel() 
				{
					inEdit = false;
					checkNew = 0;

					Fragment df = DetailsFragment.newInstance(1);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, df);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();

					invalidateOptionsMenu();
				}
				
				
				/**
				 * Resets the body list and every total, then shows a new details fragment; its
				 * onCreate creates an empty body list before the tables are built.
				 */
				public void newrecord() 
				{ 
					inEdit = true;
					detailshown = true;
					checkNew=1;
					orderbodyMap = null;
					orderDetails = null;

					otherDiscountValue=0;
					TotalOrderValueWTax=0;
					TotalOrderValueWoTax=0;
					totalSales=0;
					totalGifts=0;
					totalDiscounts=0;
					totalRefunds=0;

					totalorderdiscount=0;
					totalordervat=0;
					totalorderpayed=0;
					
					Fragment df = DetailsFragment.newInstance(1);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, df);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();

					invalidateOptionsMenu();
				}

				/**
				 * Flags the context menu as the document choice menu, then opens the menu
				 * registered on the details container.
				 */
				public void openChoiceMenu() 
				{
					isPdfMenu=true;
					openContextMenu(DetailsPanelView);
				}

				public static ArrayList<String> orderDetails = null;

				/**
				 * Shared customer list cursor; the list fragment assigns it and closes it in
				 * onDestroy.
				 */
				public static Cursor c;
				
				

				/**
				 * Header row (6 or 7) that the date dialog writes into.
				 */
				private static int dateselectedindex;
				/**
				 * Passed to showDialog; Activity.showDialog creates the dialog through
				 * onCreateDialog on first use and reuses it afterwards.
				 */
				static final int DATE_DIALOG_ID = 0;


				/**
				 * Body rows of the order, each a map from orderbody_* column names to text values;
				 * index 0 is the top row and numbers are stored with a dot separator.
				 */
				static ArrayList<HashMap<String, String>> orderbodyMap = null;
				
				public void closeLoadingDialog()
				{
					// Dismisses only when the dialog is showing; the field must already hold a
					// dialog.
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}

				public void openCustomerPaymentSchedule()
				{
					// A customer must be chosen first; otherwise an alert is shown and the
					// schedule is not opened.
					if (idCustomer <= 0)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("iOrder");
						alertDialog.setMessage("Selezionare prima un cliente.");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						alertDialog.show();
					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putInt("customerID", idCustomer);
						Intent intent = new Intent(getApplication(), PaymentSchedulePopup.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

				@Override
				public boolean onCreateOptionsMenu(Menu menu)
				{
					MenuInflater inflater = getMenuInflater();
					// The editing menu appears only when details are shown and editing is on;
					// otherwise the menu stays empty, and returning true still displays it.
					if (detailshown && inEdit)
					{
						inflater.inflate(R.layout.ordersmenuediting, menu);
					}
					return true;
				}

				@Override
				public boolean onOptionsItemSelected(MenuItem item)
				{
					switch (item.getItemId())
					{
					case android.R.id.home:
					{
						// Going up returns to QuickOrders with the stack above it cleared and
						// resets the editing flags first.
						Intent intent = new Intent(this, QuickOrders.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						inEdit = false;
						checkNew = 0;
						startActivity(intent);
						return true;
					}
					case R.id.ordernew:
						newrecord();
						return true;
					case R.id.editorder:
						editOrder();
						return true;
					case R.id.editorderdone:
						try
						{
							// A ParseException from done is printed and the menu action still
							// counts as handled.
							done();
						} catch (ParseException e)
						{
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

				@Override
				protected void onStop() {
					super.onStop();
				}
				
				@Override
				protected Dialog onCreateDialog(int id) {
					DatePickerDialog dialog = null;
					switch (id) {
					case DATE_DIALOG_ID:
						// The picker starts at today's date; any other dialog id returns null.
						final Calendar c = Calendar.getInstance();
						pYear = c.get(Calendar.YEAR);
						pMonth = c.get(Calendar.MONTH);
						pDay = c.get(Calendar.DAY_OF_MONTH);
						dialog = new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
						break;
					}
					return dialog;
				}
				
				private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						pYear = year;
						pMonth = monthOfYear;
						pDay = dayOfMonth;
						// Calendar months start at 0, so the month gets 1 added before the text is
						// parsed as year-month-day; parse(String) stops where the pattern ends, so
						// the trailing space is ignored.
						String selecteddate = pYear + "-" + (pMonth+1) + "-" + pDay + " ";
						String localizedDate = "";
						DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
						try {
							localizedDate = dateFormat.format(curFormater.parse(selecteddate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						TableLayout headertable = (TableLayout) findViewById(R.id.headerTable);
						// The localized date goes into child 1 of the row chosen when the field
						// was tapped.
						TableRow dateRow = (TableRow) headertable.getChildAt(dateselectedindex);
						TextView dateInput = (TextView) dateRow.getChildAt(1);
						dateInput.setText(localizedDate);
					}
				};


				private int pYear;
				private int pMonth;
				private int pDay;
				
				@Override
				protected void onStart() {
					super.onStart();
					ActionBar actionBar = getActionBar();
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setTitle(R.string.menu_quickorder);
				}

				
				@Override
				public void onConfigurationChanged(Configuration newConfig) { 
					super.onConfigurationChanged(newConfig); 
					configUI();
				}
				
				/**
				 * Sets the details panel to two thirds of the screen width, dividing before
				 * multiplying: 1200 pixels give 800, 1000 give 333*2 = 666. It also wires the
				 * panel button and loads a custom background when allowed and the file exists.
				 */
				public void configUI()
				{
					final DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int orientation = getResources().getConfiguration().orientation;
					int fullViewWidth = metrics.widthPixels;
					int rightViewDesideredWidth = (fullViewWidth/3)*2;

					// Configure panel button
					panelBtn2.setVisibility(View.VISIBLE);
					panelBtn2.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							View leftPanel = (View) findViewById(R.id.tabHostList);
							View detailsPanel = (View) findViewById(R.id.details);
							// Hiding the list gives the details panel the full screen width;
							// showing it again brings the details back to two thirds.
							if(menuOpened) {
								leftPanel.setVisibility(View.GONE);
								menuOpened=false;
								detailsPanel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));

							} else {
								leftPanel.setVisibility(View.VISIBLE);
								menuOpened=true;
								detailsPanel.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels/3)*2, LinearLayout.LayoutParams.MATCH_PARENT));
							}
						}

					});

					View view= findViewById(R.id.details);
					

					view.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth,
							TableRow.LayoutParams.MATCH_PARENT));

					
					//customize background
					if(Main.canCustomizeLogo)
					{
						// The logo is read from a folder on external storage, with Main.logoPath
						// as the file name inside it.
						File path = Environment.getExternalStorageDirectory();
						File myfilePath      = new File(path, "/iOrder Lite/");
						File myfile      = new File(myfilePath  + "/" + Main.logoPath);
						if (myfile.exists())
						{
							view.setBackgroundDrawable(Drawable.createFromPath(myfilePath+ "/" + Main.logoPath)); 
						} 
					}
			
				}

				/**
				 * Static so DetailsFragment can add the tabs once and reuse them; onCreate resets
				 * it for each new layout.
				 */
				public static TabHost tabHost; 
				/**
				 * Limits typed text to two digits after a dot by restoring the previous text:
				 * "1.23" passes, while "1.234" reaches a count of 3 and is put back to "1.23".
				 * Only a dot starts the count.
				 */
				static TextWatcher MaxDecimalPlacesTextWatcher = new TextWatcher()
				{
					//use this to store the previously set value if we reach our maximum. Start with empty string.
					String currentText = "";

					public void afterTextChanged(Editable s)
					{
						if (s.toString().length() > 0)
						{
							boolean startcountingdecimals = false;
							int decimals = -1;
							for(int i = 0; i < s.toString().length(); ++i)
							{
								//Check if we're passed the decimal point.
								String currentchar = String.valueOf(s.charAt(i));
								if (currentchar.equals("."))
								{
									startcountingdecimals = true;
								}
								//If we're past the decimal point, count how many decimal places we're at.
								if(startcountingdecimals)
								{
									decimals++;
								}
								//If we've reached our max of 2, set text back to the text we had before this change and exit the For loop.
								if(decimals == 3)
								{
									// Replacing the text runs this watcher again with the restored
									// value, which passes the check and stops there.
									s.replace(0, s.length(), currentText);
									break;
								}
							}
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
						//Save the current value of the EditText
						currentText = s.toString();
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				};

				@Override
				protected void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);
					
					// Set first because static code reached while the layout loads, such as
					// addNewBodyRow, depends on it.
					mContext = this;

					// The launching intent must carry extras with "Filter" and "id", since
					// getExtras() is used without a null check.
					Bundle bundle = getIntent().getExtras();
					String value = bundle.getString("Filter");
					filter = value;
					filterID = bundle.getInt("id");

					// The layout must be set before configUI, which looks up the panel button and
					// the details container.
					setContentView(R.layout.quickordersbyfilter);

					panelBtn2 = (Button) findViewById(R.id.panelBtn);
					configUI();
   
					// Cleared so DetailsFragment builds its tabs in this instance's layout rather
					// than reusing the host from an earlier instance.
					tabHost = null;
					View view= findViewById(R.id.details);
					registerForContextMenu(view);
					
				}

				/**
				 * Tab background pair used by setTabColor when dinamColor is true;
				 * DetailsFragment.onCreate resets both each time it runs.
				 */
				static String Color1 = "#474747",Color2 = "#0000FF";
				/**
				 * Reset to false on each list tap; when true as a details fragment is created, the
				 * alternative tab colors are used.
				 */
				public static boolean isInvalid = false;
				/**
				 * List position of the last tapped customer, used to show details once the filter
				 * screen answers.
				 */
				public static int positionSaved;
			}
