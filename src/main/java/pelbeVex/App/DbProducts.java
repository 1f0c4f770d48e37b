/*
 * Wraps one prebuilt SQLite file of products with their costs, list prices, promotions, stocks and
 * suppliers. It offers single-value lookups, filtered list cursors, product create and update,
 * soft delete, and wipe-and-reload for import and export. Most methods reopen the shared
 * myDataBase connection with openDataBase, run their SQL and close it again. Methods that return a
 * Cursor leave the connection open, so the caller must close the cursor and then call close.
 * Several methods never open the connection and rely on an earlier call: selectCanvas calls
 * getProductCategoryId this way, and insertProduct or updateProduct leave it open for
 * insertListprices.
 */
package pelbeVex.App;

import static pelbeVex.App.DbProducts.ProductsMetaData.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper but keeps its own connection in myDataBase. The helper's own connection
 * is reached only through getWritableDatabase in the soft-delete and seeding methods, and through
 * super.close in close.
 */
public class DbProducts extends SQLiteOpenHelper{
	
 
    /**
     * File name inside the app's database directory. Both openDataBase and the helper resolve this
     * name, so both connections point at the same file.
     */
    private static String DB_NAME = "iOrderDb.db";
    
    /**
     * Connection shared by nearly every method. Each openDataBase call replaces it with a fresh
     * handle, and close closes it. Methods that don't open it use whatever handle the previous
     * caller left open.
     */
    private SQLiteDatabase myDataBase; 
    
    /**
     * Used to find the database file path and to get the device's date format in
     * selectProductForPdf.
     */
    public final Context myContext;

    public DbProducts(Context context) {
    	
    	// Schema version 1 with empty onCreate and onUpgrade, so the helper never creates or
    	// migrates tables; they must already exist in the file.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
	
	/**
	 * Reads the default locale's decimal separator, for example "," where numbers are written as
	 * 12,5. selectProductForPdf uses it to turn stored numbers into dot form.
	 */
	public String getLocalizedDecimalSeparator() {
		
		//Get the decimal separator
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		char localizedDecimalSeparator = symbols.getDecimalSeparator();
		
		return Character.toString(localizedDecimalSeparator);
	}
	
	/**
	 * Returns true only when a matching row exists and its product_customfield1 is a non-empty
	 * string. With no matching row, moveToFirst fails and the result stays false. Opens and closes
	 * the connection itself.
	 */
	public boolean productIsGiftable(int prodid){
		
		boolean isGiftable = false;
		
		 try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		//A product is giftable when its first custom field is not empty
		Cursor c;
		try {
		    c = myDataBase.rawQuery("SELECT product_customfield1 FROM products WHERE _id =" + prodid, null); 
		}  
		catch (SQLException sqle) {
		    throw sqle;
		}
		
		if(c != null && c.moveToFirst()){
			
			if(c.getString(0).length() > 0){
				
				isGiftable = true;
			}
		}
		
		if (c != null) {
			c.close();
		}
		close();
		
		return isGiftable;
	}

	/**
	 * Returns product_name for the id, or "" when no row matches. In that case moveToFirst leaves
	 * the cursor before the first row, getString throws, and the catch supplies the empty string.
	 */
	public String getProductName(int id){
		
	 String productName="";
	 
	 //Open iOrderDb.db
	 
	 try {
	    openDataBase();
	} catch (SQLException sqle) {
	    throw sqle;
	}
	 
	Cursor c = myDataBase.rawQuery("SELECT product_name FROM products WHERE _id = " +id, null);
	
	
	
	if (c != null) {
		c.moveToFirst();
		
	    // Use the cursor to get the current products
	    
	    try {
	    	
	    	close();
	    	
	    	productName = c.getString(c.getColumnIndex(PRODUCT_NAME));
	    	
	    	c.close();
	    	
		}catch (Exception exc) {
			
			close();
			c.close();
			
			productName="";
		}
	}
	
	else
	{
		close();
	}

		return productName;
	}
	 
	/**
	 * Looks up the product's category, then returns canvas_requestedqty and canvas_freeqty for
	 * that category within the list. The connection stays open for the returned cursor; the caller
	 * closes the cursor and calls close.
	 */
	public Cursor selectCanvas(int productid, int listid){
		
		String catid;
		
		 try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		 // getProductCategoryId does not open the database itself, so this call must come after
		 // openDataBase above. For an unknown product it returns "0", and the query then matches
		 // canvas rows of category 0.
		 catid = getProductCategoryId(productid);
		 
		 return myDataBase.query("canvas", new String[] {"canvas_requestedqty", "canvas_freeqty"}, 

		    		"canvas_listid = " + listid + " AND "  + " canvas_productcategoryid = " + catid , null, null, null, null);
		 
	}
	
	/**
	 * Writes 'x' into product_customfield1 of every product row, which makes productIsGiftable
	 * return true for all of them. The connection is left open.
	 */
	public void setProductsGiftableForTest(){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 
	 	try
	 	{
	 		myDataBase.execSQL("UPDATE products SET product_customfield1 = 'x'");
	 			
	 	}
	 	
		catch(SQLException sqle){ 
			
		    throw sqle;
		}
	 	
	}
	
	/**
	 * Writes '1000' into customer_customfield1 of every row of the customers table in the same
	 * file. The connection is left open.
	 */
	public void setVendorCreditForTest(){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
	 	try
	 	{
	 		myDataBase.execSQL("UPDATE customers SET customer_customfield1 = '1000'");
	 			
	 	}
	 	
		catch(SQLException sqle){ 
			
		    throw sqle;
		}
	 	
	}
	
	/**
	 * Builds a flat list of display strings for one active product joined with its costs. A date
	 * that doesn't match the parse pattern propagates as ParseException.
	 */
	public ArrayList<String> selectProductForPdf(int id) throws ParseException{
		 
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ArrayList<String> values = new ArrayList<String>();
		 
	    	// The LEFT JOIN keeps the product even when it has no costs row. Its cost columns then
	    	// come back null and are replaced by "0" below.
	    	Cursor c = myDataBase.query(
			 
		    PRODUCTS_TABLE 
		    + " LEFT JOIN costs ON products._id=costs.cost_productid", 
		    
    		new String[] {"products._id", "products.product_name",
    		"products.product_extcode", "products.product_alternativecode", 
    		"products.product_mainunit", "products.product_categoryid", 
    		"products.product_creationdate", "products.product_modifieddate", 
    		"products.product_weight", "products.product_ratingid", 
    		"costs.cost_handlingcost", "costs.cost_shipmentcost",
    		"costs.cost_standardcost", "costs.cost_currentcost",
    		"products.product_notes", "products.product_vatid", 
    		"products.product_productimages", "product_decimalplaces", "product_seriesid"}, 

	    	    "product_status = 1 AND " + "products._id = " + id, null, null, null, null);

	    		
	    		// Each joined row appends 19 strings, and callers read them by position. One
	    		// matching product with one costs row gives indices 0 to 18.
	    		if (c != null && c.moveToFirst()) {
	    			
	    			do {
	    				
	    				
	    				String recordId= c.getString(c.getColumnIndex(PRODUCT_ID));
	    				String name = c.getString(c.getColumnIndex(PRODUCT_NAME));
	    				String extcode = c.getString(c.getColumnIndex(PRODUCT_EXTCODE));
	    				String altcode = c.getString(c.getColumnIndex(PRODUCT_ALTERNATIVECODE));
	    				String mainunit = c.getString(c.getColumnIndex(PRODUCT_MAINUNIT));
	    				String category = c.getString(c.getColumnIndex(PRODUCT_CATEGORYID));
	    				String creationdate1 = c.getString(c.getColumnIndex(PRODUCT_CREATIONDATE));
	    				String modifieddate1 = c.getString(c.getColumnIndex(PRODUCT_MODIFIEDDATE));
	    				String weight = c.getString(c.getColumnIndex(PRODUCT_WEIGHT));
	    				String rating = c.getString(c.getColumnIndex(PRODUCT_RATINGID));
	    				String handlingcost = c.getString(c.getColumnIndex(COST_HANDLINGCOST));
	    				String shipmentcost = c.getString(c.getColumnIndex(COST_SHIPMENTCOST));
	    				String standardcost = c.getString(c.getColumnIndex(COST_STANDARDCOST));
	    				String currentcost = c.getString(c.getColumnIndex(COST_CURRENTCOST));
	    				String notes = c.getString(c.getColumnIndex(PRODUCT_NOTES));
	    				String vat = c.getString(c.getColumnIndex(PRODUCT_VATID));
	    				String productimages = c.getString(c.getColumnIndex(PRODUCT_PRODUCTIMAGES));
	    				String decimalplaces = c.getString(c.getColumnIndex(PRODUCT_DECIMALPLACES));
	    				String series = c.getString(c.getColumnIndex(PRODUCT_SERIESID));
	    				
	    				//use locale format for creation and modified date
	    				//android.text.format.DateFormat
	    				
	    				java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(myContext);
	    				// Stored dates are expected in yyyy-MM-dd form. They are parsed with this
	    				// pattern and printed again in the device's date format taken from the
	    				// context.
	    				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
	    				
	    				String creationdate = dateFormat.format(curFormater.parse(creationdate1));
	    				String modifieddate = dateFormat.format(curFormater.parse(modifieddate1));
	    				
	    				// Null numeric columns become "0", so no null reaches the separator
	    				// replacement below or the returned list.
	    				if(weight == null){
	    					
	    					weight = "0";
	    				}
	    				
	    				if(handlingcost == null){
	    					
	    					handlingcost = "0";
	    				}
	    				
	    				if(shipmentcost == null){
	    					
	    					shipmentcost = "0";
	    				}
	    				
	    				if(standardcost == null){
	    					
	    					standardcost = "0";
	    				}
	    				
	    				if(currentcost == null){
	    					
	    					currentcost = "0";
	    				}
	    				
	    				// Runs only when the locale separator isn't a dot. In a "," locale, a
	    				// stored weight of "12,5" becomes "12.5", while "12.5" stays unchanged.
	    				if(!getLocalizedDecimalSeparator().equalsIgnoreCase(".")){
	    					
	    					try{
	    					
	    					weight = weight.replace(getLocalizedDecimalSeparator(), ".");
	    					handlingcost = handlingcost.replace(getLocalizedDecimalSeparator(), ".");
	    					shipmentcost = shipmentcost.replace(getLocalizedDecimalSeparator(), ".");
	    					standardcost = standardcost.replace(getLocalizedDecimalSeparator(), ".");
	    					currentcost = currentcost.replace(getLocalizedDecimalSeparator(), ".");
	    					}
	    					
	    					catch(Exception exc){
	    						
	    						Log.d("Error", exc.toString());
	    					}
	    				}
	    				
	    							    				
	    				// The output order differs from the query's column order: id, extcode,
	    				// name, altcode, main unit, category, creation date, modified date,
	    				// weight, rating, vat, decimal places, series, then handling, shipment,
	    				// standard and current cost, notes and images.
	    				values.add(recordId);
	    				values.add(extcode);
	    				values.add(name);
	    				values.add(altcode);
	    				values.add(mainunit);
	    				values.add(category);
	    				values.add(creationdate);
	    				values.add(modifieddate);
	    				values.add(weight);
	    				values.add(rating);
	    				values.add(vat);
	    				values.add(decimalplaces);
	    				values.add(series);
	    				values.add(handlingcost);
	    				values.add(shipmentcost);
	    				values.add(standardcost);
	    				values.add(currentcost);
	    				values.add(notes);
	    				values.add(productimages);
	    				
	    				 
	    			} while (c.moveToNext());
	    			
	    			 
	    		}

	    		// close comes only after the loop because the cursor is read while the connection
	    		// is still open.
	    		close();
	    		c.close();
	    		
	    	
	    	return values;	
	}
	
	/**
	 * Returns list_name for the lists row with this id, or "" when no row matches and reading the
	 * empty cursor throws. The connection is closed on both paths.
	 */
	public String getListDescription(int id){
		
	 String listDescription="";
	 
	 //Open iOrderDb.db
	 
	 try {
	    openDataBase();
	} catch (SQLException sqle) {
	    throw sqle;
	}
	 
	Cursor c = myDataBase.rawQuery("SELECT list_name FROM lists WHERE _id = " +id, null);
	
	if (c != null) {
		
		c.moveToFirst();
		
	    // Use the cursor to get the list name
	    
	    try {
         
			listDescription = c.getString(c.getColumnIndex("list_name"));
			c.close();
			close();
          
	    	
	    	
		}catch (Exception exc) {
			
			 close();
			listDescription="";
		}
	    
	}
	
	else
	{
		close();
		
	}
	
	
	return listDescription;
	
	}
	
	/**
	 * Returns listprice_value from the first row for this product in the given list, or "" when
	 * there is none. Opens and closes the connection itself.
	 */
	public String getListPriceValue(int listid, int productid){
		
	 String listPriceValue="";

	 //Open iOrderDb.db
	 
	 try {
	    openDataBase();
	} catch (SQLException sqle) {
	    throw sqle;
	}
	 
	Cursor c = myDataBase.rawQuery("SELECT listprice_value FROM listprices WHERE listprice_productid = " + productid + " AND listprice_listid = " +listid, null);
	
	
	
	if (c != null) {
		c.moveToFirst();
		
	    // Use the cursor to get the list price
	    
	    try {
	    	
			
	    	listPriceValue = c.getString(c.getColumnIndex(LISTPRICE_VALUE));
	    	c.close();
	    	close();
	    	
		}
		catch (Exception exc) {
			
			close();
			listPriceValue="";
		}
	    
		
	}
	
	else
	{
		close();
	}

	return listPriceValue;
	}
	
	/**
	 * Returns the product's product_productimages string, or "" when no row matches and the read
	 * throws.
	 */
	public String getProductImages(int id){
		 
		 
		 String productImages="";
		 
		 
		 //Open iOrderDb.db
		 
		 try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		Cursor c = myDataBase.rawQuery("SELECT product_productimages FROM products WHERE _id = " +id, null);
		
		
		
		if (c != null) {
			c.moveToFirst();
			
		    // Use the cursor to get the current products
		    
		    try {
		    	
		    	close();
		    	
		    	productImages = c.getString(c.getColumnIndex(PRODUCT_PRODUCTIMAGES));
		    	
		    	c.close();
		    	
			}catch (Exception exc) {
				
				close();
				
				return "";
			}
		}
		
		close();
		c.close();

		return productImages;
	}
	
	/**
	 * Returns the product's external code, or "" when no row matches.
	 */
	public String getProductExtcode(int id){
		 
		 String name="";
		 
		 //Open iOrderDb.db
		 
		 try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		Cursor c = myDataBase.rawQuery("SELECT product_extcode FROM products WHERE _id = " +id, null);
			
		if (c != null) {
				
			c.moveToFirst();
						
		    try {
			    	
			    close();
			    	
			    name = c.getString(c.getColumnIndex(PRODUCT_EXTCODE));
			    	
			    c.close();
			    	
				}catch (Exception exc) {
					
					close();
					c.close();
					name="";
				}
		}
			
		else
		{
			close();
		}

		return name;
		}
	
	/**
	 * Opens the file read-write at the app's database path and stores the handle in myDataBase,
	 * replacing any earlier one. Without the create flag, SQLiteDatabase.openDatabase throws when
	 * the file doesn't exist.
	 */
	public void openDataBase() throws SQLException{
    	
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
	
	/**
	 * Closes the shared handle if one was ever opened, then the helper's own connection, so a
	 * single call ends both.
	 */
	@Override
    public synchronized void close() {
 
	    if(myDataBase != null)
	    	    
	    	myDataBase.close();
	    
	    	super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Does not open the database, so the caller must already hold an open connection. Returns
	 * rating_name, or "" when no row matches, and leaves the connection as it found it.
	 */
	public String getProductratingDescription(int id){
		
	 String productratingDescription="";

	Cursor c = myDataBase.rawQuery("SELECT rating_name FROM productratings WHERE _id = " +id, null);
	if (c != null) {
		c.moveToFirst();
		
	    // Use the cursor to get the current rating products
	    
	    try {
		productratingDescription = c.getString(c.getColumnIndex("rating_name"));
		}catch (Exception exc) {
		
			productratingDescription="";
		}
	    c.close();
	    
	}
	return productratingDescription;
	}
	
	/**
	 * Neither opens nor closes the database, which lets selectCanvas call it between its own open
	 * and query. A missing product yields "0" rather than an empty string.
	 */
	public String getProductCategoryId(int productID){	
		String catId="0";
		
		Cursor c = myDataBase.rawQuery("SELECT product_categoryid FROM products WHERE _id = " + productID, null);
		if (c != null) {
			c.moveToFirst();
			
		    // Use the cursor to get the category of the product
		    
		    try {
		    	catId = c.getString(c.getColumnIndex(PRODUCT_CATEGORYID));
			}catch (Exception exc) {
				catId="0";
			}
		    c.close();
		    
		}
		return catId;
		
	}
	
	/**
	 * Opens and closes the connection itself. An empty value, a NULL value (equals on null throws
	 * and is caught) or a missing row all give "0".
	 */
	public String getProductDiscountCategoryId(int productID){
		
		String discCatId="";
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		Cursor c = myDataBase.rawQuery("SELECT product_discountcategoryid FROM products WHERE _id = " + productID, null);
		
		if (c != null) {
			c.moveToFirst();
			
		    // Use the cursor to get the discount category of the product
		    
		    try {
		    	
		    	discCatId = c.getString(c.getColumnIndex("product_discountcategoryid"));
		    	
		    	if(discCatId.equals("")){
		    		discCatId = "0" ;
		    	}
		    	
			}catch (Exception exc) {
				discCatId = "0";
			}
		    
		}
		else
		{
			discCatId = "0";
		}
		if (c != null) {
			c.close();
		}
		close();
		return discCatId;
		
	}
	
	/**
	 * Like getProductratingDescription, it needs an already open connection and leaves it open.
	 * Returns productcategory_name, or "".
	 */
	public String getProductcategoryDescription(int id){
		String productcategoryDescription="";

		Cursor c = myDataBase.rawQuery("SELECT productcategory_name FROM productcategories WHERE _id = " +id, null);
		if (c != null) {
			c.moveToFirst();
			
		    // Use the cursor to get the current category
		    
		    try {
			productcategoryDescription = c.getString(c.getColumnIndex("productcategory_name"));
			}catch (Exception exc) {
			
				productcategoryDescription="";
			}
		    c.close();
		    
		}

		return productcategoryDescription;
	}
	
	/**
	 * openDataBase is called here without a catch, so an open failure propagates directly. The
	 * connection is closed afterwards, and the method returns vat_name or "".
	 */
	public String getVatcodeDescription(int id){
		 String vatDescription="";
		 
		 openDataBase();

		 Cursor c = myDataBase.rawQuery("SELECT vat_name FROM vatcodes WHERE _id = " +id, null);
		 
		 if (c != null) {
				c.moveToFirst();
				
			    // Use the cursor to get the current vat descriptions
			    
			    try {
			    	vatDescription = c.getString(c.getColumnIndex("vat_name"));
				}catch (Exception exc) {
					
					vatDescription="";
				}
			    
			}
		
		if (c != null) {
			c.close();
		}
		close();
		return vatDescription;
	}
	
	/**
	 * Picks the query by filter. 0 gives the first five active products of the current company by
	 * name, 1 gives all product categories of the company, 2 gives the first five active products
	 * by external code, and 3 gives all product ratings of the company. Any other value returns
	 * null. Needs an open connection and leaves it open for the cursor.
	 */
	public Cursor fetchProducts(int filter, boolean ispromo){ 
		
		Cursor sqlCursor = null;
		
		// The company id comes from the iOrderDelegate singleton and restricts every branch to
		// that company's rows.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
    	
    	String fromtable = PRODUCTS_TABLE;
		
    	if(ispromo){
        	
    		// With ispromo, only products that have a productpromos row are listed, and a product
    		// with several promo rows appears once per row. The category and rating branches
    		// ignore this flag.
    		fromtable = " products JOIN productpromos ON products._id = productpromo_productid ";
    	
    	}
		
		if(filter == 0){
			
			try {
	    		
				// company_id is qualified with products. because productpromos also has a
				// company_id column, which would make the bare name ambiguous in the promo join.
				// The limit "5" keeps the first five rows after sorting by upper-cased name.
				sqlCursor =  myDataBase.query(fromtable, new String[] {
		    		PRODUCT_NAME, "products._id" }, 
	
		    		PRODUCT_STATUS + "=1 AND products." + COMPANY_ID + " = " + idCompany, null, null, null, "UPPER(" + PRODUCT_NAME + ")", "5");
			}
			
			 catch (SQLException sqle) {
				    throw sqle;
				}
		}
		else if(filter == 1){
			
			try {
	    		
				sqlCursor =  myDataBase.query("productcategories", new String[] {
		    		"productcategory_name", "_id" }, 
	
		    		COMPANY_ID + " = " + idCompany, null, null, null, "UPPER(productcategory_name)");
			}
			
			 catch (SQLException sqle) {
				    throw sqle;
				}
			
		}
		else if(filter == 2){	
			try {
	    		
				sqlCursor =  myDataBase.query(fromtable, new String[] {
		    		PRODUCT_EXTCODE, PRODUCT_NAME, 
		    		
		    		"products._id" }, 
	
		    		PRODUCT_STATUS + "=1 AND products." + COMPANY_ID + " = " + idCompany, null, null, null, "UPPER(" + PRODUCT_EXTCODE + ")", "5");
			}
			
			 catch (SQLException sqle) {
				    throw sqle;
				}
			
		}
		else if(filter == 3){	
			
			try {
	    		
				sqlCursor =  myDataBase.query("productratings", new String[] {
		    		"rating_name", "_id" }, 
	
		    		COMPANY_ID + " = " + idCompany, null, null, null, "UPPER(rating_name)");
			}
			
			 catch (SQLException sqle) {
				    throw sqle;
				}
			
		}
		return sqlCursor;
	}

	/**
	 * Soft delete: sets product_status to 2 instead of removing the row, so every query filtering
	 * on status 1 stops showing the product while its costs and list prices stay. Uses the
	 * helper's writable connection, not myDataBase.
	 */
	public void deleteProduct(int id) { 
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues(); 
		
	    cv.put(PRODUCT_STATUS, "2"); 
	 
	     try 
	    {
	         db.update(PRODUCTS_TABLE, cv, PRODUCT_ID + "=?", new String[]{String.valueOf(id)} );  
	    } 
	     
	     catch (SQLException sqle) 
	     { 
	         throw sqle;
	     } 

	    db.close(); 
	    
	}
	
	/**
	 * Sets the category of every product row to 1, through the helper's writable connection.
	 */
	public void updateProductCatForTest() { 
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues(); 
		
	    cv.put(PRODUCT_CATEGORYID, "1"); 
	 
	     try 
	    {
	         db.update(PRODUCTS_TABLE, cv, null, null); 
	    } 
	     
	     catch (SQLException sqle) 
	     { 
	         throw sqle;
	     } 

	    db.close(); 
	    
	}
	
	/**
	 * Returns series_name for the id, or "" when no row matches. After a successful read the
	 * connection stays open; only the failure path and the null-cursor path close it.
	 */
	public String getSerieDescription(int id){
		 
		 String name="";
		 
		 //Open iOrderDb.db
		 
		 try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		Cursor c = myDataBase.rawQuery("SELECT series_name FROM series WHERE _id = " +id, null);
			
		if (c != null) {
				
			c.moveToFirst();
						
		    try {
			    	
			    name = c.getString(c.getColumnIndex("series_name"));
			    
			    c.close();
			    	
				}catch (Exception exc) {
					
					
					close();
					
					name="";
				}
		}
			
		else
		{	
			close();
		}

		return name;
		}
	
	/* Product Related Methods */
	
	public Cursor selectProduct(int id) { 
		
		// Same product and cost columns as selectProductForPdf, without the id and series. Needs
		// an open connection and returns the cursor unread, so an unknown or inactive id gives an
		// empty cursor.
		String SELECT_PRODUCT = "SELECT products.product_name, products.product_extcode, " +
				 "products.product_alternativecode,  products.product_mainunit, products.product_categoryid, " +
				 "products.product_creationdate, products.product_modifieddate, products.product_weight , products.product_ratingid, costs.cost_handlingcost, " +
				 "costs.cost_shipmentcost, costs.cost_standardcost, costs.cost_currentcost, " +
				 "products.product_notes, products.product_vatid, products.product_productimages," +
				 "product_decimalplaces" +
				 " FROM " + PRODUCTS_TABLE + " LEFT JOIN costs ON products._id=costs.cost_productid " + 
				 " WHERE product_status = 1" +
				 " AND products._id = ";
		 
		 try 
		 { 
			 Cursor C = myDataBase.rawQuery(SELECT_PRODUCT + id, null);
			 return C;
		 } 
		 
		 catch (SQLException sqle) 
		 { 
		     throw sqle;
		 }
		 
	} 
	
	/**
	 * Returns list prices whose listprice_extcode does not contain "unit". Together with
	 * selectUnitListprices this splits a product's prices into two disjoint sets, and a NULL
	 * extcode matches neither. Rows written by insertListprices carry the extcode 'extcode' and so
	 * land here.
	 */
	public Cursor selectListprices(int productID) { 
		
		 return myDataBase.query(LISTPRICES_TABLE, new String[] {
		    		LISTPRICE_LISTID,
		    		LISTPRICE_VALUE }, 
		    		"listprice_extcode NOT LIKE '%unit%'" + " AND " + LISTPRICE_PRODUCTID + " = " + productID, null, null, null, 
		    		null);  
	} 
	
	/**
	 * Returns prices whose extcode contains "unit". SQLite's LIKE ignores ASCII case, so "UNIT"
	 * also matches.
	 */
	public Cursor selectUnitListprices(int productID) { 
		
		 return myDataBase.query(LISTPRICES_TABLE, new String[] {
		    		LISTPRICE_LISTID,
		    		LISTPRICE_VALUE }, 
		    		"listprice_extcode LIKE '%unit%'" + " AND " + LISTPRICE_PRODUCTID + " = " + productID, null, null, null, 
		    		null);  
	} 
	
	/**
	 * Reads the images string from an already open connection. With no matching row, getString
	 * throws instead of returning "".
	 */
	public String selectProductImages(int id) { 
		
		 try 
		 { 
			 Cursor C = myDataBase.query(PRODUCTS_TABLE, new String[] {
			    		PRODUCT_PRODUCTIMAGES}, 
			    		PRODUCT_ID + " = " + id, null, null, null, 
			    		null);	 
			 
			 C.moveToFirst();
			 
			 String images = C.getString(C.getColumnIndex(PRODUCT_PRODUCTIMAGES));
			 C.close();
			 return images;
		 } 
		 
		 catch (SQLException sqle) 
		 { 
		     throw sqle;
		 }
		
	} 
	
	/**
	 * Empties productpromos, then inserts one promo row for product 272 on list 2, with value
	 * 18.53 and company 1, through the helper's writable connection.
	 */
	public void testInsertPromoValue(){
		
		 try 
		 {
		 SQLiteDatabase db = getWritableDatabase(); 
		 
		 db.delete("productpromos", null, null);
		 
		 ContentValues cv = new ContentValues(); 
		 
		 cv.put("productpromo_productid", "272"); 
		 cv.put("productpromo_listid", "2");
		 cv.put("productpromo_value", "18.53");
		 cv.put("company_id", "1");
		 
		  db.insert("productpromos", null, cv);
		 
		  db.close();
		 }
		 catch (SQLException sqle) 
		 { 
		     throw sqle;
		 }
	}
	
	/**
	 * Empties canvas and inserts one row: list 1, category 1, 5 requested, 2 free, company 1. For
	 * a product of category 1, selectCanvas with list 1 then returns that row.
	 */
	public void testInsertCanvas(){
		
		 try 
		 {
		 SQLiteDatabase db = getWritableDatabase(); 
		 
		 db.delete("canvas", null, null);
		 
		 ContentValues cv = new ContentValues(); 
		 		 
		 cv.put("canvas_listid", "1");
		 cv.put("canvas_requestedqty", "5");
		 cv.put("canvas_freeqty", "2");
		 cv.put("canvas_productcategoryid", "1");
		 cv.put("company_id", "1");
		 
		  db.insert("canvas", null, cv);
		 
		  db.close();
		 }
		 catch (SQLException sqle) 
		 { 
		     throw sqle;
		 }
	}
	
	/**
	 * Empties listdiscounts and inserts a value of 10 for product 1 on list 1, company 1.
	 */
	public void testInsertListDiscounts(){
		
		 try 
		 {
		 SQLiteDatabase db = getWritableDatabase(); 
		 
		 db.delete("listdiscounts", null, null);
		 
		 ContentValues cv = new ContentValues(); 
		 
		 cv.put("listdiscount_productid", "1"); 
		 cv.put("listdiscount_listid", "1");
		 cv.put("listdiscount_value", "10");
		 cv.put("company_id", "1");
		 
		  db.insert("listdiscounts", null, cv);
		 
		  db.close();
		 }
		 catch (SQLException sqle) 
		 { 
		     throw sqle;
		 }
	}
	
	/**
	 * Always returns null, so callers must handle a null cursor.
	 */
	public Cursor selectPromoValuesForProduct(int productID){
		
		return null;
		
	}
	
	/**
	 * Returns the first five active products in the category by name, optionally limited to
	 * products with promo rows. Unlike fetchProducts, there is no company filter here. Needs an
	 * open connection.
	 */
	public Cursor fetchProductsByCategory(int id, boolean ispromo) { 
		
		String fromtable = PRODUCTS_TABLE;	    	
    	if(ispromo)
    	{    	
    		fromtable = " products JOIN productpromos ON products._id = productpromo_productid ";
    	}
		
		 try 
		 { 
			 return myDataBase.query(fromtable, new String[] {
				    		PRODUCT_NAME, "products._id" }, 
				    		PRODUCT_STATUS + "=1 AND " + PRODUCT_CATEGORYID + " = " + id, null, null, null, "UPPER("+PRODUCT_NAME+")", "5");  
				 
				 
			 } 
			 
			 catch (SQLException sqle) 
			 { 
			     throw sqle;
			 }
		 
	} 
	
	/**
	 * Works like fetchProductsByCategory but filters on the rating id.
	 */
	public Cursor fetchProductsByRating(int id, boolean ispromo) { 
		
		String fromtable = PRODUCTS_TABLE;	    	
    	if(ispromo)
    	{    	
    		fromtable = " products JOIN productpromos ON products._id = productpromo_productid ";
    	}
		
		 try 
		 { 
			 return myDataBase.query(fromtable, new String[] {
				    		PRODUCT_NAME, "products._id" }, 
				    		PRODUCT_STATUS + "=1 AND " + PRODUCT_RATINGID + " = " + id, null, null, null, "UPPER("+PRODUCT_NAME+")", "5");  
				 
				 
			 } 
			 
			 catch (SQLException sqle) 
			 { 
			     throw sqle;
			 }
		 
	} 
	
	/**
	 * Each inner list holds the list id at index 0 and the price at index 1. Entries with an empty
	 * price or exactly "0" are skipped, while "0.0" is still inserted. Uses myDataBase without
	 * opening it, so it must follow insertProduct or updateProduct, and it closes the connection
	 * at the end.
	 */
	public void insertListprices(ArrayList<ArrayList<String>> listprices, int productID){
		
		ContentValues cv = new ContentValues();
		
		for(int x = 0; x < listprices.size(); x++){
			
			ArrayList<String> eachListPrice = listprices.get(x);
			
			cv.put(LISTPRICE_PRODUCTID, productID); 
			cv.put(LISTPRICE_LISTID, eachListPrice.get(0));
			cv.put(LISTPRICE_VALUE, eachListPrice.get(1));
			
			if(eachListPrice.get(1).length() > 0){
				
				if(!eachListPrice.get(1).equals("0")){
					
					// Example: productID 7 with entry ["3", "12.50"] gives VALUES
					// ('extcode',7,3,12.5), because Float's string form drops the trailing zero.
					// Non-numeric text throws NumberFormatException before any SQL runs for that
					// entry.
					String query = "INSERT into listprices " +
							"(listprice_extcode," +
							"listprice_productid," + 
							"listprice_listid," +
							"listprice_value) VALUES (" +
							"'extcode'," +
							productID + "," +
							Integer.parseInt(eachListPrice.get(0)) + "," +
							Float.parseFloat(eachListPrice.get(1)) + ")";
					  
					try{
								  
						myDataBase.execSQL(query);
					}
					
					catch (SQLException e) {
					   			    
						throw e;
					}
				}
			}
		
		}
		
		close();
		
	}
	
	/**
	 * Expects at least 16 strings. Indices 0 to 11 are product fields in the order put below; 12
	 * to 15 are handling, shipment, standard and current cost. Opens the connection and leaves it
	 * open for insertListprices.
	 */
	public int insertProduct(ArrayList<String> details){
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
    	
    	openDataBase();
		
		ContentValues cv = new ContentValues(); 
		
	    cv.put(PRODUCT_NAME, details.get(0));
	    cv.put(PRODUCT_EXTCODE, details.get(1));
	    cv.put(PRODUCT_ALTERNATIVECODE, details.get(2));
	    cv.put(PRODUCT_MAINUNIT, details.get(3));
	    cv.put(PRODUCT_CATEGORYID, details.get(4));
	    cv.put(PRODUCT_CREATIONDATE, details.get(5));
	    cv.put(PRODUCT_MODIFIEDDATE, details.get(6));
	    cv.put(PRODUCT_WEIGHT, details.get(7));
	    cv.put(PRODUCT_RATINGID, details.get(8));
	    cv.put(PRODUCT_VATID, details.get(9));
	    cv.put(PRODUCT_DECIMALPLACES, details.get(10));
	    cv.put(PRODUCT_NOTES, details.get(11));
	    cv.put(PRODUCT_STATUS, "1");
	    cv.put(COMPANY_ID, idCompany);
	    	
	    	// New rows get status 1 and the current company id, so they appear in the
	    	// active-product queries at once.
	    	myDataBase.insert(PRODUCTS_TABLE, null, cv);
	    	
	    	//Get ID of the last inserted product
			Cursor lastrowcursor = myDataBase.rawQuery("SELECT last_insert_rowid()", null);
			
			// last_insert_rowid is tracked per connection, so reading it right after the insert on
			// the same handle yields this product's id.
			lastrowcursor.moveToFirst();
			
			int productID = lastrowcursor.getInt(0);
			lastrowcursor.close();
	    
		//Re-use ContentValues to Insert product costs into db
		cv.clear();
		
		// The costs row links to the product through cost_productid. The new id must be known
		// first, which is why the costs insert follows the product insert.
		cv.put(COST_PRODUCTID, productID);
		cv.put(COST_HANDLINGCOST, details.get(12));
	    cv.put(COST_SHIPMENTCOST, details.get(13));
	    cv.put(COST_STANDARDCOST, details.get(14));
	    cv.put(COST_CURRENTCOST, details.get(15));
	    	
	    	myDataBase.insert(COSTS_TABLE, null, cv);
	    
	    return productID;
	}
	
	/**
	 * Uses the same 16-string layout as insertProduct. Opens the connection and leaves it open.
	 */
	public void updateProduct(ArrayList<String> details, int ProductID){
		
		openDataBase();
		
		ContentValues cv = new ContentValues();
		
		cv.put(PRODUCT_NAME, details.get(0));
	    cv.put(PRODUCT_EXTCODE, details.get(1));
	    cv.put(PRODUCT_ALTERNATIVECODE, details.get(2));
	    cv.put(PRODUCT_MAINUNIT, details.get(3));
	    cv.put(PRODUCT_CATEGORYID, details.get(4));
	    cv.put(PRODUCT_CREATIONDATE, details.get(5));
	    cv.put(PRODUCT_MODIFIEDDATE, details.get(6));
	    cv.put(PRODUCT_WEIGHT, details.get(7));
	    cv.put(PRODUCT_RATINGID, details.get(8));
	    cv.put(PRODUCT_VATID, details.get(9));
	    cv.put(PRODUCT_DECIMALPLACES, details.get(10));
	    cv.put(PRODUCT_NOTES, details.get(11));
	    
 
	     myDataBase.update(PRODUCTS_TABLE, cv, PRODUCT_ID + "=?", new String[]{String.valueOf(ProductID)} );  
	     
	     cv.clear();
	     
	     
		
		cv.put(COST_HANDLINGCOST, details.get(12));
	    cv.put(COST_SHIPMENTCOST, details.get(13));
	    cv.put(COST_STANDARDCOST, details.get(14));
	    cv.put(COST_CURRENTCOST, details.get(15));
	    		
	    	// This is an update, not an insert: if the product has no costs row, nothing changes.
	    	myDataBase.update(COSTS_TABLE, cv, COST_PRODUCTID + "=?", new String[]{String.valueOf(ProductID)} ); 
	    
	    // Removes all list prices of the product, so insertListprices must follow to write the new
	    // set. Without it, the product is left with no prices.
	    myDataBase.delete(LISTPRICES_TABLE, LISTPRICE_PRODUCTID + "=?", new String[]{String.valueOf(ProductID)});
	     
	     
	}
	
	/**
	 * Returns every products column for the id. The connection stays open for the cursor and is
	 * closed only if the query throws.
	 */
	public Cursor selectProductForXmlProduct(int id) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(PRODUCTS_TABLE, null, PRODUCT_ID + " = " + id, null, null, null, null);           
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	} 
	
	/**
	 * Returns every costs column for rows linked to the product; connection handling is the same
	 * as selectProductForXmlProduct.
	 */
	public Cursor selectCostsForXmlProduct(int id) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(COSTS_TABLE, null, COST_PRODUCTID + " = " + id, null, null, null, null);           
			 
			 return c;
		 }
		 catch (SQLException sqle)  
		 { 
			 close();
		     throw sqle;
		 }
		 
	} 
	
	/**
	 * Replaces one product's images string and closes the connection.
	 */
	public void updateProductImages(String newGallery, int ProductID){
		
		openDataBase();
		
		ContentValues cv = new ContentValues();
		
		cv.put(PRODUCT_PRODUCTIMAGES, newGallery);
		
		try{
		 
			myDataBase.update(PRODUCTS_TABLE, cv, PRODUCT_ID + " = " + ProductID, null);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		
		close();
		
	}
	
	/**
	 * Returns all products ordered by id, including soft-deleted ones since there is no status
	 * filter. The caller closes the cursor and the connection.
	 */
	public Cursor selectProductsForExport() { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(PRODUCTS_TABLE, null, null, null, null, null, PRODUCT_ID);           
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	} 
	
	/**
	 * Returns all list price rows ordered by id, with the connection left open for the cursor.
	 */
	public Cursor selectListpricesForExport() { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(LISTPRICES_TABLE, null, null, null, null, null, LISTPRICE_ID);           
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	} 
	
	/**
	 * Returns all costs rows ordered by id, with the connection left open for the cursor.
	 */
	public Cursor selectCostsForExport() { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(COSTS_TABLE, null, null, null, null, null, COST_ID);           
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	}
	
	/**
	 * Returns all product-supplier links ordered by id, with the connection left open for the
	 * cursor.
	 */
	public Cursor selectProductSuppliersForExport() { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(PRODUCTSUPPLIERS_TABLE, null, null, null, null, null, PRODUCTSUPPLIER_ID);           
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	}
	
	/**
	 * Returns all productstocks rows ordered by their "_id" column.
	 */
	public Cursor selectProductStocksForExport() { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		 try 
		 { 
			 Cursor c = myDataBase.query(PRODUCTSTOCKS_TABLE, null, null, null, null, null, ID); 
			 
			 return c;
		 }
		 catch (SQLException sqle) 
		 {
			 close();
		     throw sqle;
		 }
		 
	}
	
	/**
	 * Deletes every products row and closes the connection even when the delete throws.
	 * insertProductsForImport then refills the table one record per call.
	 */
	public void deleteProductsForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete(PRODUCTS_TABLE, null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Empties productpromos ahead of insertProductPromosForImport, and closes the connection on
	 * both paths.
	 */
	public void deleteProductPromosForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete("productpromos", null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Copies one record into productpromos. Each tag serves as both the key into data and the
	 * column name, except productpromo_id, which maps to _id. Opens on each call and closes in
	 * finally.
	 */
	public void insertProductPromosForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("productpromo_id")){
				 
				 // An empty id is left out so SQLite assigns the row id. A tag missing from data
				 // makes get return null, and length then throws.
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put("_id", data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert("productpromos", null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	/**
	 * Empties productstocks ahead of insertProductStocksForImport.
	 */
	public void deleteProductStocksForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete(PRODUCTSTOCKS_TABLE, null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Empties productsuppliers ahead of insertProductSuppliersForImport.
	 */
	public void deleteProductSuppliersForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete(PRODUCTSUPPLIERS_TABLE, null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Empties costs ahead of insertCostsForImport.
	 */
	public void deleteCostsForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete(COSTS_TABLE, null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Empties listprices ahead of insertListpricesForImport.
	 */
	public void deleteListpricesForImport(){
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		 
		try
		{
			myDataBase.delete(LISTPRICES_TABLE, null, null);
			
			close();
		}
		
		catch(SQLException sqle){
			
			close();
			 
			throw sqle;
			 
		}
		    
		
	}
	
	/**
	 * Follows the same pattern for products, with product_id mapped to _id. Example: tags
	 * {"product_id","product_name"} with values "" and "Bolt" insert a row with only product_name
	 * set and an id assigned by SQLite.
	 */
	public void insertProductsForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("product_id")){
				 
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put(PRODUCT_ID, data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert(PRODUCTS_TABLE, null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	/**
	 * Follows the same pattern for costs, with cost_id mapped to _id.
	 */
	public void insertCostsForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("cost_id")){
				 
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put(COST_ID, data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert(COSTS_TABLE, null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	/**
	 * Follows the same pattern for listprices, with listprice_id mapped to _id.
	 */
	public void insertListpricesForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("listprice_id")){
				 
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put(LISTPRICE_ID, data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert(LISTPRICES_TABLE, null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	/**
	 * Returns the company's active products in a category, sorted by upper-cased name, plus a
	 * listprice column holding each product's price in the given list.
	 */
	public Cursor selectProductsByCategoryForPopup(int catID, int listid) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
		
		 try 
		 { 
			 // The correlated subquery yields NULL for a product with no price in the list, and
			 // SQLite takes the first matching row when there are several.
			 return myDataBase.query(PRODUCTS_TABLE, new String[] {
					 
					 	PRODUCT_ID,
					 	PRODUCT_NAME, 
					 	PRODUCT_EXTCODE, 
					 	PRODUCT_DECIMALPLACES,
					 	PRODUCT_CATEGORYID,
					 	PRODUCT_SERIESID,
					 	"(SELECT " + LISTPRICE_VALUE + " FROM " + LISTPRICES_TABLE + " WHERE " + LISTPRICE_LISTID + " = " + listid + 
				    		" AND " + LISTPRICE_PRODUCTID + " = " + PRODUCTS_TABLE + "." + PRODUCT_ID + ") as listprice"}, 
				   
				    		PRODUCT_STATUS + " = 1 AND " + COMPANY_ID + " = " + idCompany + " AND " + PRODUCT_CATEGORYID + " = " + catID, null, null, null, "UPPER("+PRODUCT_NAME+")");  
				 
			 } 
			 
			 catch (SQLException sqle) 
			 { 
			     throw sqle;
			 }
		 
	}
	
	/**
	 * Works like selectProductsByCategoryForPopup but filters on the rating id.
	 */
	public Cursor selectProductsByRatingForPopup(int ratID, int listid) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
		
		 try 
		 { 
			 return myDataBase.query(PRODUCTS_TABLE, new String[] {
					 	PRODUCT_ID,
					 	PRODUCT_NAME, 
					 	PRODUCT_EXTCODE, 
					 	PRODUCT_DECIMALPLACES,
					 	PRODUCT_CATEGORYID,
					 	PRODUCT_SERIESID,
					 	
					 	"(SELECT " + LISTPRICE_VALUE + " FROM " + LISTPRICES_TABLE + " WHERE " + LISTPRICE_LISTID + " = " + listid + 
				    		" AND " + LISTPRICE_PRODUCTID + " = " + PRODUCTS_TABLE + "." + PRODUCT_ID + ") as listprice"}, 
				   
				    PRODUCT_STATUS + " = 1 AND " + COMPANY_ID + " = " + idCompany + " AND " + PRODUCT_RATINGID + " = " + ratID, null, null, null, "UPPER("+PRODUCT_NAME+")");  
				 
			 } 
			 
			 catch (SQLException sqle) 
			 { 
			     throw sqle;
			 }
		 
	}
	
	/**
	 * The supplier id is bound as a selection argument. The selected id is qualified with
	 * products. because productsuppliers has its own _id column.
	 */
	public Cursor selectProductsBySupplierForPopup(int ratID, int listid) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
		
		 try 
		 { 
			 // The join is limited to links with the given supplier, so a product appears once
			 // per such link.
			 return myDataBase.query(PRODUCTS_TABLE + " JOIN " + PRODUCTSUPPLIERS_TABLE +  
					 " ON " + PRODUCTS_TABLE + "." + PRODUCT_ID + 
					 " = " + PRODUCTSUPPLIERS_TABLE + "." + PRODUCTSUPPLIER_PRODUCTID, 
					 
					 new String[] {
					 	PRODUCTS_TABLE + "."+PRODUCT_ID,
					 	PRODUCT_NAME, 
					 	PRODUCT_EXTCODE, 
					 	PRODUCT_DECIMALPLACES,
					 	PRODUCT_CATEGORYID,
					 	PRODUCT_SERIESID,
					 	"(SELECT " + LISTPRICE_VALUE + " FROM " + LISTPRICES_TABLE + " WHERE " + LISTPRICE_LISTID + " = " + listid + 
				    		" AND " + LISTPRICE_PRODUCTID + " = " + PRODUCTS_TABLE + "." + PRODUCT_ID + ") as listprice"}, 
				   
				    PRODUCT_STATUS + " = 1 AND " + COMPANY_ID + " = " + idCompany + " AND " + PRODUCTSUPPLIER_SUPPLIERID + " = ?", new String[] { String.valueOf(ratID) }, null, null, "UPPER("+PRODUCT_NAME+")");  
				 
			 } 
			 
			 catch (SQLException sqle) 
			 { 
			     throw sqle;
			 }
		 
	}
	
	/**
	 * Returns all the company's active products with their price in the given list, sorted by
	 * name.
	 */
	public Cursor selectProductsForPopup(int listid) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
    	
    	
		
		 try 
		 { 
			 return myDataBase.query(PRODUCTS_TABLE, new String[] {
					 
					 	PRODUCT_ID,
					 	PRODUCT_NAME, 
					 	PRODUCT_EXTCODE, 
					 	PRODUCT_DECIMALPLACES,
					 	PRODUCT_CATEGORYID,
					 	PRODUCT_SERIESID,
					 	"(SELECT " + LISTPRICE_VALUE + " FROM " + LISTPRICES_TABLE + " WHERE " + LISTPRICE_LISTID + " = " + listid + 
				    		" AND " + LISTPRICE_PRODUCTID + " = " + PRODUCTS_TABLE + "." + PRODUCT_ID + ") as listprice"}, 
				   
				    		PRODUCT_STATUS + " = 1 AND " + COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+PRODUCT_NAME+")");  
				 
			 } 
			 
			 catch (SQLException e) 
			 { 
			     throw e;
			 }
		 
	}
	
	/**
	 * Same columns and filter as selectProductsForPopup, but sorted by upper-cased external code.
	 */
	public Cursor selectProductsByExtcodeForPopup(int listid) { 
		
		try {
		    openDataBase();
		} catch (SQLException sqle) {
		    throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
		
			 Cursor c =  myDataBase.query(PRODUCTS_TABLE, new String[] {
					 	PRODUCT_ID,
					 	PRODUCT_NAME, 
					 	PRODUCT_EXTCODE, 
					 	PRODUCT_DECIMALPLACES,
					 	PRODUCT_CATEGORYID,
					 	PRODUCT_SERIESID,
					 	"(SELECT " + LISTPRICE_VALUE + " FROM " + LISTPRICES_TABLE + " WHERE " + LISTPRICE_LISTID + " = " + listid + 
				    		" AND " + LISTPRICE_PRODUCTID + " = " + PRODUCTS_TABLE + "." + PRODUCT_ID + ") as listprice"}, 
				   
				    PRODUCT_STATUS + " = 1 AND " + COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+PRODUCT_EXTCODE+")");
					 
			 return c;
			 	
	}
	
	/**
	 * Follows the import pattern for productstocks, with productstock_id mapped to the "_id"
	 * column.
	 */
	public void insertProductStocksForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("productstock_id")){
				 
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put(ID, data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert(PRODUCTSTOCKS_TABLE, null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	/**
	 * Follows the import pattern for productsuppliers, with productsupplier_id mapped to _id.
	 */
	public void insertProductSuppliersForImport(HashMap<String, String> data, String[] tags){
		
		 try {
			    openDataBase();
			} catch (SQLException sqle) {
			    throw sqle;
			}
		 
		 ContentValues cv = new ContentValues();
		 
		 try{
		 for(int x=0; x < tags.length; x++){
			 
			 if(tags[x].equals("productsupplier_id")){
				 
				 if(data.get(tags[x]).length() > 0){
					 
					 cv.put(PRODUCTSUPPLIER_ID, data.get(tags[x]));
				 }
			 }
			 else{
				 
				 cv.put(tags[x], data.get(tags[x]));
			 }
		 }
		
		 try{

			myDataBase.insert(PRODUCTSUPPLIERS_TABLE, null, cv);
		}
		
		catch(SQLException sqle){ 
		    throw sqle;
		}
		}
		finally{
		close();
		}

	}
	
	
	/**
	 * Table and column names, brought into the outer class by the static import at the top. ID,
	 * PRODUCT_ID, COST_ID, LISTPRICE_ID and PRODUCTSUPPLIER_ID all name the same "_id" column.
	 */
	static class ProductsMetaData 
    { 
     
		// Products table constants
	    static final String PRODUCTS_TABLE = "products"; 
	    /**
	     * Used as the key column of productstocks in the export order and the import id mapping.
	     */
	    static final String ID = "_id"; 
	    static final String PRODUCT_ID = "_id"; 
	    static final String PRODUCT_NAME = "product_name"; 
	    static final String PRODUCT_EXTCODE = "product_extcode"; 
	    static final String PRODUCT_ALTERNATIVECODE = "product_alternativecode"; 
	    static final String PRODUCT_MAINUNIT = "product_mainunit"; 
	    static final String PRODUCT_CATEGORYID = "product_categoryid"; 
	    static final String PRODUCT_CREATIONDATE = "product_creationdate"; 
	    static final String PRODUCT_MODIFIEDDATE = "product_modifieddate"; 
	    static final String PRODUCT_WEIGHT = "product_weight"; 
	    static final String PRODUCT_RATINGID = "product_ratingid"; 
	    static final String PRODUCT_NOTES = "product_notes"; 
	    static final String PRODUCT_VATID= "product_vatid"; 
	    static final String PRODUCT_PRODUCTIMAGES= "product_productimages"; 
	    static final String PRODUCT_STATUS= "product_status";
	    static final String PRODUCT_DECIMALPLACES= "product_decimalplaces";
	    static final String PRODUCT_SERIESID= "product_seriesid";
	    
	    /**
	     * This column exists in products and also in productpromos, which is why the promo joins
	     * prefix it with the table name.
	     */
	    static final String COMPANY_ID = "company_id";
	    
	    // Costs table constants 
	    
	    static final String COSTS_TABLE = "costs"; 
	    static final String COST_ID = "_id"; 
	    static final String COST_PRODUCTID = "cost_productid"; 
	    static final String COST_HANDLINGCOST = "cost_handlingcost"; 
	    static final String COST_SHIPMENTCOST = "cost_shipmentcost"; 
	    static final String COST_STANDARDCOST = "cost_standardcost"; 
	    static final String COST_CURRENTCOST = "cost_currentcost"; 
	    
	    // Related articles constants 
	    static final String PRODUCTRELATED_MAINPRODUCTID = "productrelated_mainproductid"; 
	    static final String PRODUCTRELATED_RELATEDPRODUCTID = "productrelated_relatedproductid"; 
	    static final String PRODUCTRELATED_EXTCODE = "productrelated_extcode"; 
	    
	    // Listprices contants
	    static final String LISTPRICES_TABLE = "listprices"; 
	    static final String LISTPRICE_ID = "_id"; 
	    static final String LISTPRICE_PRODUCTID = "listprice_productid"; 
	    static final String LISTPRICE_LISTID = "listprice_listid"; 
	    static final String LISTPRICE_VALUE = "listprice_value";
	    static final String LISTPRICE_EXTCODE = " listprice_extcode";
	    
	    // Product Stocks contants
	    static final String PRODUCTSTOCKS_TABLE = "productstocks"; 
	    static final String STOCK_ID = "stock_id"; 
	    static final String STOCK_PRODUCTID = "stock_productid"; 
	    static final String STOCK_WAREHOUSEID = "stock_warehouseid"; 
	    static final String STOCK_VALUE = "stock_value"; 
	    
	    // Product Suppliers contants
	    static final String PRODUCTSUPPLIERS_TABLE = "productsuppliers"; 
	    static final String PRODUCTSUPPLIER_ID = "_id"; 
	    static final String PRODUCTSUPPLIER_PRODUCTID = "productsupplier_productid"; 
	    static final String PRODUCTSUPPLIER_SUPPLIERID = "productsupplier_supplierid"; 
	    static final String PRODUCTSUPPLIER_CODE = "productsupplier_code"; 
	    static final String PRODUCTSUPPLIER_PRICE = "productsupplier_price";

} 
	
	
}
