/*
 * Shows the products of one category or rating in a list. Each row can be added to an order with a
 * typed quantity and a chosen price list. onCreate reads the customer, the default list, the order
 * mode and the filter from the intent extras, then binds the matching cursor to
 * SpecialCursorAdapter. Typing in the filter box re-queries through getDirectoryList. Three maps
 * hold per-row state across view recycling: prices and list ids keyed by product id, and typed
 * quantities keyed by row position. The add button turns a row into order values with
 * getOrderRowValues and passes them to one of four order screens.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class ProductsPopupByFilter extends Activity{

	/**
	 * Opened in onCreate and closed in onDestroy; getDirectoryList also queries through it, so it
	 * must stay open while the filter is in use.
	 */
	private DbProducts myDb;
    
    /**
     * First cursor, chosen by the "Filter" extra; stays null when that extra is neither "Category"
     * nor "Rating", and then no adapter is attached.
     */
    private Cursor productCursor;

    public int customerid;
    /**
     * Default price list for every row without its own choice; it is also spliced into the
     * listprice subquery in getDirectoryList.
     */
    public int listid;
    
    /**
     * Together with isFilter, selects which order screen's addNewBodyRow receives an added row.
     */
    public boolean isQuickOrder;
    public boolean isFilter;
    
    public SimpleCursorAdapter listAdpater;
    
    /**
     * Product id to price text, taken from the cursor only the first time a product is bound, so a
     * price set by onActivityResult survives later rebinds.
     */
    HashMap<String,String> prices = new HashMap<String,String>();
    
    /**
     * Product id to chosen list id as text; read by the list button label and by the add button.
     */
    HashMap<String,String> lists = new HashMap<String,String>();
    
    /**
     * Row position, not product id, to the quantity text typed in that row, so a recycled row view
     * can show its own value again.
     */
    HashMap<String,String> qtas = new HashMap<String,String>();
    
    /**
     * Set by the list button before BodyListsPopup starts and read in onActivityResult to find the
     * row and product to update; the add button also sets currentProdIdEditing.
     */
    public int currentListRowEditing;
    public String currentProdIdEditing;
       
    /**
     * Decimal separator of the device locale, read by NumericDigitsKeyListener and swapped for '.'
     * before a quantity is parsed.
     */
    String localdecimalseparator;
    private final Locale LocaleDevice = Locale.getDefault();
    
    Intent intent;
    EditText filterText;
    private ListView lv1;
    
    /**
     * Copied from the "Filter" and "id" extras; used for the first query and again for every
     * filtered query.
     */
    String filterstring;
    int filterid;
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only non-cancelled results are read, and the extras of data are expected to be present.
    	if(resultCode != RESULT_CANCELED){
    	Bundle bundle = data.getExtras();
    	// Only result code 21 changes anything; any other code is ignored.
    	switch(resultCode){
    		case 21:{
    			// This local shadows the field, so the activity's default list stays the same.
    			int listid = bundle.getInt("listid");
    			String newvalue = bundle.getString("listvalue");
    			prices.put(currentProdIdEditing, newvalue);
    			// getChildAt counts only visible children, so the absolute position is offset by
    			// the first visible one: position 12 with 9 first visible gives child 3.
    			View row = (View) lv1.getChildAt(currentListRowEditing - lv1.getFirstVisiblePosition());
				Button listButton = (Button) row.findViewById(R.id.listbutton);
				listButton.setText(String.valueOf(listid));
				lists.put(currentProdIdEditing, String.valueOf(listid));
				TextView pricetext = (TextView) row.findViewById(R.id.prodprice);
				// The stored price text is parsed as a float and shown in the currency format of
				// the default locale.
				pricetext.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(prices.get(currentProdIdEditing))));
				break;
    			}
    		}
    	}
    }    
    
    
    /**
     * Limits the quantity field to digits and the locale's decimal separator;
     * localdecimalseparator must be set before the first row is bound.
     */
    public class NumericDigitsKeyListener extends DigitsKeyListener  {
        protected char[] getAcceptedChars() {        
            final char[] acceptedCharacters = new char[] { '0' , '1', '2', '3', '4', '5', '6', '7', '8', '9', localdecimalseparator.charAt(0)};
            return acceptedCharacters;
        }
    
        public int getInputType() {
            // Number class with the decimal flag, so the soft keyboard offers numeric input.
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
    }
    
    
    
	/**
	 * Binds product_name through the superclass; getView adds the price, quantity, list and button
	 * behaviour of each row.
	 */
	public class SpecialCursorAdapter extends SimpleCursorAdapter {

		public SpecialCursorAdapter(Context context, int layout, Cursor productCursor, String[] from, int[] to) {
			
			super(context, layout, productCursor, from ,to);
			
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Captured for the listeners because the shared cursor has moved to other rows by the
			// time they fire; each listener moves it back first.
			final int currentPos = position;
			
			// The superclass moves the cursor to this position, so the getCursor reads below refer
			// to this row.
			final View row = super.getView(position, convertView, parent);
			
			// A tap on the row opens DetailsProduct for this product.
			row.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
	                Bundle bundle = new Bundle();
	                getCursor().moveToPosition(currentPos);
	            	int productID = getCursor().getInt(getCursor().getColumnIndex("_id"));
	                bundle.putInt("productID", productID);
	                Intent intent = new Intent(getApplication(), DetailsProduct.class);
	                intent.putExtras(bundle);
	                startActivity(intent);
				}
			});
			
			final String prod_id = getCursor().getString(getCursor().getColumnIndex("_id"));
			// Value of the listprice subquery column; null when the product has no price in the
			// activity's list.
			String price = getCursor().getString(getCursor().getColumnIndex("listprice"));
			TextView pricetext = (TextView) row.findViewById(R.id.prodprice);
			
			// Color 0 is fully transparent, so a recycled view loses any background set earlier.
			pricetext.setBackgroundColor(0);
			
			// Null and empty prices both become "0", so the Float.valueOf calls on the cached
			// price get a number.
			if(price == null)
				price = "0";
			
			if(price.length() == 0)
				price = "0";
			
			
			// A list chosen for this product wins; otherwise the activity's default list is used.
			String rowlistid = "";
			if(lists.get(prod_id) == null){
				rowlistid = String.valueOf(listid);
			}	else {
				rowlistid = lists.get(prod_id);
			}
			
	    	try{
	    		if(!prices.containsKey(prod_id)) prices.put(prod_id,price);
	    		lists.put(prod_id, rowlistid);
	    	} catch ( Exception e) {
	    		// If caching fails, the row is returned as bound so far, without the button
	    		// listeners.
	    		return row;
	    	}
	    	
	    	final EditText qtafield = (EditText) row.findViewById(R.id.qta);
			qtafield.setKeyListener(new NumericDigitsKeyListener());	  		
	  		
	  		// When focus leaves the field, its text is saved under the position captured at bind
	  		// time.
	  		qtafield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                final int posQta = currentPos;
	                @Override
	                public void onFocusChange(View v, boolean hasFocus) {
	                    if (!hasFocus) {
	                    	qtas.put(String.valueOf(posQta),qtafield.getText().toString());
	                    }
	                }
	            });
	    	
	    	// Clearing matters as much as restoring, since a recycled view may still hold another
	    	// row's quantity.
	    	if(qtas.containsKey(String.valueOf(currentPos))){
	    		qtafield.setText(qtas.get(String.valueOf(currentPos)));
	    	}else{
	    		qtafield.setText("");
	    	}
	    	
	    	getCursor().moveToPosition(currentPos);
	    	
			// The price comes from the map, not the cursor, so a price from another list stays
			// visible after rebinding.
			pricetext.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(prices.get(prod_id))));
			
			Button imagebtn = (Button) row.findViewById(R.id.gallerybtn);
			
			// Loads this product's image string through a new DbProducts (null becomes "") and
			// opens ProductGallery with it and the product id.
			imagebtn.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {
	 				getCursor().moveToPosition(currentPos);
	 				int productID = getCursor().getInt(getCursor().getColumnIndex("_id"));
	 				DbProducts dbProd = new DbProducts(getApplicationContext());
	 				String ProductGalleryImages = dbProd.getProductImages(productID);
	 				if(ProductGalleryImages == null)
	 					ProductGalleryImages = "";
	 				Bundle bundle = new Bundle();
	 				bundle.putString("ProductImages", ProductGalleryImages);
	 				bundle.putInt("productId", productID);
	 				Intent intent = new Intent(getApplicationContext(), ProductGallery.class);
	 				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 	            intent.putExtras(bundle);
	 				startActivity(intent);
				}
			});
			
			Button addbtn = (Button) row.findViewById(R.id.addproductbutton);
			
			addbtn.setOnClickListener(new View.OnClickListener() {
	 			
	 			public void onClick(View v) {
	 				getCursor().moveToPosition(currentPos);
	 				currentProdIdEditing = getCursor().getString(getCursor().getColumnIndex("_id"));
		            EditText qtaEdit = (EditText) row.findViewById(R.id.qta);
		            // Parsing needs '.', so with a ',' separator "2,5" becomes "2.5".
		            String qta = qtaEdit.getText().toString().replace(localdecimalseparator, ".");
		            
		            int decimalSpaces = getCursor().getInt(getCursor().getColumnIndex("product_decimalplaces"));
		            
		            // An empty field takes the "defaultproductqty" preference, or "1" when it is
		            // unset.
		            if(qta.length() == 0){
		            	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		            	qta = app_preferences.getString("defaultproductqty", "1");
		            }
		            
		            // truncate the quantity to the product's number of decimal places
		            float n = 1; 
		            // n is 10 to the power of the decimal places, and stays 1 for zero places.
		            for(int i =0; i<decimalSpaces;i++){
		            	n = n * 10;
		            }
		            double newqta;
		            try {
		            	// For "2.567" with 2 places: 2.567 × 100 = 256.7, floored to 256, so 2.56;
		            	// with 0 places "2.9" gives 2.0. A quantity that will not parse ends the
		            	// click without adding anything.
		            	newqta = Math.floor(Float.parseFloat(qta) * ((n))) / n;
		            } catch (NumberFormatException e) {
		            	return;
		            }
		            // String.valueOf of a double always has a decimal point, for example "2.0" for
		            // a whole quantity.
		            qta = String.valueOf(newqta);
	 				// The list id and price come from the maps that getView filled for this
	 				// product, so a list chosen in BodyListsPopup is applied.
	 				HashMap<String,String> newrow = getOrderRowValues(currentPos,
	 															qta,
	 															getCursor().getInt(getCursor().getColumnIndex("_id")),
	 															customerid,
	 															Integer.valueOf(lists.get(currentProdIdEditing)),
	 															Float.valueOf(prices.get(currentProdIdEditing)),
	 															getApplicationContext());
	 				// Quick or managed order, each either filtered or not, gives four possible
	 				// receivers.
	 				if(isQuickOrder){
	 					if(isFilter)
	 						QuickOrdersByFilter.addNewBodyRow(newrow);
	 					else
	 						QuickOrders.addNewBodyRow(newrow);
	 				}else{
	 					if(isFilter)
	 						ManageOrdersByFilter.addNewBodyRow(newrow);
	 					else
	 						ManageOrders.addNewBodyRow(newrow);
	 				}
	 				
	 				// The field and its saved quantity are both cleared, so a rebind does not
	 				// bring back the added amount.
	 				EditText qtaEdit2 = (EditText) row.findViewById(R.id.qta);
	 				qtaEdit2.setText("");
	 				qtas.put(String.valueOf(currentPos), "");
	 				
	                // Hides the soft keyboard that the quantity field may have opened.
	                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(qtaEdit2.getWindowToken(), 0);    
	 				
	 				Toast.makeText(ProductsPopupByFilter.this.getApplicationContext(), getString(R.string.order_productadded), Toast.LENGTH_SHORT).show();
	 				
	 			}
			});
				
			Button listButton = (Button) row.findViewById(R.id.listbutton);
			
			getCursor().moveToPosition(currentPos);
			// Shows the list id cached for this product, which is the default list unless one was
			// chosen.
			listButton.setText(lists.get(prod_id));

			// Records the row and product, then opens BodyListsPopup for result with request code
			// 1; onActivityResult acts only when the result code is 21.
			listButton.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {
	 				getCursor().moveToPosition(currentPos);
					currentListRowEditing = currentPos;
					currentProdIdEditing = getCursor().getString(getCursor().getColumnIndex("_id"));
            		Intent intent = new Intent(getApplicationContext(), BodyListsPopup.class);
            		Bundle bundle = new Bundle();
	                bundle.putInt("ProductID", getCursor().getInt(getCursor().getColumnIndex("_id")));
	                intent.putExtras(bundle);
	                startActivityForResult(intent, 1);
	 			}
			});
			
			return row;
			
		}
		 
	}
	
	/**
	 * Builds one order body row as column-name to text pairs: VAT, compounded discounts, quantity
	 * total and product details, each read through its own database helper.
	 */
	public static HashMap<String, String> getOrderRowValues(int currentPosition, String qta, int prodid, int custid, int listid, float unitvalue, Context context){	
		HashMap<String, String> values = new HashMap<String, String>();
		
		DbOrders dbOrders = new DbOrders(context);
		DbProducts dbProducts = new DbProducts(context); 
		DbDiscounts dbDisc = new DbDiscounts(context);
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
	    // The "getvatfrom" preference picks the VAT source: "0" or unset uses the customer's rate,
	    // any other integer uses the product's.
	    int taxvalue = Integer.parseInt(app_preferences.getString("getvatfrom", "0"));
	    
	    float taxValue = 0;
	    
	    if(taxvalue == 0)
	    	taxValue = dbOrders.selectVatForCustomer(custid);
	    else
	    	taxValue = dbOrders.selectVatForProduct(prodid);
		
		// A unit value of 10.00 with 22 percent VAT gives 12.2, then passes through roundMyData to
		// two digits.
		float unitvaluewtax = unitvalue + (unitvalue * taxValue / 100);
		
		unitvaluewtax = (float) roundMyData(unitvaluewtax,2);
		
		double discountone = 0;
		double discounttwo = 0;
		double discountthree = 0;
		double discountfour = 0;
		double discountfive = 0;
		double discountsix = 0;
		
		// Discounts arrive as up to six "+"-separated percentages, for example "10+5".
		String discounts = dbDisc.getDiscountsValue(custid, prodid);
		if(discounts.length()>0){
			final String[] discountValues = discounts.split("\\+", -1);
			// Index i fills the i-th discount variable. Values of zero or below stay 0, values
			// above 100 are capped at 100, and entries after the sixth are ignored.
			for (int i = 0; i < 6; i++)
			{
				if(i == 0){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discountone = 100;
						else
							discountone = Double.parseDouble(discountValues[i]);
					}
				}
				if(i == 1){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discounttwo = 100;
						else
							discounttwo = Double.parseDouble(discountValues[i]);
					}
				}
				if(i == 2){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discountthree = 100;
						else
							discountthree = Double.parseDouble(discountValues[i]);
					}
				}
				if(i == 3){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discountfour = 100;
						else
							discountfour = Double.parseDouble(discountValues[i]);
					}
				}
				if(i == 4){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discountfive = 100;
						else
							discountfive = Double.parseDouble(discountValues[i]);
					}
				}
				if(i == 5){
					if(discountValues.length > i)
					if(Float.valueOf(discountValues[i]) > 0){
						if(Float.valueOf(discountValues[i]) > 100)
							discountsix = 100;
						else
							discountsix = Double.parseDouble(discountValues[i]);
					}
				}
			}
		}
		
		// Discounts compound, each taken from what the earlier ones left. With unit 100, discounts
		// 10 and 5 and quantity 2: 100 → 90 → 85.5, times 2 gives 171.00, and 22 percent VAT adds
		// 37.62 for 208.62.
		double totalvaluewotax = unitvalue;
		
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discountone) / 100);
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discounttwo) / 100);
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discountthree) / 100);
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discountfour) / 100);
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discountfive) / 100);
		totalvaluewotax = totalvaluewotax - ((totalvaluewotax * discountsix) / 100);
		
		// qta must use '.' as the decimal separator, as the add button produces.
		totalvaluewotax = totalvaluewotax * Float.valueOf(qta);
		
		totalvaluewotax = roundMyData(totalvaluewotax,2);
		
		double totalvaluewtax = totalvaluewotax + (totalvaluewotax * taxValue / 100);
		
		totalvaluewtax = roundMyData(totalvaluewtax,2);
		
		// All values are stored as text; status and type are always "1".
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

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The separator is read before the layout is set and the adapter is built, so the key
        // listener of each row finds it.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(LocaleDevice);
        localdecimalseparator = Character.toString(otherSymbols.getDecimalSeparator());
        
        intent = getIntent();
        
        setContentView(R.layout.productspopup);
        
        Bundle bundle = intent.getExtras();
        // Extras must carry listID, customerID, quickOrder and isFilter; missing int and boolean
        // keys read as 0 and false.
        listid = (int) bundle.getInt("listID");
        customerid = (int) bundle.getInt("customerID");
        isQuickOrder = bundle.getBoolean("quickOrder");
        isFilter = bundle.getBoolean("isFilter");
        
        lv1 = (ListView) findViewById(R.id.listViewPopup);
        
        lv1.setTextFilterEnabled(true);
        
        filterText = (EditText) findViewById(R.id.filter);
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        
        // Enter on key-down only hides the keyboard and consumes the event; other keys pass
        // through.
        filterText.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        
        myDb = new DbProducts(this);
        
        try {
    	    myDb.openDataBase();
    	} catch (SQLException sqle) {
    	    // A failure to open the database propagates out of onCreate.
    	    throw sqle;
    	}
        
        Bundle filteredBundle = getIntent().getExtras();
	    	filterstring = filteredBundle.getString("Filter");
	    	filterid = filteredBundle.getInt("id");
        
	    	// Category and rating use separate popup queries, both priced from the default list.
	    	if(filterstring.equals("Category")){
		    	 productCursor = myDb.selectProductsByCategoryForPopup(filterid, listid);
		    } else if(filterstring.equals("Rating")) {
		    	 productCursor = myDb.selectProductsByRatingForPopup(filterid, listid);
		    }
	    	
	    	if(productCursor != null){
			    // Only the name is bound by column; price, quantity and list are set in getView.
			    String[] columns = new String[] {"product_name"};
			    
				int[] to = new int[] {R.id.prodname};
			    
				listAdpater = new SpecialCursorAdapter( this, R.layout.productspopupcell, productCursor, columns ,to);
				
				prices.clear();
				
				lv1.setAdapter(listAdpater);
				lv1.setFastScrollEnabled(true);
				
				// Filtering asks getDirectoryList for a new cursor, which the adapter then swaps
				// in.
				listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
	                public Cursor runQuery(CharSequence constraint) {
	                    return getDirectoryList(constraint);
	                }
	            });
				
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			             }            
			        });
				
			}
	    	
    }
	
	
	
	/**
	 * After filtering, the adapter's cursor differs from productCursor, so both are closed;
	 * exceptions are swallowed so myDb.close still runs.
	 */
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    try{
	    	productCursor.close();
	    	listAdpater.getCursor().close();
	    	filterText.removeTextChangedListener(filterTextWatcher);
	    }catch (Exception e){
	    	
	    }
	    myDb.close();
	}
	
	public Cursor getDirectoryList(CharSequence constraint) {
        
		// A new cursor brings new rows, so cached prices, list choices and the quantities typed at
		// each position are dropped. Rows fall back to the activity's list.
		prices.clear();
		lists.clear();
		qtas.clear();
		
		DbProducts myDb = this.myDb;
	    
	    String tableToGenerate = "products";
	    String fieldToGroupBy = "product_name";
	    String constraintValue = "";
	    
	    // The listprice subquery takes the product's price in the activity's list, skipping
	    // entries whose extcode contains "unit".
	    String[] sColumnsToReturn = { "_id",
	    		"product_name",
	    		"product_extcode",
	    		"product_decimalplaces",
	    		"product_categoryid",
	    		"product_seriesid",
	    		"(SELECT listprice_value FROM listprices WHERE listprice_listid = "+ listid +" AND listprice_extcode NOT LIKE '%unit%' AND listprice_productid = products._id) as listprice" }; 
	    
	    // Extra condition that keeps filtered results inside the same category or rating as the
	    // first query.
	    String filterExtra = "";
		if(filterstring.equals("Category"))
			filterExtra = " AND product_categoryid = " + filterid + " ";
		else if(filterstring.equals("Rating"))
			filterExtra = " AND product_ratingid = " + filterid + " ";
	    
	    Cursor c;
	    
	    // The text is bound as a LIKE argument, and rows are sorted by name without regard to
	    // case: "ab" matches "ab%", while ",ab" matches "%ab%".
	    if((constraint != null) && (constraint.length() != 0)){
	    	// a leading comma searches anywhere in the name, otherwise by prefix
        	if(String.valueOf(constraint.charAt(0)).equals(",")){
        		constraint = constraint.subSequence(1, constraint.length());
        		constraintValue = "%" + constraint.toString() + "%";
        	}
        	else{
        		constraintValue = constraint.toString() + "%";
        	}
		    String[] sArgs = {constraintValue};
		    c = myDb.getWritableDatabase().query(tableToGenerate
			    , sColumnsToReturn
			    , fieldToGroupBy + " like ? " + filterExtra
			    , sArgs, null, null, "UPPER("+fieldToGroupBy + ")");
	    }
	    else{
	    	// With no text, the leading " AND " is stripped so the category or rating condition
	    	// becomes the whole WHERE clause.
	    	c = myDb.getWritableDatabase().query(tableToGenerate
	    			    , sColumnsToReturn
	    			    , filterExtra.replaceFirst("^ AND ", "")
	    			    , null, null, null, "UPPER("+fieldToGroupBy + ")");
	    }
	    
	    return c;

    }
 
    /**
     * Each change of text in the filter box is passed to the adapter's filter.
     */
    TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    }

	
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }

	    
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	    	listAdpater.getFilter().filter(s);
	    	listAdpater.notifyDataSetChanged();
	    }

    };
	  
    
    /**
     * Truncates toward negative infinity rather than rounding. 2.349 gives 2.34, and -1.005 gives
     * floor(-100.5)/100 = -1.01. The value is first taken to 15 significant digits, so a binary
     * value such as 1.8699999999999999 counts as 1.87.
     */
    public static double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
		return ProductsPopup.roundMyData(Rval, numberOfDigitsAfterDecimal);
    }
    
}
