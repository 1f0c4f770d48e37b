/*
 * Lists customers in a left panel with four tabs (all customers, categories, external codes,
 * ratings), filters the list as text is typed, and shows the chosen customer in a right panel of
 * four detail tabs that can switch into an edit mode and save back through DbCustomers. The
 * activity, the list fragment and the detail fragment share their state through static fields:
 * customerID, the inEdit, detailshown and checkNew flags, the picked lookup ids, the selected tab
 * indexes and the two static TabHosts. A list click sets customerID and replaces the detail
 * fragment, whose loadData rebuilds the activity's four tables from the database. editCustomer and
 * newrecord rebuild that pane with inEdit set, and done reads the table rows back in order and
 * updates or inserts the row. The options menu depends on detailshown and inEdit, so every action
 * that changes either flag calls invalidateOptionsMenu afterwards.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ManageCustomers extends Activity {
	
   /**
    * Id of the customer shown in the detail pane. A list click sets it, a successful insert in
    * done sets it, and loadData turns 0 into 1. cancel and openCustomerPaymentSchedule treat 0 as
    * "no customer chosen".
    */
   public static int customerID=0;
   /**
    * This field and the seven below hold the lookup ids of the customer being shown or edited.
    * loadData reads them from the row, onActivityResult replaces them with a picker's choice,
    * newrecord resets them to 0, and done writes them instead of the text shown in the matching
    * fields.
    */
   public static int idCategory=0;
   public static int idCurrency=0;
   public static int idVat=0;
   public static int idList=0;
   public static int idPayment=0;
   public static int idRating=0;
   public static int idCountry=0;
   public static int idShipmethod=0;
   /**
    * 1 while a new customer is being entered. In that state loadData skips the database read and
    * builds 24 blank fields, and done inserts instead of updating. done and cancel set it back to
    * 0.
    */
   public static int checkNew=0;
   /**
    * Index of the visible detail tab. editCustomer saves it and onCreateView restores it, so a
    * rebuilt detail fragment reopens the same tab.
    */
   public static int selectedTab=0;
   /**
    * Index 0–3 of the visible list tab. It chooses the query in getDirectoryList, the cell layout
    * in onActivityCreated, whether a context menu is registered, and what a click opens.
    */
   public static int selectedTabList=0;
   /**
    * True while the detail fields are enabled for typing and pickers. It is read by
    * onCreateOptionsMenu and by every field built in loadData, so it must be set before the detail
    * fragment is rebuilt.
    */
   public static boolean inEdit=false;
   /**
    * Chooses between the list menu and the two detail menus. showDetails and newrecord set it, and
    * every new list fragment clears it in onActivityCreated.
    */
   public static boolean detailshown=false;
   /**
    * Static so it outlives each replaced DetailsFragment. onCreateView adds the four tabs only
    * while it is null, which keeps the tabs from being added twice.
    */
   public static TabHost tabHost;//Tab manager in detail page
   public static TabHost tabHostList;//Tab manager in list page
   /**
    * Whether the left list panel is visible in portrait mode. It starts true to match the initial
    * layout, and the panel button flips it.
    */
   public boolean menuOpened;
   public Menu menu;
   private Button panelBtn;
   /**
    * Always rebuilt with 24 entries in a fixed order: 0–6 general text, 7 category name, 8–9
    * dates, 10–15 administration values, 16 VAT code, 17–22 address, 23 notes. loadData's tables
    * read it at offsets i, i+10, i+17 and i+23.
    */
   public static ArrayList<String> customerDetails=null;//List of temporaly customer values
   /**
    * Reassigned to the unfiltered cursor each time a list fragment is created, and to the
    * adapter's current cursor when a context menu opens. onContextItemSelected and done call
    * requery on it.
    */
   public static Cursor c;//Cursor used by menu listing and buttons
   
   //Regular expression used for email validation
   public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
		 "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
         "\\@" +
         "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
         "(" +
         "\\." +
         "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
         ")+"
    );
   public boolean validateEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
   }
   //Limit decimal quantity for credit limit
   static TextWatcher MaxDecimalPlacesTextWatcher =	new TextWatcher() {				
	   		// Snapshot of the text before each edit; afterTextChanged restores it when an edit
	   		// adds a third decimal digit. The watcher is a single static instance, so the snapshot
	   		// belongs to whichever field changed last.
	   		String currentText = "";						   		
			
			public void onTextChanged( CharSequence s, int start, int before, int count) {}
			
		    // Runs before every change, including the rollback done by replace below, so the
		    // snapshot always comes from the most recent edit.
		    public void beforeTextChanged( CharSequence s, int start, int count, int after) {				
		    	currentText = s.toString();
		    }
		    
		    // Rejects the edit when more than two characters follow the first dot. For "12.34"
		    // plus a typed "5", the count reaches 3 at the "5" and the field reverts to "12.34".
		    // Empty text is skipped.
		    public void afterTextChanged( Editable s) {
		    	if (s.toString().length()>0) {
		    	// decimals starts at -1 so that the dot itself brings it to 0. Every character
		    	// after the first dot then adds one, a second dot included.
		    	boolean startcountingdecimals=false;
                int decimals=-1;
		    	for (int i = 0; i < s.toString().length(); i++) {
		            if (String.valueOf(s.charAt(i)).equals(".")) {
		                 startcountingdecimals = true;
		            }          
		            if (startcountingdecimals) {
		                 decimals = decimals + 1;
		            }            
		            // replace fires this watcher again, but the restored text has at most two
		            // decimals, so the nested call changes nothing. The return stops the scan over
		            // text that has just been replaced.
		            if (decimals ==3) {
		            	s.replace(0, s.length(), currentText);             
		                return;
		            }
		       }
		    	}
		    }
		};
	   /**
	    * Execute actions on start
	    */   
	   @Override
		protected void onStart(){
			super.onStart();
			// Shows the up arrow. Its press arrives as android.R.id.home in onOptionsItemSelected,
			// which returns to the customers menu.
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.managecustomers);
			}
	   @Override
		protected void onStop(){
			super.onStop();
		}
	/**
	 * Bar menus inflater
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // The menu is rebuilt on each invalidateOptionsMenu: list menu when no detail is shown,
	    // otherwise the editing menu (done, cancel) or the viewing menu, chosen by inEdit.
	    if (!detailshown){//If not in detail mode
	    	inflater.inflate(R.layout.customerslistmenu, menu);
	    }
	    else{
	    	if (inEdit){//If in editing mode
	    		inflater.inflate(R.layout.customersmenuediting, menu);
	    	}
	    	else{
	    		inflater.inflate(R.layout.customersmenu, menu);
	    	}
	    }
	    return true;
	}
   
    /** 
     * Executes the commands on the action bar menu items
     * @param item 
     * @return
     */
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.customernew:
        	newrecord();
        	return true;
        case R.id.editcustomer:
        	editCustomer();
        	return true;
        case R.id.sendemail:
        	sendemail();
        	return true;
        case R.id.showmap:
        	showMap();
        	return true;
        case R.id.callcustomer:
        	callcustomer();
        	return true;
        case R.id.paymentschedule:
        	openCustomerPaymentSchedule();
        	return true;
        case R.id.editcustomerdone:
        	done();
        	return true;
        case R.id.editcustomercancel:
        	cancel();
        	return true;
        // The four tab items consume the selection and run nothing here. The list tabs are
        // switched through tabHostList's own listener.
        case R.id.tabAll:
        	
        	return true;
        case R.id.tabCategory:
        	
        	return true;
        case R.id.tabExtcode:
        	
        	return true;
        case R.id.tabRating:
        	
        	return true;
        //Manage general actions if the menu is not intercepted
        case android.R.id.home:
			// CLEAR_TOP finishes the activities above menucustomers in the task. tabHostList is
			// cleared so that the next list fragment sets its tabs up on the new layout.
			Intent intent = new Intent(this, menucustomers.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ManageCustomers.tabHostList=null;
			startActivity(intent);
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
   
   @Override 
   protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		// The left panel starts visible, so the first press of the panel button hides it.
   		menuOpened=true;
		// The static TabHost from an earlier instance of this screen belongs to that screen's old
		// view tree. Clearing it makes onActivityCreated find and set up the one in this layout.
		tabHostList=null;
		// Likewise the static detail TabHost, so the next DetailsFragment builds the tabs in this
		// layout.
		tabHost=null;
		// Keeps the keyboard closed when the screen opens, although the layout contains the filter
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
   		setContentView(R.layout.managecustomers);
   		final DisplayMetrics metrics = new DisplayMetrics();
   	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
   	    final int orientation = getResources().getConfiguration().orientation;
   		int fullViewWidth=metrics.widthPixels;
   		// Integer division happens before the multiplication. For 1280 px: 1280/3 = 426, so the
   		// details get 852 and the list 426, leaving 2 px unused.
   		int rightViewDesideredWidth = (fullViewWidth/3)*2;// making the second view two third of total view (for each custom)
   		// Only portrait offers the button that hides the list. In landscape both panels stay side
   		// by side.
   		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
   			findViewById(R.id.panelBtn).setVisibility(View.VISIBLE);
   		} else {
   			findViewById(R.id.panelBtn).setVisibility(View.GONE);
		}
   		panelBtn = (Button)findViewById(R.id.panelBtn);
   		// Toggles the list panel. Hidden gives the details the full screen width; shown restores
   		// the two-thirds width. Both widths use the metrics read in onCreate.
   		panelBtn.setOnClickListener(new View.OnClickListener () {
   			@Override
   			public void onClick(View v) {
			    View leftPanel  = (View) findViewById(R.id.tabHostList);
			    View detailsPanel = (View) findViewById(R.id.details);
			    if(menuOpened) {
				   leftPanel.setVisibility(View.GONE);
				   menuOpened  = false;
				   detailsPanel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels,
						   ViewGroup.LayoutParams.MATCH_PARENT));
			    }
			    else {
			       leftPanel.setVisibility(View.VISIBLE);
			       menuOpened  = true;
			       detailsPanel.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels/3)*2,
					   ViewGroup.LayoutParams.MATCH_PARENT));
			   }
                }
   		});
   		
		// The list takes one third of the width, the same integer split as the details above.
		final View leftPanel  = (View) findViewById(R.id.tabHostList);
		leftPanel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels/3,ViewGroup.LayoutParams.MATCH_PARENT));
		
		View view = (View) findViewById(R.id.details);
		view.setLayoutParams(new TableRow.LayoutParams(
			rightViewDesideredWidth,
			ViewGroup.LayoutParams.MATCH_PARENT));
		// When logo customization is enabled and the image file exists in the app's folder on
		// external storage, it becomes the background of the details area. loadData later sets
		// that area's background to a plain transparent colour, so the image shows only until a
		// customer is loaded.
		if (Main.canCustomizeLogo){
		File path = Environment.getExternalStorageDirectory();
		File iOrderFolder = new File (path, "/iOrder Lite/");
		File bgFile=new File(iOrderFolder+"/"+Main.logoPath);
		if (bgFile.exists()){
		view.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder+"/"+Main.logoPath));// setting background for right view on table
		}
		}
   }
   
   /**
    * Show customer position on map
    */
   public void showMap(){ showMap(this, customerID); }

   /** Shared with ManageCustomersByFilter, which passes its own customer. */
   static void showMap(Activity a, int customerID){ 
         // Both maps library classes must load. If either one is absent, a toast is shown and no
         // map activity starts.
         try { 
              Class.forName("com.google.android.maps.MapController"); 
         } catch (ClassNotFoundException e) { 
              Log.d("error", "class not supported"); 
              Toast.makeText(a.getApplicationContext(), a.getString(R.string.map_notsupported), Toast.LENGTH_LONG).show();
              return; 
         } 
         try { 
             Class.forName("com.google.android.gms.maps.MapFragment"); 
        } catch (ClassNotFoundException e) { 
             Log.d("error", "class not supported"); 
             Toast.makeText(a.getApplicationContext(), a.getString(R.string.map_notsupported), Toast.LENGTH_LONG).show();
             return; 
        }
         
         // Address text and display name come from the database for the given id, not from the
         // detail fields, so unsaved edits are not used.
         DbCustomers dbC = new DbCustomers(a.getApplicationContext());
         String customerAddress=dbC.selectCustomerAddress(customerID);
         String customerName = dbC.getCustomerDescription(customerID);                                                               
	     Geocoder geocoder = new Geocoder(a.getApplicationContext());
	     try {
              // Asks for at most one match and uses only the first one.
              List<Address> address = geocoder.getFromLocationName(customerAddress, 1 );
              // A null result still opens CustomerMap, at latitude and longitude 0 with the
              // customer name. An empty list is not caught here: get(0) throws and the catch below
              // handles it.
              if(address==null) { 
                   Log.d("Customer Map", "############Address not correct #########");
                   Bundle bundle = new Bundle();
	               bundle.putDouble("latitude", 0);
	               bundle.putDouble("longitude", 0);
	               bundle.putString("customername", customerName);
	               Intent intent = new Intent(a.getApplication(),CustomerMap.class);
                   intent.putExtras(bundle);
	               a.startActivity(intent);
	               return;
              }
              // Past the class checks every path starts CustomerMap with the extras latitude,
              // longitude and customername. Only this path passes real coordinates.
              Address  location = address.get(0);
              Log.d("Customer Map", "Address Latitude : "+location.getLatitude()+"Address Longitude : "+location.getLongitude());
              Bundle bundle = new Bundle();
              bundle.putDouble("latitude", location.getLatitude());
              bundle.putDouble("longitude", location.getLongitude());
              bundle.putString("customername", customerName);
              Intent intent = new Intent(a.getApplication(),CustomerMap.class);
              intent.putExtras(bundle);
              a.startActivity(intent);
       } catch(Exception e) { 
              Log.d("Customer Map", "MY_ERROR : ############Address Not Found"); 
              Toast.makeText(a.getApplicationContext(), "Address not found", Toast.LENGTH_LONG).show();
              Bundle bundle = new Bundle();
              bundle.putDouble("latitude", 0);
              bundle.putDouble("longitude", 0);
              bundle.putString("customername", customerName);
              Intent intent = new Intent(a.getApplication(),CustomerMap.class);
              intent.putExtras(bundle);
              a.startActivity(intent);
       } 
   }
   /**
    * Start editing customer details
    */
    public void editCustomer(){
    	// Must be set before the transaction. loadData reads inEdit when the new fragment builds
    	// its fields, which happens after commit has run.
    	inEdit=true;
    	// Remembers the open tab so that onCreateView can select it again. This needs the detail
    	// tabHost to exist, which the viewing menu that offers Edit implies.
    	selectedTab=tabHost.getCurrentTab();
		// The detail content comes from customerID and the static flags; onCreateView and loadData
		// never read this index argument.
		DetailsFragment df = DetailsFragment.newInstance(1);
	    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
	    ft.replace(R.id.details, df);
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ft.commit();
	               
	    // Swaps in the editing menu, since inEdit is now true.
	    invalidateOptionsMenu();
	    }
    /**
     * Utility class used to manage application metadata
     */
    static class CustomersMetaData {
        /**
         * Table and column names for cursor lookups. getColumnIndex matches them exactly, so each
         * value must equal the database column name.
         */
        static final String ID = "_id";
        static final String CUSTOMERS_TABLE = "customers";
        static final String CUSTOMERRATINGS_TABLE = "customerratings";
        static final String CUSTOMERCATEGORIES_TABLE = "customercategories";
        static final String CUSTOMER_STATUS = "customer_status";
        static final String CUSTOMER_NAME = "customer_name";
        static final String COMPANY_ID = "company_id";
        static final String CUSTOMER_EXTCODE = "customer_extcode";
        static final String CUSTOMER_MAINPHONE = "customer_mainphone";
        static final String CUSTOMER_OTHERPHONE = "customer_otherphone";
        static final String CUSTOMER_MAINFAX = "customer_mainfax";
        static final String CUSTOMER_EMAIL = "customer_email";
        static final String CUSTOMER_WEBSITE = "customer_website";
        static final String CUSTOMER_CATEGORYID = "customer_categoryid";
        static final String CUSTOMER_CREATIONDATE = "customer_creationdate";
        static final String CUSTOMER_MODIFIEDDATE = "customer_modifieddate";
        static final String CUSTOMER_CURRENCYID = "customer_currencyid";
        static final String CUSTOMER_VATID = "customer_vatid";
        static final String CUSTOMER_CREDITLIMIT = "customer_creditlimit";
        static final String CUSTOMER_MAINPRICELIST = "customer_mainpricelistid";
        static final String CUSTOMER_PAYMENTTHERMID = "customer_paymentthermid";
        static final String CUSTOMER_RATING = "customer_rating";
        /**
         * This value begins with a space; loadData looks up the street column by the bare name
         * instead.
         */
        static final String CUSTOMER_MAINSTREET = " customer_mainstreet";
        static final String CUSTOMER_MAINCITY = "customer_maincity";
        static final String CUSTOMER_MAINSTATE = "customer_mainstate";
        static final String CUSTOMER_MAINZIP = "customer_mainzip";
        static final String CUSTOMER_MAINCOUNTRY = "customer_maincountryid";
        static final String CUSTOMER_MAINSHIPMETHOD = "customer_mainshipmethodid";
        static final String CUSTOMER_NOTES = "customer_notes";
        static final String CUSTOMER_VATCODE = "customer_vatcode";                                                                                                                                                                                   

    }
    
    /**
     * Show details in different activity
     */
    public static class DetailsActivity extends Activity {
        @Override
		protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Adds the detail fragment only on first creation. After a recreation the fragment
            // manager restores the one it already has, and adding another would stack a second
            // copy.
            if (savedInstanceState == null) {
                // During initial setup, plug in the details fragment.
                DetailsFragment details = new DetailsFragment();
                details.setArguments(getIntent().getExtras());
                getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        }
    }
    
   /**
    * Manage fragments (details and listing)
    */    
    public static class TitlesFragmentManageCustomers extends ListFragment {
    	
    	/**
    	 * mCurCheckPosition is the position last passed to showDetails. mShownCheckPosition is the
    	 * position whose details fill the pane, -1 for none; showDetails skips rebuilding when the
    	 * two are equal.
    	 */
    	int mCurCheckPosition = 0;
        int mShownCheckPosition = -1;
        /**
         * True when the activity layout has a visible details frame. Details are then shown beside
         * the list; otherwise DetailsActivity is started.
         */
        boolean mDualPane;
        /**
         * Replaced in onActivityCreated for each tab. The filter watcher, the context menu and
         * onDestroy all work on this adapter.
         */
        public SimpleCursorAdapter customers;
        DbCustomers myDb;
        ListView lv;
        EditText filterText;
        
        //Popup filter text very important
        TextWatcher filterTextWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {
            }

            // Each change runs the adapter's filter. Its FilterQueryProvider calls
            // getDirectoryList, and the adapter swaps in the cursor that comes back.
            public void onTextChanged(CharSequence s, int start, 
                int before, int count) {
                customers.getFilter().filter(s);
            }

        };
        /**
         * Selectively fill cursor based on current list
         * @param constraint
         * @return
         */
        public Cursor getDirectoryList(CharSequence constraint)
	    {	
        	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        DbCustomers myDb = this.myDb;
	        String nameField="";// The field to search
	        String nameTable="";// The table to search
	        String[] asColumnsToReturn=new String[1];
			// Picks the table, the search field and the columns for the tab: 0 customers by name,
			// 1 categories, 2 customers by external code, 3 ratings. Each column array holds one
			// comma-joined string, which goes into the SELECT list as several columns, _id among
			// them as SimpleCursorAdapter needs.
			if (selectedTabList==0){// Depending on selected list, choose a different query
				asColumnsToReturn= new String[]{"customers.customer_name"+","+"customers._id"};
				nameField="customer_name";
				nameTable="customers";
				queryBuilder.setTables("customers");}
			if (selectedTabList==1){
				asColumnsToReturn= new String[]{"customercategories.customercategory_name"+","+"customercategories._id"};
				nameField="customercategory_name";
				nameTable="customercategories";
				queryBuilder.setTables("customercategories");}
			if (selectedTabList==2){
				asColumnsToReturn= new String[]{"customers.customer_extcode"+","+"customers.customer_name"+","+"customers._id"};
				nameField="customer_extcode";
				nameTable="customers";
				queryBuilder.setTables("customers");}
			if (selectedTabList==3){
				asColumnsToReturn= new String[]{"customerratings.rating_name" +","+"customerratings._id"};
				nameField="rating_name";
				nameTable="customerratings";
				queryBuilder.setTables("customerratings");}
				
	        Cursor cursor = null;
	        // A null or empty constraint, e.g. after the filter is cleared, returns the tab's
	        // unfiltered list from fetchCustomers.
	        if (constraint != null && constraint.length() != 0)
	        {
	        		CharSequence filterSearch;
	        		String value;
	        		// A leading comma switches from prefix to substring matching. "ros" becomes
	        		// "ros%" and matches names starting with it; ",ros" becomes "%ros%" and
	        		// matches it anywhere. SQLite's LIKE ignores case for ASCII letters.
	        		if (String.valueOf(constraint.charAt(0)).equals(",")){// Used if the filter begins with "," -> match anywhere in the field
        			filterSearch=constraint.subSequence(1, constraint.length());
        			value="%" + filterSearch.toString() + "%";
	        		}
	        		else{
	        			filterSearch=constraint;
	        			value=filterSearch.toString() + "%";
	        		}
	            // Like the unfiltered lists, only the company's rows match, and on the customer tabs
	            // only its active customers.
	            String scope = (nameTable.equals("customers") ? " AND customer_status=1" : "") + " AND company_id = ?";
	            // The company id is bound last, so the arguments match the placeholders: two in
	            // the plain query, three in the comma case on the external-code tab.
	            String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
	            // On the external-code tab a leading comma searches names too, so the same pattern
	            // is bound to both LIKE placeholders. ",ros" finds a row whose code or name
	            // contains "ros".
	            if ((selectedTabList==2) && String.valueOf(constraint.charAt(0)).equals(",")){// If I'm in Extcode page and I insert , in the beginning it also matches names
	            		cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, "(" + nameField + " like ?" + " OR " + "customer_name" + " like ?)" + scope,
    	                        new String[] { value, value, idCompany }, 
    	                        null, null, "UPPER("+nameField+")");	            	
    	            }
	            else{
	            // UPPER in ORDER BY sorts without regard to case. A lowercase name would otherwise
	            // sort after every uppercase one.
	            cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, nameField + " like ? " + scope,
	                        new String[] { value, idCompany },
	                        null, null, "UPPER("+nameField+")");}
	        } else
	        {
	            // The unfiltered list keeps the same column sets per tab that the cell layouts
	            // bind.
	            cursor = myDb.fetchCustomers(selectedTabList);
	        }
	        return cursor;
	    }
        /**
         * Set proper backgrounds to the tab, change everything to zero if do not work properly
         * @param tabhost
         */
        public static void setTabColor(TabHost tabhost) 
        {
            // Every tab gets the dark background and a white, multi-line title stretched to the
            // tab height. Only after that loop is the current tab highlighted, so the function
            // must run after each tab change to move the highlight.
            for(int i=0; i<tabhost.getTabWidget().getChildCount(); i++)
            {
                tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747")); 
               TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
                
                tv.setTextColor(Color.WHITE);
                // setGravity replaces rather than combines, so the title ends up centred
                // horizontally. The same holds for the paired setGravity calls on the labels in
                // loadData.
                tv.setGravity(Gravity.BOTTOM);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setSingleLine(false);
                tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // The current tab's highlight overrides the background given in the loop above.
            tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF")); 
        }
        
        /**
         * Create fragment and list content -> Very important
         */
	        @Override
	        public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState); 
	        // Hides the keyboard again, because a new list fragment is created on every tab
	        // change, delete and save.
	        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        // Because done, the tab listener and delete all replace this fragment, each of them
	        // also resets detailshown here, and the next menu build shows the list menu.
	        detailshown=false;
	               // Tabs are added only while tabHostList is null, that is after onCreate or the
	               // home action. Later list fragments reuse the same host and only refresh the
	               // selection and the listener.
	               if (tabHostList==null){
		    	   tabHostList = (TabHost) getActivity().findViewById(R.id.tabHostList);
		              
		             tabHostList.setup();
		             //Tab1
		             TabHost.TabSpec spec1 = tabHostList.newTabSpec("all");
		             spec1.setIndicator(getString(R.string.listing_all));
		             // Each tab's content is an empty view. The tabs act only as a selector, while
		             // the list itself lives in this fragment.
		             spec1.setContent(new TabHost.TabContentFactory() {
		                                                          public View createTabContent(String tag)
		                                                          {
		                                                           return new View(tabHostList.getContext());        
		                                                          }
		                                                     });
		                
		             //Tab2
		             TabHost.TabSpec spec2 = tabHostList.newTabSpec("category");
		             spec2.setIndicator(getString(R.string.listing_category));
		             spec2.setContent(new TabHost.TabContentFactory() {
		                                                          public View createTabContent(String tag)
		                                                          {
		                                                           return new View(tabHostList.getContext());
		                                                          }
		                                                     });
		             
		             //Tab3
		             TabHost.TabSpec spec3 = tabHostList.newTabSpec("extcode");
		             spec3.setIndicator(getString(R.string.listing_extcode));
		             spec3.setContent(new TabHost.TabContentFactory() {
		                                                          public View createTabContent(String tag)
		                                                          {
		                                                           return new View(tabHostList.getContext());
		                                                          }
		                                                     });
		             
		           //Tab4
		             TabHost.TabSpec spec4 = tabHostList.newTabSpec("rating");
		             spec4.setIndicator(getString(R.string.listing_rating));
		             spec4.setContent(new TabHost.TabContentFactory() {
		                                                          public View createTabContent(String tag)
                                                               {
                                                           return new View(tabHostList.getContext());
                                                          }
                                                     });
		                
		             tabHostList.addTab(spec1);
		             tabHostList.addTab(spec2);
		             tabHostList.addTab(spec3);
		             tabHostList.addTab(spec4);
		             Context context = getActivity();
		       		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		       		 // The starting tab comes from the "customerslisting" preference, stored as
		       		 // text. It must parse as an integer, and a value from 0 to 3 selects a tab.
		       		 int selectedteb=Integer.parseInt(preferences.getString("customerslisting", "0"));
		             tabHostList.setCurrentTab(selectedteb);
		             for(int i=0;i<tabHostList.getTabWidget().getChildCount();i++)
			            { 
		            	 // Fixes every tab's height at 50 px, regardless of screen density.
		            	 tabHostList.getTabWidget().getChildAt(i).getLayoutParams().height  = 50; 
			            }
		             setTabColor(tabHostList); 
		               
	               }
		          // Reading the index back from the host keeps selectedTabList in step with the
		          // visible tab when the tabs already existed.
		          selectedTabList=tabHostList.getCurrentTab();
		          tabHostList.setCurrentTab(selectedTabList);
		          // A tab change replaces this fragment with a new instance, whose
		          // onActivityCreated builds the adapter for the new tab.
		          tabHostList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

		                                 public void onTabChanged(String tabId)
                                         {
                                    	  // The outgoing list stops filtering: its adapter does not fit the new tab's rows.
                                    	  filterText.removeTextChangedListener(filterTextWatcher);
                                    	  ManageCustomers.selectedTabList=tabHostList.getCurrentTab();
		                            	  // The new fragment reads
		                            	  // ManageCustomers.selectedTabList, so the index must be
		                            	  // stored, as on the line above, before this transaction
		                            	  // runs.
		                            	  TitlesFragmentManageCustomers fl = new TitlesFragmentManageCustomers();
		          	           	          android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		          	           	          ft.replace(R.id.titles, fl);
		          	           	          ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		          	           	          ft.commit();
		          	           	          setTabColor(tabHostList);
                                         }
                     });
		          
		          //Fill the list with data 
		          myDb = new DbCustomers(getActivity());
		          // A failure to open the database is rethrown unchanged, and the list is not
		          // built.
		          try {
					myDb.openDataBase();
				} catch (SQLException sqle) {
					throw sqle;
				}
		          // The static cursor now points at this fragment's unfiltered list, which done
		          // and delete requery later.
		          c=null;
		          c=myDb.fetchCustomers(selectedTabList);
		          // Each of the four blocks binds the cursor columns of its tab to views in its
		          // own cell layout and installs the same filter provider. The bound column names
		          // must be among those that fetchCustomers and getDirectoryList return for that
		          // tab.
		          if (selectedTabList==0){  	  
		    	  String[] columns = new String[] {CustomersMetaData.CUSTOMER_NAME};
			      int[] to = new int[] { R.id.customername };		      
			      customers = new SimpleCursorAdapter(getActivity(), R.layout.customerscell, c, columns, to);
			      setListAdapter(customers); 
			      
			        customers.setFilterQueryProvider(new FilterQueryProvider() {

			            public Cursor runQuery(CharSequence constraint)
			            {
			                return getDirectoryList(constraint);
			            } 
			        });
		          }
		          if (selectedTabList==1){  	  
			    	  String[] columns = new String[] {"customercategory_name"};
				      int[] to = new int[] { R.id.customercategoryname };		      
				      customers = new SimpleCursorAdapter(getActivity(), R.layout.customercategoriescell, c, columns, to);
				      setListAdapter(customers);
				      
				        customers.setFilterQueryProvider(new FilterQueryProvider() {

				            public Cursor runQuery(CharSequence constraint)
				            {
				                return getDirectoryList(constraint);
				            } 
				        });
			          }
		          if (selectedTabList==2){  
		        	  // The external-code cells show both code and name, which is why that tab's
		        	  // query returns both columns.
		        	  String[] columns= new String[] {"customer_extcode", "customer_name"};
                      int[] to = new int[] { R.id.customerextcode, R.id.customername }; 
				      customers = new SimpleCursorAdapter(getActivity(), R.layout.customerscellbyextcode, c, columns, to);
				      setListAdapter(customers);
				      customers.setFilterQueryProvider(new FilterQueryProvider() {

				            public Cursor runQuery(CharSequence constraint)
				            {
				                return getDirectoryList(constraint);
				            } 
				        });
			          }
		          if (selectedTabList==3){  	  
			    	  String[] columns = new String[] {"rating_name"};
				      int[] to = new int[] { R.id.customerratingname };		      
				      customers = new SimpleCursorAdapter(getActivity(), R.layout.customerratingscell, c, columns, to);
				      setListAdapter(customers);
				      customers.setFilterQueryProvider(new FilterQueryProvider() {

				            public Cursor runQuery(CharSequence constraint)
				            {
				                return getDirectoryList(constraint);
				            } 
				        });
			          }
	          lv = getListView();
	          lv.setFastScrollEnabled(true);
	          lv.setBackgroundResource(R.drawable.bgtable);
	          // onCreateContextMenu reads customer_name for the title, a column that only the
	          // cursors of tabs 0 and 2 contain.
	          if (selectedTabList==0 || selectedTabList==2){// Delete is offered on the customer tabs only
	        	  registerForContextMenu(lv);
	          }
	           
	          // The filter field belongs to the activity layout and is shared by every list
	          // fragment. That is why its watcher is removed on tab change and in onDestroy before
	          // a new one is added.
	          filterText = (EditText) getActivity().findViewById(R.id.filter);
	          filterText.addTextChangedListener(filterTextWatcher);
	          filterText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	          // Enter closes the keyboard. Returning false lets the key still reach the field's
	          // default handling.
	          filterText.setOnKeyListener(new View.OnKeyListener() {
		    		public boolean onKey(View v, int keyCode, KeyEvent event) {
		    		if (keyCode == KeyEvent.KEYCODE_ENTER) {
		    			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	            imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		    		
		    		}
		    		return false;
		    		}
		    		});
	        // Check to see if we have a frame in which to embed the details
	        // fragment directly in the containing UI.
	        View detailsFrame = getActivity().findViewById(R.id.details);
	        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
	        // Restores the positions saved by onSaveInstanceState, so that showDetails can tell
	        // whether the pane already shows the clicked row.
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
     
     /**
      * Context menus for DB maintenance-> DELETION ONLY FOR NOW
      */
     @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
          // Context menus are registered only for the customer tabs, so the cursor here is a
          // customer list.
          AdapterView.AdapterContextMenuInfo info =
          (AdapterView.AdapterContextMenuInfo) menuInfo;
          // Takes the adapter's current cursor, which may be a filtered one, so that info.position
          // and the later delete refer to the row the user pressed.
          c=customers.getCursor();
          c.moveToPosition(info.position);
          menu.setHeaderTitle(c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_NAME)));
	    // One item with id 0; onContextItemSelected acts on id 0 only.
	    String[] menuItems = {getString(R.string.record_delete)};
	    for (int i = 0; i<menuItems.length; i++) {
	        menu.add(Menu.NONE, i, i, menuItems[i]);
	    }
	  }
	  
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {	    
	    AdapterView.AdapterContextMenuInfo info =
	      (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    if (menuItemIndex == 0) {// deleting customers
	    // Uses the cursor that onCreateContextMenu positioned, the same rows the menu was opened
	    // on.
	    c.moveToPosition(info.position);
	    int customerIDtoDelete=c.getInt(c.getColumnIndex(CustomersMetaData.ID));
	        DbCustomers myDb = new DbCustomers(getActivity());
	           try {
	            myDb.openDataBase();
	           } catch (SQLException sqle) {
	            throw sqle;
	           }
	        // After the delete, the list fragment is replaced so that the list is rebuilt without
	        // the row. The detail pane is left unchanged.
	        myDb.deleteCustomer(customerIDtoDelete);
	        TitlesFragmentManageCustomers fl = new TitlesFragmentManageCustomers();
	        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.replace(R.id.titles, fl);
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.commit();
	        myDb.close();
	        c.requery();
	    }
	    return true;
	  }
	  @Override
	  public void onDestroy() {
		  // Closes the database and the adapter's cursor and removes the filter watcher. An
		  // exception in any step skips the remaining steps and is not rethrown.
		  super.onDestroy();
	       try {
	           myDb.close();
	           customers.getCursor().close();
	           filterText.removeTextChangedListener(filterTextWatcher);
	          } catch (Exception e) {
	          }
	  }
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves both positions so that a recreated fragment does not rebuild the detail pane
            // for the row it already shows.
            outState.putInt("curChoice", mCurCheckPosition);
            outState.putInt("shownChoice", mShownCheckPosition);
        }
        
        /**
         * Show item click based on activity type
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        	// Forces a rebuild of the detail pane when leaving edit mode, or when the same
        	// position now holds another customer, e.g. after a filter change moved a different
        	// row to position 3.
        	if (inEdit || customerID != (int) id) mShownCheckPosition = -1;
        	// A click ends any edit or new-customer entry; unsaved text in the fields is discarded
        	// when the pane is rebuilt.
        	inEdit=false;
    		checkNew=0;
        	// On the customer tabs the row id is a customer id. On the category and rating tabs
        	// the click opens ManageCustomersByFilter with "Filter" set to "Category" or "Rating"
        	// and "id" set to the group's id.
        	if ((ManageCustomers.tabHostList.getCurrentTab()==0) || (ManageCustomers.tabHostList.getCurrentTab()==2)){// Show details if is showing single customer
        		customerID=(int) id;
        		showDetails(position);
        	}
        	else{// Show another list if the customer is showing groups like categories
        		// Clears the filter before leaving, so the list is unfiltered on return.
        		filterText.setText("");
        		String filterString = "";
        		if (ManageCustomers.tabHostList.getCurrentTab()==1){
        			filterString="Category";
        		}
        		if (ManageCustomers.tabHostList.getCurrentTab()==3){
        			filterString="Rating";
        		}
        		int filterID=(int)id;
        		
        		Bundle bundle = new Bundle();
   		        bundle.putString("Filter", filterString);
   		        bundle.putInt("id", filterID);
   		        Intent intent = new Intent(getActivity(),ManageCustomersByFilter.class);
   		        intent.putExtras(bundle);
   		        startActivity(intent);
        	}
	        //Hide IME after clicking on customer
        	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Closes the keyboard that the filter field may have opened.
	            imm.hideSoftInputFromWindow(l.getWindowToken(), 0);
        }
        public long getItemId(int i) { 

            return i; 
          } 
        /**
         * Display item details based on fragment
         * @param index
         */
        void showDetails(int index) {
            // Sets detailshown and rebuilds the menu, so the viewing menu appears for the chosen
            // customer.
            mCurCheckPosition = index;
            detailshown=true;
            getActivity().invalidateOptionsMenu();
            if (mDualPane) {
                // We can display everything in-place with fragments, so update
                // the list to highlight the selected item and show the data.
                getListView().setItemChecked(index, true);
                // Clicking the row already shown does not rebuild the fragment; onListItemClick
                // resets mShownCheckPosition when a rebuild is needed.
                if (mShownCheckPosition != mCurCheckPosition) {
                	
                	DetailsFragment df = DetailsFragment.newInstance(index);
                	
                    // Execute a transaction, replacing any existing fragment
                    // with this one inside the frame.
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    
                    ft.replace(R.id.details, df);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    
                    mShownCheckPosition = index;
                    }
            } 
            else {
                // Otherwise we need to launch a new activity to display
                // the dialog fragment with selected text.
                Intent intent = new Intent();
                // Single-pane mode shows the details in DetailsActivity, with the position passed
                // as "index".
                intent.setClass(getActivity(), DetailsActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Detail pane whose fields live in the activity's four TableLayouts, used as the content of
     * the four detail tabs. onCreateView sets the tabs up once per static tabHost, reselects
     * selectedTab and calls loadData. loadData fills the tables from customerDetails, building 24
     * rows in total in the order that done and onActivityResult rely on. Pickers opened from those
     * rows report back through onActivityResult, which stores the picked id and sets the row's
     * text.
     */
    public static class DetailsFragment extends Fragment {
   	 
   	 
        public static DetailsFragment newInstance(int index) {
            // Stores the index as an argument; the pane's content comes from customerID rather
            // than from this value.
            DetailsFragment f = new DetailsFragment();
   		        // Supply index input as an argument.
   		        Bundle args = new Bundle();
   		        args.putInt("index", index);
   		        f.setArguments(args);
   		    
            return f;
        }
    	    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	// Tabs are built once per static tabHost, with the four tables of the activity layout
        	// as their content. The screen's onCreate clears tabHost, so each new screen builds
        	// them again.
        	if (tabHost==null){
   		        tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);
   		        
   		        tabHost.setup();
   		      //Tab1
	             TabHost.TabSpec spec1 = tabHost.newTabSpec("general");
	             spec1.setIndicator(getString(R.string.customers_general));
	             spec1.setContent(R.id.generalTable);
		                
	             //Tab2
	             TabHost.TabSpec spec2 = tabHost.newTabSpec("administration");
	             spec2.setIndicator(getString(R.string.customers_administration));
	             spec2.setContent(R.id.administrationTable);
	             
	             //Tab3
	             TabHost.TabSpec spec3 = tabHost.newTabSpec("address");
	             spec3.setIndicator(getString(R.string.customers_address));
	             spec3.setContent(R.id.addressTable);
		             
		           //Tab4
	             TabHost.TabSpec spec4 = tabHost.newTabSpec("notes");
	             spec4.setIndicator(getString(R.string.customers_notes));
	             spec4.setContent(R.id.notesTable);
	     
		                
	             tabHost.addTab(spec1);
	             tabHost.addTab(spec2);
	             tabHost.addTab(spec3);
	             tabHost.addTab(spec4);
   		    	}
   		        // Reopens the tab that was visible before the rebuild, e.g. the tab where Edit was
   		        // pressed.
   		        tabHost.setCurrentTab(selectedTab);
   		        TitlesFragmentManageCustomers.setTabColor(tabHost);
   		        // Tab heights are fixed at 50 px, as in the list tabs.
   		        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
   		        { 
   		        tabHost.getTabWidget().getChildAt(i).getLayoutParams().height  = 50; 
   		        }
   		        
   		// Switching a detail tab records it and calls loadData, which rebuilds all four tables
   		// from the database row, or with blanks when checkNew is 1.
   		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
   			  public void onTabChanged(String tabId) {
   				  selectedTab=tabHost.getCurrentTab();
   				  loadData();
   				  TitlesFragmentManageCustomers.setTabColor(tabHost);
   			  }
   			});
   		//This finishes the method if the view is null
        if (container == null) {
            return null;
        }
   		// The fragment's own view is an empty ScrollView; the visible fields are the activity's
   		// tables that loadData fills.
   		final ScrollView scroller = new ScrollView(getActivity());
   
   		loadData();
    return scroller;
    }
        
        public void loadData() {
      	  // The static list is replaced each time, so it always starts empty before the 24 values
      	  // are added.
      	  customerDetails =null;
      	  customerDetails= new ArrayList<String>();
      	  // A failure to open the database is rethrown and nothing is rebuilt.
      	  DbCustomers myDb = new DbCustomers(getActivity());
      	  try {
      		myDb.openDataBase();
      		} 
      		catch (SQLException e) {
      			throw e;
      		}
      		
      		//Add records to array -> Details list
      		Cursor customerCursor=null;
      		// In new-customer mode the row is not read, and the else branch below fills 24 blanks.
      		if (checkNew!=1){// If I'm inserting a new customer -> I don't need the old data
      			// With no customer chosen, the pane shows the row with id 1, and customerID keeps
      			// that value for the later edit, map, call and payment actions.
      			if (customerID==0){
      				customerID=1;// If I created a totally new database, I remove the error creating and empty array
      			}
      			customerCursor=myDb.selectCustomer(customerID);
      		// moveToFirst returns false when no row exists. The list then stays empty and is
      		// padded with 24 blanks below.
      		if (customerCursor!=null && customerCursor.moveToFirst()){
      			customerCursor.moveToFirst();
      			// The order of the add calls defines the indexes that the tables read. E.g. the
      			// country row, address row 4, reads index 4+10+7 = 21, which is the value added as
      			// //21 here.
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_NAME)));//0
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_EXTCODE)));//1
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINPHONE)));//2
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_OTHERPHONE)));//3
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINFAX)));//4
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_EMAIL)));//5
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_WEBSITE)));//6
      			// For each lookup field the id goes into its static field and the display name
      			// into the list; an empty name gives "". length() is called on each description,
      			// so these lookups must return a non-null string here.
      			idCategory=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CATEGORYID));
      			String categoryName=myDb.getCategoryDescription(idCategory);
      			if (categoryName.length()>0){
      				customerDetails.add(categoryName);//7
      			}	
      			else{
      				customerDetails.add("");}
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CREATIONDATE)));//8
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MODIFIEDDATE)));//9
      			idCurrency=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CURRENCYID));
      			String currencyName=myDb.getCurrencyDescription(idCurrency);
      			if (currencyName.length()>0){
      				customerDetails.add(currencyName);//10
      			}	
      			else{
      				customerDetails.add("");}
      			idVat=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_VATID));
      			String vatName=myDb.getVatDescription(idVat);
      			if (vatName.length()>0){
      				customerDetails.add(vatName);//11
      			}	
      			else{
      				customerDetails.add("");}
      			// Stored as raw text. The administration tab formats it as currency only when not
      			// editing.
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CREDITLIMIT)));//12
      			idList=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINPRICELIST));
      			String listName=myDb.getListDescription(idList);
      			if (listName.length()>0){
      				customerDetails.add(listName);//13
      			}	
      			else{
      				customerDetails.add("");}
      			idPayment=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_PAYMENTTHERMID));
      			String paymentName=myDb.getPaymentDescription(idPayment);
      			if (paymentName.length()>0){
      				customerDetails.add(paymentName);//14
      			}	
      			else{
      				customerDetails.add("");}
      			idRating=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_RATING));
      			String ratingName=myDb.getRatingDescription(idRating);
      			if (ratingName.length()>0){
      				customerDetails.add(ratingName);//15
      			}	
      			else{
      				customerDetails.add("");}
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_VATCODE)));//16
      			// Looked up by the bare column name, because the street constant carries a leading
      			// space.
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex("customer_mainstreet")));//17
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCITY)));//18
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINSTATE)));//19
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINZIP)));//20
      			idCountry=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCOUNTRY));
      			String countryName=myDb.getCountryDescription(idCountry);
      			if (countryName.length()>0){
      				customerDetails.add(countryName);//21
      			}	
      			else{
      				customerDetails.add("");}
      			idShipmethod=customerCursor.getInt(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINSHIPMETHOD));
      			String shipName=myDb.getShipmethodDescription(idShipmethod);
      			if (shipName.length()>0){
      				customerDetails.add(shipName);//22
      			}	
      			else{
      				customerDetails.add("");}
      			customerDetails.add(customerCursor.getString(customerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_NOTES)));//23
      			}//24 different values
      			if (customerCursor!=null){
      				customerCursor.close();
      			}
      			// No row, e.g. for a deleted customer: the fields stay blank.
      			if (customerDetails.isEmpty()){
      				for (int i=0;i<24;i++){
      					customerDetails.add("");
      				}
      			}
      			}
      			else{
      				// New-customer mode: 24 blanks, one for each row built below.
      				for (int i=0;i<24;i++){
      					customerDetails.add("");
      				}
      			}
      //Tab1************************
      		String[] datatitlesgeneral = new String[10];
      		// The four title arrays hold 10, 7, 6 and 1 entries, 24 in all, matching
      		// customerDetails. Each title becomes one table row in this order, the order done
      		// reads back.
      		datatitlesgeneral[0]=getString(R.string.customer_name);
      		datatitlesgeneral[1]=getString(R.string.customer_extcode);
      		datatitlesgeneral[2]=getString(R.string.customer_mainphone);    // Creating vector for phones
      		datatitlesgeneral[3]=getString(R.string.customer_otherphone);
      		datatitlesgeneral[4]=getString(R.string.customer_mainfax);
      		datatitlesgeneral[5]=getString(R.string.customer_email);
      		datatitlesgeneral[6]=getString(R.string.customer_website);
      		datatitlesgeneral[7]=getString(R.string.customer_customercategory);
      		datatitlesgeneral[8]=getString(R.string.customer_creationdate);      		
      		datatitlesgeneral[9]=getString(R.string.customer_modifieddate);
      //Tab2**************************    		
    		String[] datatitlesadministration = new String[7];
    		datatitlesadministration[0]=getString(R.string.customer_currency);
    		datatitlesadministration[1]=getString(R.string.customer_vat);
    		datatitlesadministration[2]=getString(R.string.customer_creditlimit);    // Creating vector for administration
    		datatitlesadministration[3]=getString(R.string.customer_mainpricelist);
    		datatitlesadministration[4]=getString(R.string.customer_paymenttherm);
    		datatitlesadministration[5]=getString(R.string.customer_customerrating);
    		datatitlesadministration[6]=getString(R.string.customer_vatcode);
      //Tab3 **************************  		
    		String[] datatitlesaddress = new String[6];
    		datatitlesaddress[0]=getString(R.string.customer_mainstreet);        // Creating vector for address
    		datatitlesaddress[1]=getString(R.string.customer_maincity);
    		datatitlesaddress[2]=getString(R.string.customer_mainstate);
    		datatitlesaddress[3]=getString(R.string.customer_mainzip);
    		datatitlesaddress[4]=getString(R.string.customer_maincountry);      		
    		datatitlesaddress[5]=getString(R.string.customer_mainshipmethod);
      //Tab4 ****************************		
    		String[] datatitlesnotes = new String[1];
    		datatitlesnotes[0]=getString(R.string.customer_notes);
      	        
      	     //Change background to fragment
      	    getActivity().findViewById(R.id.details).setBackgroundColor(Color.TRANSPARENT);
      	     
      	     // The tables are emptied and rebuilt on each call, so a table's row i is always field
      	     // i of its tab, the position that onActivityResult and done use.
      	     TableLayout ll=(TableLayout) getActivity().findViewById(R.id.generalTable);
      	     ll.removeAllViews();
      	     ll.invalidate();
      	     ll.setColumnStretchable(1, true);
      	     ll.setColumnStretchable(0, true);
      	     for (int i=0; i<datatitlesgeneral.length; i++) {//Loop for the first (general) tab

      	                          // 4 dp converted to pixels for padding; at a density of 2.0 this
      	                          // gives 8 px.
      	                          int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getActivity().getResources().getDisplayMetrics());
      	                          TableRow tr=new TableRow(getActivity());
      	                          // Rows are 60 px high in raw pixels, not dp.
      	                          tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
      	 
      	                          TextView labelLeft=new TextView(getActivity());//Left column
      	                          labelLeft.setText(datatitlesgeneral[i]);
      	                          labelLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));               
      	                          labelLeft.setGravity(Gravity.LEFT);
      	                          // This call replaces the LEFT gravity set just above, leaving
      	                          // only vertical centring.
      	                          labelLeft.setGravity(Gravity.CENTER_VERTICAL);
      	                          labelLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
      	                        labelLeft.setPadding(pixel, pixel, pixel, pixel);
      	                          
      	                          //Exception for a category field
      	                        if (i==7){
      	      	                     // The category field cannot take focus, so it can't be typed
      	      	                     // into. Its click opens the category picker with request code
      	      	                     // and inputtype 1. A disabled view ignores clicks, so the
      	      	                     // picker opens only while inEdit is true.
      	      	                     final EditText labelRight=new EditText(getActivity());
      	      	                     labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
      	      	                     labelRight.setText(customerDetails.get(i));//This is to manage the case of an item already fill
      	      	                     labelRight.setGravity(Gravity.RIGHT);
      	      	                     labelRight.setEnabled(inEdit);
      	      	                   labelRight.setFocusable(false);
      	      	                 // Empty editable fields show their title as a hint.
      	      	                 if ((labelRight.isEnabled())&& (labelRight.getText().length()==0)){
      			                        labelRight.setHint(labelLeft.getText());
      			                     }
	      	                           // The picker answers through this fragment's
	      	                           // onActivityResult, which fills general-table row 7 and
	      	                           // sets idCategory.
	      	                           labelRight.setOnClickListener(new View.OnClickListener() {    			
	   		    	    					public void onClick(View v)
		   		                              {
	   		                            	 Intent intent = new Intent(getActivity(), CustomerCategoriesPopup.class);
	   		                            	 intent.putExtra("inputtype", 1);
	   		                            	 startActivityForResult(intent, 1);
	  		                     		}
	   		    	    		});
	   		    	    		tr.setBackgroundResource(R.drawable.bgcell);
	      	                    tr.addView(labelLeft);
	      	                    tr.addView(labelRight);
      	                          }else{
      	                              final EditText labelRight=new EditText(getActivity());
      	                              labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
      	                              labelRight.setText(customerDetails.get(i));//This is to manage the case of an item already fill
      	                              labelRight.setGravity(Gravity.RIGHT);                                              
      	                              labelRight.setEnabled(inEdit);
      	                              labelRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
      	                              labelRight.setPadding(pixel, pixel, pixel, pixel);
      	                              // The creation date is never editable. A new customer gets
      	                              // today's date in yyyy-MM-dd, the stored form, which is
      	                              // converted for display further down.
      	                              if (i==8){//Field never editable with current date
      	                            	 labelRight.setEnabled(false);
      	                            	 if (checkNew==1){
      	                                  Calendar cal= Calendar.getInstance();
      	                                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      	                                  labelRight.setText(dateFormat.format(cal.getTime()));}
      	                              }
      	                              // The modified date shows today whenever a customer is new
      	                              // or being edited, so saving from either mode stores the
      	                              // current date.
      	                              if (i==9){//Field never editable with current date
        	                              labelRight.setEnabled(false);
        	                              if ((checkNew==1) || (inEdit)){
      	                                  Calendar cal= Calendar.getInstance();
      	                                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      	                                  labelRight.setText(dateFormat.format(cal.getTime()));}
      	                              }      	                              
      	                              // Only enabled fields get a transparent background and a
      	                              // hint; read-only fields keep the style's look.
      	                              if ((labelRight.isEnabled())){
			                        	 labelRight.setBackgroundColor(Color.TRANSPARENT);
			                        	 if ((labelRight.getText().length()==0)){
			                        		 labelRight.setHint(labelLeft.getText());
			                        	}
			                        }          
      	                            // Dates are stored as yyyy-MM-dd and shown in the device's
      	                            // short date format; done converts them back. Text that does
      	                            // not parse, such as an empty field, is left as it is.
      	                            if ((i==8) || (i==9)){//Set different locale formatting for fixed dates
      	                              java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
      	                              SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      	                              
      	                              Date date= null;
      	                              try {
      	                                // An empty or malformed date prints a stack trace and
      	                                // keeps the raw text, because date stays null.
      	                                date = dateFormat.parse(labelRight.getText().toString());
      	                              } catch (ParseException e) {
      	                                e.printStackTrace();
      	                              }
      	                              if (date != null) {
      	                                labelRight.setText(df.format(date));
      	                              }
      	                              }
      	                            // Enter closes the keyboard and returns false so that the
      	                            // field still handles the key.
      	                            labelRight.setOnKeyListener(new View.OnKeyListener() {    			
    		    	    					public boolean onKey(View v, int keyCode, KeyEvent event) {
    		    	    					if (keyCode == KeyEvent.KEYCODE_ENTER) {
    		    	    					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		    	    			        imm.hideSoftInputFromWindow(labelRight.getWindowToken(), 0);
    		    	    					
    		    	    					}
    		    	    					return false;
    		    	    					}
    		    	    		});
      	                            // Rows 2–4 get the phone keypad, row 5 an email keyboard and
      	                            // row 6 a URI keyboard; the other rows keep the default input
      	                            // type.
      	                            switch (i){
      	                            case 2: labelRight.setInputType(InputType.TYPE_CLASS_PHONE) ;
      	                                    break;
      	                            case 3: labelRight.setInputType(InputType.TYPE_CLASS_PHONE) ;
                                            break;
      	                            case 4: labelRight.setInputType(InputType.TYPE_CLASS_PHONE) ;
                                            break;                                        
      	                            case 5: labelRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) ;
      	                                    break;
      	                            case 6:labelRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI) ;
                                            break;        
                                    
      	                            }
      	                            tr.setBackgroundResource(R.drawable.bgcell);
      	                            tr.addView(labelLeft);
      	                            tr.addView(labelRight);
      	                         }
      	                  ll.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      	                  View v2=new View(getActivity());//Spacer
      	            }
      	     
      	     //Tab2      	     
      	     TableLayout tl=(TableLayout) getActivity().findViewById(R.id.administrationTable);
    	     // Administration rows read customerDetails at i+10, e.g. row 4 (payment terms) reads
    	     // index 14.
    	     tl.removeAllViews();
    	     tl.invalidate();
    	     tl.setColumnStretchable(1, true);
    	     tl.setColumnStretchable(0, true);
    	     for (int i=0; i<datatitlesadministration.length; i++) {//Loop for the second (administration) tab
    	                          int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getActivity().getResources().getDisplayMetrics());
    	                          TableRow tr=new TableRow(getActivity());
    	                          tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
    	 
    	                          TextView labelLeft=new TextView(getActivity());//Left column
    	                          labelLeft.setText(datatitlesadministration[i]);
    	                          labelLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));               
    	                          labelLeft.setGravity(Gravity.LEFT);
    	                          labelLeft.setGravity(Gravity.CENTER_VERTICAL);
    	                          labelLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
    	                          labelLeft.setMinimumWidth(220);
    	                          labelLeft.setPadding(pixel, pixel, pixel, pixel);
    	                       //Exceptions on pop-up value fields
    	                        if (i==0 || i==1 || i==3 || i==4 || i==5){
 	      	                     // Rows 0, 1, 3, 4 and 5 are picker fields, not focusable, with
 	      	                     // request codes and inputtypes 2–6; as with the category row,
 	      	                     // they respond only when enabled.
 	      	                     final EditText labelRight=new EditText(getActivity());
 	      	                     labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
 	      	                     labelRight.setText(customerDetails.get(i+10));//This is to manage the case of an item already fill
 	      	                     labelRight.setGravity(Gravity.RIGHT);
 	      	                     labelRight.setEnabled(inEdit);
 	      	                   labelRight.setFocusable(false);
 	      	                 if ((labelRight.isEnabled())&& (labelRight.getText().length()==0)){
 			                        labelRight.setHint(labelLeft.getText());
 			                     }
 	      	                  // Each picker passes its own number as "inputtype" and as the
 	      	                  // request code. The picker is expected to return that number as its
 	      	                  // result code, which onActivityResult switches on.
 	      	                  if (i==0){
		      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
			   		    	    					public void onClick(View v)
				   		                              {
			   		                            	 Intent intent = new Intent(getActivity(), CurrenciesPopup.class);
			   		                            	 intent.putExtra("inputtype", 2);
			   		                            	 startActivityForResult(intent, 2);
			  		                     		}
			   		    	    		});
			      	                  }
 	      	              if (i==1){
	      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
		   		    	    					public void onClick(View v)
			   		                              {
		   		                            	 Intent intent = new Intent(getActivity(), VatcodesPopup.class);
		   		                            	 intent.putExtra("inputtype", 3);
		   		                            	 startActivityForResult(intent, 3);
		  		                     		}
		   		    	    		});
		      	                  }
 	      	               if (i==3){
	      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
		   		    	    					public void onClick(View v)
			   		                              {
		   		                            	 Intent intent = new Intent(getActivity(), ListsPopup.class);
		   		                            	 intent.putExtra("inputtype", 4);
		   		                            	 startActivityForResult(intent, 4);
		  		                     		}
		   		    	    		});
		      	                  }
 	      	               if (i==4){
         	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
		   		    	    					public void onClick(View v)
			   		                              {
		   		                            	 Intent intent = new Intent(getActivity(), PaymentThermsPopup.class);
		   		                            	 intent.putExtra("inputtype", 5);
		   		                            	 startActivityForResult(intent, 5);
		  		                     		}
		   		    	    		});
		      	                  }
 	      	               if (i==5){
	      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
		   		    	    					public void onClick(View v)
			   		                              {
		   		                            	 Intent intent = new Intent(getActivity(), CustomerRatingsPopup.class);
		   		                            	 intent.putExtra("inputtype", 6);
		   		                            	 startActivityForResult(intent, 6);
		  		                     		}
		   		    	    		});
		      	                  }
 	      	                            tr.setBackgroundResource(R.drawable.bgcell);
 	      	                            tr.addView(labelLeft);
 	      	                            tr.addView(labelRight);
 	      	                         }else{
 	      	      	                     final EditText labelRight=new EditText(getActivity());
 	      	      	                     labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
 	      	      	                     labelRight.setGravity(Gravity.RIGHT);                                    	      
 	      	      	                     labelRight.setText(customerDetails.get(i+10));//This is to manage the case of an item already fill
 	      	      	                     // In view mode the credit limit is shown in the locale's
 	      	      	                     // currency format, e.g. "1500.5" as "$1,500.50" in a US
 	      	      	                     // locale. The stored text must parse as a float for this
 	      	      	                     // to work.
 	      	      	                     if (i==2){
 			                             if ((customerDetails.get(i+10).length()>0) && (!inEdit)){
 		                                     NumberFormat nf = NumberFormat.getCurrencyInstance();
 		                                     String valueFormatted = nf.format( Float.valueOf(customerDetails.get(i+10)));
 		                                     labelRight.setText(valueFormatted);
 			                             }
 	      	      	                     }
 	      	      	                     labelRight.setEnabled(inEdit);
 	      	      	                     labelRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
 	      	      	                     labelRight.setPadding(pixel, pixel, pixel, pixel);      	                    	      	         
 		                                 // Unlike the general tab, this background is set whether
 		                                 // the field is enabled or not.
 		                                 labelRight.setBackgroundColor(Color.TRANSPARENT);
 		                                if ((labelRight.isEnabled())){
 		                                 // The decimal limiter is attached only when editing. The
 		                                 // field then holds the raw number, because currency
 		                                 // formatting is skipped while inEdit is true.
 		                                 if (i==2){//Only decimal values for credit limit
 		                                     labelRight.addTextChangedListener(MaxDecimalPlacesTextWatcher); 
 				                        	}
 		                                 if ((labelRight.getText().length()==0)){
 		                                	 labelRight.setHint(labelLeft.getText());
 		                                 }
 		                                }     
 		                                labelRight.setOnKeyListener(new View.OnKeyListener() {    			
 		    		    	    					public boolean onKey(View v, int keyCode, KeyEvent event) {
 		    		    	    					if (keyCode == KeyEvent.KEYCODE_ENTER) {
 		    		    	    					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
 		    		    	    			        imm.hideSoftInputFromWindow(labelRight.getWindowToken(), 0);
 		    		    	    					
 		    		    	    					}
 		    		    	    					return false;
 		    		    	    					}
 		    		    	    		});
 		                                
 		                                switch (i){
  	                                        case 2: labelRight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
  	                                        		break;
 		                                }
 	      	                            tr.setBackgroundResource(R.drawable.bgcell);
 	      	                            tr.addView(labelLeft);
 	      	                            tr.addView(labelRight);
 		                              }
    	                  // Rows are added to the administration table; ll is reused here only as
    	                  // a second reference to it.
    	                  ll=tl;
    	                  ll.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	                  View v2=new View(getActivity());//Spacer
    	            }
    	     
    	     //Tab3
    	     TableLayout ta=(TableLayout) getActivity().findViewById(R.id.addressTable);
   	         // Address rows read customerDetails at i+17, e.g. row 0 (street) reads index 17.
   	         ta.removeAllViews();
   	         ta.invalidate();
   	         ta.setColumnStretchable(1, true);
   	         ta.setColumnStretchable(0, true);
   	         for (int i=0; i<datatitlesaddress.length; i++) {//Loop for the third (address) tab
	                          int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getActivity().getResources().getDisplayMetrics());
	                          TableRow tr=new TableRow(getActivity());
	                          tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	 
	                          TextView labelLeft=new TextView(getActivity());//Left column
	                          labelLeft.setText(datatitlesaddress[i]);
	                          labelLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));               
	                          labelLeft.setGravity(Gravity.LEFT);
	                          labelLeft.setGravity(Gravity.CENTER_VERTICAL);
	                          labelLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
	                          labelLeft.setMinimumWidth(220);
	                          labelLeft.setPadding(pixel, pixel, pixel, pixel);                          
	                          
	                          //Exception on value fields linked to a list
	                        if (i==4 || i==5){
	      	                     // Country (row 4) and ship method (row 5) are picker fields with
	      	                     // codes 7 and 8, clickable only when enabled.
	      	                     final EditText labelRight=new EditText(getActivity());
	      	                     labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	      	                     labelRight.setText(customerDetails.get(i+10+7));//This is to manage the case of an item already fill
	      	                     labelRight.setGravity(Gravity.RIGHT);
	      	                     labelRight.setEnabled(inEdit);
	      	                   labelRight.setFocusable(false);
	      	                 if ((labelRight.isEnabled())&& (labelRight.getText().length()==0)){
			                        labelRight.setHint(labelLeft.getText());
			                     }
	      	           if (i==4){
		      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
			   		    	    					public void onClick(View v)
				   		                              {
			   		                            	 Intent intent = new Intent(getActivity(), CountriesPopup.class);
			   		                            	 intent.putExtra("inputtype", 7);
			   		                            	 startActivityForResult(intent, 7);
			  		                     		}
			   		    	    		});
			      	                  }
	      	               if (i==5){
		      	                    labelRight.setOnClickListener(new View.OnClickListener() {    			
			   		    	    					public void onClick(View v)
				   		                              {
			   		                            	 Intent intent = new Intent(getActivity(), ShipMethodsPopup.class);
			   		                            	 intent.putExtra("inputtype", 8);
			   		                            	 startActivityForResult(intent, 8);
			  		                     		}
			   		    	    		});
			      	                  }
	      	                            tr.setBackgroundResource(R.drawable.bgcell);
	      	                            tr.addView(labelLeft);
	      	                            tr.addView(labelRight);
	      	                         }else{
	      	                             final EditText labelRight=new EditText(getActivity());
	      	                             labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	      	                             labelRight.setGravity(Gravity.RIGHT);
	      	                             labelRight.setTag(i);//A quick reference value
	      	                             labelRight.setText(customerDetails.get(i+10+7));//This is to manage the case of an item already fill
	      	                             labelRight.setEnabled(inEdit);
	      	                             labelRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	      	                             labelRight.setPadding(pixel, pixel, pixel, pixel);
	      	                             if ((labelRight.isEnabled())){
			                        	 labelRight.setBackgroundColor(Color.TRANSPARENT);
			                        	 if ((labelRight.getText().length()==0)){
			                        		 labelRight.setHint(labelLeft.getText());
			                        	}
			                        } 		                             
	      	                           labelRight.setOnKeyListener(new View.OnKeyListener() {    			
   		    	    					public boolean onKey(View v, int keyCode, KeyEvent event) {
   		    	    					if (keyCode == KeyEvent.KEYCODE_ENTER) {
   		    	    					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
   		    	    			        imm.hideSoftInputFromWindow(labelRight.getWindowToken(), 0);
   		    	    					
   		    	    					}
   		    	    					return false;
   		    	    					}
   		    	    		});
		                              
	      	                            tr.setBackgroundResource(R.drawable.bgcell);
	      	                            tr.addView(labelLeft);
	      	                            tr.addView(labelRight);
	      	                         }
	      	                  ta.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	      	                  View v2=new View(getActivity());//Spacer
      	            }
   	     //Tab4
   	     TableLayout tb=(TableLayout) getActivity().findViewById(R.id.notesTable);
	         // The notes row uses index 23, the last value, and grows with its text because the
	         // row height wraps its content.
	         tb.removeAllViews();
	         tb.invalidate();
	         tb.setColumnStretchable(1, true);
	         tb.setColumnStretchable(0, true);
	         for (int i=0; i<datatitlesnotes.length; i++) {//Loop for the fourth (notes) tab
                         int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getActivity().getResources().getDisplayMetrics());
                         TableRow tr=new TableRow(getActivity());
                         tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                         TextView labelLeft=new TextView(getActivity());//Left column
                         labelLeft.setText(datatitlesnotes[i]);
                         labelLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));               
                         labelLeft.setGravity(Gravity.LEFT);
                         labelLeft.setGravity(Gravity.CENTER_VERTICAL);
                         labelLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
                         labelLeft.setMinimumWidth(220);
                         labelLeft.setPadding(pixel, pixel, pixel, pixel);
                         
                             EditText labelRight=new EditText(getActivity());
                             labelRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
                             // Multi-line text input lets the notes span several lines.
                             labelRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE) ;
                             labelRight.setText(customerDetails.get(i+10+7+6));//This is to manage the case of an item already fill
                             labelRight.setEnabled(inEdit);
                             labelRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                             labelRight.setPadding(pixel, pixel, pixel, pixel);
                             labelRight.setGravity(Gravity.LEFT);
                             if ((labelRight.isEnabled())){
		                        	 labelRight.setBackgroundColor(Color.TRANSPARENT);
		                        	 if ((labelRight.getText().length()==0)){
		                        		 labelRight.setHint(labelLeft.getText());
		                        	}
		                        }

                          tr.setBackgroundResource(R.drawable.bgcell);
                          tr.addView(labelLeft);
                          tr.addView(labelRight);
                          
	                  tb.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            }
      		// The database helper is closed only after every lookup has run.
      		myDb.close();
      		}
        
        /**
         * The chooser's result code, not the request code, decides which row is updated.
         * Each picker answers with its own number, the one it was given as "inputtype".
         * Codes 1–8 stand for category, currency, VAT, price list, payment term, rating, country
         * and ship method. The row indexes below must match the row order built in loadData. A
         * result code of 0, the cancelled result, changes nothing.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled pickers return 0 and leave everything unchanged. Any other result must
            // carry extras with "IDValue" and "StringValue".
            if (resultCode != 0)  {
	            Bundle bundle = data.getExtras();
	            TableLayout tr=null;
	            // Volgens resultcode bepalen van welke field de value update moet gebeuren
	            tr=(TableLayout) getActivity().findViewById(R.id.generalTable);
	        	EditText tc=null;
	            // Three switches, one for each table. Because the result codes don't overlap, at
	            // most one case in total runs.
	            switch (resultCode){
	            case 1:
	            	ManageCustomers.idCategory = bundle.getInt("IDValue");
		            // Child 7 is the category row and child 1 of a row is its value field. These
		            // indexes depend on the row order built in loadData.
		            tc = (EditText) ((TableRow) tr.getChildAt(7)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            }
	            // Administration rows 0, 1, 3, 4 and 5 receive codes 2–6. Row 2, the credit limit,
	            // is typed and never changed here.
	            tr=(TableLayout) getActivity().findViewById(R.id.administrationTable);
	            switch (resultCode){
	            case 2:
	            	ManageCustomers.idCurrency = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(0)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            case 3:
	            	ManageCustomers.idVat = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(1)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            case 4:
	            	ManageCustomers.idList = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(3)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            case 5:
	            	ManageCustomers.idPayment = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(4)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            case 6:
	            	ManageCustomers.idRating = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(5)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            }
	            // Address rows 4 and 5 receive country and ship method, codes 7 and 8.
	            tr=(TableLayout) getActivity().findViewById(R.id.addressTable);
	            switch (resultCode){
	            case 7:
	            	ManageCustomers.idCountry = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(4)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;  
	            case 8:
	            	ManageCustomers.idShipmethod = bundle.getInt("IDValue");
		            tc = (EditText) ((TableRow) tr.getChildAt(5)).getChildAt(1);
		            tc.setText(bundle.getString("StringValue"));  
	            	break;
	            }
	            }	
        }
    	
    }
    
    /**
     * Add new record -> New customer
     */
   public void newrecord(){
       // A failure to open the database is rethrown and no dialog or edit mode follows.
       DbCustomers dbc= new DbCustomers(this);
       try{
           dbc.openDataBase();
       }catch(SQLException sqle){
           throw sqle;
       }
       // The count uses the same list that the "all" tab shows.
       final Cursor tempc=dbc.fetchCustomers(0);
       // Five or more customers block creation. With four, New proceeds and the save makes five;
       // the next New then shows this dialog instead of the blank form.
       if (tempc!=null && tempc.moveToFirst() && tempc.getCount()>= 5){
    	   AlertDialog alertDialog;
           alertDialog = new AlertDialog.Builder(this).create();
           alertDialog.setTitle("iOrder");
           alertDialog.setMessage(getString(R.string.alertOnMaxCustomersReached));
           // The first button opens the app's store page through an ACTION_VIEW intent.
           alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  final Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("market://details?id=iOrder.App"));
                  startActivity(intent);
               }
           }); 
           // The second button only closes the dialog; the screen stays as it was.
           alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
              // User clicked No
             		}
           });
           alertDialog.show();
       }else{
	    // All flags and lookup ids are set before the fragment is rebuilt, so that loadData
	    // creates blank enabled fields and done inserts. Ids left at 0 are not written, because
	    // done only converts non-empty picker text.
	    inEdit=true;
	    detailshown=true;
           checkNew=1;
           idCategory=0;
           idCurrency=0;
           idVat=0;
           idList=0;
           idPayment=0;
           idRating=0;
           idCountry=0;
           idShipmethod=0;
           // Empties the current list; loadData then replaces it with 24 blanks anyway.
           if (customerDetails!=null){
           customerDetails.clear();
           }
	    // customerID keeps the customer shown before, which cancel returns to; done takes the id
	    // that the insert returns.
	    DetailsFragment df = DetailsFragment.newInstance(1);
	    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
	    ft.replace(R.id.details, df);
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ft.commit();
	               
	    invalidateOptionsMenu();
       }
   }
    
    /**
     * Call customer using phone
     */
    public void callcustomer(){
        // Reads the phone numbers from general rows 2 and 3 of the built table, so the detail pane
        // must have been loaded, and unsaved text typed in edit mode is used.
        TableLayout tl=(TableLayout) findViewById(R.id.generalTable);
     	TableRow row=  (TableRow) tl.getChildAt(2);
     	TableRow row2= (TableRow) tl.getChildAt(3);
     	EditText tc= (EditText)row.getChildAt(1);
     	EditText tc2= (EditText)row2.getChildAt(1);
     	String tel1=tc.getText().toString();
     	String tel2=tc2.getText().toString();
     	// With both numbers empty, an error dialog appears and no call starts.
     	if ((tel1.length()==0) && (tel2.length()==0)) {
    AlertDialog alertDialog;
    alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("iOrder Error");
    alertDialog.setMessage("No customer phone found!");
    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
                  // alert window is closed
               }
         });
        alertDialog.show();
     	}else{
     	String telToCall="";
     	// The main phone wins; the other phone is used only when the main field is empty.
     	if (tel1.length()!=0){
     	telToCall=tel1;
     	}
     	else{
     		if (tel2.length()!=0){
     		telToCall=tel2;
         	}
     	}
     	try{
     	// ACTION_CALL dials straight away, without the dialer screen; the platform requires the
     	// call-phone permission for it.
     	startActivity(new Intent("android.intent.action.CALL",Uri.parse("tel:" + telToCall)));
     	}catch(SQLException sqle){
            throw sqle;
     	}
     		}
        }
    
    /**
     * Send email to the customer
     */
    public void sendemail(){
        // The address comes from general row 5 of the built table, and the subject from the
        // "defaultemailsubject" preference, empty by default.
        TableLayout tl=(TableLayout) findViewById(R.id.generalTable);
    	TableRow row= (TableRow) tl.getChildAt(5);
    	EditText tc= (EditText)row.getChildAt(1);
    	String email=tc.getText().toString();
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
    	String subjecttext = preferences.getString("defaultemailsubject", "");
    	final Intent i = new Intent(android.content.Intent.ACTION_SEND);
    	// The message/rfc822 type limits the chooser to apps that handle email.
    	i.setType("message/rfc822");
    	i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
	    i.putExtra(android.content.Intent.EXTRA_SUBJECT, subjecttext);
    	 startActivity(Intent.createChooser(i, "Seleziona applicazione email:"));  
    	    	
    }
    
    public void showTestPopup(int tabsegment, int row) {
        final CharSequence[] items = {"Red", "Green", "Blue"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a color");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Open the payment schedule of the selected customer
     */
    public void openCustomerPaymentSchedule() {
        // A customerID of 0 or less shows a dialog instead. Once loadData has run, customerID is
        // at least 1.
        if (customerID <= 0) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("iOrder");
            alertDialog.setMessage("Selezionare prima un cliente.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("customerID", customerID);
            Intent intent = new Intent(getApplication(), PaymentSchedulePopup.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
	 
	 public void done(){// Manage data saving
	        // The table rows, not customerDetails, are the source of the values saved, so
	        // everything typed or picked in edit mode is included.
	        TableLayout tr=(TableLayout) findViewById(R.id.generalTable);
	        TableRow row=  (TableRow) tr.getChildAt(0);
	        EditText tc= (EditText)row.getChildAt(1);
	        String name=tc.getText().toString();
	        // A name is required; an empty first row shows a dialog and nothing is saved.
	        if (name==null||name.length()==0){
	        	AlertDialog alertDialog;
	       	    alertDialog = new AlertDialog.Builder(this).create();
	       	    alertDialog.setTitle("iOrder");
	       	    alertDialog.setMessage(getString(R.string.alertOnCustomerRequiredData));
	       	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	       		  public void onClick(DialogInterface dialog, int which) {
	       	                  // User clicked OK
	       	               }
	       	         });
	       	    alertDialog.show();
	        }else{
	        	row=  (TableRow) tr.getChildAt(5);
		        tc= (EditText)row.getChildAt(1);
		        String email=tc.getText().toString();
			// An empty email is allowed; a non-empty one must pass validateEmail.
			if (email.length()>0 && !validateEmail(email)){//Check email address
					AlertDialog alertDialog;
			       	    alertDialog = new AlertDialog.Builder(this).create();
			       	    alertDialog.setTitle("iOrder");
			       	    alertDialog.setMessage(getString(R.string.alertOnEmailFormat));
			       	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			       		  public void onClick(DialogInterface dialog, int which) {
			       	                  // User clicked OK
			       	               }
			       	         });
			       	    alertDialog.show();
					}else{
	        // Cleared before the rebuild so that the new detail pane is read-only.
	        inEdit=false;
	        ArrayList<String> customerDetails2=null;
            customerDetails2= new ArrayList<String>();
            // The values are collected in the same order loadData uses, 24 in all: 10 general, 7
            // administration, 6 address, 1 notes. updateCustomer and insertCustomer receive them
            // in that order.
            for (int i=0; i<tr.getChildCount(); i++) {
                    row=  (TableRow) tr.getChildAt(i);
                    tc= (EditText)row.getChildAt(1);
                    String value=tc.getText().toString();
                    // A non-empty category field is saved as idCategory instead of its text, e.g.
                    // a displayed category name whose id is 4 becomes "4".
                    if ((i==7) && (value.length()>0)){
                    	value=Integer.toString(idCategory);
                    }
                    // Converts the locale date shown back to yyyy-MM-dd. Text that fails to parse
                    // is saved as typed.
                    if (((i==8) || (i==9))){//Reverse locale format for dates
      			  java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
      			  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      			  Date date= null;
      			  try {
      				date = df.parse(value);
      			  } catch (ParseException e) {
      				e.printStackTrace();
      			  }
      			  if (date != null) {
      			    value=dateFormat.format(date);
      			  }
      		  	}
                    customerDetails2.add(value);
                }	
	        tr=(TableLayout) findViewById(R.id.administrationTable);
	        for (int i=0; i<tr.getChildCount(); i++) {
                row=  (TableRow) tr.getChildAt(i);
                tc= (EditText)row.getChildAt(1);
                // Picker rows store their id. Row 2, the credit limit, is saved as typed, since it
                // is not currency-formatted in edit mode.
                String value=tc.getText().toString();
                if ((i==0) && (value.length()>0)){
                	value=Integer.toString(idCurrency);
                }
                if ((i==1) && (value.length()>0)){
                	value=Integer.toString(idVat);
                }
                if ((i==3) && (value.length()>0)){
                	value=Integer.toString(idList);
                }
                if ((i==4) && (value.length()>0)){
                	value=Integer.toString(idPayment);
                }
                if ((i==5) && (value.length()>0)){
                	value=Integer.toString(idRating);
                }
                customerDetails2.add(value);
            }
	        tr=(TableLayout) findViewById(R.id.addressTable);
	        // Country and ship method rows store their ids; street, city, state and zip are saved
	        // as typed.
	        for (int i=0; i<tr.getChildCount(); i++) {
                row=  (TableRow) tr.getChildAt(i);
                tc= (EditText)row.getChildAt(1);
                String value=tc.getText().toString();
                if ((i==4) && (value.length()>0)){
                	value=Integer.toString(idCountry);
                }
                if ((i==5) && (value.length()>0)){
                	value=Integer.toString(idShipmethod);
                }
                customerDetails2.add(value);
            }
	        tr=(TableLayout) findViewById(R.id.notesTable);
	        // The single notes row gives the last value, index 23.
	        for (int i=0; i<tr.getChildCount(); i++) {
                row=  (TableRow) tr.getChildAt(i);
                tc= (EditText)row.getChildAt(1);
                String value=tc.getText().toString();
                customerDetails2.add(value);
            }
            
	        
	        
	        DbCustomers myDb = new DbCustomers(this.getApplicationContext());
            try {
                myDb.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            }            
	        // checkNew 0 updates the current customer. Otherwise the insert's returned id becomes
	        // customerID, so that the rebuilt pane shows the new row.
	        if (checkNew==0){//Update record found. checked with the template
	        try {
                myDb.updateCustomer(customerDetails2, customerID);
            } catch (SQLException sqle) {
                throw sqle;
            }
	        }else{//Insert new record. checked with the template
	        	try {
	                // An insert failure is rethrown before customerID changes.
	                customerID=myDb.insertCustomer(customerDetails2);
	            } catch (SQLException sqle) {
	                throw sqle;
	            }
	        }
            // The detail pane is rebuilt read-only from the saved row. The commit runs after this
            // method returns, by which time checkNew is already 0, so loadData reads the database
            // row rather than blanks.
            DetailsFragment df = DetailsFragment.newInstance(1);
    	    android.app.FragmentTransaction ft2 = getFragmentManager().beginTransaction();
    	    ft2.replace(R.id.details, df);
    	    ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	    ft2.commit();
            // The list is rebuilt so that new or renamed customers appear; the new list fragment
            // also resets detailshown.
            TitlesFragmentManageCustomers fl = new TitlesFragmentManageCustomers();
            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.titles, fl);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
            checkNew=0;
            Toast.makeText(this, getString(R.string.alertOnCustomerNew), Toast.LENGTH_LONG).show();
            myDb.close();
            
            // Refreshes the static list cursor so that it holds the saved data.
            c.requery();
            invalidateOptionsMenu();
			}
	        }
           }
	   
	    
	    public void cancel(){
	    	// Any unsaved text is discarded; the rebuilt pane reloads from the database.
	    	inEdit=false;
	        checkNew=0;
	        if (customerID==0){// No customer chosen yet: back to the list alone, as before New
	        	detailshown=false;
	        	getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.details)).commit();
	        	invalidateOptionsMenu();
	        	return;
	        }
	    	// After a cancelled New, customerID still holds the customer shown before, so that
	    	// customer's details return.
	    	DetailsFragment df = DetailsFragment.newInstance(1);
		    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.details, df);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.commit();
		               
		    invalidateOptionsMenu();
	    }
	}
