/*
 * Keeps customer categories of the customercategories table in the shared iOrderDb.db file. Unlike
 * the other helpers, both company listings open myDataBase themselves.
 * fetchCustomerCategoriesForDiscounts copies rows into a list and closes. fetchCustomerCategories
 * returns a live cursor and leaves the connection open for the caller. Insert, update and delete
 * use getWritableDatabase instead, and the import and export methods open their own connection.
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

public class DbCustomerCategories extends SQLiteOpenHelper{
	 
 
    private static String DB_NAME = "iOrderDb.db";
 
    /**
     * Opened by openDataBase and shared by the listing, import and export methods;
     * selectCustomerCategory reads it without opening it.
     */
    private SQLiteDatabase myDataBase; 
 
    public final Context myContext;
 
    static class CustomerCategoriesMetaData
	{
    	static final String CUSTOMERCATEGORIES_TABLE = "customercategories";
		static final String ID = "_id";
		static final String CUSTOMERCATEGORY_NAME = "customercategory_name";
		static final String CUSTOMERCATEGORY_EXTCODE = "customercategory_extcode";
		static final String COMPANY_ID = "company_id";
	}
    
    /**
     * Constructor
     * Keeps a reference of the passed context.
     * @param context
     */    
    public DbCustomerCategories(Context context) {
        // No table is created or migrated by this helper (version 1, empty callbacks), so
        // customercategories must already be in the file.
        super(context, DB_NAME, null, 1);        
    	this.myContext = context;    	
    }	
 
    /**
     * Open the database first
     * @throws SQLException
     */
    public void openDataBase() throws SQLException { 
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	// The file is opened at the helper's own path, read-write and without creating it.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    /**
     * Close DB
     */
    @Override
	public synchronized void close() 
	{    	    
    	    // The check guards the case where openDataBase never ran; super.close then closes the
    	    // helper's own connection.
    	    if(myDataBase != null)
    		    myDataBase.close();    	    
    	    super.close();
	}
    
    /**
     * Return list of Category Names and their IDs
     */   
    public ArrayList<String> fetchCustomerCategoriesForDiscounts()
    {
    	// The company id is read once, before opening, and fixes which categories are listed.
    	iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		try
        {
			openDataBase();
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
    	
    	ArrayList<String> records = new ArrayList<String>();    	
    	Cursor mycursor = null;		
		try
        {
			// The result is ordered by UPPER(customercategory_name), so mixed-case names sort
			// together.
			mycursor = myDataBase.query(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, new String[] {CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME, CustomerCategoriesMetaData.ID}, CustomerCategoriesMetaData.COMPANY_ID + " = " + idCompany , null, null, null, "UPPER(" + CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME + ")");
			
			// Process Cursor		    
		    String name, id;
	        // The list is flat, with the name and id of each row side by side in sort order.
	        // Example: rows (Retail, 3) and (Wholesale, 1) give ["Retail", "3", "Wholesale", "1"],
	        // so callers step through it in pairs. No rows give an empty list.
	        if (mycursor != null ) 
	        {
	            if  (mycursor.moveToFirst()) 
	            {
	                do 
	                {
	                     name = mycursor.getString(mycursor.getColumnIndex(CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME));
	                     id = mycursor.getString(mycursor.getColumnIndex(CustomerCategoriesMetaData.ID));
	                     	                     
	                     records.add(name);
	                     records.add(id);
	
	                 }while (mycursor.moveToNext());
	            }
	        }				
        }
		catch (SQLException e) {    
			
			// On a failed query the cursor and connection are released before rethrowing, so
			// nothing stays open.
			if (mycursor != null)
				mycursor.close();
			close();
    		throw e;    		
        }
        
        // The data has already been copied into strings, so closing the cursor and database here
        // does not affect the returned list.
        if (mycursor != null)
            mycursor.close();
        close();    	
    	
		return records;
    }	    
	 
	@Override
	public void onCreate(SQLiteDatabase _db) 
	{
				
	}
 
	
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	/**
     * Read customercategories of the current company
     * @return Cursor
     */	
	public Cursor fetchCustomerCategories() 
	{		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		try
        {
			openDataBase();
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
		
		try
		{
			// The cursor is returned while myDataBase is still open; closing the helper before
			// reading it would leave the cursor unusable, so the caller calls close afterwards.
			return myDataBase.query(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, new String[] {CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME, CustomerCategoriesMetaData.ID}, CustomerCategoriesMetaData.COMPANY_ID + " = " + idCompany , null, null, null, "UPPER(" + CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME + ")");
		}
		catch (SQLException e) {    
			
			
    		throw e;    		
        }
        
		
    }
	
	/**
     * Read records related to customercategories
     * @param rowId
     * @return Cursor
     */
	public Cursor selectCustomerCategory(int rowId) {
		// Needs myDataBase already open; it matches _id only, whatever the company.
		return myDataBase.query(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, null, CustomerCategoriesMetaData.ID + " = " + rowId , null, null, null, null);		
	}
		
	
	/**
     *  Delete records related to customercategory
     * @param rowId
     */
    public void deleteCustomerCategory(int rowId)
    {    	
    	SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	// This goes through the helper connection, which stays open afterwards.
        	db.delete(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, CustomerCategoriesMetaData.ID + " = " + rowId, null);
        }
        catch (SQLException e) {             
    		throw e;    		
        }
    }
        
    
    /**
     *  Insert details
     * @param customercategoryDetails
     */
    public void insertCustomerCategory(ArrayList<String> customercategoryDetails)
    {
    	iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		   // Element 0 is the name and element 1 the external code; the company id comes from the
		   // app singleton, not the list.
		   cv.put(CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME, customercategoryDetails.get(0));
		   cv.put(CustomerCategoriesMetaData.CUSTOMERCATEGORY_EXTCODE, customercategoryDetails.get(1));		 		   
		   cv.put(CustomerCategoriesMetaData.COMPANY_ID, idCompany);
		   db.insert(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, null, cv);
		   db.close();
        
    }

    /**
     *  Update customercategory
     * @param CustomerCategoryDetails
     * @param CustomerCategoryID
     */
    public void updateCustomerCategory(ArrayList<String> CustomerCategoryDetails, int CustomerCategoryID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
	   
	    ContentValues cv = new ContentValues();
	    cv.put(CustomerCategoriesMetaData.CUSTOMERCATEGORY_NAME, CustomerCategoryDetails.get(0));
	    cv.put(CustomerCategoriesMetaData.CUSTOMERCATEGORY_EXTCODE, CustomerCategoryDetails.get(1));		    	    	   	   	   	   
	    // The row is matched by the bound id; company_id keeps its value.
	    db.update(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, cv, "_id=?", new String[]{String.valueOf(CustomerCategoryID)});
	    db.close();
    }
    
    public void deleteForImport()
    {
    	try
        {
			openDataBase();
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }  
        try
        {
        	// Every category of every company is removed, since no where clause is given; the
        	// connection is closed on both paths.
        	myDataBase.delete(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, null, null);
            close();
        }
        catch(SQLException sqle)
        {
        	close();
            throw sqle;        
        }
    }
    
    /**
     *  Insert details for Import
     * @param results
     * @param arraytags
     */
    public void insertForImport(HashMap<String, String> results, String[] arraytags)
    {
    	try
        {
			openDataBase();
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
		
		ContentValues cv = new ContentValues();
		
		try
		{
		for (int i=0;i<arraytags.length;i++)
		{		   	   	   
		   // Only "customercategory_id" is turned into _id, and only when non-empty; all other
		   // tags become column names unchanged. Example: tags
		   // {"customercategory_id","customercategory_name"} with {"7","Retail"} insert _id 7
		   // named Retail.
		   if (arraytags[i].equals("customercategory_id")) // CUSTOMERCATEGORY_ID
		   {
			   // A tag absent from results makes get return null and length() throw; the
			   // RuntimeException handler below closes before rethrowing.
			   if (results.get(arraytags[i]).length()>0)
				   cv.put(CustomerCategoriesMetaData.ID, results.get(arraytags[i])); 
		   }
		   else // other tags
			   cv.put(arraytags[i], results.get(arraytags[i])); 
			
		}
		
		}
		catch(RuntimeException e)
		{
			// Only failures in building the values close here; the insert that follows has its own
			// path to close.
			close();
			throw e;
		}
		try
        {
		   // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, and the value
		   // is not checked.
		   myDataBase.insert(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, null, cv);
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
		
		close();
        
    }	
    
    /**
     *  Select for Export
     */    
    public Cursor selectForExport() 
    {
    	try
        {
			openDataBase();
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }        
    	    	
    	Cursor mycursor = null;		
		try
        {
			// All columns and companies, in _id order; the connection stays open for the cursor
			// until the caller calls close.
			mycursor = myDataBase.query(CustomerCategoriesMetaData.CUSTOMERCATEGORIES_TABLE, null, null, null, null, null, CustomerCategoriesMetaData.ID);		
        }
		catch (SQLException e) {    
			
			close();
    		throw e;    		
        }
        return mycursor;    			
    	
    }    
    	
}
