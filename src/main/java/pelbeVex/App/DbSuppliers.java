/*
 * Reads and writes supplier rows in the app's shared SQLite database file and turns ids stored in
 * those rows into display names from related lookup tables. Two connection paths exist side by
 * side. openDataBase opens a private handle kept in myDataBase, which the export, address, lookup,
 * fetch and import methods use. The insert, update and delete methods use the handle that
 * getWritableDatabase provides, and close() releases both. The lookup and fetch methods never open
 * the database themselves, so a caller must call openDataBase first and keep it open while reading
 * their cursors.
 */
package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DbSuppliers extends SQLiteOpenHelper{
	


    /**
     * File name shared with DbVatcodes, so both helpers open the same database file.
     */
    private static String DB_NAME = "iOrderDb.db";

    /**
     * Private handle set by openDataBase, separate from the one the SQLiteOpenHelper base class
     * caches for getWritableDatabase; it stays null until openDataBase runs.
     */
    private SQLiteDatabase myDataBase; 

    public final Context myContext;

    public DbSuppliers(Context context) {
    	// Version 1 is passed to the base class; onUpgrade is empty, so raising the version would
    	// run no migration.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;	
    }
	
    /**
     * Constants for the Suppliers Table
     */
	public static class SuppliersMetaData {
        static final String ID = "_id";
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
        static final String SUPPLIER_RATING = "supplier_ratingid";
        static final String SUPPLIER_VATCODE = "supplier_vatcode";
        static final String SUPPLIER_MAINSTREET = "supplier_mainstreet";
        static final String SUPPLIER_MAINCITY = "supplier_maincity";
        static final String SUPPLIER_MAINSTATE = "supplier_mainstate";
        static final String SUPPLIER_MAINZIP = "supplier_mainzip";
        static final String SUPPLIER_MAINCOUNTRY = "supplier_maincountryid";
        static final String SUPPLIER_MAINSHIPMETHOD = "supplier_mainshipmethodid";
        static final String SUPPLIER_NOTES = "supplier_notes";
        static final String SUPPLIER_STATUS = "supplier_status";
        static final String COMPANY_ID = "company_id";
        /**
         * Table name used by every supplier query in this class; the lookup tables are named
         * inline in their own queries.
         */
        static final String SUPPLIERS_TABLE = "suppliers";
    }

	/**
	 * helpers for select from other tables
	 */
  	public Cursor selectForExport() {
    	// Opens the private handle and returns every supplier row of every company, ordered by
    	// _id. The database is left open because the cursor reads from it, and only a failing
    	// query closes it here.
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	try {
    		Cursor c = myDataBase.query(SuppliersMetaData.SUPPLIERS_TABLE, null, null, null, null, null,
            		SuppliersMetaData.ID);
    		return c;
        }catch(SQLException sqle){
        	close();
        	throw sqle;
        }
    }
    
    /**
     * Returns the id, the name and the five address columns for all suppliers, with no status or
     * company filter and no ordering; the database stays open for the cursor.
     */
    public Cursor selectSupplierAddresses(){
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	
    	Cursor c = myDataBase.rawQuery(
    			"SELECT "+
    					SuppliersMetaData.ID+", "+
        				SuppliersMetaData.SUPPLIER_NAME+", "+
    					SuppliersMetaData.SUPPLIER_MAINCITY+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINSTREET+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINZIP+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINSTATE+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINCOUNTRY+
    	        	" FROM "+
    	        			SuppliersMetaData.SUPPLIERS_TABLE
    			, null
    			);
    	
    	return c;
    }
    
    /**
     * Builds one address line from the supplier row whose _id equals custID, turning the stored
     * country id into a name through getCountryDescription.
     */
    public String selectSupplierAddress(int custID){
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	
    	// Each part is appended with a leading space, so city A, street B, zip C, state D and
    	// country name E give " A B C D E", which starts with a space.
    	String address = "";
    	
    	Cursor c = myDataBase.rawQuery(
    			"SELECT "+
    					SuppliersMetaData.SUPPLIER_MAINCITY+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINSTREET+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINZIP+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINSTATE+", "+
    	        		SuppliersMetaData.SUPPLIER_MAINCOUNTRY+
    	        	" FROM "+
    	        			SuppliersMetaData.SUPPLIERS_TABLE+
    	        	" WHERE "+SuppliersMetaData.ID+" = "+ custID
    			, null
    			);
		
    	if(c!=null){
			// If no row matches, moveToFirst returns false and the first getString throws, which
			// sends control to the catch below.
			c.moveToFirst();
			
			try{
				address += " "+c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINCITY));
				address += " "+c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINSTREET));
				address += " "+c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINZIP));
				address += " "+c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINSTATE));
				address += " "+getCountryDescription(c.getInt(c.getColumnIndex(SuppliersMetaData.SUPPLIER_MAINCOUNTRY)));
				// the country lookup needs the database, so close it only afterwards
				close();
			    c.close();
			}catch(Exception e){
				// Any failure, including a missing row or column, releases both handles and
				// returns an empty string rather than a partial address.
				close();
				c.close();
				address = "";
			}
		}else{
			address = "";
		}
    	
    	return address;
    }
    
    /**
     * Returns the name of the supplier with the given _id, or an empty string when no row matches
     * and the read in the try block throws.
     */
    public String getSupplierDescription(int id){
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	
    	String desc;
    	Cursor c = myDataBase.rawQuery("SELECT supplier_name FROM suppliers WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();
    		
    		try{
    			close();
    		    desc = c.getString(c.getColumnIndex(SuppliersMetaData.SUPPLIER_NAME));
    		    c.close();
    		}catch(Exception e){
    			close();
    			c.close();
    			desc = "";
    		}
    	}else{
    		desc = "";
    	}
    	
    	return desc;
    }
    
    /**
     * Opens the file read-write without the create flag, so this throws SQLException when the file
     * does not exist; each call replaces myDataBase with a new handle.
     */
    public void openDataBase() throws SQLException {
    	//Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

	/**
	 * Closes the private handle, if one was opened, and then the base class's cached handle, so
	 * one call releases both connection paths.
	 */
	@Override
	public synchronized void close() {
		    if(myDataBase != null)
		    	myDataBase.close();
		    super.close();
	}
	
	/**
	 * onCreate is empty, so this helper never builds tables; the file and its tables must already
	 * exist at the path getDatabasePath gives for DB_NAME.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * The description lookups from here on share one pattern. Each queries myDataBase, which must
	 * already be open, and reads the name column of the row whose _id matches. Each returns an
	 * empty string when no row matches and leaves the database open, so several lookups can run in
	 * a row.
	 */
	public String getCategoryDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT suppliercategory_name FROM suppliercategories WHERE _id = "+id, null);
    	if(c!=null){
    		// When no row matches, moveToFirst fails and getString throws; the empty catch keeps
    		// the default empty string.
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("suppliercategory_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getCurrencyDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT currency_name FROM currencies WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("currency_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getVatDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT vat_name FROM vatcodes WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("vat_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getListDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT list_name FROM lists WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("list_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getPaymentDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT paymenttherm_name FROM paymenttherms WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("paymenttherm_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getRatingDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT rating_name FROM supplierratings WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("rating_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	/**
	 * selectSupplierAddress calls this while its handle is still open, before closing it.
	 */
	public String getCountryDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT country_name FROM countries WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("country_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	public String getShipmethodDescription(int id){
    	String desc = "";
    	Cursor c = myDataBase.rawQuery("SELECT shipmethod_name FROM shipmethods WHERE _id = "+id, null);
    	if(c!=null){
    		c.moveToFirst();

    		try{
    		    desc = c.getString(c.getColumnIndex("shipmethod_name"));
    		}catch(Exception e){}
    		c.close();
    	}
    	
    	return desc;
    }
	
	/**
	 * 
	 * Fetches all suppliers
	 * matching the search filters
	 * 
	 */
	public Cursor fetchSuppliers(int filter) {
		/**
		 * filter can have the following values
		 * 0 - suppliers in alphabetic order
		 * 1 - supplier categories
		 * 2 - suppliers by external code
		 * 3 - supplier ratings
		 */
		Cursor cursor = null;	
		
		// The company id comes from the app-wide singleton and limits every query in this method
		// to the current company's rows.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
		
		// Filter 0 returns at most 5 active suppliers (status 1), sorted case-insensitively by
		// name.
		if(filter == 0){
			try{
			           cursor = myDataBase.query(
			        		  SuppliersMetaData.SUPPLIERS_TABLE, new String[] {SuppliersMetaData.SUPPLIER_NAME,SuppliersMetaData.ID },  
			        		  SuppliersMetaData.SUPPLIER_STATUS+"="+"1"+" AND "+SuppliersMetaData.COMPANY_ID+" = "+idCompany, null,
					          null,
							  null,
							  "UPPER("+SuppliersMetaData.SUPPLIER_NAME+")",
							  "5"
			        		);
		        }catch(SQLException sqle){
			        throw sqle;
		        }			
		}else if(filter == 1){
			// Filter 1 queries the category table instead of suppliers, with no row limit, so the
			// cursor holds category names and ids.
			try{
			           cursor = myDataBase.query(
			        		  "suppliercategories", new String[] {"suppliercategory_name","_id" },  
			        		  "company_id = "+idCompany, null,
					          null,
							  null,
							  "UPPER(suppliercategory_name)"
 			        		);
		        }catch(SQLException sqle){
			        throw sqle;
		        }			
		}else if(filter == 2){
			try{
		           // Filter 2 returns at most 5 active suppliers sorted case-insensitively by
		           // external code, with the code, name and id columns.
		           cursor = myDataBase.query(
		        		  SuppliersMetaData.SUPPLIERS_TABLE, new String[] {SuppliersMetaData.SUPPLIER_EXTCODE,SuppliersMetaData.SUPPLIER_NAME, SuppliersMetaData.ID },  
		        		  SuppliersMetaData.SUPPLIER_STATUS+"="+"1"+" AND "+SuppliersMetaData.COMPANY_ID+" = "+idCompany, null,
				          null,
						  null,
						  "UPPER("+SuppliersMetaData.SUPPLIER_EXTCODE+")",
						  "5"
		        		);
	        }catch(SQLException sqle){
		        throw sqle;
	        }			
		}else if(filter == 3){
			try{
			           // Filter 3 queries the rating table, with no row limit, returning rating
			           // names and ids.
			           cursor = myDataBase.query(
			        		  "supplierratings", new String[] {"rating_name","_id" },  
			        		  "company_id = "+idCompany, null,
					          null,
							  null,
							  "UPPER(rating_name)"
			        		);
		        }catch(SQLException sqle){
			        throw sqle;
		        }			
		}
		
        // A filter outside 0 to 3 skips every branch and returns null; every branch reads
        // myDataBase, which must already be open.
        return cursor;
     
    }
	
	/**
	 * 
	 *  Fetch suppliers by category
	 * 
	 */
	public Cursor fetchSuppliersByCategory(int id) {
		
		// Returns active suppliers of the current company whose category column equals id, sorted
		// case-insensitively by name and capped at 5 rows; myDataBase must be open.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
		
		try{
		           Cursor cursor = myDataBase.query(
					        		  SuppliersMetaData.SUPPLIERS_TABLE, new String[] {SuppliersMetaData.SUPPLIER_NAME,SuppliersMetaData.ID },  
					        		  SuppliersMetaData.SUPPLIER_STATUS+"=1 AND "+SuppliersMetaData.SUPPLIER_CATEGORYID+" = "+id+" AND "+SuppliersMetaData.COMPANY_ID+" = "+idCompany, null,
							          null,
									  null,
									  "UPPER("+SuppliersMetaData.SUPPLIER_NAME+")",
									  "5"
					        		);

		           return cursor;
        }catch(SQLException sqle){
	        throw sqle;
        }
     
    }
	
	/**
	 * 
	 *  Fetch suppliers by rating
	 * 
	 */
	public Cursor fetchSuppliersByRating(int id) {
		
		// Same as the category query, but matches id against the supplier_ratingid column.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
		
		try{
		           Cursor cursor = myDataBase.query(
					        		  SuppliersMetaData.SUPPLIERS_TABLE, new String[] {SuppliersMetaData.SUPPLIER_NAME,SuppliersMetaData.ID },  
					        		  SuppliersMetaData.SUPPLIER_STATUS+"=1 AND "+SuppliersMetaData.SUPPLIER_RATING+" = "+id+" AND "+SuppliersMetaData.COMPANY_ID+" = "+idCompany, null,
							          null,
									  null,
									  "UPPER("+SuppliersMetaData.SUPPLIER_NAME+")",
									  "5"
					        		);

		           return cursor;
        }catch(SQLException sqle){
	        throw sqle;
        }
     
    }
	
	/**
	 * 
	 *  Fetch supplier
	 * 
	 */
	public Cursor selectSupplier(int id) {
		
		// Returns all columns of the row with the given _id, with no status or company filter, so
		// a row marked deleted is still returned.
		return myDataBase.query(
        		  SuppliersMetaData.SUPPLIERS_TABLE, null,  
        		  SuppliersMetaData.ID+" = "+id, null,
		          null,
				  null,
				  null
        		);
     
    }
	
	/**
	 * 
	 * Delete supplier (marks it with status 2)
	 * 
	 * @param id - Supplier ID
	 */
	public void deleteSupplier(int id) {
		
		// Uses the helper-managed handle, so openDataBase is not needed. Status 2 hides the row
		// from the supplier list queries, which match status 1, while the row stays in the table.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(SuppliersMetaData.SUPPLIER_STATUS, "2");
		
		try{
			// The id is bound as a ? argument; if no row matches, nothing changes and no error is
			// raised.
			db.update(SuppliersMetaData.SUPPLIERS_TABLE, cv, "_id=?", new String[]{String.valueOf(id)});
	        }catch(SQLException sqle){
		        throw sqle;
	        }
        db.close();
    }
	
	/**
	 * 
	 * Insert supplier
	 * 
	 * @param details
	 */
	public int insertSupplier(ArrayList<String> details) {
				
		// details must hold at least 24 values in the fixed order below, from index 0 (name) to 23
		// (notes); a shorter list throws IndexOutOfBoundsException. Ids and dates are stored as
		// the strings given.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
        
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(SuppliersMetaData.SUPPLIER_NAME, details.get(0));
		cv.put(SuppliersMetaData.SUPPLIER_EXTCODE, details.get(1));
		cv.put(SuppliersMetaData.SUPPLIER_MAINPHONE, details.get(2));
		cv.put(SuppliersMetaData.SUPPLIER_OTHERPHONE, details.get(3));
		cv.put(SuppliersMetaData.SUPPLIER_MAINFAX, details.get(4));
		cv.put(SuppliersMetaData.SUPPLIER_EMAIL, details.get(5));
		cv.put(SuppliersMetaData.SUPPLIER_WEBSITE, details.get(6));
		cv.put(SuppliersMetaData.SUPPLIER_CATEGORYID, details.get(7));
		cv.put(SuppliersMetaData.SUPPLIER_CREATIONDATE, details.get(8));
		cv.put(SuppliersMetaData.SUPPLIER_MODIFIEDDATE, details.get(9));
		cv.put(SuppliersMetaData.SUPPLIER_CURRENCYID, details.get(10));
		cv.put(SuppliersMetaData.SUPPLIER_VATID, details.get(11));
		cv.put(SuppliersMetaData.SUPPLIER_CREDITLIMIT, details.get(12));
		cv.put(SuppliersMetaData.SUPPLIER_MAINPRICELIST, details.get(13));
		cv.put(SuppliersMetaData.SUPPLIER_PAYMENTTHERMID, details.get(14));
		cv.put(SuppliersMetaData.SUPPLIER_RATING, details.get(15));
		cv.put(SuppliersMetaData.SUPPLIER_VATCODE, details.get(16));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSTREET, details.get(17));
		cv.put(SuppliersMetaData.SUPPLIER_MAINCITY, details.get(18));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSTATE, details.get(19));
		cv.put(SuppliersMetaData.SUPPLIER_MAINZIP, details.get(20));
		cv.put(SuppliersMetaData.SUPPLIER_MAINCOUNTRY, details.get(21));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSHIPMETHOD, details.get(22));
		cv.put(SuppliersMetaData.SUPPLIER_NOTES, details.get(23));
		// New rows start active and belong to the current company.
		cv.put(SuppliersMetaData.SUPPLIER_STATUS, "1");
		cv.put(SuppliersMetaData.COMPANY_ID, idCompany);
		
		// The new row's id, so the screen shows the supplier just saved.
		int newRecordId = (int) db.insert(
				SuppliersMetaData.SUPPLIERS_TABLE, 
				null, 
				cv
				);
		db.close();	
		// The value is -1 when the insert fails, because SQLiteDatabase.insert reports failure
		// that way rather than throwing.
		return newRecordId;
	}
	
	/**
	 * 
	 * update supplier
	 * 
	 * @param details
	 * @param supplierID
	 */
	public void updateSupplier(ArrayList<String> details, int supplierID) {
				
		// Uses the same 24-value layout as insertSupplier. Status is set back to 1, so updating a
		// row marked deleted makes it active again; company_id is not touched.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(SuppliersMetaData.SUPPLIER_NAME, details.get(0));
		cv.put(SuppliersMetaData.SUPPLIER_EXTCODE, details.get(1));
		cv.put(SuppliersMetaData.SUPPLIER_MAINPHONE, details.get(2));
		cv.put(SuppliersMetaData.SUPPLIER_OTHERPHONE, details.get(3));
		cv.put(SuppliersMetaData.SUPPLIER_MAINFAX, details.get(4));
		cv.put(SuppliersMetaData.SUPPLIER_EMAIL, details.get(5));
		cv.put(SuppliersMetaData.SUPPLIER_WEBSITE, details.get(6));
		cv.put(SuppliersMetaData.SUPPLIER_CATEGORYID, details.get(7));
		cv.put(SuppliersMetaData.SUPPLIER_CREATIONDATE, details.get(8));
		cv.put(SuppliersMetaData.SUPPLIER_MODIFIEDDATE, details.get(9));
		cv.put(SuppliersMetaData.SUPPLIER_CURRENCYID, details.get(10));
		cv.put(SuppliersMetaData.SUPPLIER_VATID, details.get(11));
		cv.put(SuppliersMetaData.SUPPLIER_CREDITLIMIT, details.get(12));
		cv.put(SuppliersMetaData.SUPPLIER_MAINPRICELIST, details.get(13));
		cv.put(SuppliersMetaData.SUPPLIER_PAYMENTTHERMID, details.get(14));
		cv.put(SuppliersMetaData.SUPPLIER_RATING, details.get(15));
		cv.put(SuppliersMetaData.SUPPLIER_VATCODE, details.get(16));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSTREET, details.get(17));
		cv.put(SuppliersMetaData.SUPPLIER_MAINCITY, details.get(18));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSTATE, details.get(19));
		cv.put(SuppliersMetaData.SUPPLIER_MAINZIP, details.get(20));
		cv.put(SuppliersMetaData.SUPPLIER_MAINCOUNTRY, details.get(21));
		cv.put(SuppliersMetaData.SUPPLIER_MAINSHIPMETHOD, details.get(22));
		cv.put(SuppliersMetaData.SUPPLIER_NOTES, details.get(23));
		cv.put(SuppliersMetaData.SUPPLIER_STATUS, "1");
		
		// Only the row whose _id equals supplierID changes; with no match nothing changes.
		db.update(SuppliersMetaData.SUPPLIERS_TABLE, cv, "_id=?", new String[]{String.valueOf(supplierID)});

		db.close();	
	}
	
	/**
	 * helpers for insert from other tables
	 */
  	public void deleteForImport() {
    	// Empties the suppliers table for every company so an import can refill it; the database
    	// is closed on both success and failure.
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	try {
    		myDataBase.delete(SuppliersMetaData.SUPPLIERS_TABLE, null, null);
        	close();
        }catch(SQLException sqle){
        	close();
        	throw sqle;
        }
    }
  	
  /**
   * Inserts one row per call, opening and closing the private handle each time. Each tag is used
   * as a column name and its value copied from data, except the supplier_id tag, whose value goes
   * into _id and only when it is non-empty; otherwise _id is left out of the row.
   */
  public void insertForImport(HashMap<String, String> data, String[] tags) {         
        
	    try {
    		openDataBase();
		}catch(SQLException sqle){
		    throw sqle;
		} 
	    
	    ContentValues cv = new ContentValues();
	    
	    try {
	    for (int i=0; i<tags.length; i++) {
	    	
	    	if(!tags[i].equals("supplier_id")){
	    		cv.put(tags[i], data.get(tags[i]));
	    	}else{
	    		// data must hold a value for the supplier_id tag, since length() is called on it.
	    		if(data.get(tags[i]).length() > 0){
	    			cv.put("_id", data.get(tags[i]));
	    		}
	    	}
	    }
        try {
			// SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing,
			// so the table stays unchanged and this method still returns normally.
			myDataBase.insert(
								SuppliersMetaData.SUPPLIERS_TABLE, 
								null, 
								cv
							);
		 }catch(SQLException sqle){
			    throw sqle;
		 }
	    }finally{
        // The finally block releases the handle whether the loop, the insert or a missing value
        // throws.
        close();
	    }
   }

}
