/*
 * Keeps customer ratings of the customerratings table in the shared iOrderDb.db file. The columns
 * are rating_name and rating_extcode. myDataBase, set by openDataBase, carries the company
 * listing, single-row select, import and export. Insert, update and delete use the helper's
 * getWritableDatabase connection. The listing and new rows follow the company id from the
 * iOrderDelegate singleton, and fetchCustomerratings needs openDataBase to have been called
 * beforehand.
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

public class DbCustomerRatings extends SQLiteOpenHelper{
	 
 
    /**
     * The same file name as the other helpers, so ratings share one database with countries,
     * currencies and categories.
     */
    private static String DB_NAME = "iOrderDb.db";
 
    private SQLiteDatabase myDataBase; 
 
    public final Context myContext;
 
    static class CustomerRatingsMetaData
	{
    	static final String CUSTOMERRATINGS_TABLE = "customerratings";
		static final String ID = "_id";
		/**
		 * The column names use the rating_ prefix, not customerrating_; import tags must match
		 * these names exactly.
		 */
		static final String CUSTOMERRATING_NAME = "rating_name";
		static final String CUSTOMERRATING_EXTCODE = "rating_extcode";
		static final String COMPANY_ID = "company_id";
	}
    
    /**
     * Constructor
     * Keeps a reference of the passed context.
     * @param context
     */    
    public DbCustomerRatings(Context context) {
        // The helper does nothing in onCreate or onUpgrade, so the table has to exist before any
        // query.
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
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    /**
     * Close DB
     */
    @Override
	public synchronized void close() 
	{    	    
    	    // The connection from openDataBase is closed if it was ever opened, then the helper
    	    // connection through super.close.
    	    if(myDataBase != null)
    		    myDataBase.close();    	    
    	    super.close();
	}
    
    /**
     * CRUD
     */
	 
	@Override
	public void onCreate(SQLiteDatabase _db) 
	{
				
	}
 
	
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	/**
     * Read customer ratings of the current company
     * @return Cursor
     */	
	public Cursor fetchCustomerratings() 
	{		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		Cursor mycursor = null;
		
		try
        {
			// Name and _id of the current company's ratings, ordered by UPPER(rating_name). The
			// cursor is valid only while myDataBase is open.
			mycursor = myDataBase.query(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, new String[] {CustomerRatingsMetaData.CUSTOMERRATING_NAME, CustomerRatingsMetaData.ID}, CustomerRatingsMetaData.COMPANY_ID + " = " + idCompany , null, null, null, "UPPER(" + CustomerRatingsMetaData.CUSTOMERRATING_NAME + ")");
        }
		catch (SQLException e) {             
    		throw e;    		
        }
        return mycursor;
    }
	
	/**
     * Read records related to customerratings 
     * @param rowId
     * @return Cursor
     */
	public Cursor selectCustomerrating(int rowId) {
		// Requires an open myDataBase; returns the row with this _id from any company, or an empty
		// cursor.
		return myDataBase.query(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, null, CustomerRatingsMetaData.ID + " = " + rowId , null, null, null, null);		
	}
		
	
	/**
     *  Delete records related to customerrating
     * @param rowId
     */
    public void deleteCustomerrating(int rowId)
    {    	
    	SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	// The helper connection used here is not closed afterwards.
        	db.delete(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, CustomerRatingsMetaData.ID + " = " + rowId, null);
        }
        catch (SQLException e) {             
    		throw e;    		
        }
    }
        
    
    /**
     *  Insert details
     * @param customerratingDetails
     */
    public void insertCustomerrating(ArrayList<String> customerratingDetails)
    {
    	iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		   // Index 0 is the rating name and index 1 its external code; fewer than two elements
		   // throws IndexOutOfBoundsException before the insert.
		   cv.put(CustomerRatingsMetaData.CUSTOMERRATING_NAME, customerratingDetails.get(0));
		   cv.put(CustomerRatingsMetaData.CUSTOMERRATING_EXTCODE, customerratingDetails.get(1));		 
		   cv.put(CustomerRatingsMetaData.COMPANY_ID, idCompany);
		   db.insert(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, null, cv);
		   // The helper connection is closed after each insert and reopened by the next
		   // getWritableDatabase call.
		   db.close();
        
    }

    /**
     *  Update customerrating
     * @param CustomerRatingDetails
     * @param CustomerRatingID
     */
    public void updateCustomerrating(ArrayList<String> CustomerRatingDetails, int CustomerRatingID)
    {        	    			    	    
    	SQLiteDatabase db = this.getWritableDatabase();
	   
	    ContentValues cv = new ContentValues();
	    cv.put(CustomerRatingsMetaData.CUSTOMERRATING_NAME, CustomerRatingDetails.get(0));
	    cv.put(CustomerRatingsMetaData.CUSTOMERRATING_EXTCODE, CustomerRatingDetails.get(1));	    
	    	   	   	   	   	   
	    // The bound _id picks the row; company_id is not part of the update.
	    db.update(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, cv, "_id=?", new String[]{String.valueOf(CustomerRatingID)});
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
        	// The whole table is emptied for all companies, and the connection is closed
        	// afterwards or on error.
        	myDataBase.delete(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, null, null);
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
		   // The tag "rating_id" fills _id when non-empty; blank means no _id in the insert. Other
		   // tags are column names, for example rating_name or company_id.
		   if (arraytags[i].equals("rating_id")) // CUSTOMERRATING_ID
		   {
			   if (results.get(arraytags[i]).length()>0)
				   cv.put(CustomerRatingsMetaData.ID, results.get(arraytags[i])); 
		   }
		   else // other tags
			   cv.put(arraytags[i], results.get(arraytags[i])); 
			
		}
		
		}
		catch(RuntimeException e)
		{
			// A missing tag in results throws NullPointerException in the loop; this closes the
			// connection before rethrowing.
			close();
			throw e;
		}
		try
        {
		   // insert signals failure by returning -1 rather than throwing, and the return value is
		   // ignored.
		   myDataBase.insert(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, null, cv);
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
			// Rows of all companies, in _id order, with the connection left open for the cursor;
			// the caller calls close after reading.
			mycursor = myDataBase.query(CustomerRatingsMetaData.CUSTOMERRATINGS_TABLE, null, null, null, null, null, CustomerRatingsMetaData.ID);		
        }
		catch (SQLException e) {    
			
			close();
    		throw e;    		
        }
        return mycursor;    			
    	
    }     	
    	
}
