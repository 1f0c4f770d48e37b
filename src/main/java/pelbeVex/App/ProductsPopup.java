/*
 * Shows a product picker whose four tabs (all products, categories, external code, ratings) all
 * reuse one ListView, with a filter box whose text is turned into SQL LIKE queries by
 * getDirectoryList. On the product tabs each row lets the user type a quantity, pick a price list
 * through BodyListsPopup (returned in onActivityResult), open details or a gallery, and add the
 * product. Adding builds an order-row map in getOrderRowValues (tax, up to six chained discounts,
 * totals) and passes it to one of four order screens chosen by the quickOrder and isByFilter
 * extras. Tapping a category or rating opens ProductsPopupByFilter. Rows share the per-product
 * price and list maps, the per-position quantity map and the static tabHostList, which the adapter
 * reads to know which tab it is drawing.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity holding the tabs, the filter and the adapter; its fields carry row state between
 * getView, the button handlers and onActivityResult.
 */
public class ProductsPopup extends Activity {
	
	/**
	 * The same ListView is returned by every tab's content factory, so switching tabs only swaps
	 * its adapter.
	 */
	private ListView lv1;
    /**
     * Assigned twice in onCreate; the second instance, built with the activity context and opened,
     * is the one used for the initial cursor and for getDirectoryList.
     */
    private DbProducts myDb;
    /**
     * Cursor behind the current adapter; deactivated on tab change and closed in onDestroy, and
     * replaced by getDirectoryList only in its fallback branches.
     */
    private Cursor productCursor;
    public SimpleCursorAdapter listAdpater;
    EditText filterText;
    /**
     * Set to "Category" or "Rating" just before ProductsPopupByFilter is launched and sent under
     * the key "Filter".
     */
    public String filterString;
    Intent intent;
    /**
     * customerid, isQuickOrder and isFilter come from the launch extras and are forwarded to the
     * filter screen or used when an order row is built.
     */
    public int customerid;
    public boolean isQuickOrder;
    public boolean isFilter;
    
	public int listid; //Default list ID
	/**
	 * Keyed by product id (the row's _id as a string); values are price strings that later go
	 * through Float.valueOf, so they need '.' as the decimal mark.
	 */
	HashMap<String, String> prices = new HashMap<String,String>(); //Collection of prices for each row
	/**
	 * Keyed by product id; holds the list id shown on the row's list button, falling back to
	 * listid when no entry exists.
	 */
	HashMap<String, String> lists = new HashMap<String,String>(); //Collection of price lists for each row
	/**
	 * Keyed by list position as a string, not by product, which is why it is cleared whenever the
	 * cursor behind the list changes.
	 */
	HashMap<String, String> qtas = new HashMap<String,String>(); //Collection of qta for each row
	public int currentListRowEditing; //Row position which has the pop of list changing open
	public String currentProdIdEditing; //Product id from the current row which has the pop of list change open

	/**
	 * Captured once per instance and used only to read the device's decimal separator.
	 */
	private final Locale LocaleDevice = Locale.getDefault();
	/**
	 * Single-character string; its first char is the extra key accepted by
	 * NumericDigitsKeyListener and is replaced by "." before a quantity is parsed.
	 */
	String localdecimalseparator;
	
	/**
	 * Receives the choice from BodyListsPopup, which is started with request code 1 from a row's
	 * list button.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);
	// Result code 0 (cancelled) returns before the extras are read, so a cancelled pick leaves the
	// row unchanged.
	if (resultCode==0) return;
	Bundle bundle = data.getExtras();
	switch (resultCode) {
			// Code 21 carries the chosen list id and its price for the product recorded in
			// currentProdIdEditing; other codes are ignored.
			case 21:

				int listid = bundle.getInt("listid");
				String newvalue = bundle.getString("listvalue");

				// Stored before the row is redrawn so getView, which keeps an existing price,
				// shows the chosen one on later rebinds instead of the default-list price.
				prices.put(currentProdIdEditing, newvalue);
				
				// getChildAt counts only visible children, so the absolute position is shifted by
				// the first visible one: row 12 with row 9 at the top is child 3.
				View row = lv1.getChildAt(currentListRowEditing-lv1.getFirstVisiblePosition());
				
				Button listButton = (Button)row.findViewById(R.id.listbutton);
				listButton.setText(String.valueOf(listid));

				lists.put(currentProdIdEditing, String.valueOf(listid));
				
				TextView pricetext = (TextView)row.findViewById(R.id.prodprice);
				// The price string is parsed as a float and shown in the default locale's currency
				// format.
				pricetext.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(prices.get(currentProdIdEditing))));
				
				break;
			}

	}
	
	/**
	 * Paints every tab grey with white multi-line titles, then paints the current tab blue; it is
	 * called at setup and on every tab change so the blue follows the selection.
	 */
	public static void setTabColor(TabHost tabhost) {
	      for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
	        tabhost.getTabWidget().getChildAt(i)
	          .setBackgroundColor(Color.parseColor("#474747")); 
	        TextView tv = (TextView)tabhost.getTabWidget().getChildAt(i)
	          .findViewById(android.R.id.title); 
	        tv.setTextColor(Color.WHITE);
	        tv.setGravity(Gravity.BOTTOM);
	        tv.setGravity(Gravity.CENTER_HORIZONTAL);      
	        tv.setSingleLine(false);
	        tv.getLayoutParams().height = LayoutParams.FILL_PARENT;
	        tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	      }
	      tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
	        .setBackgroundColor(Color.parseColor("#0000FF"));
	}
	
	/**
	 * Tab index read once in onCreate to choose which adapter to build first; tab changes update
	 * it too.
	 */
	public static int selectedTabList;
	/**
	 * Static so SpecialCursorAdapter reads the current tab through ProductsPopup.tabHostList;
	 * onCreate resets it to null so each creation builds the tabs again.
	 */
	public static TabHost tabHostList;	
	
	/**
	 * Runs for each filter request from the adapter's FilterQueryProvider and picks table and
	 * search column by the current tab: 0 product name, 1 category name, 2 product external code,
	 * 3 rating name; any other index returns null. Results are sorted by the upper-cased search
	 * column, and a failed query falls back to an unfiltered cursor.
	 */
	public Cursor getDirectoryList(CharSequence searchSequence) {
		// Quantities are kept by position, and a new cursor puts other products at those positions.
		qtas.clear();
		DbProducts myDb = this.myDb;
		Cursor cursor;
		String nameField;
		String nameTable;
		String value;
		// Each tab fills only the leading slots it needs; the product tabs fill seven.
		String[] asColumnsToReturn = new String[10];
        // Concatenated into strWhere, so product searches see only this company's rows.
        int idCompany = iOrderDelegate.getInstance().getCompanyId();
		// Only the product tabs keep to the company's active products; null keeps every row.
		String strWhere = null;
		
		if (tabHostList.getCurrentTab()==1) {
			nameField = "productcategory_name";
			nameTable = "productcategories";
			asColumnsToReturn[0] = "_id";
			asColumnsToReturn[1] = "productcategory_name";
		}
		else  if (tabHostList.getCurrentTab()==3) {
			nameField = "rating_name";
			nameTable = "productratings";
			asColumnsToReturn[0] = "_id";
			asColumnsToReturn[1] = "rating_name";		
		}
		else if (tabHostList.getCurrentTab()==0)
		{
			nameField = "product_name";
			nameTable = "products";
			asColumnsToReturn[0] = "_id";
			asColumnsToReturn[1] = "product_name";
			asColumnsToReturn[2] = "product_extcode";
			asColumnsToReturn[3] = "product_decimalplaces";
			asColumnsToReturn[4] = "product_categoryid";
			asColumnsToReturn[5] = "product_seriesid";
			// Correlated subquery giving each product's price in the current list as the column
			// listprice; it is null when the product has no entry, and getView turns that into
			// "0".
			asColumnsToReturn[6] = "(SELECT listprice_value FROM listprices WHERE listprice_listid = " + this.listid + " AND listprice_productid = products._id) as listprice";
			strWhere =  "product_status = 1 AND company_id = " + idCompany;
		}
		else if (tabHostList.getCurrentTab()==2)
		{
			nameField = "product_extcode";
			nameTable = "products";
			asColumnsToReturn[0] = "_id";
			asColumnsToReturn[1] = "product_name";
			asColumnsToReturn[2] = "product_extcode";
			asColumnsToReturn[3] = "product_decimalplaces";
			asColumnsToReturn[4] = "product_categoryid";
			asColumnsToReturn[5] = "product_seriesid";
			asColumnsToReturn[6] = "(SELECT listprice_value FROM listprices WHERE listprice_listid = " + this.listid + " AND listprice_productid = products._id) as listprice";
			strWhere =  "product_status = 1 AND company_id = " + idCompany;
		} else {
			return null;
		}
		
		// A leading comma switches from prefix to substring matching: "bol" becomes "bol%" while
		// ",bolt" becomes "%bolt%".
		if ((searchSequence!=null) && (searchSequence.length() != 0)) {
			if (String.valueOf(searchSequence.charAt (0)).equals (",")) {
				CharSequence filterSearch = searchSequence.subSequence(1, searchSequence.length());
				value = "%"+filterSearch.toString()+"%";			
			} else {
				value = searchSequence.toString()+"%";
			}
			// Category and rating searches use the bare LIKE clause because strWhere is null on
			// those tabs.
			if (tabHostList.getCurrentTab()==1) {
				try {
					cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, nameField+" like ? ", new String[] {value}, null, null, "UPPER("+nameField+")");
				} catch (Exception e) {
					Log.d("Searching error", e.toString());
					// If the search fails, the whole category list is shown instead and also
					// becomes productCursor.
					DbProductCategories dbPc = new DbProductCategories(ProductsPopup.this.getApplicationContext());
					dbPc.openDataBase(); 
					cursor = dbPc.fetchProductcategories();
					productCursor = cursor;				
				}				
			} else if (tabHostList.getCurrentTab()==3) {
				try {
					cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, nameField+" like ? ", new String[] {value}, null, null, "UPPER("+nameField+")");
				} catch (Exception e) {
					Log.d("Searching error", e.toString());
					// Same fallback for ratings: the full rating list replaces the filtered one.
					DbProductRatings dbPr = new DbProductRatings(ProductsPopup.this.getApplicationContext());
					dbPr.openDataBase(); 
					cursor = dbPr.fetchProductratings();
					productCursor = cursor;
					//Fall back to the default product queries
					if (tabHostList.getCurrentTab()==0)
					{
						cursor = myDb.selectProductsForPopup(this.listid);
						productCursor = cursor;
					}
					else if (tabHostList.getCurrentTab()==2)
					{
						cursor = myDb.selectProductsByExtcodeForPopup(this.listid);
						productCursor = cursor;					
					}
				}
			} else {
				try {
					// strWhere and the LIKE clause are joined with AND so a search still keeps to
					// active products of the company; the pattern itself is passed as a bound
					// argument.
					cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, strWhere+" AND "+nameField+" like ? ", new String[] {value}, null, null, "UPPER("+nameField+")");
				} catch (Exception e) {
					Log.d("Searching error", e.toString());
					//Fall back to the default product queries
					if (tabHostList.getCurrentTab()==0)
					{
						cursor = myDb.selectProductsForPopup(this.listid);
						productCursor = cursor;
					}
					else
					{
						cursor = myDb.selectProductsByExtcodeForPopup(this.listid);
						productCursor = cursor;					
					}				}
			}
		} else {
			try {
				// With no search text the where clause is strWhere alone, which is null on tabs 1
				// and 3 and so returns every category or rating.
				cursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn, strWhere, null, null, null, "UPPER("+nameField+")");
			} catch (Exception e) {
				Log.d("Searching error", e.toString());
				//Fall back to the default product queries
				if (tabHostList.getCurrentTab()==0)
				{
					cursor = myDb.selectProductsForPopup(this.listid);
					productCursor = cursor;
				}
				else
				{
					cursor = myDb.selectProductsByExtcodeForPopup(this.listid);
					productCursor = cursor;					}
				}
			}
        return cursor;
    }

    /**
     * Each keystroke sends the text to the adapter's filter, which calls runQuery and so
     * getDirectoryList, and swaps the resulting cursor into the list.
     */
    TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {				
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();		
		}
    };    

	/**
	 * Lets the quantity field take only digits and the locale's decimal separator; for a device
	 * using ',' the keys are 0-9 and ','. The number of separators is not limited, so text that
	 * fails to parse is dropped later by the add button.
	 */
	public class NumericDigitsKeyListener extends DigitsKeyListener {
		@Override
		protected char[] getAcceptedChars()
		{
		    char[] acceptedCharacters = new char[] {
		            '0', '1', '2', '3', '4',
		            '5', '6', '7', '8', '9',
		            localdecimalseparator.charAt(0) //locale decimal separator
		        };
		    return acceptedCharacters;
		}

		@Override
		public int getInputType()
		{
		    // Asks the soft keyboard for a numeric pad with a decimal key.
		    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
	}
	
	
	public void configUI() {
	}
	
	/**
	 * Keeps the activity alive across configuration changes and leaves layout adjustments to
	 * configUI.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configUI();
	}
	
	/**
	 * Order matters: the layout must be set before views are looked up, the tabs must exist before
	 * the current tab is read, and the filter box must be found before any tab change can run,
	 * because the tab listener uses filterText.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Because it is cleared here, the null check below is true on every creation and the four
		// tabs are built afresh.
		tabHostList=null;

		myDb = new DbProducts(getApplicationContext());
		String[] columns =  null;
		int[] to = null;

		// Prices and list choices from an earlier instance are discarded so rows start from the
		// default list.
		prices.clear();
		lists.clear();
		
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(LocaleDevice);
		localdecimalseparator = Character.toString(otherSymbols.getDecimalSeparator());
		
		intent = this.getIntent();
		
		setContentView(R.layout.productspopup);

		Bundle bundle = intent.getExtras();
		
		// Keys read here: listID, customerID, quickOrder and isByFilter.
		listid = bundle.getInt("listID");
		customerid = bundle.getInt("customerID");
		isQuickOrder = bundle.getBoolean("quickOrder");
		isFilter = bundle.getBoolean("isByFilter"); 
		lv1 = (ListView)findViewById(R.id.listViewPopup);
		// Enables the ListView's own text filtering, which passes through to the adapter filter.
		lv1.setTextFilterEnabled(true);

        if (tabHostList==null) {

            tabHostList = (TabHost)findViewById(R.id.tabHostList);
    		tabHostList.setup();

            TabSpec spec1=tabHostList.newTabSpec("all");
            spec1.setIndicator(getString(R.string.listing_all));
            spec1.setContent(new TabContentFactory() {
                public View createTabContent(String tag) {
                	return lv1;
                }
            });
            //Category TAB
            TabSpec spec2=tabHostList.newTabSpec("category");
            spec2.setIndicator(getString(R.string.listing_category));
            spec2.setContent(new TabContentFactory() {
                public View createTabContent(String tag) {
                 	return lv1;
                }
            });
           //ExtCode TAB
            TabSpec spec3=tabHostList.newTabSpec("extcode");
            spec3.setIndicator(getString(R.string.listing_extcode));
            spec3.setContent(new TabContentFactory() {
                public View createTabContent(String tag) {
                 	return lv1;
                }
            });
           //Rating TAB
            TabSpec spec4=tabHostList.newTabSpec("rating");
            spec4.setIndicator(getString(R.string.listing_rating));
            spec4.setContent(new TabContentFactory() {
                public View createTabContent(String tag) {
                 	return lv1;
                }
            });
            tabHostList.addTab(spec1); 
            tabHostList.addTab(spec2);
            tabHostList.addTab(spec3);
            tabHostList.addTab(spec4);
		
    		//Get the default tab for the products listing
    		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
    		// The preference is stored as a string index in the order tabs are added: "0" all, "1"
    		// category, "2" extcode, "3" rating; the default is the all tab.
    		int selectedteb = Integer.parseInt(app_preferences.getString("productslisting", "0"));
    		tabHostList.setCurrentTab(selectedteb);
    		for(int i =0;i<tabHostList.getTabWidget().getChildCount();i++) {
    			// Fixed indicator height in pixels, set before setTabColor makes the titles fill
    			// that height.
    			tabHostList.getTabWidget().getChildAt(i).getLayoutParams().height = 50;
    			}
    		setTabColor(tabHostList);
		}
	
        selectedTabList = tabHostList.getCurrentTab();
        tabHostList.setCurrentTab(selectedTabList);
		
		// On every tab switch: hide the keyboard, clear the filter, reopen the database, repaint
		// the tabs, drop the old cursor, clear stored quantities and bind a new adapter for the
		// chosen tab.
		tabHostList.setOnTabChangedListener (new OnTabChangeListener() {

			String[] columns =  null;
			int[] to = null;
			
			@Override
			public void onTabChanged(String tabId) {

				//Hide the keyboard for the filter
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(tabHostList.getWindowToken(), 0);
		        
		        // The watcher is detached before clearing so the empty text does not launch a
		        // filter on the adapter that is about to be replaced.
		        if (filterText.getText().toString().length()>0) {
		        	filterText.removeTextChangedListener(filterTextWatcher);
		        	filterText.setText("");
		        }
		        
		        filterText.addTextChangedListener(filterTextWatcher);
          
				try {
					myDb.openDataBase();
				} catch(SQLException sqle){
					throw sqle;
				}
				
                selectedTabList = tabHostList.getCurrentTab();
                setTabColor(tabHostList);

				// The old cursor is released before productCursor is reassigned, since afterwards
				// nothing else refers to it.
				productCursor.deactivate();
				listAdpater.getCursor().close();
				// Quantities are kept by position, and the new cursor puts other rows at those
				// positions.
				qtas.clear();
				
				if (tabId == "all") {
           			productCursor = myDb.selectProductsForPopup(listid);
           			if (productCursor != null) {
           	           	    columns = new String[] { "product_name" };
               			    to = new int[] { R.id.prodname };
           	        }
       	        	// Product rows bind only the name column; price, quantity and buttons are
       	        	// filled in SpecialCursorAdapter.getView.
       	        	listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productspopupcell, productCursor, columns, to);
				}  
				
				if (tabId == "category") {
 	           		DbProductCategories dbPc = new DbProductCategories(getApplicationContext());
	           		productCursor = dbPc.fetchProductcategories();
           			if (productCursor != null) {
           	           	    columns = new String[] { "productcategory_name" };
               			    to = new int[] { R.id.productcategoryname };
           	        }
           	        // Category rows use their own cell layout, which has none of the product
           	        // controls getView fills.
           	        listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productcategoriescell, productCursor, columns, to);
				}
				
				if (tabId == "extcode") {
           			productCursor = myDb.selectProductsByExtcodeForPopup(listid);
           			if (productCursor != null) {
           	           	    columns = new String[] { "product_extcode", "product_name" };
               			    to = new int[] { R.id.prodextcode, R.id.prodname };
           	        }
       	        	listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productspopupcellbyextcode, productCursor, columns, to);           				
				}

				if (tabId == "rating") {
 	           		DbProductRatings dbPr = new DbProductRatings(getApplicationContext());
		        	try {
		        		dbPr.openDataBase();
		        	} catch(SQLException sqle){
		        		throw sqle;
		        	}
	           		productCursor = dbPr.fetchProductratings();
           			if (productCursor != null) {
           	           	    columns = new String[] { "rating_name" };
               			    to = new int[] { R.id.productratingname};
           	        }
           	        listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productratingscell, productCursor, columns, to);
    			}
				// Each new adapter needs the list, fast scroll and a fresh FilterQueryProvider,
				// because the previous adapter's provider goes away with it.
				lv1.setAdapter(listAdpater);	
				lv1.setFastScrollEnabled(true);

				// text entered in the filter box is queried through getDirectoryList
				listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
					   public Cursor runQuery(CharSequence searchSequence) {
				     return getDirectoryList(searchSequence);
				   }
				});
 
		        myDb.close();
			}
		});		

		filterText = (EditText) findViewById(R.id.filter);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
		// Enter only closes the keyboard and consumes the key; filtering has already run on each
		// keystroke.
		filterText.setOnKeyListener(new OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN &&
		            keyCode == KeyEvent.KEYCODE_ENTER) {	
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		            return true;
		        }
		        return false;
		    }
		});
		
		// Re-created with the activity context and opened; this instance backs the first cursor
		// and later searches.
		myDb = new DbProducts(this);
		
		try {
			myDb.openDataBase();
		} catch(SQLException sqle){
			throw sqle;
		}

        // Same tab-to-query mapping as the tab listener: product name list, categories, product
        // external-code list, ratings.
        if (selectedTabList==0) {
		productCursor = myDb.selectProductsForPopup(this.listid);
		if (productCursor != null) {
           columns = new String[] { "product_name" };
		   to = new int[] { R.id.prodname };
        }
       
        listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productspopupcell, productCursor, columns, to);
        
        }

        if (selectedTabList==1) {
        DbProductCategories dbPc = new DbProductCategories(getApplicationContext());
      	productCursor = dbPc.fetchProductcategories();
        if (productCursor != null) {
           columns = new String[] { "productcategory_name" };
		   to = new int[] { R.id.productcategoryname };
        }
        listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productcategoriescell, productCursor, columns, to);
        }
        
        if (selectedTabList==2) {
		productCursor = myDb.selectProductsByExtcodeForPopup(this.listid);
		if (productCursor != null) {
           columns = new String[] { "product_extcode", "product_name" };
		   to = new int[] { R.id.prodextcode, R.id.prodname };
        }
      	listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productspopupcellbyextcode, productCursor, columns, to);           				
    	} 
        
        if (selectedTabList==3) {
  		// Ratings need their own database helper opened before the fetch.
  		DbProductRatings dbPr = new DbProductRatings(getApplicationContext());
     	try {
     		dbPr.openDataBase();
     	} catch(SQLException sqle){
     		throw sqle;
     	}
  		productCursor = dbPr.fetchProductratings();
        if (productCursor != null) {
           columns = new String[] { "rating_name" };
		   to = new int[] { R.id.productratingname};
        }
     	listAdpater = new SpecialCursorAdapter (getApplicationContext(), R.layout.productratingscell, productCursor, columns, to);
    	}
        
        // The adapter, filter provider and item click handler are only attached when the first
        // query returned a cursor.
        if (productCursor != null) {
    	lv1.setAdapter(listAdpater);	
    	lv1.setFastScrollEnabled(true);
		listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
			   public Cursor runQuery(CharSequence searchSequence) {
		     return getDirectoryList(searchSequence);
		   }
		});

		// Only the category and rating tabs react here; product rows set their own click handler
		// in getView. The id is the row's _id from the cursor.
		lv1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				
		        if (tabHostList.getCurrentTab()==1) {

					//Load products by category
					filterString = "Category";
					// The row id is cast to int and sent as the category id together with the
					// list, customer and order-mode values.
					int filterID = (int)id;
			        Bundle bundle = new Bundle();
			        bundle.putString("Filter", filterString);
			        bundle.putInt("id",filterID);
			        bundle.putInt("listID",listid);
			        bundle.putInt("customerID",customerid);
			        bundle.putBoolean("quickOrder", isQuickOrder);
			        bundle.putBoolean("isFilter", isFilter);
	
			        Intent intent = new Intent(getApplicationContext(), ProductsPopupByFilter.class);
			        intent.putExtras(bundle);
		  	        startActivity(intent);
		  	        
		             
		        } else if  (tabHostList.getCurrentTab()==3) {
	
		        	//Load products by rating
		        	filterString = "Rating";
					// Same hand-off as for categories, with the rating id under the key "id".
					int filterID = (int)id;				
					
			        Bundle bundle = new Bundle();
			        bundle.putString("Filter", filterString);
			        bundle.putInt("id",filterID);
			        bundle.putInt("listID",listid);
			        bundle.putInt("customerID",customerid);
			        bundle.putBoolean("quickOrder", isQuickOrder);
			        bundle.putBoolean("isFilter", isFilter);

			        Intent intent = new Intent(getApplicationContext(), ProductsPopupByFilter.class);
			        intent.putExtras(bundle);
		  	      	startActivity(intent);
				}
			}
		});}

	}//OnCreate
	
	/**
	 * Returns result code 2 with the intent that launched this screen, then closes it.
	 */
	public void sendResultBack() {
		setResult(2, intent);
		finish();
	}
	
	/**
	 * Releases the database, both cursor references and the filter watcher; the first step that
	 * throws ends the sequence, and the exception is ignored.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
		try {
			myDb.close();
			productCursor.close();
			listAdpater.getCursor().close();
	        filterText.removeTextChangedListener(filterTextWatcher);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Truncates rather than rounds. For example, 12.349 with 2 digits gives floor(1234.9) / 100 =
	 * 12.34. For negative values it moves away from zero: -1.234 becomes -1.24. The value is first
	 * taken to 15 significant digits, so a binary value such as 1.8699999999999999 counts as 1.87.
	 */
	public static double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
		return new BigDecimal(Rval).round(new MathContext(15)).setScale(numberOfDigitsAfterDecimal, RoundingMode.FLOOR).doubleValue();
	}
	
	/**
	 * Adapter that, on the product tabs, turns each bound row into an order line with price,
	 * quantity field and buttons; on the category and rating tabs it only binds the mapped
	 * columns.
	 */
	public class SpecialCursorAdapter extends SimpleCursorAdapter {

	 	public SpecialCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
	 	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
	     
			// The superclass moves the cursor to this position and binds the mapped columns, so
			// the getCursor() reads below refer to this row until another row is bound.
			View view = super.getView(position, convertView, parent);
			final View row = view;
			final int currentPos = position;
	
			// Tabs 0 and 2 open DetailsProduct for the tapped row; the handler seeks to its own
			// position because the shared cursor may have moved since binding.
			if ((ProductsPopup.tabHostList.getCurrentTab() == 0)||(ProductsPopup.tabHostList.getCurrentTab() == 2)){
				row.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						Bundle bundle = new Bundle();
						int productID;
						getCursor().moveToPosition(currentPos);
						productID = getCursor().getInt(getCursor().getColumnIndex("_id"));
			
						bundle.putInt("productID", productID);
		
						Intent intent = new Intent(ProductsPopup.this.getApplication(), DetailsProduct.class);
		
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
	
			if (!(ProductsPopup.tabHostList.getCurrentTab()==1)&&!(ProductsPopup.tabHostList.getCurrentTab()==3)) { 
				// The product id is the key into prices and lists for this row.
				final String prod_id = getCursor().getString(getCursor().getColumnIndex("_id"));
				String price = getCursor().getString(getCursor().getColumnIndex("listprice"));
				
				TextView pricetext = (TextView)row.findViewById(R.id.prodprice);
				// Row views are recycled, so the price background is reset to transparent each
				// time.
				pricetext.setBackgroundColor(0);
				
				// A missing or empty list price becomes "0" so the later Float.valueOf does not
				// fail.
				if (price == null) price = "0";
				if (price.length() == 0) price="0";
				
				String rowlistid;
				// A list chosen earlier through BodyListsPopup wins; otherwise the screen's
				// default list is shown.
				if (lists.get(prod_id ) == null) {
					rowlistid = String.valueOf(listid);
				} else {
					rowlistid = lists.get(prod_id );
				}
				

				try {
					// An existing price is kept, so a price chosen in another list is not
					// overwritten by the default-list price from the cursor when the row is bound
					// again.
					if (!prices.containsKey(prod_id)) prices.put(prod_id, price);
					lists.put(prod_id, rowlistid);
				} catch (Exception e) {
					return row;
				}

				final EditText qtafield = (EditText)row.findViewById(R.id.qta);
				qtafield.setKeyListener(new NumericDigitsKeyListener());
									
				// Losing focus saves the typed text under this position, so the quantity survives
				// scrolling and view recycling.
				qtafield.setOnFocusChangeListener(new OnFocusChangeListener()
		        {
					final int posQta = currentPos;
		        	@Override
		        	public void onFocusChange(View v, boolean hasFocus)
		        	{
			                if (!hasFocus) qtas.put(String.valueOf(posQta), qtafield.getText().toString());
		        	}
		        });					
				// A recycled field may still show another row's text, so it is either restored for
				// this position or emptied.
				if (qtas.containsKey(String.valueOf(currentPos))) qtafield.setText(qtas.get(String.valueOf(currentPos)));
				else qtafield.setText("");
				
				// Seeks back to this row before more cursor use, since other bindings may have
				// moved it.
				getCursor().moveToPosition(currentPos);
				
				TextView pricetxt = (TextView)row.findViewById(R.id.prodprice);
				pricetxt.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(prices.get(prod_id))));
				
				Button imagebtn = (Button)row.findViewById(R.id.gallerybtn);

				// Opens ProductGallery with the product's image string read from the database,
				// sending an empty string when there is none.
				imagebtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						int productID;
						getCursor().moveToPosition(currentPos);
						productID = getCursor().getInt(getCursor().getColumnIndex("_id"));
			                        
			            DbProducts dbProd = new DbProducts(getApplicationContext());
			            String ProductGalleryImages = dbProd.getProductImages(productID);	
			            if (ProductGalleryImages == null) {
			            	ProductGalleryImages = "";
			            }
				        Bundle bundle = new Bundle();
				        bundle.putString("ProductImages", ProductGalleryImages);
				        bundle.putInt("productId", productID);
				        
				        Intent intent = new Intent(getApplicationContext(), ProductGallery.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtras(bundle);
				        startActivity(intent);										
					}
				});
				
				// Adds the row's product with its typed quantity, chosen list and price to the
				// current order screen.
				Button addbtn = (Button)row.findViewById(R.id.addproductbutton);
				addbtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						getCursor().moveToPosition(currentPos);
						currentProdIdEditing=getCursor().getString(getCursor().getColumnIndex("_id"));
						String qta = ((EditText)row.findViewById(R.id.qta)).getText().toString();
						// The locale separator becomes '.' so Float.parseFloat can read it: with
						// ',' as separator, "2,567" becomes "2.567".
						qta = qta.replace(localdecimalseparator, ".");
						int decimalSpaces = getCursor().getInt(getCursor().getColumnIndex("product_decimalplaces"));
						// An empty field takes the "defaultproductqty" preference, which defaults
						// to "1".
						if (qta.length()==0) 
						{
							SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							qta = app_preferences.getString("defaultproductqty", "1");						
						}
						// elevation is 10 to the power of the product's decimal places; with 2
						// places, 2.567 gives floor(256.7) / 100 = 2.56, and with 0 places
						// quantities are whole numbers.
						float elevation = 1;
				        for(int i=0;i<decimalSpaces;i++) { 
				      	elevation *= 10;
				        }
				        double newqta;
				        try {
				        	newqta = Math.floor(Float.parseFloat(qta) * elevation) / elevation;
				        } catch (NumberFormatException e) {
				        	// Text that cannot be parsed, such as "1,2,3", adds nothing and leaves
				        	// the field as typed.
				        	return;
				        }
				        // The quantity is stored as the double's text, for example "2.56" or
				        // "3.0".
				        qta = String.valueOf(newqta); 
				        
				        // The list id and price come from the maps for this product, so a list
				        // picked through the list button is used for the order row.
				        HashMap<String, String> newrow = getOrderRowValues(currentPos, qta, 
				        		getCursor().getInt(getCursor().getColumnIndex("_id")), 
				        		customerid, 
				        		Integer.valueOf(lists.get(currentProdIdEditing)),
				        		Float.valueOf(prices.get(currentProdIdEditing)), 
				        		getApplicationContext());
				        
				        // quickOrder and isByFilter together choose which of four screens receives
				        // the row.
				        if (isQuickOrder) {
					        if (isFilter) QuickOrdersByFilter.addNewBodyRow(newrow);
					        else QuickOrders.addNewBodyRow(newrow);
				        } else {
				        	if (isFilter) ManageOrdersByFilter.addNewBodyRow(newrow);
				        	else ManageOrders.addNewBodyRow(newrow);
				        }

				        EditText qtaEdit = (EditText)row.findViewById(R.id.qta);
				        qtaEdit.setText("");

				        // The stored quantity is blanked too, or the next bind of this position
				        // would restore the old text.
				        qtas.put(String.valueOf(currentPos), "");
				        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(qtaEdit.getWindowToken(), 0);

				        Toast.makeText(getApplicationContext(), getString(R.string.order_productadded), Toast.LENGTH_SHORT).show();
					}
				});
	
				// Shows the row's list id and opens BodyListsPopup with request code 1; position
				// and product id are remembered for onActivityResult.
				Button listButton = (Button)row.findViewById(R.id.listbutton);
				getCursor().moveToPosition(currentPos);
				listButton.setText(lists.get(prod_id));
				listButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						getCursor().moveToPosition(currentPos);
						currentListRowEditing=currentPos;
						currentProdIdEditing=getCursor().getString(getCursor().getColumnIndex("_id"));
						Intent intent = new Intent(getApplicationContext(), BodyListsPopup.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ProductID", getCursor().getInt(getCursor().getColumnIndex("_id")));
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				});
			}
	
			return row;
		}
	}
	
	
	/**
	 * Builds the order body values for one line. Tax comes from the customer when the "getvatfrom"
	 * preference is "0", otherwise from the product. Example: price 10, tax 25, discounts "10+5",
	 * quantity 3 give unit with tax 12.5, net 10 to 9 to 8.55, times 3 = 25.65, gross 25.65 +
	 * 6.4125 = 32.0625, floored to 32.06.
	 */
	public static HashMap<String, String> getOrderRowValues(int currentPosition, String qta, int prodid, int custid, int listid, float unitvalue, Context context)
	{
    	HashMap<String, String> values = new HashMap<String,String>();
    	DbOrders dbOrders = new DbOrders(context);
    	DbProducts dbProducts = new DbProducts(context);
    	DbDiscounts dbDisc = new DbDiscounts(context);
    	double discountone = 0;
    	double discounttwo = 0;
    	double discountthree = 0;
    	double discountfour = 0;
    	double discountfive = 0;
    	double discountsix = 0;
    	String[] discountValues;

		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

    	
    	float taxValue;
		if (Integer.parseInt(app_preferences.getString("getvatfrom", "0"))==0)
		{
			taxValue = dbOrders.selectVatForCustomer(custid);
		}
		else
		{
			taxValue = dbOrders.selectVatForProduct(prodid);
		}
    	
    	// Unit price plus tax percentage, floored to two decimals by roundMyData.
    	float unitvaluewtax = unitvalue+(unitvalue * taxValue/100);
    	unitvaluewtax = (float) roundMyData(unitvaluewtax,2);
    	
		//Fetch discounts fields
		String discounts = dbDisc.getDiscountsValue(custid, prodid); //0 discount one 1 discount two
		if (discounts.length() > 0) {
			// The discount string is split on '+'; "10+5" gives two entries, and slots past the
			// end of the array keep their discount at 0.
			discountValues = discounts.split("\\+", -1);
			// Each of the six passes fills one discount: values of zero or less are ignored and
			// values above 100 are capped at 100.
			for(int i=0;i<6;i++){ 
				if (i==0) {				
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discountone=100;
							} else {
								discountone=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}    			
				if (i==1) {
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discounttwo=100;
							} else {
								discounttwo=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}
				if (i==2) {
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discountthree=100;
							} else {
								discountthree=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}
				if (i==3) {
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discountfour=100;
							} else {
								discountfour=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}
				if (i==4) {
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discountfive=100;
							} else {
								discountfive=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}
				if (i==5) {
					if (discountValues.length > i) {
						if (Float.valueOf(discountValues[i]) > 0) {
							if (Float.valueOf(discountValues[i]) > 100) {
								discountsix=100;
							} else {
								discountsix=Double.parseDouble(discountValues[i]);
							}
						}
					}
				}
			}			
		}

    	// Discounts are applied one after another on the reduced amount, so 10% then 5% removes
    	// 14.5%, not 15%.
    	double totalvaluewotax = (unitvalue - (unitvalue*discountone/100));
    	totalvaluewotax = totalvaluewotax - (totalvaluewotax*discounttwo/100);
    	totalvaluewotax = totalvaluewotax - (totalvaluewotax*discountthree/100);
    	totalvaluewotax = totalvaluewotax - (totalvaluewotax*discountfour/100);
    	totalvaluewotax = totalvaluewotax - (totalvaluewotax*discountfive/100);
    	totalvaluewotax = totalvaluewotax - (totalvaluewotax*discountsix/100);
    	
    	// The discounted unit price is multiplied by the quantity before any rounding, then
    	// floored to two decimals.
    	totalvaluewotax = totalvaluewotax*Float.valueOf(qta);
    	totalvaluewotax = roundMyData(totalvaluewotax,2);
    	// Tax is added to the already floored net total, and the result is floored again.
    	double totalvaluewtax = totalvaluewotax+(taxValue*totalvaluewotax/100);
    	totalvaluewtax = roundMyData(totalvaluewtax,2);

    	// Every value is stored as a string; status and type are fixed at "1", and name and
    	// external code are read from the products table by id.
    	values.put("orderbody_productid", String.valueOf(prodid));
    	values.put("orderbody_productname", dbProducts.getProductName(prodid));
    	values.put("orderbody_productextcode", dbProducts.getProductExtcode(prodid));
    	values.put("orderbody_productqty", qta);
    	values.put("orderbody_listid", String.valueOf(listid));
    	values.put("orderbody_unitpricevalue", String.valueOf(unitvalue));
    	values.put("orderbody_unitpricevaluewtax", String.valueOf(unitvaluewtax));
    	values.put("orderbody_taxvalue", String.valueOf(taxValue));
    	values.put("orderbody_totalamount", String.valueOf(totalvaluewtax));
    	values.put("orderbody_totalamountwotax", String.valueOf(totalvaluewotax));
    	values.put("orderbody_discountone", String.valueOf(discountone));
    	values.put("orderbody_discounttwo", String.valueOf(discounttwo));
    	values.put("orderbody_discountthree", String.valueOf(discountthree));
    	values.put("orderbody_discountfour", String.valueOf(discountfour));
    	values.put("orderbody_discountfive", String.valueOf(discountfive));
    	values.put("orderbody_discountsix", String.valueOf(discountsix));
    	values.put("orderbody_statusid", String.valueOf(1));
    	values.put("orderbody_typeid", String.valueOf(1));
    	
    	return values;
	}
}//Product Class
