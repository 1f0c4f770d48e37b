/*
 * Shows one product's record as a five-tab sheet of tables built in code, read-only or editable
 * depending on the static flags checkNew and inEdit. onCreate takes the product id from the
 * launching intent, clears both flags, calls setupTabs to find the TabHost and give it its tabs,
 * then calls loadData. loadData reads the product, its list prices and all lists from two
 * databases into positional string lists and rebuilds every table from them. The category, rating
 * and VAT fields open picker screens with startActivityForResult, and onActivityResult stores the
 * picked id in a static field and writes the picked name back into the matching row. For any
 * subclass, onCreate stops right after super.onCreate.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DetailsProduct extends Activity
{
	/**
	 * Static, so one value is shared by every instance and subclass; loadData reads into a local
	 * Cursor of the same name and does not assign this one.
	 */
	public static Cursor c;
	/**
	 * idRating, idVat and idCategory hold the product's rating, VAT code and category ids:
	 * loadData sets them from the product row, and onActivityResult replaces them with the ids
	 * picked in the popups.
	 */
	public static int idRating;
	public static int idVat;
	public static int idCategory;
	/**
	 * Read from the intent in onCreate; loadData treats 0 as product 1 and writes that value back
	 * here.
	 */
	public static int productID;
	/**
	 * loadData fills a local list with the same name and leaves this field as it was.
	 */
	public static ArrayList<String> productDetails;
	/**
	 * Shared across instances: setupTabs assigns it from the current layout and onStop clears it.
	 */
	public static TabHost tabHost;
	public static int selectedTab;
	public static Context mContext;
	static View DetailsPanelView;
	public ProgressDialog dialog;
	/**
	 * When 1, loadData builds a blank sheet with default values and today's dates instead of
	 * reading the product; onCreate resets it to 0.
	 */
	public static int checkNew = 0;
	static boolean isPromo = false;
	public static boolean isPdfMenu = false;
	/**
	 * Decides whether loadData enables the fields; when false, prices and costs show in currency
	 * format and the picker fields get no clicks.
	 */
	public static boolean inEdit = false;
	

	
	@Override
	protected void onStop() {
		super.onStop();
		// Each screen looks up its own TabHost again in setupTabs.
		tabHost = null;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Paints every tab indicator in the unselected color with a white multi-line title, then
	 * paints the current tab blue, so the highlight follows the selection only when this runs
	 * again after a tab change. getCurrentTab must be a valid index, so the tabs must already be
	 * added.
	 */
	public static void setTabColor(TabHost tabhost) {
	      for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
	      {
	    	  tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747")); //unselected
	    	    TextView tv = (TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ManageProducts and ManageProductsByFilter extend this screen: they lay out their own panes
		// and build the sheet there when a product is picked.
		if (getClass() != DetailsProduct.class)
			return;
        setContentView(R.layout.detailsproduct);
        
        mContext = this;
        
       
        
        // The launching intent must carry extras; a missing productID key reads as 0, which
        // loadData turns into product 1.
        DetailsProduct.productID = this.getIntent().getExtras().getInt("productID");
        // The sheet from an order is read-only, whatever the list screens left in the flags.
        checkNew = 0;
        inEdit = false;
        
        // setupTabs must run first: it assigns the static tabHost used on the next line and
        // attaches the five tables that loadData fills.
        setupTabs();
        
        tabHost.setCurrentTab(0);
		 
		ScrollView v = new ScrollView(this);

		// With checkNew 0 and inEdit false, every field built here is disabled.
		loadData();
		
	   
		
		  
	}
	
	/**
	 * Gives this screen's TabHost its five tabs. tabHost is static and outlives this instance (the
	 * list screens share it), so it is looked up on the current layout each time, and tabs are
	 * added only to a TabHost that has no current tab yet.
	 */
	void setupTabs() {
        tabHost = (TabHost) findViewById(R.id.tabHost);
        if (tabHost.getCurrentTab() == -1) {
        
        // setup() is required before addTab on a TabHost found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();

		// Each tab shows one of the layout's TableLayouts, and loadData fills them through the
		// same ids.
		TabSpec spec1 = tabHost.newTabSpec("general");
        spec1.setIndicator(this.getString(R.string.products_general));
        spec1.setContent(R.id.generalTable);
        
        TabSpec spec2 = tabHost.newTabSpec("administration");
        spec2.setIndicator(this.getString(R.string.products_administration));
		spec2.setContent(R.id.administrationTable);

		TabSpec spec3 = tabHost.newTabSpec("listprices");
        spec3.setIndicator(this.getString(R.string.products_listprices));
		spec3.setContent(R.id.listpricesTable);
	
		TabSpec spec4 = tabHost.newTabSpec("costs");
        spec4.setIndicator(this.getString(R.string.products_costs));
		spec4.setContent(R.id.costsTable);
		
		TabSpec spec5 = tabHost.newTabSpec("notes");
        spec5.setIndicator(this.getString(R.string.products_notes));
		spec5.setContent(R.id.notesTable);
		

        tabHost.addTab(spec1); 
        tabHost.addTab(spec2); 
        tabHost.addTab(spec3); 
        tabHost.addTab(spec4); 
        tabHost.addTab(spec5); 
        }
		
		// Runs on every call, including when the tabs already existed, and sets each indicator to
		// 50 pixels high.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			 tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50;
		}
	}
	
	/**
	 * ProductCategoriesPopup answers the category field's request 1 with result code 1 and the
	 * picked IDValue and StringValue: the id is kept for saving, the name shows in general row 4.
	 * ProductRatingsPopup (2) and VatcodesPopup (3) answer the rating and VAT fields likewise,
	 * for administration rows 1 and 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns a result code other than 1, so the category field keeps its
		// value.
		if (requestCode == 1 && resultCode == 1) {
			idCategory = data.getExtras().getInt("IDValue");
			TableRow row = (TableRow) ((TableLayout) findViewById(R.id.generalTable)).getChildAt(4);
			((EditText) row.getChildAt(1)).setText(data.getExtras().getString("StringValue"));
		}
		// Example: the VAT picker returns under request 3 with result 3, so idVat is set and
		// administration row 2 (3 - 1) gets the name.
		if ((requestCode == 2 || requestCode == 3) && resultCode == requestCode) {
			if (requestCode == 2)
				idRating = data.getExtras().getInt("IDValue");
			else
				idVat = data.getExtras().getInt("IDValue");
			TableRow row = (TableRow) ((TableLayout) findViewById(R.id.administrationTable)).getChildAt(requestCode - 1);
			((EditText) row.getChildAt(1)).setText(data.getExtras().getString("StringValue"));
		}
	}
	
	/**
	 * Works in three steps. It opens the product and list databases, loads values into
	 * productDetails (16 positional slots) and productListpriceDetails (one per list), then clears
	 * and rebuilds the general, administration, list-price, costs and notes tables. Slots: 0-3
	 * name, codes and unit; 4 category name; 5-6 creation and modified dates; 7 weight; 8 rating;
	 * 9 VAT; 10 decimal places; 11-14 handling, shipment, standard and current cost; 15 notes.
	 */
	public void loadData()  {
		
		
		
        ArrayList<String> productDetails = new ArrayList<String>();
        ArrayList<String> productListpriceDetails = new ArrayList<String>();
        
        int i = 0;
        
        DbProducts mydb = new DbProducts(this);
        
    	// An open failure is rethrown, so loadData stops before any table is touched.
    	try {
    		mydb.openDataBase();
    	} catch(SQLException sqle) {
    		throw sqle;
    	}
    	
    	DbLists myDbLists = new DbLists(this);
        
    	try {
    		myDbLists.openDataBase();
    	} catch(SQLException sqle) {
    		throw sqle;
    	}
           
        // Every list, in cursor order. It drives both the list-price values and the rows of the
        // list-price table, and stays open until the end of this method.
        Cursor lists = myDbLists.fetchLists(); 
  
        if (checkNew == 1) { 
        	 // Blank sheet: slots 0-10 are empty, cost slots 11-14 hold "0" so they format as
        	 // currency, and slot 15 is empty, giving the 16 slots the table loops read.
        	 for (i = 0; i < 11; i++) {
             	productDetails.add("");
             }
             for (i = 11; i < 15; i++) {
            	 productDetails.add("0"); 
             }
        	 productDetails.add("");
        	 // One "0" per list, so each list-price row has a value.
        	 for (i = 0; i < lists.getCount(); i++) {
        		 productListpriceDetails.add("0");
        	 }
        	
        }  else {
        	  
        	        	
        	// A productID of 0, which is what a missing intent extra gives, falls back to product
        	// 1, and the field keeps that value.
        	if (productID == 0) {
        		productID = 1;
        	}
        	
        			
            // Both cursors are local; c hides the static field of the same name.
            Cursor c = mydb.selectProduct(productID);
            Cursor cl = mydb.selectListprices(productID);
            
            
            
            if(c != null) {
	           	// Only the first row is read.
	           	c.moveToFirst();
	           	productDetails.add(c.getString(c.getColumnIndex("product_name")));
	           	productDetails.add(c.getString(c.getColumnIndex("product_extcode")));
	           	productDetails.add(c.getString(c.getColumnIndex("product_alternativecode")));
	           	productDetails.add(c.getString(c.getColumnIndex("product_mainunit")));
	           	
	           	// The category id is kept for saving; the slot gets the name looked up from that
	           	// id.
	           	idCategory = c.getInt(c.getColumnIndex("product_categoryid"));
	           	
	           	String productcategoryDescription = mydb.getProductcategoryDescription(idCategory);
				
	           	// Either branch adds exactly one entry, so slot 4 is filled and the later slots
	           	// keep their positions.
	           	if (productcategoryDescription.length() > 0) {
	           		productDetails.add(productcategoryDescription);	
	           	} else {
	           		productDetails.add("");	
		        } 
	           
	           	// Dates are read as yyyy-MM-dd text; the general table converts them for display.
	           	productDetails.add(c.getString(c.getColumnIndex("product_creationdate")));
	           	productDetails.add(c.getString(c.getColumnIndex("product_modifieddate")));
	           	productDetails.add(c.getString(c.getColumnIndex("product_weight")));
	        	
	           	
	           	// Same pattern as the category: the id goes to idRating and slot 8 gets the
	           	// description.
	           	idRating = c.getInt(c.getColumnIndex("product_ratingid"));
	           	
	           	String productratingDescription = mydb.getProductratingDescription(idRating);
				
	           	if (productratingDescription.length() > 0) {
	           		productDetails.add(productratingDescription);	
	           	} else {
	           		productDetails.add("");	
		        } 
	           	
	           
	           	// Same again for VAT: the id goes to idVat and slot 9 gets the description.
	           	idVat = c.getInt(c.getColumnIndex("product_vatid"));
	           	
	           	String vatcodeDescription = mydb.getVatcodeDescription(idVat);
				
	           	if (vatcodeDescription.length() > 0) {
	           		productDetails.add(vatcodeDescription);	
	           	} else {
	           		productDetails.add("");	
		        } 
	        	
	           	
	           	// Slots 10-15, in the order the administration, costs and notes tables read them.
	           	productDetails.add(c.getString(c.getColumnIndex("product_decimalplaces")));
	           	productDetails.add(c.getString(c.getColumnIndex("cost_handlingcost")));
	           	productDetails.add(c.getString(c.getColumnIndex("cost_shipmentcost")));
	           	productDetails.add(c.getString(c.getColumnIndex("cost_standardcost")));
	           	productDetails.add(c.getString(c.getColumnIndex("cost_currentcost")));
	        	productDetails.add(c.getString(c.getColumnIndex("product_notes")));
	        	// Closed once every column has been copied into strings.
	        	c.close();
	        	
            }
            
            if (cl != null) {
            cl.moveToFirst();
            
            lists.moveToFirst();
            
            // The list-price table reads productListpriceDetails.get(i) for list position i, so
            // this loop adds exactly one entry per list, in list order. A list is matched to a
            // list price when listprice_listid equals the list's _id; a list without a price gets
            // "0".
            for (i = 0; i < lists.getCount(); i++) {
            	lists.moveToPosition(i);
            	
            	String lpValue = "0";
	            	// When several price rows share a list id, the last non-empty value wins.
	            	// Example: lists with _id 3 and 5 and one price row (5, "12.5") give ["0",
	            	// "12.5"].
	            	for (int z = 0; z < cl.getCount(); z++) {
	            		cl.moveToPosition(z);
	
	            		if (cl.getInt(cl.getColumnIndex("listprice_listid")) == lists.getInt(lists.getColumnIndex("_id"))) {
	            			// An empty stored value stays "0", so that Float.valueOf in the
	            			// list-price table gets a number.
	            			if (cl.getString(cl.getColumnIndex("listprice_value")) != null && cl.getString(cl.getColumnIndex("listprice_value")).length() > 0 ) {
	            			    lpValue = cl.getString(cl.getColumnIndex("listprice_value"));
	            			}
		            	}
	            	}	       
            	productListpriceDetails.add(lpValue);
            }
            cl.close();
            
            }
					
         }

        
       

        
        
	
	   // Labels for the general table; label i sits beside productDetails slot i.
	   String[] items = new String[7];
	        items[0] = this.getString(R.string.product_name);
			items[1] = this.getString(R.string.product_extcode);
			items[2] = this.getString(R.string.product_alternativecode);
			items[3] = this.getString(R.string.product_mainunit);
			items[4] = this.getString(R.string.product_productcategory);
			items[5] = this.getString(R.string.product_creationdate);
			items[6] = this.getString(R.string.product_modifieddate);
		
			  
		// Administration labels; label i sits beside slot i + 7.
		String[] items1 = new String[4];
		items1[0] = this.getString(R.string.product_weight);
		items1[1] = this.getString(R.string.product_productrating);
		items1[2] = this.getString(R.string.product_vat);
		items1[3] = this.getString(R.string.product_decimalplaces);
				
		// Captions repeated on every list-price row.
		String[] items2 = new String[3];
		items2[0] = this.getString(R.string.product_listid);        		
		items2[1] = this.getString(R.string.product_listname);        		
		items2[2] = this.getString(R.string.product_listvalue);   
		
		// Cost labels; label i sits beside slot i + 11.
		String[] items3 = new String[4];
		items3[0] = this.getString(R.string.product_handlingcost);        		
		items3[1] = this.getString(R.string.product_shipmentcost);        		
		items3[2] = this.getString(R.string.product_standardcost); 
		items3[3] = this.getString(R.string.product_currentcost); 	
		
		// One notes label, beside slot 15.
		String[] items4 = new String[1];
		items4[0] = this.getString(R.string.product_notes);        		
		
		/*GENERAL TABLE*/
		
		TableLayout tablegeneral = (TableLayout)findViewById(R.id.generalTable);
		// Views are removed first, so a repeated call rebuilds the table instead of appending a
		// second set of rows.
		tablegeneral.removeAllViews();
		tablegeneral.invalidate();
		tablegeneral.setColumnStretchable(1, true);
		tablegeneral.setColumnStretchable(0, true);
		
		for (i = 0; i < items.length; i++) {
			
			
			// 4 dp converted to pixels and truncated; at a density of 1.5 this is 6.
			final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			
			TextView tvLeft;
			tvLeft = new TextView(this);
			tvLeft.setText(items[i]);
			tvLeft.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft.setGravity(Gravity.LEFT);
			tvLeft.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft.setPadding(padding, padding, padding, padding);
			
			// Category row: not focusable, so it cannot be typed into. A click opens the category
			// picker under request 1, and onActivityResult writes the chosen name into child 1 of
			// row 4, so the label must stay child 0 and this field child 1.
			if (i == 4)
			{
				
				final EditText editRight = new EditText(this);
				editRight.setTextAppearance(this, R.style.EditRightStyle);
				editRight.setText(productDetails.get(i));
				editRight.setGravity(Gravity.RIGHT);
				// A disabled field gets no click, so the picker opens only in edit mode.
				editRight.setEnabled(inEdit);
				editRight.setFocusable(false);
				
				if (editRight.isEnabled() == false) {
					
				} else {
					if (editRight.getText().length()==0) editRight.setHint(tvLeft.getText());
				}
				editRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(), ProductCategoriesPopup.class);		                    
						startActivityForResult(intent, 1);
	
					}
				});
				
				tr.setBackgroundResource(R.drawable.bgcell);
				tr.addView(tvLeft);
				tr.addView(editRight);
				
			} else {
				
				final EditText editRight = new EditText(this);
				editRight.setFocusableInTouchMode(true);
				editRight.setText(productDetails.get(i));
				
				editRight.setImeOptions(27);
			
				editRight.setTextAppearance(this, R.style.EditRightStyle);
				editRight.setGravity(Gravity.RIGHT);
				editRight.setEnabled(inEdit);
				editRight.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				editRight.setPadding(padding, padding, padding, padding);
				
				// The creation date is never editable; a new product shows today's date in the
				// stored yyyy-MM-dd form, which is converted below.
				if ((i == 5)) {
					editRight.setEnabled(false);
					
					if (checkNew == 1) {
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						editRight.setText(sdf.format(cal.getTime()));
					}
			    }
				
				
				
				// The modified date is not editable either, but it is set to today both for a new
				// product and whenever the sheet opens in edit mode.
				if ((i == 6)) {
					editRight.setEnabled(false);
					
					if (checkNew == 1 || inEdit) {
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						editRight.setText(sdf.format(cal.getTime()));
					}
			    }
				
				// Both branches clear the background; an enabled empty field also shows its label
				// as a hint.
				if (editRight.isEnabled() == false) {
					editRight.setBackgroundColor(Color.TRANSPARENT);
				} else {
		        	editRight.setBackgroundColor(Color.TRANSPARENT);
		        	if (editRight.getText().length()==0) editRight.setHint(tvLeft.getText());
		        }
				
				// stored dates are yyyy-MM-dd, shown in the device's date format
				if ((i == 5 || i == 6)) {
				    // Runs after the today's-date step, so a fresh date is converted too. Text
				    // that does not parse, such as an empty string, prints the exception and is
				    // left unchanged.
				    DateFormat df = android.text.format.DateFormat.getDateFormat(this);
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date d1 = null;
					
					try {
						d1 = sdf.parse(editRight.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					if (d1 != null) {
						editRight.setText(df.format(d1));
					}
				}
				
				
				
				// On key-down of key code 66 the soft keyboard is hidden and the event is
				// consumed; other keys pass through.
				editRight.setOnKeyListener(new View.OnKeyListener () {
					
					public boolean onKey(View arg0, int arg1, KeyEvent event) {
						InputMethodManager immr2;
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == 66)) 
						{
						    immr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    immr2.hideSoftInputFromWindow(editRight.getWindowToken(), 0);
						      return true;
						}
						
						return false;	
					}
				});
				
				tr.setBackgroundResource(R.drawable.bgcell);
				tr.addView(tvLeft);
				tr.addView(editRight);
			}
			
			tablegeneral.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		
		/*ADMINISTRATION TABLE*/
		TableLayout tableadministration = (TableLayout)findViewById(R.id.administrationTable);
		tableadministration.removeAllViews();
		tableadministration.invalidate();
		tableadministration.setColumnStretchable(1, true);
		tableadministration.setColumnStretchable(0, true);
		

		// Row i shows slot i + 7: weight, rating, VAT and decimal places.
		for (i = 0; i < items1.length; i++) {
			
			final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			TextView tvLeft;
			tvLeft = new TextView(this);
			tvLeft.setText(items1[i]);
			tvLeft.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft.setGravity(Gravity.LEFT);
			tvLeft.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft.setPadding(padding, padding, padding, padding);
			
			// Rating (slot 8) and VAT (slot 9) are shown but not focusable, so they cannot be
			// typed into. A click opens their picker instead, under request code 2 or 3.
			if ((i == 1) || (i == 2)) {
				
				// Row 1 asks with request 2 (rating picker) and row 2 with request 3 (VAT picker);
				// onActivityResult writes back to row request - 1, which is this row.
				final int request = i + 1;
				final EditText editRight = new EditText(this);
				editRight.setTextAppearance(this, R.style.EditRightStyle);
				editRight.setText(productDetails.get(i+7));
				editRight.setGravity(Gravity.RIGHT);
				editRight.setEnabled(inEdit);
				editRight.setFocusable(false);
				
				if (editRight.isEnabled() == false) {
					
				} else {
					if (editRight.getText().length()==0) editRight.setHint(tvLeft.getText());
				}
				editRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(), request == 2 ? ProductRatingsPopup.class : VatcodesPopup.class);
						startActivityForResult(intent, request);
					}
				});
				
				tr.setBackgroundResource(R.drawable.bgcell);
				tr.addView(tvLeft);
				tr.addView(editRight);
				
			} else {
				final EditText editRight = new EditText(this);
				editRight.setTextAppearance(this, R.style.EditRightStyle);
				editRight.setText(productDetails.get(i+7));
				editRight.setGravity(Gravity.RIGHT);
				editRight.setEnabled(inEdit);
				editRight.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				editRight.setPadding(padding, padding, padding, padding);
				
				// Unlike the general table, a disabled field here keeps its default background.
				if (editRight.isEnabled() == false) {
				} else {
		        	editRight.setBackgroundColor(Color.TRANSPARENT);
		        	if (editRight.getText().length()==0) editRight.setHint(tvLeft.getText());
		        }
				
						
				editRight.setOnKeyListener(new View.OnKeyListener () {
					
					public boolean onKey(View arg0, int arg1, KeyEvent event) {
						InputMethodManager immr2;
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == 66)) 
						{
						    immr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    immr2.hideSoftInputFromWindow(editRight.getWindowToken(), 0);
						      return true;
						}
						
						return false;	
					}
				});
				
				// Weight accepts decimals and decimal places only whole numbers; rows 1 and 2
				// never reach this switch.
				switch (i)
				{
					case 0:
					    editRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 	
					    break;
					case 3:
						editRight.setInputType(InputType.TYPE_CLASS_NUMBER); 	
						break;	
				}
					
				tr.setBackgroundResource(R.drawable.bgcell);
				
				tr.addView(tvLeft);
				tr.addView(editRight);
			}
			
			tableadministration.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		
	    
		/*LISTPRICES TABLE*/
		TableLayout tablelistprices = (TableLayout)findViewById(R.id.listpricesTable);
		tablelistprices.removeAllViews();
		tablelistprices.invalidate();
		// Six stretchable columns: id caption, list id, name caption, list name, value caption and
		// the price field.
		tablelistprices.setColumnStretchable(0, true);
		tablelistprices.setColumnStretchable(1, true);
		tablelistprices.setColumnStretchable(2, true);
		tablelistprices.setColumnStretchable(3, true);
		tablelistprices.setColumnStretchable(4, true);
		tablelistprices.setColumnStretchable(5, true);
		
		
		// Row i pairs list i of the cursor with productListpriceDetails entry i, so both must
		// follow the same list order.
		for (i = 0; i < lists.getCount(); i++) {
			lists.moveToPosition(i);
			
			final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			TextView tvLeft1;
			tvLeft1 = new TextView(this);
			tvLeft1.setText(items2[0]);
			tvLeft1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft1.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft1.setGravity(Gravity.LEFT);
			tvLeft1.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft1.setPadding(padding, padding, padding, padding);
			
			TextView tvLeft1value;
			tvLeft1value = new TextView(this);
			tvLeft1value.setText(lists.getString(lists.getColumnIndex("_id")));
			tvLeft1value.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft1value.setTextAppearance(this, R.style.EditRightStyle);
			tvLeft1value.setGravity(Gravity.LEFT);
			tvLeft1value.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft1value.setPadding(padding, padding, padding, padding);
			
			TextView tvLeft2;
			tvLeft2 = new TextView(this);
			tvLeft2.setText(items2[1]);
			tvLeft2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft2.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft2.setGravity(Gravity.LEFT);
			tvLeft2.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft2.setPadding(padding, padding, padding, padding);
			
			TextView tvLeft2value;
			tvLeft2value = new TextView(this);
			tvLeft2value.setText(lists.getString(lists.getColumnIndex("list_name")));
			tvLeft2value.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft2value.setTextAppearance(this, R.style.EditRightStyle);
			tvLeft2value.setGravity(Gravity.LEFT);
			tvLeft2value.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft2value.setPadding(padding, padding, padding, padding);
			
			TextView tvLeft3;
			tvLeft3 = new TextView(this);
			tvLeft3.setText(items2[2]);
			tvLeft3.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft3.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft3.setGravity(Gravity.LEFT);
			tvLeft3.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft3.setPadding(padding, padding, padding, padding);
			
			
			final EditText editRight = new EditText(this);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setText(productListpriceDetails.get(i));
			
			if (!inEdit) {
				// Read-only values are shown in the default locale's currency format, so each
				// entry must parse as a float; loading puts "0" where no price exists. Under a US
				// default locale "12.5" reads $12.50.
				String currencyFormat = NumberFormat.getCurrencyInstance().format(Float.valueOf(productListpriceDetails.get(i)));
				editRight.setText(currencyFormat);
			}
			
			// In edit mode only the exact text "0" is blanked, which leaves the "0.00" hint
			// showing; a stored "0.00" stays as it is.
			if (inEdit && (productListpriceDetails.get(i).equals("0"))) editRight.setText("");
		
			editRight.setTextAppearance(this, R.style.EditRightStyle);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setEnabled(inEdit);
			editRight.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			editRight.setPadding(padding, padding, padding, padding);
			
			// The hint and the keyboard listener are attached only to enabled fields.
			if (editRight.isEnabled()) {
	        	editRight.setBackgroundColor(Color.TRANSPARENT);
	        	if (editRight.getText().length()==0) editRight.setHint("0.00");
			 
					
				editRight.setOnKeyListener(new View.OnKeyListener () {
					
					public boolean onKey(View arg0, int arg1, KeyEvent event) {
						InputMethodManager immr2;
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == 66)) 
						{
						    immr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    immr2.hideSoftInputFromWindow(editRight.getWindowToken(), 0);
						      return true;
						}
						
						return false;	
					}
				});
			}
			
			// Set for every row, disabled or not.
			editRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
			
			
			tr.setBackgroundResource(R.drawable.bgcell);
			
			tr.addView(tvLeft1);
			tr.addView(tvLeft1value);
			tr.addView(tvLeft2);
			tr.addView(tvLeft2value);
			tr.addView(tvLeft3);
			tr.addView(editRight);
			
			tablelistprices.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		
		/*COSTS TABLE*/
		TableLayout tablecosts = (TableLayout)findViewById(R.id.costsTable);
		tablecosts.removeAllViews();
		tablecosts.invalidate();
		tablecosts.setColumnStretchable(1, true);
		tablecosts.setColumnStretchable(0, true);
		
		// Row i shows cost slot i + 11.
		for (i = 0; i < items3.length; i++) {
			
			final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			
			TextView tvLeft;
			tvLeft = new TextView(this);
			tvLeft.setText(items3[i]);
			tvLeft.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft.setGravity(Gravity.LEFT);
			tvLeft.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft.setPadding(padding, padding, padding, padding);
			
		
			final EditText editRight = new EditText(this);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setText(productDetails.get(i+7+4));
			if (!inEdit) {
				String value = productDetails.get(i+7+4);
				// An empty or null cost is formatted as 0 rather than passed to Float.valueOf.
				if (value==null || value.length() == 0) value = "0";
				String currencyFormat = NumberFormat.getCurrencyInstance().format(Float.valueOf(value));
				editRight.setText(currencyFormat);
			}
			
			// Calling equals on the literal handles a null slot without throwing; only "0" is
			// cleared, so the "0.00" hint shows.
			if (inEdit && ("0".equals(productDetails.get(i+7+4)))) editRight.setText("");
		
			editRight.setTextAppearance(this, R.style.EditRightStyle);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setEnabled(inEdit);
			editRight.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			editRight.setPadding(padding, padding, padding, padding);
			
					
			if (editRight.isEnabled()) {
	        	editRight.setBackgroundColor(Color.TRANSPARENT);
	        	if (editRight.getText().length()==0) editRight.setHint("0.00");
			 
					
				editRight.setOnKeyListener(new View.OnKeyListener () {
					
					public boolean onKey(View arg0, int arg1, KeyEvent event) {
						InputMethodManager immr2;
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == 66)) 
						{
						    immr2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    immr2.hideSoftInputFromWindow(editRight.getWindowToken(), 0);
						      return true;
						}
						
						return false;	
					}
				});
			}
		
			editRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
			
			
			tr.setBackgroundResource(R.drawable.bgcell);
			
			tr.addView(tvLeft);
			tr.addView(editRight);
			
			tablecosts.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		
		/*NOTES TABLE*/
		TableLayout tablenotes = (TableLayout)findViewById(R.id.notesTable);
		tablenotes.removeAllViews();
		tablenotes.invalidate();
		tablenotes.setColumnStretchable(1, true);
		tablenotes.setColumnStretchable(0, true);
		
		// A single row holding the notes from slot 15.
		for (i = 0; i < items4.length; i++) {
			
			final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			
			TextView tvLeft;
			tvLeft = new TextView(this);
			tvLeft.setText(items4[i]);
			tvLeft.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 60));
			tvLeft.setTextAppearance(this, R.style.TableLeftTextViewStyle);
			tvLeft.setGravity(Gravity.LEFT);
			tvLeft.setGravity(Gravity.CENTER_VERTICAL);
			tvLeft.setPadding(padding, padding, padding, padding);
			
			final EditText editRight = new EditText(this);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setText(productDetails.get(15));
			editRight.setTextAppearance(this, R.style.EditRightStyle);
			editRight.setGravity(Gravity.RIGHT);
			editRight.setEnabled(inEdit);
			// The width is given as 60 pixels; the column is stretchable.
			editRight.setLayoutParams(new TableRow.LayoutParams(60, LayoutParams.WRAP_CONTENT));
			editRight.setPadding(padding, padding, padding, padding);
					
			if (editRight.isEnabled() == false) {
			} else {
	        	editRight.setBackgroundColor(Color.TRANSPARENT);
	        	if (editRight.getText().length()==0) editRight.setHint(tvLeft.getText());
	        }
					
			tr.setBackgroundResource(R.drawable.bgcell);
			
			tr.addView(tvLeft);
			tr.addView(editRight);
			
			tablenotes.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
		}
		

		// The lists cursor is closed only here, after the list-price table has read it; both
		// databases are closed with it.
		lists.close();
		mydb.close();
		myDbLists.close();
		
		
	}
	
	
}
