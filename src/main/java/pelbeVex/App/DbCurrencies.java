/*
 * Keeps currency rows of the currencies table in the shared iOrderDb.db file. Reads and
 * import/export run on myDataBase, which openDataBase sets. Insert, update and delete run on the
 * helper's getWritableDatabase connection. Listing and inserting are limited to the company id
 * from the iOrderDelegate singleton. fetchCurrencies and selectCurrency expect openDataBase to
 * have been called, while the import and export methods open and close the connection themselves.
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

public class DbCurrencies extends SQLiteOpenHelper {
	 
 
    private static String DB_NAME = "iOrderDb.db";
 
    /**
     * This is null until openDataBase runs; every method that reads through it depends on that
     * order.
     */
    private SQLiteDatabase myDataBase; 
 
    public final Context myContext;
 
    static class CurrenciesMetaData
	{
    	static final String CURRENCIES_TABLE = "currencies";
		static final String ID = "_id";
		static final String CURRENCY_NAME = "currency_name";
		static final String CURRENCY_CODE = "currency_code";
		static final String CURRENCY_EXTCODE = "currency_extcode";
		static final String COMPANY_ID = "company_id";
	}
	
    
    /**
     * Constructor
     * Keeps a reference of the passed context.
     * @param context
     */    
    public DbCurrencies(Context context) {
        // Version 1 and the empty callbacks mean the currencies table is never created here; it
        // has to be present in the database file already.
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
    	    // The null check lets close run before any openDataBase call, when only the helper
    	    // connection may be open.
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
     * Read currencies of the current company
     * @return Cursor
     */	
	public Cursor fetchCurrencies() 
	{
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		Cursor mycursor = null;
		
		try
        {
			// Only currency_name and _id are returned, for the current company, in
			// case-insensitive name order. An unknown company id gives an empty cursor, not null.
			mycursor = myDataBase.query(CurrenciesMetaData.CURRENCIES_TABLE, new String[] {CurrenciesMetaData.CURRENCY_NAME, CurrenciesMetaData.ID}, CurrenciesMetaData.COMPANY_ID + " = " + idCompany , null, null, null, "UPPER(" + CurrenciesMetaData.CURRENCY_NAME + ")");
        }
		catch (SQLException e) {             
    		throw e;    		
        }
        return mycursor;
    }
	
	/**
     * Read records related to currencies
     * @param rowId
     * @return Cursor
     */
	public Cursor selectCurrency(int rowId) {
		// Returns all columns for one _id in any company.
		return myDataBase.query(CurrenciesMetaData.CURRENCIES_TABLE, null, CurrenciesMetaData.ID + " = " + rowId , null, null, null, null);		
	}
		
	
	/**
     *  Delete records related to currencies
     * @param rowId
     */
    public void deleteCurrency(int rowId)
    {    	
    	SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	// The helper connection used here stays open after the delete.
        	db.delete(CurrenciesMetaData.CURRENCIES_TABLE, CurrenciesMetaData.ID + " = " + rowId, null);
        }
        catch (SQLException e) {             
    		throw e;    		
        }
    }
        
    
    /**
     *  Insert details
     * @param currencyDetails
     */
    public void insertCurrency(ArrayList<String> currencyDetails)
    {
    	iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		   // Index 0 is the name, 1 the currency code, 2 the external code. Unlike the country
		   // helper, the second element fills currency_code.
		   cv.put(CurrenciesMetaData.CURRENCY_NAME, currencyDetails.get(0));
		   cv.put(CurrenciesMetaData.CURRENCY_CODE, currencyDetails.get(1));
		   cv.put(CurrenciesMetaData.CURRENCY_EXTCODE, currencyDetails.get(2));		 
		   // The company id is added here rather than taken from the list, so callers pass only
		   // the three text fields.
		   cv.put(CurrenciesMetaData.COMPANY_ID, idCompany);
		   db.insert(CurrenciesMetaData.CURRENCIES_TABLE, null, cv);
		   // Closing the helper's database makes the next getWritableDatabase call reopen the
		   // file.
		   db.close();
        
    }

    /**
     *  Update currency
     * @param CurrenciesDetails
     * @param CurrenciesID
     */
    public void updateCurrency(ArrayList<String> CurrenciesDetails, int CurrenciesID)
    {        	    			    	    
    	SQLiteDatabase db = this.getWritableDatabase();
	   
	    ContentValues cv = new ContentValues();
	    cv.put(CurrenciesMetaData.CURRENCY_NAME, CurrenciesDetails.get(0));
	    cv.put(CurrenciesMetaData.CURRENCY_CODE, CurrenciesDetails.get(1));
	    cv.put(CurrenciesMetaData.CURRENCY_EXTCODE, CurrenciesDetails.get(2));
	    	   	   	   	   	   
	    // Only name, code and external code change; the row keeps its company.
	    db.update(CurrenciesMetaData.CURRENCIES_TABLE, cv, "_id=?", new String[]{String.valueOf(CurrenciesID)});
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
        	// Deletes the rows of all companies at once and then closes the connection opened
        	// above, also when the delete throws.
        	myDataBase.delete(CurrenciesMetaData.CURRENCIES_TABLE, null, null);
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
		   // "currency_id" is the one tag renamed, to _id; it is skipped when blank, so the insert
		   // carries no explicit key. Other tags must equal column names, such as currency_code.
		   if (arraytags[i].equals("currency_id")) // CURRENCY_ID
		   {
			   if (results.get(arraytags[i]).length()>0)
				   cv.put(CurrenciesMetaData.ID, results.get(arraytags[i])); 
		   }
		   else // other tags
			   cv.put(arraytags[i], results.get(arraytags[i])); 
			
		}
		
		try
        {
		   // insert returns -1 on a failed row instead of throwing, and that value is discarded.
		   myDataBase.insert(CurrenciesMetaData.CURRENCIES_TABLE, null, cv);
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
		}
		finally
		{
			// Whether the loop or the insert fails, the connection opened above is closed.
			close();
		}
        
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
			// The connection opened above stays open so the cursor remains readable; the caller
			// closes the helper once done. Rows are in _id order across all companies.
			mycursor = myDataBase.query(CurrenciesMetaData.CURRENCIES_TABLE, null, null, null, null, null, CurrenciesMetaData.ID);		
        }
		catch (SQLException e) {    
			
			close();
    		throw e;    		
        }
        return mycursor;    			
    	
    }	
    	
}
