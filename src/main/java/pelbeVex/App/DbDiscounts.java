/*
 * Reads and writes discount data in the app's SQLite file: category discounts, per-list discounts
 * and dated special discounts, plus a canvas table that is only cleared and refilled on import.
 * Each public method opens its own read-write handle with openDataBase, queries or changes one
 * table, and then calls close, which shuts that handle and any one the base helper opened.
 * selectForExport is the exception: it leaves the handle open so its returned cursor stays
 * readable. Values are kept as text, and several read and write paths swap the locale's decimal
 * separator for "." so those values come back with a dot.
 */
package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper at version 1 with empty onCreate and onUpgrade, so no table is created
 * or migrated here; every query assumes the schema is already present in the database file.
 */
public class DbDiscounts extends SQLiteOpenHelper {
	 

    /**
     * DbLists and DbPaymentTherms use the same file name, so all three helpers read and write one
     * database file.
     */
    private static String DB_NAME = "iOrderDb.db";

    /**
     * Set by openDataBase and released by close; each call to openDataBase replaces it with a
     * fresh connection.
     */
    private SQLiteDatabase myDataBase; 

    public final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     */
    public DbDiscounts(Context context) {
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
     * Returns the default locale's decimal separator as a one-character string, for example "," in
     * a locale that writes twelve and a half as 12,5; the cast relies on the default NumberFormat
     * being a DecimalFormat.
     */
    public String getLocalizedDecimalSeparator() {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        char sep = symbols.getDecimalSeparator();
        String SEP = Character.toString(sep);
        return SEP; 
    }    

    /**
     * Opens the file directly by its path rather than through getWritableDatabase, so no onCreate
     * or onUpgrade callback runs; an unopenable file surfaces as an SQLException.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
     }
 
    /**
     * Table and column names for discounts, shared by the queries and inserts below.
     */
    static class DiscountsMetaData {
        static final String DISCOUNTS_TABLE = "discounts";
        static final String ID = "_id";
        static final String DISCOUNT_PRODUCTCATEGORYID = "discount_productcategoryid";
        static final String DISCOUNT_CUSTOMERCATEGORYID = "discount_customercategoryid";
        static final String DISCOUNT_VALUE = "discount_value";
        static final String COMPANY_ID = "company_id";
    }
    
    /**
     * Returns listdiscount_value for the given list and product, or an empty string when no row
     * matches; with several matching rows the loop overwrites on each one, so the last row the
     * cursor yields wins, and the text is returned without separator conversion.
     */
    public String getListDiscountsValue(int listid, int prodid)
    {
        try {
           openDataBase();
        } catch(SQLException sqle) { 
           throw sqle; 
        } 
        
        String discounts = "";

        Cursor c = myDataBase
            	.query("listdiscounts", new String[] {"listdiscount_value"}, 
                "listdiscount_listid = "+listid+" AND  "+
                "listdiscount_productid = "+prodid, null, 
                null, null, null);
        
        if (c != null && c.moveToFirst()) 
        { 
            // Loop through all Results 
            do 
            { 
            	discounts = c.getString(c.getColumnIndex("listdiscount_value"));
            } while(c.moveToNext()); 
        }
        
        close();
        c.close(); 
    	
         return discounts;
    }    

    /**
     * Finds the discount for a customer and a product by turning both into categories: the
     * subqueries read customer_categoryid from customers and product_categoryid from products, and
     * the discounts row for that category pair is matched. An unknown id makes its subquery yield
     * NULL, the comparison is never true, and the result is an empty string.
     */
    public String getDiscountsValue(int custid, int prodid)
    {
        try {
           openDataBase();
        } catch(SQLException sqle) { 
           throw sqle; 
        } 
        
        String discounts = "";

        Cursor c = myDataBase
            	.query("discounts", new String[] {DbDiscounts.DiscountsMetaData.DISCOUNT_VALUE}, 
                DiscountsMetaData.DISCOUNT_CUSTOMERCATEGORYID + " = (select customer_categoryid from customers where _id = "+custid+" ) AND  "+
                DiscountsMetaData.DISCOUNT_PRODUCTCATEGORYID + " = (SELECT product_categoryid from products where _id = "+prodid+")", null, 
                null, null, null);
        
        // As in getListDiscountsValue, the last matching row's value is the one kept.
        if (c != null && c.moveToFirst()) 
        { 
            // Loop through all Results 
            do 
            { 
            	discounts = c.getString(c.getColumnIndex(DbDiscounts.DiscountsMetaData.DISCOUNT_VALUE));
            } while(c.moveToNext()); 
        }
        
        close();
        c.close(); 
    	
         return discounts;
    }    

    /**
     * Stores a discount for a product category and customer category under the current company.
     * The value is kept as text with "." as its decimal mark.
     */
    public void insertDiscount(String pCat, String cCat, String value){
        
        try {
           openDataBase();
        } catch(SQLException sqle) { 
           throw sqle; 
        } 

        // The row is tagged with the company currently selected in the app delegate, read at
        // insert time.
        iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
        
        String fixedvalue = value;
        // With "," as the locale separator, an entry of "12,5" is stored as "12.5"; in a locale
        // that already uses "." the text is stored unchanged.
        if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
        {
        	fixedvalue = fixedvalue.replace(this.getLocalizedDecimalSeparator(), ".");

        }
        
        
        ContentValues cv = new ContentValues(); 
        cv.put(DiscountsMetaData.DISCOUNT_PRODUCTCATEGORYID, pCat); 
        cv.put(DiscountsMetaData.DISCOUNT_CUSTOMERCATEGORYID, cCat); 
        cv.put(DiscountsMetaData.DISCOUNT_VALUE, fixedvalue); 
        cv.put(DiscountsMetaData.COMPANY_ID, idCompany); 
       
        myDataBase.insert(DbDiscounts.DiscountsMetaData.DISCOUNTS_TABLE, null, cv);
        close();
    } 
 
    
    /**
     * Returns every discounts row with all columns, ordered by _id. On success the handle stays
     * open because the cursor reads through it, so the caller must finish with the cursor before
     * close runs; only a failing query closes here before rethrowing.
     */
    public Cursor selectForExport() { 
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
            Cursor c = myDataBase.query(DiscountsMetaData.DISCOUNTS_TABLE, null, null, null, null, null, DiscountsMetaData.ID); 
            return c; 
        } catch(SQLException sqle) { 
           close(); 
           throw sqle; 
        } 
     }
    
    /**
     * Returns the value for one product category and customer category pair from the first
     * matching row only, or an empty string if none matches. A locale separator inside the stored
     * text is replaced, so with "," as separator "7,5" comes back as "7.5".
     */
    public String selectDiscountValueForCell(int prodcatid, int custcatid) {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        String value = "";
        String query = "SELECT " + DbDiscounts.DiscountsMetaData.DISCOUNT_VALUE + 
 		   " FROM " + DbDiscounts.DiscountsMetaData.DISCOUNTS_TABLE +
 		   " WHERE " + DbDiscounts.DiscountsMetaData.DISCOUNT_PRODUCTCATEGORYID + " = " + prodcatid +
 		   " AND " + DbDiscounts.DiscountsMetaData.DISCOUNT_CUSTOMERCATEGORYID + " = " + custcatid + " ";
 
   	     Cursor c = myDataBase.rawQuery(query, null);
         
         if (c != null && c.moveToFirst()) 
         { 
 	value = c.getString(c.getColumnIndex(DiscountsMetaData.DISCOUNT_VALUE));

 	if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
 	{
            value = value.replace(this.getLocalizedDecimalSeparator(), ".");

 	}
        } 
        
        c.close();
        close();
        return value;
    }
    
    /**
     * Removes every discounts row ahead of an import; close runs on both the success and the
     * failure path.
     */
    public void deleteForImport() {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
          myDataBase.delete(DiscountsMetaData.DISCOUNTS_TABLE, null, null);
          close();
        } catch(SQLException sqle) { 
           close();
           throw sqle; 
       } 
        
    }
    
    /**
     * Same clearing step for the listdiscounts table.
     */
    public void deleteListDiscountsForImport() {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
          myDataBase.delete("listdiscounts", null, null);
          close();
        } catch(SQLException sqle) { 
           close();
           throw sqle; 
       } 
        
    }

    /**
     * Same clearing step for the canvas table.
     */
    public void deleteCanvasForImport() {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
          myDataBase.delete("canvas", null, null);
          close();
        } catch(SQLException sqle) { 
           close();
           throw sqle; 
       } 
        
    }

    /**
     * Same clearing step for the specialdiscounts table.
     */
    public void deleteSpecialDiscountsForImport() {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
          myDataBase.delete("specialdiscounts", null, null);
          close();
        } catch(SQLException sqle) { 
           close();
           throw sqle; 
       } 
        
    }

    
    /**
     * Builds one discounts row from an import record: each entry of tagsArray is a column name
     * whose value is looked up in valuesMap. The tag discount_id is written under _id and only
     * when non-empty, so an empty id leaves that column out of the insert. A tag missing from
     * valuesMap puts null for an ordinary column, but for discount_id the length call throws
     * NullPointerException, which the RuntimeException handler turns into close and rethrow.
     */
    public void insertForImport(HashMap<String, String> valuesMap, String tagsArray[]) {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

                    ContentValues cv = new ContentValues();

                    try {
                    for (int i = 0; i < tagsArray.length; i++)
                    {
                    	if (tagsArray[i].equals("discount_id"))
                    	{
                    		if (valuesMap.get(tagsArray[i]).length() > 0)
                            	cv.put(DiscountsMetaData.ID, valuesMap.get(tagsArray[i]));
                    	}
                    	else
                        cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
                    } 
                    } catch(RuntimeException e) { 
                       close(); 
                       throw e; 
                    }
                    
                    try {
                        myDataBase.insert(DbDiscounts.DiscountsMetaData.DISCOUNTS_TABLE, null, cv);
                    } catch(SQLException sqle) { 
                       
                       throw sqle; 
                    }
        
        close();

    }


    /**
     * Same mapping as insertForImport, targeting listdiscounts and renaming listdiscount_id to
     * _id.
     */
    public void insertListDiscountsForImport(HashMap<String, String> valuesMap, String tagsArray[]) {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

                    ContentValues cv = new ContentValues();

                    try {
                    for (int i = 0; i < tagsArray.length; i++)
                    {
                    	if (tagsArray[i].equals("listdiscount_id"))
                    	{
                    		if (valuesMap.get(tagsArray[i]).length() > 0)
                            	cv.put("_id", valuesMap.get(tagsArray[i]));
                    	}
                    	else
                        cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
                    } 
                    } catch(RuntimeException e) { 
                       close(); 
                       throw e; 
                    }
                    
                    try {
                        myDataBase.insert("listdiscounts", null, cv);
                    } catch(SQLException sqle) { 
                       
                       throw sqle; 
                    }
        
        close();

    }

    /**
     * Same mapping, targeting canvas and renaming canvas_id to _id.
     */
    public void insertCanvasForImport(HashMap<String, String> valuesMap, String tagsArray[]) {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

                    ContentValues cv = new ContentValues();

                    try {
                    for (int i = 0; i < tagsArray.length; i++)
                    {
                    	if (tagsArray[i].equals("canvas_id"))
                    	{
                    		if (valuesMap.get(tagsArray[i]).length() > 0)
                            	cv.put("_id", valuesMap.get(tagsArray[i]));
                    	}
                    	else
                        cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
                    } 
                    } catch(RuntimeException e) { 
                       close(); 
                       throw e; 
                    }
                    
                    try {
                        myDataBase.insert("canvas", null, cv);
                    } catch(SQLException sqle) { 
                       
                       throw sqle; 
                    }
        
        close();

    }

    /**
     * Same mapping, targeting specialdiscounts and renaming specialdiscount_id to _id.
     */
    public void insertSpecialDiscountsForImport(HashMap<String, String> valuesMap, String tagsArray[]) {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

                    ContentValues cv = new ContentValues();

                    try {
                    for (int i = 0; i < tagsArray.length; i++)
                    {
                    	if (tagsArray[i].equals("specialdiscount_id"))
                    	{
                    		if (valuesMap.get(tagsArray[i]).length() > 0)
                            	cv.put("_id", valuesMap.get(tagsArray[i]));
                    	}
                    	else
                        cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
                    } 
                    } catch(RuntimeException e) { 
                       close(); 
                       throw e; 
                    }
                    
                    try {
                        myDataBase.insert("specialdiscounts", null, cv);
                    } catch(SQLException sqle) { 
                       
                       throw sqle; 
                    }
        
        close();

    }
    
    /**
     * Returns the special discount for this exact customer and product that is valid today, or an
     * empty string. Today is written as yyyy-MM-dd, whose text order matches date order, so the
     * string comparisons act as date comparisons when stored dates use that format; an empty
     * fromdate or todate leaves that end of the range open. Only the first matching row is read,
     * and its separator is normalized to ".".
     */
    public String selectSpecialDiscountCustomerAndProduct(int customerID, int productID) 
    {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

        String value = "";
        Calendar cal = Calendar.getInstance();
        // SimpleDateFormat and Calendar use the default time zone, so today is the device's local
        // date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaydate = dateFormat.format(cal.getTime());


        String query = "SELECT specialdiscount_value" + 
		" FROM specialdiscounts" +
		" WHERE specialdiscount_customerid = " + customerID +
		" AND specialdiscount_productid = " + productID + 
		" AND (specialdiscount_fromdate <= '" + todaydate +
		"' OR specialdiscount_fromdate = '')" + 
		" AND (specialdiscount_todate >= '" + todaydate +
		"' OR specialdiscount_todate = '') ";

  	     Cursor c = myDataBase.rawQuery(query, null);
      
      if (c != null && c.moveToFirst()) 
      { 
   	    value = c.getString(c.getColumnIndex("specialdiscount_value"));

    if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
    {
        value = value.replace(this.getLocalizedDecimalSeparator(), ".");

    }
     } 
     
     c.close();
     close();
     return value;
    }

    
    /**
     * Same validity window and first-row rule, matching the customer against a product category
     * instead of a single product.
     */
    public String selectSpecialDiscountCustomerAndProductCategory(int customerID, int productcategoryID) 
    {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

        String value = "";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaydate = dateFormat.format(cal.getTime());


        String query = "SELECT specialdiscount_value" + 
		" FROM specialdiscounts" +
		" WHERE specialdiscount_customerid = " + customerID +
		" AND specialdiscount_productcategoryid = " + productcategoryID + 
		" AND (specialdiscount_fromdate <= '" + todaydate +
		"' OR specialdiscount_fromdate = '')" + 
		" AND (specialdiscount_todate >= '" + todaydate +
		"' OR specialdiscount_todate = '') ";

  	     Cursor c = myDataBase.rawQuery(query, null);
      
      if (c != null && c.moveToFirst()) 
      { 
   	    value = c.getString(c.getColumnIndex("specialdiscount_value"));

    if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
    {
        value = value.replace(this.getLocalizedDecimalSeparator(), ".");

    }
     } 
     c.close();
     close();

     return value;
    }

    /**
     * Same rules, for a customer category and a single product.
     */
    public String selectSpecialDiscountCustomerCategoryAndProduct(int customercategoryID, int productID) 
    {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

        String value = "";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaydate = dateFormat.format(cal.getTime());


        String query = "SELECT specialdiscount_value" + 
		" FROM specialdiscounts" +
		" WHERE specialdiscount_customercategoryid = " + customercategoryID +
		" AND specialdiscount_productid = " + productID + 
		" AND (specialdiscount_fromdate <= '" + todaydate +
		"' OR specialdiscount_fromdate = '')" + 
		" AND (specialdiscount_todate >= '" + todaydate +
		"' OR specialdiscount_todate = '')";

  	     Cursor c = myDataBase.rawQuery(query, null);
      
      if (c != null && c.moveToFirst()) 
      { 
   	    value = c.getString(c.getColumnIndex("specialdiscount_value"));

    if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
    {
        value = value.replace(this.getLocalizedDecimalSeparator(), ".");

    }
     } 

     c.close();
     close();
     return value;
    }

    /**
     * Same rules, for a customer category and a product category; the four lookups differ only in
     * which pair of id columns the WHERE clause tests.
     */
    public String selectSpecialDiscountCustomerCategoryAndProductCategory(int customercategoryID, int productcategoryID) 
    {
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 

        String value = "";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todaydate = dateFormat.format(cal.getTime());


        String query = "SELECT specialdiscount_value" + 
		" FROM specialdiscounts" +
		" WHERE specialdiscount_customercategoryid = " + customercategoryID +
		" AND specialdiscount_productcategoryid = " + productcategoryID + 
		" AND (specialdiscount_fromdate <= '" + todaydate +
		"' OR specialdiscount_fromdate = '')" + 
		" AND (specialdiscount_todate >= '" + todaydate +
		"' OR specialdiscount_todate = '')";

  	     Cursor c = myDataBase.rawQuery(query, null);
      
      if (c != null && c.moveToFirst()) 
      { 
   	    value = c.getString(c.getColumnIndex("specialdiscount_value"));

    if (!this.getLocalizedDecimalSeparator().equalsIgnoreCase("."))
    {
        value = value.replace(this.getLocalizedDecimalSeparator(), ".");

    }
     } 

     c.close();
     close();
     return value;
    }

}
