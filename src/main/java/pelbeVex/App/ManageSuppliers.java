/*
 * Runs a two-pane screen for browsing and editing suppliers. The left pane is a four-tab list
 * (all, category, external code, rating) backed by a cursor adapter. The right pane holds four
 * tabbed tables (general, administration, address, notes) that DetailsFragment.loadData fills with
 * one supplier's 24 values. The activity and its nested fragments are separate objects, so they
 * coordinate through static fields: the chosen supplierID, the edit and new-record flags, the
 * lookup ids set by the picker popups, and the list cursor. A list click leads to showDetails and
 * a fresh DetailsFragment; Edit or New rebuilds that fragment with the fields enabled, and done()
 * reads the tables back in the same 24-value order and writes them through DbSuppliers.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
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

public class ManageSuppliers extends Activity {

	/**
	 * Cursor that onActivityCreated last fetched for the list. The context menu and delete read
	 * rows from it, and done() requeries it after a save so the list shows the change.
	 */
	public static Cursor c;
	/**
	 * The 24 detail values in a fixed order, which both loadData and done() rely on: 0–9 general
	 * (name, external code, two phones, fax, email, website, category name, creation and modified
	 * dates), 10–16 administration, 17–22 address, 23 notes.
	 */
	public static ArrayList<String> supplierDetails;
	public static TabHost tabHost;
	/**
	 * Index of the visible detail tab. It survives each rebuild of the details fragment, so
	 * entering or leaving edit mode reopens the same tab.
	 */
	public static int selectedTab;
	/**
	 * Index of the list tab: 0 all, 1 category, 2 external code, 3 rating. It chooses the query,
	 * the row layout, whether Delete is offered and what a row click does.
	 */
	public static int selectedTabList;
	/**
	 * 1 while an unsaved new record is in the details pane. loadData then shows 24 empty fields,
	 * and done() inserts instead of updating.
	 */
	public static int checkNew = 0;
	/**
	 * The _id of the supplier in the details pane. It stays 0 until a row is picked, and cancel()
	 * tests for 0 to decide whether to drop the pane.
	 */
	public static int supplierID;
	/**
	 * The database ids behind the picker rows (category, currency, VAT, list, payment, rating,
	 * country, ship method). loadData seeds them from the stored record and onActivityResult
	 * overwrites them; done() saves them in place of the names shown on screen.
	 */
	public static int idCategory;
	public static int idCurrency;
	public static int idVat;
	public static int idList;
	public static int idPayment;
	public static int idRating;
	public static int idCountry;
	public static int idShipmethod;
	/**
	 * These two flags choose one of three option menus, and inEdit also enables or disables every
	 * detail field when loadData builds it.
	 */
	public static boolean inEdit = false;
	public static boolean detailshown = false;
	/**
	 * A null value means the list tabs still need building. onCreate and the Up action reset it,
	 * so each new activity builds its own tabs.
	 */
	public static TabHost tabHostList;
	public Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (detailshown == false) {
			inflater.inflate(R.layout.supplierslistmenu, menu);
		} else {
			if (inEdit == true) {
				inflater.inflate(R.layout.suppliersmenuediting, menu);
			} else {
				inflater.inflate(R.layout.suppliersmenu, menu);
			}
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.managesuppliers);
	}
	
	 //show-hide panel control
     private Button panelBtn;       
	 /**
	  * True while the list panel is visible. The panel button flips it and resizes the details
	  * pane to match.
	  */
	 public boolean	menuOpened;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The list panel starts out visible, which matches the widths set further down.
        menuOpened = true;
        tabHostList = null;
        // Keeps the keyboard closed when the screen opens, so the filter box doesn't raise it
        // before the user taps it.
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.managesuppliers);
        
        //panel width adjustment        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = this.getResources().getConfiguration().orientation;
        int fullViewWidth = metrics.widthPixels;
        // Integer division comes first: on a 720-pixel-wide screen the details pane gets 720 / 3 *
        // 2 = 480 pixels and the list 240.
        int rightViewDesideredWidth = (int) ((fullViewWidth / 3) * 2);
        // The show-hide button appears only in portrait. In landscape both panes stay visible side
        // by side.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	this.findViewById(R.id.panelBtn).setVisibility(View.VISIBLE);
        } else {
        	this.findViewById(R.id.panelBtn).setVisibility(View.GONE);
        }
         panelBtn = (Button)findViewById(R.id.panelBtn);
        panelBtn.setOnClickListener(new OnClickListener() {

        	public void onClick(View v) {

        		View rightPanel = findViewById(R.id.tabHostList); // left menu
        		View details = findViewById(R.id.details); // right details
        		// Hiding the list gives the details pane the full screen width; showing it again
        		// goes back to two-thirds, 480 of 720 pixels in the example above.
        		if (menuOpened) {
        				rightPanel.setVisibility(View.GONE);
        				menuOpened = false;
        				details.setLayoutParams(new LinearLayout.LayoutParams(
        						metrics.widthPixels, LayoutParams.FILL_PARENT));
        		} else {
					rightPanel.setVisibility(View.VISIBLE);
					menuOpened = true;
					details.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 3 * 2, LayoutParams.FILL_PARENT));
				}
        	}
        });     
        
        View listpanel = findViewById(R.id.tabHostList);
        // The list takes a third of the screen width, the remainder of the two-thirds split made
        // above.
        int tabsWidth = (int) (metrics.widthPixels / 3);
        listpanel.setLayoutParams(new LinearLayout.LayoutParams(tabsWidth, LayoutParams.FILL_PARENT));        
        View detailspanel = findViewById(R.id.details);
		detailspanel.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth, LayoutParams.FILL_PARENT));
			
		// When logo customization is on and the file exists in a fixed folder under external
		// storage, the image becomes the empty details pane's background. loadData later sets that
		// background to transparent once a supplier is shown.
		if (Main.canCustomizeLogo) {
			File path = Environment.getExternalStorageDirectory();
			File iOrderpath = new File(path, "/iOrder Lite/");
			File file = new File(iOrderpath + "/" + Main.logoPath);
			if (file.exists()) {
				detailspanel.setBackgroundDrawable(Drawable.createFromPath(iOrderpath + "/" + Main.logoPath));
			}
		}

		tabHost = null;

    }
        
    /**
     * Matches a whole email: 1–256 characters of letters, digits, plus, dot, underscore, percent
     * or hyphen, then '@', then a label of up to 65 characters starting with a letter or digit,
     * then one or more dot-led labels of up to 26 characters. A domain with no dot after the '@'
     * fails, because the group must repeat at least once.
     */
    public final static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");   
    
	/**
	 * Uses matches() rather than find(), so the entire string must fit the pattern and any extra
	 * leading or trailing text fails. done() calls this only when the email field is not empty.
	 */
	public boolean validateEmail(String email) {
		if (EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
			return true;
		} else {
			return false;
		}
	}

	// Undoes any edit that would leave more than two digits after the decimal point
	static TextWatcher MaxDecimalPlacesTextWatcher = new TextWatcher()  { 
	    // The text as it was just before the latest change, so that afterTextChanged can put it
	    // back. This is one static watcher object, so every field it is attached to shares this
	    // snapshot; loadData attaches it only to the credit-limit field.
	    String currentText = "";

	     public void afterTextChanged(android.text.Editable s) {
	         // Counts characters from the first dot onward, with the dot itself as 0. For "12.345"
	         // the count is 0 at '.', 1 at '3', 2 at '4' and 3 at '5', so the edit is reverted to
	         // "12.34".
	         if(s.toString().length()>0){
	             
	             boolean startcountingdecimals = false;
	             int decimals = -1;
	             for(int i = 0; i < s.toString().length(); i++) {
	                 if(String.valueOf(s.charAt(i)).equals(".")) {
	                     startcountingdecimals = true;
	                 }
	                     
	                 if(startcountingdecimals) {
	                     decimals++;
	                 }
	                     
	                 if(decimals==3) { 
	                     // Restoring the whole text, rather than cutting off the last character,
	                     // undoes a paste of several digits just as it undoes one keystroke.
	                     s.replace(0, s.length(), currentText);
	                     return;
	                 }
	             }
	         }
	     }

	     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         currentText = s.toString();
	     }

	     public void onTextChanged(CharSequence s, int start, int before, int count) {

	     }

	};

	
    /**
     * Table and column names used to build queries and to read columns from the cursors that
     * DbSuppliers returns.
     */
    static class SuppliersMetaData {
    	static final String SUPPLIERS_TABLE = "suppliers";
    	
    	static final String ID = "_id";
    	static final String COMPANY_ID = "company_id";
    	static final String SUPPLIER_NAME = "supplier_name";
    	static final String SUPPLIER_EXTCODE = "supplier_extcode";
    	static final String SUPPLIER_MAINPHONE = "supplier_mainphone";
    	static final String SUPPLIER_OTHERPHONE = "supplier_otherphone";
    	static final String SUPPLIER_MAINFAX = "supplier_mainfax";
    	static final String SUPPLIER_EMAIL = "supplier_email";
    	static final String SUPPLIER_WEBSITE = "supplier_website";
    	static final String SUPPLIER_CATEGORYID = "supplier_categoryid";
    	static final String SUPPLIER_CREATIONDATE = "supplier_creationdate";
    	static final String SUPPLIER_MODIFIEDDATE = "supplier_modifieddate";
    	static final String SUPPLIER_CURRENCYID = "supplier_currencyid";
    	static final String SUPPLIER_VATID = "supplier_vatid";
    	static final String SUPPLIER_CREDITLIMIT = "supplier_creditlimit";
    	static final String SUPPLIER_MAINPRICELIST = "supplier_mainpricelistid";
    	static final String SUPPLIER_PAYMENTTHERMID = "supplier_paymentthermid";
    	static final String SUPPLIER_RATING = "supplier_rating";
    	static final String SUPPLIER_VATCODE = "supplier_vatcode";
    	
    	static final String SUPPLIER_MAINSTREET = " supplier_mainstreet";
    	static final String SUPPLIER_MAINCITY = "supplier_maincity";
    	static final String SUPPLIER_MAINSTATE = "supplier_mainstate";
    	static final String SUPPLIER_MAINZIP = "supplier_mainzip";
    	static final String SUPPLIER_MAINCOUNTRY = "supplier_maincountryid";
    	static final String SUPPLIER_MAINSHIPMETHOD = "supplier_mainshipmethodid";
    	static final String SUPPLIER_NOTES = "supplier_notes";
    	static final String SUPPLIER_STATUS = "supplier_status";
    	
    	
    	static final String SUPPLIERCATEGORIES_TABLE = "suppliercategories";
    	
    	static final String SUPPLIERRATINGS_TABLE = "supplierratings";
    }
	
    
    
	/**
	 * The left-hand list. It rebuilds its tabs, query and adapter for the current tab, filters as
	 * the user types, offers Delete on the supplier tabs, and sends row clicks either to the
	 * details pane or to the filtered-list screen.
	 */
	public static class	TitlesFragmentManageSuppliers extends ListFragment {
		/**
		 * True when the activity layout has a visible details frame, so a selection is shown in
		 * place instead of in DetailsActivity.
		 */
		boolean mDualPane;
		int mCurCheckPosition = 0;
		/**
		 * Position whose details fragment is on screen; -1 means none. showDetails compares it
		 * with mCurCheckPosition to skip replacing a fragment that already shows that row.
		 */
		int mShownCheckPosition = -1;
		ListView lv;
		EditText filterText;
        /**
         * Database helper that owns the adapter's cursor. It is closed and replaced each time
         * onActivityCreated runs, and closed in onDestroy.
         */
        DbSuppliers myDb;
		public SimpleCursorAdapter suppliers;
		
		TextWatcher filterTextWatcher = new TextWatcher() {

		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		        // Hands the text to the adapter's filter. That filter runs the FilterQueryProvider
		        // set in onActivityCreated, which calls getDirectoryList, and then swaps the
		        // returned cursor into the list.
		        suppliers.getFilter().filter(s.toString());
		    }
		};	
		
		/**
		 * Builds the cursor for a filter string on the current tab. A non-empty constraint becomes
		 * a case-sensitive LIKE on the tab's name column, sorted by UPPER() so that case doesn't
		 * affect the order. An empty or null constraint falls back to fetchSuppliers, the same
		 * query the unfiltered list uses.
		 */
		public Cursor getDirectoryList(CharSequence constraint) {

			DbSuppliers myDb = this.myDb;
			String[] asColumnsToReturn = new String[1];
			String nameField = "";
			String nameTable = "";

			// Each tab fixes the table, the name column matched, and the columns returned. The
			// returned columns include _id because the cursor adapter needs it for row ids.
			if (selectedTabList == 0) {
				asColumnsToReturn[0] = SuppliersMetaData.SUPPLIERS_TABLE + "." + SuppliersMetaData.SUPPLIER_NAME + "," + SuppliersMetaData.SUPPLIERS_TABLE + "." + SuppliersMetaData.ID;
				nameField = SuppliersMetaData.SUPPLIER_NAME;
				nameTable = SuppliersMetaData.SUPPLIERS_TABLE;
			} 
	         if (selectedTabList == 1) {
	        		asColumnsToReturn[0] = SuppliersMetaData.SUPPLIERCATEGORIES_TABLE + "." + "suppliercategory_name" + "," + SuppliersMetaData.SUPPLIERCATEGORIES_TABLE + "." + SuppliersMetaData.ID;
	        		nameField = "suppliercategory_name"; 
	        		nameTable = SuppliersMetaData.SUPPLIERCATEGORIES_TABLE;
	    		}
	         if (selectedTabList == 2) {
	        		asColumnsToReturn[0] = SuppliersMetaData.SUPPLIERS_TABLE + "." + SuppliersMetaData.SUPPLIER_EXTCODE + "," + SuppliersMetaData.SUPPLIERS_TABLE + "." + SuppliersMetaData.SUPPLIER_NAME + "," + SuppliersMetaData.SUPPLIERS_TABLE + "." + SuppliersMetaData.ID;
	        		nameField = SuppliersMetaData.SUPPLIER_EXTCODE; 
	        		nameTable = SuppliersMetaData.SUPPLIERS_TABLE;
	    		}
	         if (selectedTabList == 3) {
	        		asColumnsToReturn[0] =  SuppliersMetaData.SUPPLIERRATINGS_TABLE + "." + "rating_name" + "," + SuppliersMetaData.SUPPLIERRATINGS_TABLE + "." + SuppliersMetaData.ID;
	        		nameField = "rating_name"; 
	        		nameTable = SuppliersMetaData.SUPPLIERRATINGS_TABLE;
	             
	    		}
	    		Cursor c;
	    		// Like the unfiltered list: the company's rows only, and on the supplier tabs only its
	    		// active suppliers.
	    		String scope = (nameTable.equals(SuppliersMetaData.SUPPLIERS_TABLE) ? " AND supplier_status=1" : "") + " AND company_id = ?";
	    		// The company id is bound as the last query argument. This keeps the
	    		// selection-argument order matching the '?' placeholders: the LIKE values first,
	    		// the company last.
	    		String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
	    		if ((constraint != null) && (constraint.length() != 0)) {
	    		    String value;
	    		    // A leading comma searches anywhere in the field instead of by prefix
	    		    if (String.valueOf(constraint.charAt(0)).equals(",")) {
	    		      CharSequence filterSearch = constraint.subSequence(1, constraint.length());
	    		      value = new StringBuilder("%" + filterSearch.toString()).append("%").toString();
	    		    } else {
	    		      value = new StringBuilder(constraint.toString()).append("%").toString();
	    		    }
	    		    // Only a comma search on the external-code tab also checks the supplier name,
	    		    // so "%ac%" is bound twice, once for each LIKE.
	    		    if ((selectedTabList == 2) && (String.valueOf(constraint.charAt(0)).equals(","))) {
			    		c = myDb.getWritableDatabase().query(nameTable, 
			    									   asColumnsToReturn,
			    									   "(" + nameField + " like ? OR " + SuppliersMetaData.SUPPLIER_NAME + " like ?)" + scope, 
			    									   new String[]{value, value, idCompany},
			    									   null,
			    									   null,
			    									   "UPPER(" + nameField + ")");
	    		    } else {
		    		    c = myDb.getWritableDatabase().query(nameTable, 
		    									   asColumnsToReturn,
		    									   nameField + " like ? " + scope, 
		    									   new String[]{value, idCompany},
		    									   null,
		    									   null,
		    									   "UPPER(" + nameField + ")");	    
	    		    }		    
	    		    } else {	    	   
	    		    	// With no filter text, the current tab's own list.
	    		    	c = myDb.fetchSuppliers(selectedTabList);
	    		    }
		    return c;
		  }
		
		/**
		 * Colors every tab grey with white, multi-line, full-height titles, then paints the
		 * current tab blue. It must run again after each tab change, which the details tab
		 * listener does.
		 */
		public static void setTabColor(TabHost tabhost) {  
		    for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)  
		    {  
		        tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747")); //unselected  
		        TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs  
		        tv.setTextColor(Color.WHITE);
		        tv.setGravity(Gravity.BOTTOM);
		        tv.setGravity(Gravity.CENTER_HORIZONTAL);
		        tv.setSingleLine(false);
		        tv.getLayoutParams().height = LayoutParams.FILL_PARENT;
		        tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		    }
		    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF"));  
		}
		
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {	        
	    	super.onActivityCreated(savedInstanceState);
	        getActivity().getWindow().setSoftInputMode(
	         	       WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	      	// Any list rebuild starts with the list menu until a row is chosen again.
	      	detailshown = false;
	      	if (tabHostList == null) {
	            tabHostList = (TabHost) getActivity().findViewById(R.id.tabHostList);  
	            tabHostList.setup();  
	            TabSpec spec1 = tabHostList.newTabSpec("all");  
	            spec1.setIndicator(getString(R.string.listing_all));  
	            // All four tabs share the same list view. Only the all and extcode tabs show the
	            // filter box. The views are found through the TabHost, because these factories
	            // outlive this fragment when done() or Delete replaces it.
	            spec1.setContent(new TabContentFactory() {  
	                        @Override  
	                        public View createTabContent(String tag) {  
			        		     filterText = (EditText) tabHostList.findViewById(R.id.filter);
			        		     filterText.setVisibility(View.VISIBLE);		                        
	                           return tabHostList.findViewById(R.id.titles);  
	                        }  
	                     });  
       
	            TabSpec spec2 = tabHostList.newTabSpec("category");  
	            spec2.setIndicator(getString(R.string.listing_category));  
	            spec2.setContent(new TabContentFactory() {  
	                        @Override  
	                        public View createTabContent(String tag) {  
			        		     filterText = (EditText) tabHostList.findViewById(R.id.filter);
			        		     filterText.setVisibility(View.GONE);		                        
	                           return tabHostList.findViewById(R.id.titles);  
	                        }  
	                     });  
	            
	            TabSpec spec3 = tabHostList.newTabSpec("extcode");  
	            spec3.setIndicator(getString(R.string.listing_extcode));  
	            spec3.setContent(new TabContentFactory() {  
	                        @Override  
	                        public View createTabContent(String tag) {  
			        		     filterText = (EditText) tabHostList.findViewById(R.id.filter);
			        		     filterText.setVisibility(View.VISIBLE);		                        
	                        	return tabHostList.findViewById(R.id.titles);  
	                        }  
	                     });  
	            
	            TabSpec spec4 = tabHostList.newTabSpec("rating");  
	            spec4.setIndicator(getString(R.string.listing_rating));  
	            spec4.setContent(new TabContentFactory() {  
	                        @Override  
	                        public View createTabContent(String tag) {  
			        		     filterText = (EditText) tabHostList.findViewById(R.id.filter);
			        		     filterText.setVisibility(View.GONE);	                        	
                        	return tabHostList.findViewById(R.id.titles);  
	                        }  
	                     });  
	            
	            tabHostList.addTab(spec1);  
	            tabHostList.addTab(spec2);  
	            tabHostList.addTab(spec3);  
	            tabHostList.addTab(spec4);
		        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
			    // The saved listing preference is stored as a string and parsed to a tab index;
			    // "0" (the all tab) is the default when it is absent.
			    int selectedteb = Integer.parseInt(shared.getString("customerslisting", "0"));
	            tabHostList.setCurrentTab(selectedteb);
				// A fixed height of 50 pixels for each tab indicator.
				for(int i=0;i<tabHostList.getTabWidget().getChildCount();i++)
			    {  
			        tabHostList.getTabWidget().getChildAt(i).getLayoutParams().height = 50; //Set Tab Spacing 
			    } 
	            setTabColor(tabHostList);
	            }
	    
	        // Tab 0 is also the starting value, so the saved preference decides the first tab
	        // shown. Any other choice the user has made is kept across rebuilds.
	        if (selectedTabList == 0) {
	        	selectedTabList = tabHostList.getCurrentTab();
	        }
     
	        tabHostList.setCurrentTab(selectedTabList);

	        {
							
	        	tabHostList.setOnTabChangedListener(new OnTabChangeListener() {
				
			public void onTabChanged(String tabId) {
			// Records the new tab and rebuilds the query, adapter and menu through the same setup
			// path.
			selectedTabList = tabHostList.getCurrentTab();
			onActivityCreated(null);
			}
			});            		        	
	        }

	        
	   // Create a new query to the database
		if (myDb != null) {
			// Closing the previous helper and cursor before opening new ones stops each tab switch
			// from leaking a database connection and a cursor.
			myDb.close();
		}
		if (suppliers != null && suppliers.getCursor() != null) {
			suppliers.getCursor().close();
		}
		myDb = new DbSuppliers(getActivity());
		try {
	 		myDb.openDataBase();
		} catch (SQLException sqle){
	 		throw sqle;

		}
		        
		// The result goes into the static cursor as well as the adapter, so the context menu and
		// done() work on the same rows.
		c = myDb.fetchSuppliers(selectedTabList);

		if (selectedTabList == 0) {
			String[] columns = new String[] {SuppliersMetaData.SUPPLIER_NAME};
			int[] to = new int[] { R.id.suppliername };
			// Each tab maps different cursor columns into its own row layout. The external-code
			// tab shows both the code and the name.
			suppliers = new SimpleCursorAdapter(getActivity(), R.layout.supplierscell, c, columns, to);	
			setListAdapter(suppliers); 			        	
			suppliers.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
				});
	        }     
		if (selectedTabList == 1) {
			String[] columns = new String[] {"suppliercategory_name"};
			int[] to = new int[] { R.id.suppliercategoryname };
			suppliers = new SimpleCursorAdapter(getActivity(), R.layout.suppliercategoriescell, c, columns, to);
			setListAdapter(suppliers);
			suppliers.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
				});		   			        		
	     }  
		if (selectedTabList == 2) {
			String[] columns = new String[] {SuppliersMetaData.SUPPLIER_EXTCODE, SuppliersMetaData.SUPPLIER_NAME};
			int[] to = new int[] { R.id.supplierextcode, R.id.suppliername };
			suppliers = new SimpleCursorAdapter(getActivity(), R.layout.supplierscellbyextcode, c, columns, to);
			setListAdapter(suppliers);
			suppliers.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
				});		   			        		
	     }  		
		if (selectedTabList == 3) {
			String[] columns = new String[] {"rating_name"};
			int[] to = new int[] { R.id.supplierratingname };
			suppliers = new SimpleCursorAdapter(getActivity(), R.layout.supplierratingscell, c, columns, to);
			setListAdapter(suppliers);
			suppliers.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
				});		   			        		
	     }  		
				
        lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setBackgroundResource(R.drawable.bgtable);
        // Delete is offered on the supplier tabs only.
        if (selectedTabList == 0 || selectedTabList == 2) {
        	registerForContextMenu(lv);
        } else {
        	unregisterForContextMenu(lv);
        }

		filterText = (EditText) getActivity().findViewById(R.id.filter);
		// Removing before adding keeps exactly one copy of the watcher on the filter box, even
		// though this method runs again on every tab change.
		filterText.removeTextChangedListener(filterTextWatcher);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter only closes the keyboard. Returning true consumes the key so it isn't passed on to
		// the text field.
		filterText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			// If the event is a key-down event on the "enter" button
			if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
			(keyCode == KeyEvent.KEYCODE_ENTER)) {

			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					  Context.INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);

			return true;
			}
			return false;
			}
			});

	           // Check to see if we have a frame in which to embed the details
	           // fragment directly in the containing UI.
	           View detailsFrame = getActivity().findViewById(R.id.details);
	           // The frame is present in both orientations, so its visibility is what decides
	           // between showing details in place and starting DetailsActivity.
	           mDualPane = detailsFrame != null
	                           && detailsFrame.getVisibility() == View.VISIBLE;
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
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	
		  // The rows shown, filtered or not: delete reads the same cursor.
		  c = suppliers.getCursor();
		  c.moveToPosition(info.position);
		  menu.setHeaderTitle(c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_NAME)));
		  
		  String[] menuItems = {getString(R.string.record_delete)};
		  for (int i = 0; i<menuItems.length; i++) {
			  menu.add(Menu.NONE, i, i, menuItems[i]);
		  }
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  int menuItemIndex = item.getItemId();
		  if (menuItemIndex == 0) {
			c.moveToPosition(info.position);
			// Reads the _id from the row at the pressed position in the cursor set by
			// onCreateContextMenu.
			final int supplierIDtoDelete = c.getInt(c.getColumnIndex("_id"));
			DbSuppliers myDb = new DbSuppliers(getActivity());
			try {
				myDb.openDataBase();
	 		} catch (SQLException sqle){
	 			throw sqle;
	 		}
			myDb.deleteSupplier(supplierIDtoDelete);
		    // A fresh list fragment replaces the old one, and its onActivityCreated runs the query
		    // again, so the deleted row disappears from the list.
		    TitlesFragmentManageSuppliers fl = new TitlesFragmentManageSuppliers();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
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
	        // Releases the database, the cursor and the filter watcher. Any exception is ignored,
	        // so tearing down a fragment whose setup didn't finish does not crash.
	        super.onDestroy();
	        try {
	        	myDb.close();
	        	suppliers.getCursor().close();
	        	filterText.removeTextChangedListener(filterTextWatcher);
	        	
	        } catch (Exception e) {
	        	
	        }
	    }
	    
	       @Override
	       public void onSaveInstanceState(Bundle outState) {
	           super.onSaveInstanceState(outState);
	           // Keeps the checked and shown positions across a configuration change;
	           // onActivityCreated reads them back.
	           outState.putInt("curChoice", mCurCheckPosition);
	           outState.putInt("shownChoice", mShownCheckPosition);
	       }       
	       
	       @Override
	       public void onListItemClick(ListView l, View v, int position, long id) {
	    	   // Resetting the shown position forces showDetails to replace the details fragment.
	    	   // This covers leaving edit mode, and a different supplier now sitting at the same
	    	   // list position, for example after filtering.
	    	   if (inEdit || supplierID != (int) id) mShownCheckPosition = -1;
	    	   inEdit = false;
	    	   checkNew = 0;
	    		 
	    		 // On the supplier tabs the row id is the cursor's _id, which becomes the current
	    		 // supplierID. On the category and rating tabs the id belongs to a category or
	    		 // rating, and ManageSuppliersByFilter receives that id with the matching
	    		 // "Category" or "Rating" label.
	    		 if (tabHostList.getCurrentTab() == 0 || tabHostList.getCurrentTab() == 2) {
		           	supplierID = (int) id;
		           	showDetails(position);
	    		 } else {
	    			 // Clearing the filter first means the list is unfiltered when the user comes
	    			 // back from the filtered screen.
	    			 filterText.setText("");
	    		   	 String filterString = "";
	    		   	 if (tabHostList.getCurrentTab() == 1) {
	    		   		filterString = "Category";
	    		   	 }
  	    		   	 if (tabHostList.getCurrentTab() == 3) {
  	    		   		filterString = "Rating";
  	    		   	 }
		    		 final int filterID = (int) id;
		    		 Bundle bundle = new Bundle();
		    		 bundle.putString("Filter", filterString);
		    		 bundle.putInt("id", filterID); 
		    		 Intent intent = new Intent(getActivity(), ManageSuppliersByFilter.class);
		    		 intent.putExtras(bundle);
		    		 startActivity(intent);    			 
	    		 }    		 
	           InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					   Context.INPUT_METHOD_SERVICE);
	   			imm.hideSoftInputFromWindow(l.getWindowToken(), 0);
	       }
	       
	         public long getItemId(int i) {
	                 return (long) i;
	         }       

	       
	       /**
	        * Helper function to show the details of a selected item, either by
	        * displaying a fragment in-place in the current UI, or starting a
	        * whole new activity in which it is displayed.
	        */
	       void showDetails(int index) {
	           // Marks details as shown and asks for a new options menu, so the viewing menu
	           // replaces the list menu before the pane appears.
	           mCurCheckPosition = index;
	           detailshown = true;
	           getActivity().invalidateOptionsMenu();
	           if (mDualPane) {
	               // We can display everything in-place with fragments, so update
	               // the list to highlight the selected item and show the data.
	               getListView().setItemChecked(index, true);
	               
	               // Check what fragment is currently shown, replace if needed.
	               if (mShownCheckPosition != mCurCheckPosition) {
	                   // Make new fragment to show this selection.
	                   DetailsFragment df = DetailsFragment.newInstance(index);
	           			FragmentTransaction ft = getFragmentManager().beginTransaction();
	              		ft.replace(R.id.details, df);
	              		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	              		ft.commit();
	                   mShownCheckPosition = index;
	               }

	           } else {
	               // Otherwise we need to launch a new activity to display
	               // the dialog fragment with selected text.
	               Intent intent = new Intent(); 
				intent.setClass(getActivity(), DetailsActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
	           }
	       }
	 
	   }

	 public static class DetailsActivity extends Activity {
		    /**
		     * The fragment is added only on first creation; after a configuration change the
		     * fragment manager restores the existing one, and adding it again would stack a second
		     * copy.
		     */
		    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		
		        if (savedInstanceState == null) {
		            // During initial setup, plug in the details fragment.
		        	
		            DetailsFragment details = new DetailsFragment();
		            details.setArguments(getIntent().getExtras());
		            getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
		        }
		    }
	 }
	
	/**
	 * Shows one supplier in the activity's four tabbed tables and starts the picker popups for
	 * lookup fields. Its own view is an empty ScrollView: loadData writes rows straight into
	 * tables that it finds in the activity layout.
	 */
	public static class DetailsFragment extends Fragment {

		/**
	     * Create a new instance of DetailsFragment, initialized to
		* show the text at 'index'.
		*/
		public static DetailsFragment newInstance(int index) {
			DetailsFragment f = new DetailsFragment();
		    
			// Supply index input as an argument.
			Bundle args = new Bundle();
			args.putInt("index", index);
			f.setArguments(args);
		
			return f;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
			// The detail tabs are set up once per activity. onCreate clears tabHost so that a new
			// activity builds them again.
			if (tabHost == null) {
	        tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);  
	        tabHost.setup();  
	        TabSpec spec1 = tabHost.newTabSpec("general");   
	        spec1.setIndicator(getString(R.string.suppliers_general));  
	        spec1.setContent(R.id.generalTable);
			
	        TabSpec spec2 = tabHost.newTabSpec("administration");  
	        spec2.setIndicator(getString(R.string.suppliers_administration));  
	        spec2.setContent(R.id.administrationTable);  
			
	        TabSpec spec3 = tabHost.newTabSpec("address");  
	        spec3.setIndicator(getString(R.string.suppliers_address));  
	        spec3.setContent(R.id.addressTable);
			
	        TabSpec spec4 = tabHost.newTabSpec("notes");  
	        spec4.setIndicator(getString(R.string.suppliers_notes));
	        spec4.setContent(R.id.notesTable);
			
	        tabHost.addTab(spec1);  
	        tabHost.addTab(spec2);  
	        tabHost.addTab(spec3);  
	        tabHost.addTab(spec4);
			}	        
	        // Restores the detail tab that was open before the rebuild, then recolors the tabs so
	        // that the current one is highlighted.
	        tabHost.setCurrentTab(selectedTab);
	        TitlesFragmentManageSuppliers.setTabColor(tabHost);
			for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		    {     
		        tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50; //Set Tab Spacing 
		    } 
		
	        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
		
		public void onTabChanged(String tabId) {
			// Storing the tab index lets editSupplier and done(), which rebuild this fragment,
			// return to the tab the user was on.
			selectedTab = tabHost.getCurrentTab();
			TitlesFragmentManageSuppliers.setTabColor(tabHost);
		}
		});
		
			View v = null;
			if (container == null) {
				// We have different layouts, and in one of them this
				// fragment's containing frame doesn't exist, so there is
				// no reason to create its view hierarchy because it
				// isn't displayed.
				return null;
		        }
				// An empty placeholder view. The visible content is the activity's tables, which
				// loadData fills.
				v = new ScrollView(getActivity());
				loadData();
				return v;
		}
		/**
		 * Reads the current supplier, or 24 empty slots for a new record, into supplierDetails. It
		 * then clears and rebuilds the four tables, one row per value, with each field enabled
		 * only when inEdit is set. Lookup rows show names but keep their ids in the static fields,
		 * so done() can save ids.
		 */
		public void loadData() {
		    supplierDetails = new ArrayList<String>();
		    DbSuppliers myDb = new DbSuppliers(getActivity());
		    try {
			 		myDb.openDataBase();
		    } catch (SQLException sqle){
			 	throw sqle;
		    }
			if (checkNew != 1) {
					// With no supplier chosen yet, the record with id 1 is shown.
					if (supplierID == 0) {
						supplierID = 1;
					}	

				Cursor supplierCursor = myDb.selectSupplier(supplierID); 
				if (supplierCursor != null && supplierCursor.moveToFirst()) {
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_NAME)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_EXTCODE)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINPHONE)));	
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_OTHERPHONE)));
			
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINFAX)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_EMAIL)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_WEBSITE)));
			
					// For each lookup column the id is kept in its static field and the
					// description is shown. An empty description still takes up a slot, so the 24
					// positions never shift.
					idCategory = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_CATEGORYID));
					String categoryname = myDb.getCategoryDescription(idCategory);
				
					if (categoryname.length() > 0) {
						supplierDetails.add(categoryname);
					} else {
						supplierDetails.add("");
					}
	
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_CREATIONDATE)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MODIFIEDDATE)));
			
					idCurrency = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_CURRENCYID));
					String currencyname = myDb.getCurrencyDescription(idCurrency);
					if (currencyname.length() > 0) {
						supplierDetails.add(currencyname);
					} else {
						supplierDetails.add("");
					}
					idVat = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_VATID));
					String vatname = myDb.getVatDescription(idVat);
					if (vatname.length() > 0) {
						supplierDetails.add(vatname);
					} else {
						supplierDetails.add("");
					}
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_CREDITLIMIT)));
					idList = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINPRICELIST));
					String listname = myDb.getListDescription(idList);
					if (listname.length() > 0) {
						supplierDetails.add(listname);
					} else {
						supplierDetails.add("");
					}
					idPayment = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_PAYMENTTHERMID));
					String paymentname = myDb.getPaymentDescription(idPayment);
					if (paymentname.length() > 0) {								
						supplierDetails.add(paymentname);
					} else {
						supplierDetails.add(""); 
					}
						
					// This column is read by its literal name, unlike the neighbouring columns,
					// which come from SuppliersMetaData.
					idRating = supplierCursor.getInt(supplierCursor.getColumnIndex("supplier_ratingid"));
					String ratingname = myDb.getRatingDescription(idRating);
					if (ratingname.length() > 0) {								
						supplierDetails.add(ratingname); 
					} else {
						supplierDetails.add(""); 
					}
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_VATCODE)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex("supplier_mainstreet")));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINCITY)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINSTATE)));
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINZIP)));	
					idCountry = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINCOUNTRY));
					String countryname = myDb.getCountryDescription(idCountry);
					if (countryname.length() > 0) {
						supplierDetails.add(countryname);
					} else {
						supplierDetails.add(""); 
					}
					
					idShipmethod = supplierCursor.getInt(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINSHIPMETHOD));
					String shipmethodname = myDb.getShipmethodDescription(idShipmethod);
					if (shipmethodname.length() > 0) {
						supplierDetails.add(shipmethodname);
					} else {
						supplierDetails.add(""); 
					}
					supplierDetails.add(supplierCursor.getString(supplierCursor.getColumnIndex(SuppliersMetaData.SUPPLIER_NOTES)));	
				}
				if (supplierCursor != null) {
					supplierCursor.close();
				}
				// A supplier that no longer exists gets the same 24 empty slots as a new record.
				while (supplierDetails.size() < 24) {
					supplierDetails.add("");
				}

			} else {
				// A new record starts with every slot empty. The date rows are then filled with
				// today's date when the general table is built.
				for (int i = 0; i < 24; i++) {
					supplierDetails.add("");				
				}
			}
					
			// Title counts match the segments of supplierDetails: 10 general rows read index i, 7
			// administration rows read i + 10, 6 address rows read i + 17, and the notes row reads
			// 23.
			String[] generalTitles = new String[10];
	
			generalTitles[0] = getString(R.string.supplier_name);
			generalTitles[1] = getString(R.string.supplier_extcode);
			generalTitles[2] = getString(R.string.supplier_mainphone);
			generalTitles[3] = getString(R.string.supplier_otherphone);
			generalTitles[4] = getString(R.string.supplier_mainfax);
			generalTitles[5] = getString(R.string.supplier_email);
			generalTitles[6] = getString(R.string.supplier_website);
			generalTitles[7] = getString(R.string.supplier_suppliercategory);
			generalTitles[8] = getString(R.string.supplier_creationdate);
			generalTitles[9] = getString(R.string.supplier_modifieddate);
	
			String[] administrationTitles = {
				getString(R.string.supplier_currency),
				getString(R.string.supplier_vat),
				getString(R.string.supplier_creditlimit),
				getString(R.string.supplier_mainpricelist),
				getString(R.string.supplier_paymenttherm),
				getString(R.string.supplier_supplierrating),
				getString(R.string.supplier_vatcode)
			};
	
			String[] addressTitles = {
				getString(R.string.supplier_mainstreet),
				getString(R.string.supplier_maincity),
				getString(R.string.supplier_mainstate),
				getString(R.string.supplier_mainzip),
				getString(R.string.supplier_maincountry),
				getString(R.string.supplier_mainshipmethod)			
			};

			String[] notesTitles = new String[1];
			notesTitles[0] = getString(R.string.supplier_notes);
			
			View detailspanel = getActivity().findViewById(R.id.details);
		 	// Hides any logo background that onCreate set, now that the pane shows a supplier.
		 	detailspanel.setBackgroundColor(Color.TRANSPARENT);

	
			/*******  General Screen *********************************/
			TableLayout generaltable = (TableLayout) getActivity().findViewById(R.id.generalTable); 
			// The rows are removed first so that each rebuild, for edit, cancel or save, replaces
			// the old rows instead of adding to them.
			generaltable.removeAllViews();
			generaltable.invalidate();
		
			generaltable.setColumnStretchable(1, true);
			generaltable.setColumnStretchable(0, true);
			for (int i=0; i< generalTitles.length; i++)
			{
				// 4 dp converted to pixels for the current screen density, used as padding on both
				// cells.
				final int padding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
				TableRow tr = new TableRow(getActivity());
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
				TextView tcol1 = new TextView(getActivity());
				tcol1.setText(generalTitles[i]);   
				tcol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));	        
				tcol1.setGravity(Gravity.LEFT);
				tcol1.setGravity(Gravity.CENTER_VERTICAL);
				tcol1.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				tcol1.setPadding(padding, padding, padding, padding);        	
				// Row 7, the category, is the one general row whose value comes from a picker
				// rather than typing; it is handled in the else branch.
				if (i != 7) {
					EditText tcol2 = new EditText(getActivity());
					tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
					tcol2.setText(supplierDetails.get(i));
			        tcol2.setGravity(Gravity.RIGHT);
					tcol2.setEnabled(inEdit);
					tcol2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			        tcol2.setPadding(padding, padding, padding, padding);
					// The creation date can't be typed in. A new record gets today's date in the
					// stored yyyy-MM-dd form before the display conversion below.
					if (i == 8) {
				        tcol2.setEnabled(false);
						if (checkNew == 1) {
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							tcol2.setText(sdf.format(cal.getTime()));
						}
					}
					// The modified date is also read-only, and is set to today whenever the record
					// is new or being edited, so saving stamps the current day.
					if (i == 9) {
				        tcol2.setEnabled(false);
						if ((checkNew == 1) || (inEdit == true)) {
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							tcol2.setText(sdf.format(cal.getTime()));
						}
					}
					if (tcol2.isEnabled() == true) {
						tcol2.setBackgroundColor(Color.TRANSPARENT);
						if (tcol2.getText().length() == 0) {
							tcol2.setHint(tcol1.getText());
						}
					}
					// Dates are stored as yyyy-MM-dd and shown in the device's date format
					if (i == 8 || i == 9) {
						java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date datetosave = null;
						try {
							// If the stored text doesn't parse as yyyy-MM-dd, the parse error is
							// printed and the raw text is left in the field. done() converts the
							// displayed form back before saving.
							datetosave = sdf.parse(tcol2.getText().toString());
						} catch (ParseException e) {
							e.printStackTrace();
						} 
						if (datetosave != null) {
							tcol2.setText(df.format(datetosave));
						}
					}		
			
					// Enter closes the keyboard instead of reaching the field, so a single-line
					// entry doesn't get a line break.
					tcol2.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
						// If the event is a key-down event on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {
							// Perform action on key press
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									  Context.INPUT_METHOD_SERVICE);
				  			imm.hideSoftInputFromWindow(tcol2.getWindowToken(), 0);
			
							return true;
							}
							return false;
							}
							});


				
					// The keyboard type follows the row: phone pads for the two phones and the
					// fax, an email layout for row 5, and a URL layout for row 6.
					switch (i) {
						case 2: 
			        tcol2.setInputType(InputType.TYPE_CLASS_PHONE);
					       break;
			        case 3: 
			        tcol2.setInputType(InputType.TYPE_CLASS_PHONE);
			        break;
			        case 4: 
			        tcol2.setInputType(InputType.TYPE_CLASS_PHONE);
			        break;
			        case 5: 
			        tcol2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			        break;
			        case 6: 
				    tcol2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); 
					break;
			        }
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tcol1);
					tr.addView(tcol2);
				} else {
					EditText tcol2 = new EditText(getActivity());
					tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
					tcol2.setText(supplierDetails.get(i));
			        tcol2.setGravity(Gravity.RIGHT);
					tcol2.setEnabled(inEdit);
			        // Not focusable, so tapping opens the category picker instead of a keyboard. A
			        // disabled view gets no clicks, so the picker opens only in edit mode.
			        tcol2.setFocusable(false);
					if (tcol2.isEnabled() == true) {
						if (tcol2.getText().length() == 0) {
							tcol2.setHint(tcol1.getText());
						}
					}
					
					tcol2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), SupplierCategoriesPopup.class);
							startActivityForResult(intent, 0x01);
						}
		       		}); 				
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tcol1);
					tr.addView(tcol2);				  
				}
						
				generaltable.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
	
			/*******  Administration Screen *********************************/
	
			TableLayout administrationtable = (TableLayout) getActivity().findViewById(R.id.administrationTable); 
			administrationtable.removeAllViews();
			administrationtable.invalidate();
			administrationtable.setColumnStretchable(1, true);
			administrationtable.setColumnStretchable(0, true);
			for (int i=0; i< administrationTitles.length; i++)
			{
			    final int padding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
			    TableRow tr = new TableRow(getActivity());
		    	tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
		        TextView tcol1 = new TextView(getActivity());
		        tcol1.setText(administrationTitles[i]);   
		        tcol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
		        tcol1.setGravity(Gravity.LEFT);
		        tcol1.setGravity(Gravity.CENTER_VERTICAL);
		        tcol1.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
		        tcol1.setMinimumWidth(220);
		        tcol1.setPadding(padding, padding, padding, padding);
				// Rows 0, 1, 3, 4 and 5 (currency, VAT, price list, payment term, rating) are
				// pickers. Only the credit limit (2) and the VAT code (6) are typed.
				if (i != 0 && i != 1 && i != 3 && i != 4 && i != 5) {
					EditText tcol2 = new EditText(getActivity());			
					tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
					tcol2.setGravity(Gravity.RIGHT);
					tcol2.setText(supplierDetails.get(i+10));
					// Outside edit mode a non-empty credit limit is shown in the device's currency
					// format: "1500" becomes "$1,500.00" in a US English locale. In edit mode the
					// raw number stays, so both the user and done() see a plain number.
					if (i == 2 && inEdit == false && supplierDetails.get(i+10).length() > 0) {
						String formatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(supplierDetails.get(i+10)));
						tcol2.setText(formatted);
					}				
					tcol2.setEnabled(inEdit);
			        tcol2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			        tcol2.setPadding(padding, padding, padding, padding);				
					tcol2.setBackgroundColor(Color.TRANSPARENT);				
						if (tcol2.isEnabled() == true) {
							if (i == 2) {
								// Only the editable credit-limit field gets the two-decimal limit.
								tcol2.addTextChangedListener(MaxDecimalPlacesTextWatcher);
							}		
							if (tcol2.getText().length() == 0) {
								tcol2.setHint(tcol1.getText());
							}
						}
					tcol2.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
						// If the event is a key-down event on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {
							// Perform action on key press
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									  Context.INPUT_METHOD_SERVICE);
				  			imm.hideSoftInputFromWindow(tcol2.getWindowToken(), 0);	
							return true;
							}
							return false;
							}
							});
	
					switch (i) {
						case 2: 
			        // Number keyboard with a decimal point for the credit limit.
			        tcol2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
					}
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tcol1);
					tr.addView(tcol2);
						
					} else {
					EditText tcol2 = new EditText(getActivity());
					tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
					tcol2.setText(supplierDetails.get(i+10));
			        tcol2.setGravity(Gravity.RIGHT);
					tcol2.setEnabled(inEdit);
			        tcol2.setFocusable(false);
					if (tcol2.isEnabled() == true) {
						if (tcol2.getText().length() == 0) {
							tcol2.setHint(tcol1.getText());
						}
					}
			        // Each picker row starts its own popup. The action string names the field
			        // being picked.
			        if (i == 0 ) {
			         tcol2.setOnClickListener(new View.OnClickListener() {
			           public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), CurrenciesPopup.class).setAction("Currency");
						    startActivityForResult(intent, 0x01); 
			           }
			       		}); 
	
			        }
			        if (i == 1 ) {
				         tcol2.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), VatcodesPopup.class).setAction("VAT");
						    startActivityForResult(intent, 0x01); 
				           }
				       		}); 
	
			        }
			        if (i == 3 ) {
				         tcol2.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), ListsPopup.class).setAction("List");
						    startActivityForResult(intent, 0x04); 
				           }
				       		}); 
	
			        }
			        if (i == 4 ) {
				         tcol2.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), PaymentThermsPopup.class).setAction("Payment");
						    startActivityForResult(intent, 0x05); 
				           }
				       		}); 
	
			        }
			        if (i == 5 ) {
				         tcol2.setOnClickListener(new View.OnClickListener() {
				           public void onClick(View v) {		
							Intent intent = new Intent(getActivity(), SupplierRatingsPopup.class).setAction("Rating");
						    startActivityForResult(intent, 0x06); 
				           }
				       		}); 
	
			         }				
			        tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tcol1);
					tr.addView(tcol2);				
				}
				administrationtable.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
	
			/*******  Address Screen *********************************/
	
			TableLayout addresstable = (TableLayout) getActivity().findViewById(R.id.addressTable); 
			addresstable.removeAllViews();
			addresstable.invalidate();
			addresstable.setColumnStretchable(1, true);
			addresstable.setColumnStretchable(0, true);
			for (int i=0; i< addressTitles.length; i++)
			{
			    final int padding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
			    TableRow tr = new TableRow(getActivity());
			    tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
			   TextView tcol1 = new TextView(getActivity());
			   tcol1.setText(addressTitles[i]);
	           
	    	   tcol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
		       tcol1.setGravity(Gravity.LEFT);
		       tcol1.setGravity(Gravity.CENTER_VERTICAL);
		       tcol1.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
		       tcol1.setMinimumWidth(220);
		       tcol1.setPadding(padding, padding, padding, padding);
			   // Rows 4 and 5 (country and ship method) are pickers; rows 0–3 (street, city,
			   // state, zip) are typed.
			   if (i != 4 && i != 5) {
				   EditText tcol2 = new EditText(getActivity());
				   tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
				   tcol2.setGravity(Gravity.RIGHT);
	       		   // The tag stores the row index on the field.
	       		   tcol2.setTag(i);
	       		   // The address segment starts at index 17, so row 0 shows the street and row 3
	       		   // the zip.
	       		   tcol2.setText(supplierDetails.get(i+10+7));
				   tcol2.setEnabled(inEdit);
	               tcol2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	 		          tcol2.setPadding(padding, padding, padding, padding);
						if (tcol2.isEnabled() == true) {
							tcol2.setBackgroundColor(Color.TRANSPARENT);
							if (tcol2.getText().length() == 0) {
								tcol2.setHint(tcol1.getText());
							}
						}	
	                  tcol2.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
						// If the event is a key-down event on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {
							// Perform action on key press
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									  Context.INPUT_METHOD_SERVICE);
				  			imm.hideSoftInputFromWindow(tcol2.getWindowToken(), 0);		
							return true;
							}
							return false;
							}
							});
				   	tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(tcol1);
					tr.addView(tcol2);
					
	         } else {
	        	 								 			       
	        	  EditText tcol2 = new EditText(getActivity());
	        	  tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
	        	  tcol2.setText(supplierDetails.get(i+10+7));
			      tcol2.setGravity(Gravity.RIGHT);
				  tcol2.setEnabled(inEdit);
			      tcol2.setFocusable(false);
					if (tcol2.isEnabled() == true) {
						if (tcol2.getText().length() == 0) {
							tcol2.setHint(tcol1.getText());
						}
					}
					 if (i == 4 ) {
					         tcol2.setOnClickListener(new View.OnClickListener() {
					           public void onClick(View v) {
									Intent intent = new Intent(getActivity(), CountriesPopup.class).setAction("Country");
									startActivityForResult(intent, 0x01);			         	 
					         }
					       }); 
					 }
					 if (i == 5 ) {
					         tcol2.setOnClickListener(new View.OnClickListener() {
					           public void onClick(View v) {		
									Intent intent = new Intent(getActivity(), ShipMethodsPopup.class).setAction("Shipmethod");
									startActivityForResult(intent, 0x01);	

					         }
					       }); 
					 }
				tr.setBackgroundResource(R.drawable.bgcell);
				tr.addView(tcol1);
				tr.addView(tcol2);
				}	
				
	    		addresstable.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			/*******  Notes Screen *********************************/
	
			TableLayout notestable = (TableLayout) getActivity().findViewById(R.id.notesTable);
			notestable.removeAllViews();
			notestable.invalidate();
			notestable.setColumnStretchable(1, true);
			notestable.setColumnStretchable(0, true);
			// The notes table has a single row whose field allows several lines and is
			// left-aligned, unlike the right-aligned fields above.
			final int padding =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
			TableRow tr = new TableRow(getActivity());
			tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			TextView tcol1 = new TextView(getActivity());
			tcol1.setText(notesTitles[0]);   
			tcol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
			tcol1.setGravity(Gravity.LEFT);
			tcol1.setGravity(Gravity.CENTER_VERTICAL);
			tcol1.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
			tcol1.setMinimumWidth(220);
			tcol1.setPadding(padding, padding, padding, padding);
			EditText tcol2 = new EditText(getActivity());
			tcol2.setTextAppearance(getActivity(), R.style.EditRightStyle);
			tcol2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// Notes always fill the last slot, index 23.
			tcol2.setText(supplierDetails.get(23));
		    
			tcol2.setEnabled(inEdit);
			tcol2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        tcol2.setPadding(padding, padding, padding, padding);
			tcol2.setGravity(Gravity.LEFT);
			if (tcol2.isEnabled() == true) {
		        tcol2.setBackgroundColor(Color.TRANSPARENT);
				if (tcol2.getText().length() == 0) {
					tcol2.setHint(tcol1.getText());
				}
			}
		    tr.setBackgroundResource(R.drawable.bgcell);
		    tr.addView(tcol1);
		    tr.addView(tcol2);
		    notestable.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			// The helper is closed only after every lookup description has been read.
			myDb.close();		
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  // The result code tells which picker answered.
		  if (resultCode != 0) {
	    		Bundle bundle = data.getExtras();
	    		TableLayout generaltable = (TableLayout) getActivity().findViewById(R.id.generalTable); 
	    		TableLayout administrationtable = (TableLayout) getActivity().findViewById(R.id.administrationTable);
	    		TableLayout addresstable = (TableLayout) getActivity().findViewById(R.id.addressTable); 
	
	    		switch (resultCode) { 
	    			case 1:
	    				// Each case saves the picked id for done() and shows the picked name in
	    				// the matching row. The child indexes (7 in general; 0, 1, 3, 4, 5 in
	    				// administration; 4, 5 in address) must stay in step with the row order
	    				// that loadData builds.
	    				idCategory = bundle.getInt("IDValue");
	    				EditText e = (EditText)((TableRow) generaltable.getChildAt(7)).getChildAt(1);             
				        e.setText(bundle.getString("StringValue"));
				        break; 
	    			case 2:
	    				idCurrency = bundle.getInt("IDValue");
	    				EditText e1 = (EditText)((TableRow) administrationtable.getChildAt(0)).getChildAt(1);             
				        e1.setText(bundle.getString("StringValue"));
				        break; 
	    			case 3:
	    				idVat = bundle.getInt("IDValue");
	    				EditText e2 = (EditText)((TableRow) administrationtable.getChildAt(1)).getChildAt(1);             
				        e2.setText(bundle.getString("StringValue"));
				        break; 		         			         				        
	    			case 4:
	    				idList = bundle.getInt("IDValue");
	    				EditText e4 = (EditText)((TableRow) administrationtable.getChildAt(3)).getChildAt(1);             
					    e4.setText(bundle.getString("StringValue"));
					    break; 	    			
	    			case 5:
	    				idPayment = bundle.getInt("IDValue");    				
	    				EditText e5 = (EditText)((TableRow) administrationtable.getChildAt(4)).getChildAt(1);             
					    e5.setText(bundle.getString("StringValue"));
					    break; 	
	    			case 6:
	    				idRating = bundle.getInt("IDValue");
	    				EditText e51 = (EditText)((TableRow) administrationtable.getChildAt(5)).getChildAt(1);             
	    			    e51.setText(bundle.getString("StringValue"));
	    			    break; 	
	    			case 7:
	    				idCountry = bundle.getInt("IDValue");
	    				EditText e6 = (EditText)((TableRow) addresstable.getChildAt(4)).getChildAt(1);             
					    e6.setText(bundle.getString("StringValue"));
					    break; 	    			
	    			case 8:
	    				idShipmethod = bundle.getInt("IDValue");
	    				EditText e61 = (EditText)((TableRow) addresstable.getChildAt(5)).getChildAt(1);             
	    			    e61.setText(bundle.getString("StringValue"));
	    			    break; 	    			
		        }	   
			}
		}
	}
         
	/**
	 * Maps the supplier currently shown in this activity.
	 */
	public void showMap() { showMap(this, supplierID); }

	/** Shared with ManageSuppliersByFilter, which passes its own supplier. */
	static void showMap(Activity a, int supplierID) {
		boolean supported = true;		
		try {
			// Looking the maps library class up by name tells, without linking to it, whether the
			// device has that library.
			Class.forName("com.google.android.maps.MapController");
			} catch ( ClassNotFoundException e ) {
			supported = false;
			Log.d("error","class not supported");
			AlertDialog errorDialog = new AlertDialog.Builder(a).create();
			errorDialog.setTitle("iOrder");
			errorDialog.setMessage(a.getString(R.string.map_notsupported));
			errorDialog.setButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			});
			errorDialog.show();
		}
		if ( supported ) {
			DbSuppliers dbC = new DbSuppliers(a.getApplicationContext());
			String address = dbC.selectSupplierAddress(supplierID);
			String name = dbC.getSupplierDescription(supplierID);	
			Geocoder coder = new Geocoder(a.getApplicationContext());
			List <Address> MyCustomer;
			try
			{
				// Asks for at most one match for the address string.
				MyCustomer = coder.getFromLocationName(address, 1);
				// With no result list the map still opens, centred on latitude 0, longitude 0.
				if(MyCustomer==null)
				{
					Log.d("Supplier Map","############Address not correct #########");
					Bundle args = new Bundle();
					args.putDouble("latitude", 0);
					args.putDouble("longitude", 0);
					args.putString("customername", name);
					Intent intSpreadMap = new Intent(a.getApplication(), CustomerMap.class);
					intSpreadMap.putExtras(args);
					a.startActivity(intSpreadMap);
					return;
				}

				// An empty result list makes get(0) throw, which lands in the catch below and
				// opens the map at 0, 0 after a toast.
				Address Location = MyCustomer.get(0);
							
				Log.d("Supplier Map", "Address Latitude : "
				+ Location.getLatitude() + "Address Longitude : "
				+ Location.getLongitude());				
				Bundle args = new Bundle();
				args.putDouble("latitude",Location.getLatitude());
				args.putDouble("longitude",Location.getLongitude());
				args.putString("customername", name);
				Intent intSpreadMap = new Intent(a.getApplication(), CustomerMap.class);
				intSpreadMap.putExtras(args);
				a.startActivity(intSpreadMap);	
				
			}
			catch(Exception Exc)
			{
				Log.d("Supplier Map","MY_ERROR : ############Address Not Found" );
				Toast.makeText(a.getApplicationContext(), "Address not found", Toast.LENGTH_LONG).show();
				Bundle args = new Bundle();
				args.putDouble("latitude", 0);
				args.putDouble("longitude", 0);
				args.putString("customername", name);
				Intent intSpreadMap = new Intent(a.getApplication(), CustomerMap.class);
				intSpreadMap.putExtras(args);
				a.startActivity(intSpreadMap);
			}			
		}	      
	}
	
	public void editSupplier() {
        // Switches to edit mode by rebuilding the details fragment with inEdit set, which makes
        // loadData enable the fields. The current detail tab is saved first so the rebuild reopens
        // it. The new menu then offers Done and Cancel.
        inEdit = true; 
	    selectedTab = tabHost.getCurrentTab();         		
		// The index argument doesn't choose the record: loadData reads the static supplierID.
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
   		ft.replace(R.id.details, df);
   		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
   		ft.commit();
	    invalidateOptionsMenu();
	}
	
	public void done() {
		// Saves the details pane. It checks that the name (general row 0) is not empty and that a
		// non-empty email matches the pattern. It then reads every table in the same 24-slot order
		// loadData used and updates or inserts the record. Finally it rebuilds both panes
		// read-only and refreshes the list.
		TableLayout generaltable = (TableLayout) findViewById(R.id.generalTable);
  	  	TableRow tr = (TableRow) generaltable.getChildAt(0);
  	  	EditText lcol2 = (EditText) tr.getChildAt(1);
  	  	String name = lcol2.getText().toString();
  	  	if (name != null && name.length() != 0) {
  	  		
			tr = (TableRow) generaltable.getChildAt(5);
			EditText lcol5 = (EditText) tr.getChildAt(1);
			String email = lcol5.getText().toString();
		
			if ((email.length() > 0) && (validateEmail(email) == false)) {
		      	 
				  AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
				  alertDialog.setTitle("iOrder");
		    	  alertDialog.setMessage(getString(R.string.alertOnEmailFormat));
		    	  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
		   
					public void onClick(DialogInterface dialog, int which) {  
		        
		    		}  
		    	  });  
		    	  alertDialog.show();							
			} else {
				// Cleared before the fragment is rebuilt so the refreshed fields come back
				// disabled.
				inEdit = false;
	    		ArrayList<String> supplierDetails = new ArrayList<String>();
	    		for (int i=0; i< generaltable.getChildCount(); i++) { 
		             
		            TableRow lr = (TableRow) generaltable.getChildAt(i); 
		            EditText lcol1 = (EditText) lr.getChildAt(1);          
		            String editvalue = lcol1.getText().toString();	
		            // Picker rows hold display names, so any non-empty one is replaced by the id
		            // the picker stored. An empty row saves an empty string instead of a stale id.
		            if (i==7) {
		    			if (editvalue.length() > 0) {
		    				editvalue = Integer.toString(idCategory);
		    			} 
		    		}
		            // Reverses loadData's conversion: the displayed local date is parsed with the
		            // device format and saved as yyyy-MM-dd. If parsing fails, the displayed text
		            // is saved as it is.
		            if (i==8 || i==9) {
						java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date datetosave = null;
						try {
							datetosave = df.parse(editvalue);
						} catch (ParseException e) {
							e.printStackTrace();
						} 
						if (datetosave != null) {
							editvalue = sdf.format(datetosave);
						}
				    }	            
	
		            
		            supplierDetails.add(editvalue);      
			    }
			    TableLayout administrationtable = (TableLayout) findViewById(R.id.administrationTable); 

			    // The credit limit is read here as a plain number, because edit mode skips the
			    // currency formatting.
			    for (int i=0; i< administrationtable.getChildCount(); i++) { 
		             
		             TableRow lr = (TableRow) administrationtable.getChildAt(i); 
		             EditText lcol1 = (EditText) lr.getChildAt(1);          
		             String editvalue = lcol1.getText().toString();	
		             if (i==0) {
		        			if (editvalue.length() > 0) {
		        				editvalue = Integer.toString(idCurrency);
		        			} 
		            }
		            if (i==1) {
		        			if (editvalue.length() > 0) {
		        				editvalue = Integer.toString(idVat);
		        			} 
		            }
		            if (i==3) {
	        			if (editvalue.length() > 0) {
	        				editvalue = Integer.toString(idList);
	        			} 
		            }	
		            if (i==4) {
	        			if (editvalue.length() > 0) {
	        				editvalue = Integer.toString(idPayment);
	        			} 
		            }	
		            if (i==5) {
		    			if (editvalue.length() >0) {
		    				editvalue = Integer.toString(idRating);
		    			} 
		    		}		             
		             supplierDetails.add(editvalue);      
			    }
			    TableLayout addresstable = (TableLayout) findViewById(R.id.addressTable); 
	
			    for (int i=0; i< addresstable.getChildCount(); i++) { 
		             
		             TableRow lr = (TableRow) addresstable.getChildAt(i); 
		             EditText lcol1 = (EditText) lr.getChildAt(1);          
		             String editvalue = lcol1.getText().toString();	
		             if (i==4) {
		     			if (editvalue.length() > 0) {
		     				editvalue = Integer.toString(idCountry);
		     			} 
		            }
		             if (i==5) {
		      			if (editvalue.length() > 0) {
		      				editvalue = Integer.toString(idShipmethod);
		      			} 
		             }	
		             supplierDetails.add(editvalue);      
			    }
		

			    TableLayout notestable = (TableLayout) findViewById(R.id.notesTable); 
		
			    for (int i=0; i< notestable.getChildCount(); i++) { 
		             
		             TableRow lr = (TableRow) notestable.getChildAt(i); 
		             EditText lcol1 = (EditText) lr.getChildAt(1);          
		             String editvalue = lcol1.getText().toString();	
		             supplierDetails.add(editvalue);           
			    }
	
			    DbSuppliers myDb = new DbSuppliers(getApplicationContext());
			    try {
				 		myDb.openDataBase();
				} catch (SQLException sqle){
				 		throw sqle;
				}
	    		// checkNew tells update from insert. An insert returns the new id, which becomes
	    		// the current supplier, so the rebuilt pane shows the saved record.
	    		if (checkNew == 0) {
					try {
			  			myDb.updateSupplier(supplierDetails, supplierID); 
					} catch(SQLException sqle) {			 		 
						throw sqle;
					 }
	    		} else {
			 		try {
			 			supplierID = myDb.insertSupplier(supplierDetails);
			 		} catch (SQLException sqle){
			 		 		throw sqle;
			 		}
	    		}

				// Fragment commits run later on the main thread, so by the time loadData runs,
				// checkNew is already back to 0 and supplierID holds the saved id.
				DetailsFragment df = DetailsFragment.newInstance(1);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.details, df);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				
					// A new list fragment queries again, so a renamed or added supplier appears in
					// the list.
					TitlesFragmentManageSuppliers fl = new TitlesFragmentManageSuppliers();                    
	
					FragmentTransaction ft1 = getFragmentManager().beginTransaction();
					ft1.replace(R.id.titles, fl);
					ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft1.commit();

		 		checkNew = 0;
	    		Toast.makeText(ManageSuppliers.this, getString(R.string.alertOnCustomerNew), Toast.LENGTH_LONG).show();
	    		myDb.close();
	    		// Also refreshes the static cursor, which the list's context menu reads.
	    		c.requery();
	    		invalidateOptionsMenu();
			}
  	    } else {
  	    	
			  AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
			  alertDialog.setTitle("iOrder");
	    	  alertDialog.setMessage(getString(R.string.alertOnCustomerRequiredData));
	    	  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
	   
				public void onClick(DialogInterface dialog, int which) {  
	        
	    		}  
	    	  });  
	    	  alertDialog.show();
  	    }
	}
	
	public void cancel() {
        // Leaves edit or new mode and throws away unsaved changes. With a supplier selected, the
        // pane is rebuilt read-only from the database. With none, the pane is removed and the list
        // menu returns.
        inEdit = false;
        checkNew = 0;
		if (supplierID == 0) {// No supplier chosen yet: back to the list alone, as before New
			detailshown = false;
			getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.details)).commit();
			invalidateOptionsMenu();
			return;
		}
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
   		ft.replace(R.id.details, df);
   		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
   		ft.commit();
        invalidateOptionsMenu();	
	}
	
	/**
	 * Opens an empty editable details pane for a new supplier unless five or more suppliers
	 * already exist, in which case a dialog offers a store page or No. An empty result or a null
	 * cursor counts as no suppliers. The cursor and helper are closed before returning.
	 */
	public void newrecord() {
    	int foundrecords  = 0;
    	DbSuppliers dbc = new DbSuppliers(this);
		try {
			dbc.openDataBase();
		} catch (SQLException sqle){
			throw sqle;
		}
            
        // Tab 0's query, the full supplier list, gives the count, so four existing suppliers still
        // allow a new one and five block it.
        Cursor tempc = dbc.fetchSuppliers(foundrecords);
                        
        // The lite version allows at most five suppliers
        if (tempc != null) {
        	if (tempc.moveToFirst()) {
        		if (tempc.getCount() >= 5) {
        		  	AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
        		  	alertDialog.setTitle("iOrder");
        	    	alertDialog.setMessage(getString(R.string.alertOnMaxSuppliersReached));
        	    	alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {  
        	    		                     
        				public void onClick(DialogInterface dialog, int which) {  
    				        Intent goToMarket = null;
    				        goToMarket = new Intent(Intent.ACTION_VIEW);
    				        // A market URI opens the app's store listing in whatever store app
    				        // handles it.
    				        goToMarket.setData(Uri.parse("market://details?id=iOrder.App"));
    				        startActivity(goToMarket);
        		    		}  
        	    	  });  
            
                    alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {  
                        
            			public void onClick(DialogInterface dialog, int which) {  
                        }
                    });
        	    	alertDialog.show();             	    	
        		} else {
		        	// Setting all three flags before the rebuild makes loadData produce 24 empty
		        	// enabled fields and done() insert, with the editing menu shown.
		        	inEdit = true;
		        	detailshown = true;
		        	checkNew = 1;
		    		DetailsFragment df = DetailsFragment.newInstance(1);
		    		FragmentTransaction ft = getFragmentManager().beginTransaction();
		       		ft.replace(R.id.details, df);
		       		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		       		ft.commit();
		            invalidateOptionsMenu();
        		}
        	} else {
	        	inEdit = true;
	        	detailshown = true;
	        	checkNew = 1;
	    		DetailsFragment df = DetailsFragment.newInstance(1);
	    		FragmentTransaction ft = getFragmentManager().beginTransaction();
	       		ft.replace(R.id.details, df);
	       		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	       		ft.commit();
	            invalidateOptionsMenu();	      		
        	}
        } else {
        	inEdit = true;
        	detailshown = true;
        	checkNew = 1;
    		DetailsFragment df = DetailsFragment.newInstance(1);
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
       		ft.replace(R.id.details, df);
       		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
       		ft.commit();
            invalidateOptionsMenu();	      		
        }
        if (tempc != null) {
        	tempc.close();
        }
        dbc.close();
	}
	
	public void sendemail() {
	    // Addresses an email to whatever general row 5 currently shows, including unsaved edits.
	    // The message/rfc822 type limits the chooser to apps that handle email.
	    TableLayout table = (TableLayout) findViewById(R.id.generalTable);
	    TableRow tr = (TableRow) table.getChildAt(5);
	    EditText tr1 = (EditText) tr.getChildAt(1);
	    String email = tr1.getText().toString();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {email}); 
		i.putExtra(Intent.EXTRA_SUBJECT, "Test Subject");
		startActivity(Intent.createChooser(i, "Select email application:"));		
	}
	
	public void callsupplier() {
		// Calls the supplier using the main phone, or the other phone when the main one is empty.
		// With both empty an alert is shown instead.
		TableLayout table = (TableLayout) findViewById(R.id.generalTable);
		TableRow tr = (TableRow) table.getChildAt(2);
		TableRow tr1 = (TableRow) table.getChildAt(3);
		EditText r = (EditText) tr.getChildAt(1);
		EditText r1 = (EditText) tr1.getChildAt(1);
		String call = r.getText().toString();
		String call1 = r1.getText().toString();
		      
		if (call.length() == 0 && call1.length() == 0) {

		 	  AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
			  alertDialog.setTitle("iOrder Error");
	    	  alertDialog.setMessage("No supplier phone found!");
	    	  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
	   
				public void onClick(DialogInterface dialog, int which) {  
			    	          
	    		}  
	    	  });  
	    	  alertDialog.show();
	     } else {
			  String callto = "";
			  if (call.length() != 0) {
				  callto = call;
			  } else {
				  if (call1.length() != 0) {
				  callto = call1; 
				  }
			  }
	
	      try {
	  		// ACTION_CALL places the call straight away rather than opening the dialer, which
	  		// needs the CALL_PHONE permission.
	  		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callto)));   
	  		} catch (SQLException sqle) {
	  			throw sqle;
	  			}
	     } 
	}	
	
	/**
	 * Shows a list dialog of three colour names and toasts the one tapped.
	 */
	public void showTestPopup(int tabsegment, int row) {
	
	final CharSequence[] items = {"Red", "Green", "Blue"};
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Pick a color");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
	        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
	    }
	}).show();
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.sendemail:
	    	    sendemail();
	            return true;        
	        case R.id.suppliernew:
	    	    newrecord();
	            return true;        
	        case R.id.callsupplier:
	    	    callsupplier();      	
	            return true;        
	        case R.id.showmap:
	     	    showMap();     	
	            return true;        
	        case R.id.editsupplier:
	     	    editSupplier();   	
	            return true;        
	        case R.id.editsupplierdone:
	    	 	done();  
	            return true;        
	        case R.id.editsuppliercancel:
	    	 	cancel();    
	    	 	return true;
			case android.R.id.home:
				Intent intent = new Intent(this, MenuSuppliers.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Clearing the list host makes the next ManageSuppliers build its list tabs again
				// instead of reusing this activity's host. CLEAR_TOP returns to an existing menu
				// screen rather than stacking a new one.
				tabHostList = null;
		        startActivity(intent);
	    	 	return true;
	        case R.id.tabAll:
	            return true;        
	        case R.id.tabCategory:
	            return true;        
	        case R.id.tabExtcode:
	            return true;        
	        case R.id.tabRating:
	            return true;        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	 
 }
