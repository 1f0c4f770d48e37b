/*
 * Reads and writes customer rows and resolves their reference ids (category, currency, VAT, price
 * list, payment term, rating, country, ship method) to display names. Most methods call
 * openDataBase() first and then either close everything before returning a value or leave the
 * connection open because the Cursor they return still reads from it, so the caller must close
 * that cursor and then call close(). The lookup helpers and the fetch and selectCustomer queries
 * never open anything themselves and need myDataBase already open. Rows with customer_status 1 are
 * listed; deleteCustomer marks a row 2 instead of removing it.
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

/**
 * Helper over a customers database file that must already exist at the context's database path for DB_NAME. onCreate and
 * onUpgrade add nothing, so every table used here has to be present in that file. Most reads go
 * through myDataBase, which stays null until openDataBase() runs. Writes go through
 * getWritableDatabase() instead.
 */
public class DbCustomers extends SQLiteOpenHelper {
	 
 
    /**
     * One name serves both the helper's own connection (passed to super) and the path
     * openDataBase() builds with getDatabasePath, so both connections reach the same file.
     */
    private static String DB_NAME = "iOrderDb.db";
    
 
    /**
     * Connection shared by almost every method. Each openDataBase() call replaces this reference,
     * and close() shuts whichever connection it holds at that moment.
     */
    private SQLiteDatabase myDataBase; 
 
    /**
     * Kept so openDataBase() can resolve the database file path on every call.
     */
    public final Context myContext;
    
    /**
     * Column names of the customers table. They are used both inside SQL strings and as
     * ContentValues keys, so a value here must match the column name in the existing file.
     */
    public static class CustomersMetaData
    {
    	static final String CUSTOMERS_TABLE = "customers";
    	static final String ID = "_id";
    	static final String CUSTOMER_NAME = "customer_name";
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
    	static final String CUSTOMER_VATCODE = "customer_vatcode";
    	/**
    	 * The value starts with a space. SQLite skips whitespace in SQL text, so queries and
    	 * ContentValues keys built from it still name the customer_mainstreet column.
    	 */
    	static final String CUSTOMER_MAINSTREET = " customer_mainstreet";
    	static final String CUSTOMER_MAINCITY = "customer_maincity";
    	static final String CUSTOMER_MAINSTATE = "customer_mainstate";
    	static final String CUSTOMER_MAINZIP = "customer_mainzip";
    	static final String CUSTOMER_MAINCOUNTRY = "customer_maincountryid";
    	static final String CUSTOMER_MAINSHIPMETHOD = "customer_mainshipmethodid";
    	static final String CUSTOMER_NOTES = "customer_notes";
    	static final String CUSTOMER_STATUS = "customer_status";
    	static final String COMPANY_ID = "company_id";
    
    }
	
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     */
    public DbCustomers(Context context) {
 
    	// The null factory gives default cursors. Version 1 is what the helper compares with the
    	// file's stored version before it decides to call onCreate or onUpgrade.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
 
  
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	        /**
	         * Returns every column of every customer row, including rows marked 2, ordered by _id.
	         * The connection is left open for the cursor, and the caller closes both.
	         */
	        public Cursor selectForExport() {
        
        try {
        	// The catch only rethrows, so an open failure reaches the caller unchanged. No
        	// connection exists yet that would need closing.
        	openDataBase();
        }
        catch(SQLException sqle){ 
        	throw sqle;
        }
        
        try {
            Cursor c = myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, null, null, null, null, null,
                    CustomersMetaData.ID);
            return c;
        }
        catch(SQLException sqle){ 
        	// The connection was opened just above, so it is closed here before the query failure
        	// is passed on.
        	close();
        	throw sqle;
        }
        
    }
        
        /**
         * Reads customer_customfield1 from whichever single row SQLite returns first. LIMIT 1 has
         * no ORDER BY, so the value is only predictable because updateVendorCredit writes the same
         * value into every row.
         */
        public float selectVendorCredit() {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            float value = 0;
            Cursor c;
			try {
				c = myDataBase.rawQuery("SELECT customer_customfield1 FROM " + CustomersMetaData.CUSTOMERS_TABLE + " LIMIT 1", null);
			} catch (SQLException sqle) {
	        	throw sqle;
			}
			// On an empty table moveToFirst() is false, so the method returns the initial 0.
			if (c != null) {
				if (c.moveToFirst()) {
					// getFloat converts the stored text, so a value written as '1500.5' reads back
					// as 1500.5f.
					value = c.getFloat(0);
				}
				c.close();
			}
			close();
			
			return value;
            
        }
        
        /**
         * The UPDATE has no WHERE clause, so every customer row gets the same value. For example,
         * newCredit 1500.5f becomes the quoted literal '1500.5'.
         */
        public void updateVendorCredit(float newCredit) {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
			try {
				myDataBase.execSQL("UPDATE " + CustomersMetaData.CUSTOMERS_TABLE + " SET customer_customfield1 = '" + String.valueOf(newCredit) + "'");
			} catch (SQLException sqle) {
	        	throw sqle;
			}
			close();
						
        }
        
        /**
         * Returns all columns of the row whose _id equals custID, or an empty cursor when no row
         * matches. The connection stays open for the caller to read the cursor.
         */
        public Cursor selectForXmlOrder(int custID) {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            try {
                Cursor c = myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, null, CustomersMetaData.ID + " = " + custID , null, null, null,
                        CustomersMetaData.ID);
                return c;
            }
            catch(SQLException sqle){ 
            	close();
            	throw sqle;
            }
            
        }
        
        /**
         * Lists _id, name and the five address columns for every row, whatever its status or
         * company. Nothing is closed because the returned cursor still needs the connection.
         */
        public Cursor selectCustomerAddresses() {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            Cursor c = myDataBase.rawQuery("SELECT " + CustomersMetaData.ID + ", " + CustomersMetaData.CUSTOMER_NAME  + ", " + 
            CustomersMetaData.CUSTOMER_MAINCITY + ", " + 
            CustomersMetaData.CUSTOMER_MAINSTREET + ", " +
            CustomersMetaData.CUSTOMER_MAINZIP + ", " +
            CustomersMetaData.CUSTOMER_MAINSTATE + ", " +
            CustomersMetaData.CUSTOMER_MAINCOUNTRY + 
            " FROM " + CustomersMetaData.CUSTOMERS_TABLE, null);
                	
            return c;
            
        }
        
        /**
         * Joins city, street, zip, state and the country's name, each preceded by a space. For
         * example, Rome, Via A, 00100, RM and a country id whose name is Italy give " Rome Via A
         * 00100 RM Italy". A missing row or any read error gives "".
         */
        public String selectCustomerAddress(int custID) {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            String address = "";
            Cursor c = myDataBase.rawQuery("SELECT " + 
            CustomersMetaData.CUSTOMER_MAINCITY + ", " + 
            CustomersMetaData.CUSTOMER_MAINSTREET + ", " +
            CustomersMetaData.CUSTOMER_MAINZIP + ", " +
            CustomersMetaData.CUSTOMER_MAINSTATE + ", " +
            CustomersMetaData.CUSTOMER_MAINCOUNTRY + 
            " FROM " + CustomersMetaData.CUSTOMERS_TABLE + " WHERE " + CustomersMetaData.ID + " = " + custID, null);
                	
            if (c != null) {
				// The result of moveToFirst() is ignored. When no row matches, the first getString
				// below throws, and the catch turns that into "".
				c.moveToFirst();
				//address
				try {
					address += " " +  c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCITY));
					// the result column name has no leading space
					address += " " +  c.getString(c.getColumnIndex("customer_mainstreet"));
					address += " " +  c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_MAINZIP));
					address += " " +  c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_MAINSTATE));
					// getCountryDescription queries the same open myDataBase, which is why it runs
					// before close() in the next lines.
					address += " " +  getCountryDescription(c.getInt(c.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCOUNTRY)));
					c.close();
					close();
				}
				catch(Exception e){ 
					c.close();
					close();
					address = "";
			    }
				}
			else {
				address = "";
			}
                    	
            return address;
            
        }
        
        /**
         * Returns customer_name for the given _id, or "" when no row matches or the read fails.
         */
        public String getCustomerDescription (int id) {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
                	
            Cursor c = myDataBase.rawQuery("SELECT " + CustomersMetaData.CUSTOMER_NAME + " FROM " + CustomersMetaData.CUSTOMERS_TABLE + " WHERE " + CustomersMetaData.ID + " = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					close();
					description = c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_NAME));
					c.close();
				}
				catch(Exception e){ 
					c.close();
					close();
					description = "";
			    }
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Returns the discount category id as text. An empty stored value becomes "0"; a missing
         * row or a failure becomes "".
         */
        public String getCustomerDiscountCategoryId (int id) {
            
            try {
            	openDataBase();
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
                	
            Cursor c = myDataBase.rawQuery("SELECT customer_discountcategoryid FROM " + CustomersMetaData.CUSTOMERS_TABLE + " WHERE " + CustomersMetaData.ID + " = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//discount category, "0" when empty
				try {
					description = c.getString(c.getColumnIndex("customer_discountcategoryid"));
					// A NULL column makes getString return null, so equals throws here. The catch
					// then returns "" rather than "0".
					if (description.equals("")) {
						description = "0";
					}
					c.close();
					close();
				}
				catch(Exception e){ 
					c.close();
					close();
					description = "";
			    }
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Opens the file by path, bypassing the helper's own connection, in read-write mode
         * without a create flag. A missing file therefore fails with an SQLiteException, which is
         * an SQLException, instead of creating an empty database.
         */
        public void openDataBase() throws SQLException{ 
     	   myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
 
        /**
         * Closes both connections: the one openDataBase() made and the one the helper keeps for
         * getWritableDatabase().
         */
        @Override
        public synchronized void close() {
        	if(myDataBase != null)
        		myDataBase.close();
        	super.close();
        }

        
        /**
         * Lookup helper that queries myDataBase without opening or closing it. The caller must
         * have the connection open. Returns customercategory_name for the id, or "" when no row
         * matches.
         */
        public String getCategoryDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT customercategory_name FROM customercategories WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("customercategory_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against currencies: "" when the id has no row, and the shared connection
         * stays open.
         */
        public String getCurrencyDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT currency_name FROM currencies WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("currency_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }

        /**
         * Same pattern against vatcodes, returning vat_name.
         */
        public String getVatDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT vat_name FROM vatcodes WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("vat_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against lists, returning list_name.
         */
        public String getListDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT list_name FROM lists WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("list_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against paymentterms, returning paymenttherm_name.
         */
        public String getPaymentDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT paymenttherm_name FROM paymenttherms WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("paymenttherm_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against customerratings, returning rating_name.
         */
        public String getRatingDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT rating_name FROM customerratings WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("rating_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against countries. selectCustomerAddress relies on it leaving the
         * connection open.
         */
        public String getCountryDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT country_name FROM countries WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("country_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Same pattern against shipmethods, returning shipmethod_name.
         */
        public String getShipmethodDescription (int id) {
            
            Cursor c = myDataBase.rawQuery("SELECT shipmethod_name FROM shipmethods WHERE _id = " + id, null);
                	
            String description;
            
            if (c != null) {
				c.moveToFirst();
				//name
				try {
					description = c.getString(c.getColumnIndex("shipmethod_name"));
				}
				catch(Exception e){ 
					description = "";
			    }
				c.close();
				}
			else {
				description = "";
			}
                    	
            return description;
            
        }
        
        /**
         * Chooses a list by filter. 0 gives active customers by name, 2 gives active customers
         * with their external code ordered by that code, 1 gives the company's categories and 3
         * gives its ratings. Any other value returns null. Every branch is limited to the current
         * company and uses the already open myDataBase.
         */
        public Cursor fetchCustomers(int filter) {
            Cursor cursor = null;
            
            iOrderDelegate myApp = iOrderDelegate.getInstance();
            // The company id comes from the app-wide delegate at call time, so lists follow
            // whichever company is current.
            int idCompany = myApp.getCompanyId();
            
            if (filter==0){
	            try {
	            	cursor = myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, new String[] {
	            		CustomersMetaData.CUSTOMER_NAME,
	            		CustomersMetaData.ID
	            		},
	            		CustomersMetaData.CUSTOMER_STATUS + "=1 AND " + CustomersMetaData.COMPANY_ID + " = " + idCompany,
	                    null, null, null, "UPPER(" + CustomersMetaData.CUSTOMER_NAME + ")");
	            }
	            catch(SQLException sqle){ 
	            	throw sqle;
	            }
            }
            else    if (filter==1){
            	try {
	            	cursor = myDataBase.query("customercategories", new String[] {
		            		"customercategory_name",
		            		"_id"
		            		},
		            		"company_id = " + idCompany,
		                    null, null, null, "UPPER(customercategory_name)");
	            }
	            catch(SQLException sqle){ 
	            	throw sqle;
	            }
            }
            else    if (filter==2){
            	try {
	            	cursor = myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, new String[] {
		            		CustomersMetaData.CUSTOMER_EXTCODE,
		            		CustomersMetaData.CUSTOMER_NAME,
		            		CustomersMetaData.ID
		            		},
		            		CustomersMetaData.CUSTOMER_STATUS + "=1 AND " + CustomersMetaData.COMPANY_ID + " = " + idCompany,
		                    null, null, null, "UPPER(" + CustomersMetaData.CUSTOMER_EXTCODE + ")");
	            }
	            catch(SQLException sqle){ 
	            	throw sqle;
	            }
            }
            else    if (filter==3){
            	try {
	            	cursor = myDataBase.query("customerratings", new String[] {
		            		"rating_name",
		            		"_id"
		            		},
		            		"company_id = " + idCompany,
		                    null, null, null, "UPPER(rating_name)");
	            }
	            catch(SQLException sqle){ 
	            	throw sqle;
	            }
            }
            return cursor;
        }
        
        /**
         * Active customers of the current company whose customer_categoryid equals id, ordered by
         * name case-insensitively. Needs myDataBase open.
         */
        public Cursor fetchCustomersByCategory(int id) {
            
        	iOrderDelegate myApp = iOrderDelegate.getInstance();
            int idCompany = myApp.getCompanyId();
        	
        	try {
            	return myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, new String[] {
        	            			CustomersMetaData.CUSTOMER_NAME,
        	            			CustomersMetaData.ID
        	            			},
        	            			CustomersMetaData.CUSTOMER_STATUS + "=1 AND " + CustomersMetaData.CUSTOMER_CATEGORYID + " = " + id + " AND "+
        	            			CustomersMetaData.COMPANY_ID + " = " + idCompany,
            	                    null, null, null, "UPPER(" + CustomersMetaData.CUSTOMER_NAME + ")");
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
        }
        
        /**
         * Same as the category list, but matched on customer_rating.
         */
        public Cursor fetchCustomersByRating(int id) {
            
        	iOrderDelegate myApp = iOrderDelegate.getInstance();
            int idCompany = myApp.getCompanyId();
        	
        	try {
            	return myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, new String[] {
        	            			CustomersMetaData.CUSTOMER_NAME,
        	            			CustomersMetaData.ID
        	            			},
        	            			CustomersMetaData.CUSTOMER_STATUS + "=1 AND " + CustomersMetaData.CUSTOMER_RATING + " = " + id + " AND "+
        	            			CustomersMetaData.COMPANY_ID + " = " + idCompany,
            	                    null, null, null, "UPPER(" + CustomersMetaData.CUSTOMER_NAME + ")");
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
        }
        
        /**
         * Returns every column of the row with this _id regardless of status or company, using the
         * already open myDataBase.
         */
        public Cursor selectCustomer(int id) {
            return myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, null,
	                CustomersMetaData.ID + " = " + id,
	                null,
	                null, null, null);
        }
        
        /**
         * Marks the row with status 2 instead of removing it, so it drops out of every status=1
         * list but can still be read by id. Uses the helper's writable connection, not myDataBase.
         */
        public void deleteCustomer(int id) {
        	SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            
            cv.put(CustomersMetaData.CUSTOMER_STATUS, "2");
            
            try {
            	// The id goes in as a bound argument to the ? placeholder.
            	db.update(CustomersMetaData.CUSTOMERS_TABLE, cv, CustomersMetaData.ID+"=?", new String[]{String.valueOf(id)});
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
			db.close();
        }
        
        /**
         * Opens the database and returns name, id and the default currency, price list, ship
         * method and payment term of the current company's active customers, ordered by name. The
         * connection stays open for the cursor.
         */
        public Cursor selectCustomersForPopup() {
        
        iOrderDelegate myApp = iOrderDelegate.getInstance();
        
        int idCompany = myApp.getCompanyId();
        
        try {
        	openDataBase();
        }
        catch(SQLException sqle){ 
        	throw sqle;
        }
        
        try {
            Cursor c = myDataBase.query(CustomersMetaData.CUSTOMERS_TABLE, new String[]{
            CustomersMetaData.CUSTOMER_NAME,
            CustomersMetaData.ID,
            CustomersMetaData.CUSTOMER_CURRENCYID,
            CustomersMetaData.CUSTOMER_MAINPRICELIST,
            CustomersMetaData.CUSTOMER_MAINSHIPMETHOD,
            CustomersMetaData.CUSTOMER_PAYMENTTHERMID
            		}, CustomersMetaData.CUSTOMER_STATUS + "=1 AND " + CustomersMetaData.COMPANY_ID + " = " + idCompany, null, null, null,
                    "UPPER(" + CustomersMetaData.CUSTOMER_NAME + ")");
            return c;
        }
        catch(SQLException sqle){ 
        	throw sqle;
        }
        
        }
        /**
         * details must hold at least 24 strings in the fixed order 0 name through 23 notes,
         * otherwise get throws before anything is written. Status is forced to 1 and company_id to
         * the current company. Returns the new row id.
         */
        public int insertCustomer(ArrayList<String> details) {
        	iOrderDelegate myApp = iOrderDelegate.getInstance();
        	int idCompany = myApp.getCompanyId();
        
        	SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            
            cv.put(CustomersMetaData.CUSTOMER_NAME, details.get(0));
            cv.put(CustomersMetaData.CUSTOMER_EXTCODE, details.get(1));
            cv.put(CustomersMetaData.CUSTOMER_MAINPHONE, details.get(2));
            cv.put(CustomersMetaData.CUSTOMER_OTHERPHONE, details.get(3));
            cv.put(CustomersMetaData.CUSTOMER_MAINFAX, details.get(4));
            cv.put(CustomersMetaData.CUSTOMER_EMAIL, details.get(5));
            cv.put(CustomersMetaData.CUSTOMER_WEBSITE, details.get(6));
            cv.put(CustomersMetaData.CUSTOMER_CATEGORYID, details.get(7));
            cv.put(CustomersMetaData.CUSTOMER_CREATIONDATE, details.get(8));
            cv.put(CustomersMetaData.CUSTOMER_MODIFIEDDATE, details.get(9));
            cv.put(CustomersMetaData.CUSTOMER_CURRENCYID, details.get(10));
            cv.put(CustomersMetaData.CUSTOMER_VATID, details.get(11));
            cv.put(CustomersMetaData.CUSTOMER_CREDITLIMIT, details.get(12));
            cv.put(CustomersMetaData.CUSTOMER_MAINPRICELIST, details.get(13));
            cv.put(CustomersMetaData.CUSTOMER_PAYMENTTHERMID, details.get(14));
            cv.put(CustomersMetaData.CUSTOMER_RATING, details.get(15));
            cv.put(CustomersMetaData.CUSTOMER_VATCODE, details.get(16));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSTREET, details.get(17));
	        cv.put(CustomersMetaData.CUSTOMER_MAINCITY, details.get(18));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSTATE, details.get(19));
	        cv.put(CustomersMetaData.CUSTOMER_MAINZIP, details.get(20));
	        cv.put(CustomersMetaData.CUSTOMER_MAINCOUNTRY, details.get(21));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSHIPMETHOD, details.get(22));
            cv.put(CustomersMetaData.CUSTOMER_NOTES, details.get(23));
            cv.put(CustomersMetaData.CUSTOMER_STATUS, "1");
            cv.put(CustomersMetaData.COMPANY_ID, idCompany);
            
            db.insert(CustomersMetaData.CUSTOMERS_TABLE, null, cv);
            
            // last_insert_rowid() is tracked per connection, so it has to run on db, the
            // connection that did the insert, and before db is closed.
            Cursor lastrowcursor = db.rawQuery("SELECT last_insert_rowid()", null);
            
            lastrowcursor.moveToFirst();
            int newRecordId = lastrowcursor.getInt(0);
            lastrowcursor.close();
            
			db.close();
            return newRecordId;
        }
        
        /**
         * Uses the same 24-slot layout as insertCustomer. Status is reset to 1, so updating a row
         * marked 2 makes it active again, while company_id is left unchanged.
         */
        public void updateCustomer(ArrayList<String> details, int customerID) {
        	
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            
            cv.put(CustomersMetaData.CUSTOMER_NAME, details.get(0));
            cv.put(CustomersMetaData.CUSTOMER_EXTCODE, details.get(1));
            cv.put(CustomersMetaData.CUSTOMER_MAINPHONE, details.get(2));
            cv.put(CustomersMetaData.CUSTOMER_OTHERPHONE, details.get(3));
            cv.put(CustomersMetaData.CUSTOMER_MAINFAX, details.get(4));
            cv.put(CustomersMetaData.CUSTOMER_EMAIL, details.get(5));
            cv.put(CustomersMetaData.CUSTOMER_WEBSITE, details.get(6));
            cv.put(CustomersMetaData.CUSTOMER_CATEGORYID, details.get(7));
            cv.put(CustomersMetaData.CUSTOMER_CREATIONDATE, details.get(8));
            cv.put(CustomersMetaData.CUSTOMER_MODIFIEDDATE, details.get(9));
            cv.put(CustomersMetaData.CUSTOMER_CURRENCYID, details.get(10));
            cv.put(CustomersMetaData.CUSTOMER_VATID, details.get(11));
            cv.put(CustomersMetaData.CUSTOMER_CREDITLIMIT, details.get(12));
            cv.put(CustomersMetaData.CUSTOMER_MAINPRICELIST, details.get(13));
            cv.put(CustomersMetaData.CUSTOMER_PAYMENTTHERMID, details.get(14));
            cv.put(CustomersMetaData.CUSTOMER_RATING, details.get(15));
            cv.put(CustomersMetaData.CUSTOMER_VATCODE, details.get(16));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSTREET, details.get(17));
	        cv.put(CustomersMetaData.CUSTOMER_MAINCITY, details.get(18));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSTATE, details.get(19));
	        cv.put(CustomersMetaData.CUSTOMER_MAINZIP, details.get(20));
	        cv.put(CustomersMetaData.CUSTOMER_MAINCOUNTRY, details.get(21));
	        cv.put(CustomersMetaData.CUSTOMER_MAINSHIPMETHOD, details.get(22));
            cv.put(CustomersMetaData.CUSTOMER_NOTES, details.get(23));
            cv.put(CustomersMetaData.CUSTOMER_STATUS, "1");
            
            db.update(CustomersMetaData.CUSTOMERS_TABLE, cv, CustomersMetaData.ID+"=?", new String[]{String.valueOf(customerID)});
            
            db.close();
        }
        
        /**
         * Removes every row of the customers table, of any status or company, and then closes both
         * connections.
         */
        public void deleteForImport() {
        	
        	try {
        		openDataBase();
        	}
        	catch(SQLException sqle){ 
        		throw sqle;
            }
            
            try {
            	myDataBase.delete(CustomersMetaData.CUSTOMERS_TABLE, null, null);
                
                close();
            }
            catch(SQLException sqle){ 
            	close();
            	throw sqle;
            }
        }
        
        /**
         * Builds one row from an import record. tags gives the keys to read from data, and each
         * tag is a column name. There are two exceptions: customer_id maps to _id, and
         * customer_ratingid maps to customer_rating.
         */
        public void insertForImport(HashMap<String, String> data, String[] tags) {
        
        try {
            openDataBase();
           }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            ContentValues cv = new ContentValues();

            // import tags are mapped onto the table's column names
            try {
            for (int i = 0; i < tags.length; i++) {
            	// An empty customer_id is left out, so SQLite assigns the next rowid. For example,
            	// tags {customer_id, customer_name} with values "" and "Acme" insert only
            	// customer_name = Acme.
            	if (tags[i].equals("customer_id")) {
            		// A tag missing from data makes get return null, and length() then throws. The
            		// RuntimeException catch below closes the connection and rethrows.
            		if (data.get(tags[i]).length()>0) {
            			cv.put(CustomersMetaData.ID, data.get(tags[i]));
            		}
            	}
            	else {
                if (tags[i].equals("customer_ratingid")) {
                	cv.put(CustomersMetaData.CUSTOMER_RATING, data.get(tags[i]));
                }
                else {
                // A tag missing from data puts null, so that column is stored as NULL.
                cv.put(tags[i], data.get(tags[i]));
                }
            	}
            }
            }
            catch(RuntimeException e){ 
            	close();
            	throw e;
            }
            
            try {
                myDataBase.insert(CustomersMetaData.CUSTOMERS_TABLE, null, cv);
            }
            catch(SQLException sqle){ 
            	throw sqle;
            }
            
            close();
        	
        }
        
        /**
         * Integer form of the customer's discount category id. It returns 0 when no row matches,
         * where getCustomerDiscountCategoryId returns "" instead. Both connections are closed
         * before returning.
         */
        public int selectCustomerDiscountCategoryIdForCustomer(int customerID) {
            
			try {
				openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			int value = 0;
			String query = "SELECT customer_discountcategoryid FROM " + CustomersMetaData.CUSTOMERS_TABLE + " WHERE " + CustomersMetaData.ID + " = "
					+ customerID;
			Cursor c = myDataBase.rawQuery(query, null);
			if (c != null) {
				if (c.moveToFirst()) {
					value = c.getInt(c.getColumnIndex("customer_discountcategoryid"));
				}
				c.close();
			}

			close();

			return value;

		}
}
