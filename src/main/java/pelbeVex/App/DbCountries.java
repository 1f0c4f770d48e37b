/*
 * Keeps country rows of the countries table in the shared iOrderDb.db file. It uses two
 * connections: myDataBase, opened by openDataBase, serves the reads, import and export, while
 * insert, update and delete go through the helper's getWritableDatabase connection. Reads and
 * inserts are scoped to the company id held by the iOrderDelegate singleton. fetchCountries and
 * selectCountry need openDataBase to have run first, because until then myDataBase is null. close
 * shuts both connections.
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

public class DbCountries extends SQLiteOpenHelper {
	 
 
    /**
     * All four helpers in this package name the same file, so these tables live in one database.
     */
    private static String DB_NAME = "iOrderDb.db";
 
    private SQLiteDatabase myDataBase; 
 
    public final Context myContext;
 
    static class CountriesMetaData
	{
    	static final String COUNTRIES_TABLE = "countries";
		static final String ID = "_id";
		static final String COUNTRY_NAME = "country_name";
		static final String COUNTRY_EXTCODE = "country_extcode";
		static final String COUNTRY_ISOCODE = "country_isocode";
		static final String COMPANY_ID = "company_id";
	}
	
    
    /**
     * Constructor
     * Keeps a reference of the passed context.
     * @param context
     */    
    public DbCountries(Context context) {
        // With version 1 and an empty onCreate and onUpgrade, the helper never creates or alters
        // the table, so the countries table must already exist in the file.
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
    	// No create flag is passed, so this throws an SQLException when the file is not there yet.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    /**
     * Close DB
     */
    @Override
	public synchronized void close() 
	{    	    
    	    // The connection from openDataBase is closed first, then super.close releases any
    	    // connection given out by getWritableDatabase.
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
     * Read countries of the current company
     * @return Cursor
     */	
	public Cursor fetchCountries() 
	{
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		Cursor mycursor = null;
		
		try
        {
			// Sorting on UPPER(country_name) keeps case from splitting the order: "chile" falls
			// between "Brazil" and "Denmark". The cursor belongs to myDataBase, so it must be read
			// before close.
			mycursor = myDataBase.query(CountriesMetaData.COUNTRIES_TABLE, new String[] {CountriesMetaData.COUNTRY_NAME, CountriesMetaData.ID}, CountriesMetaData.COMPANY_ID + " = " + idCompany , null, null, null, "UPPER(" + CountriesMetaData.COUNTRY_NAME + ")");
        }
		catch (SQLException e) {             
    		throw e;    		
        }
        return mycursor;
    }
	
	/**
     * Read records related to countries
     * @param rowId
     * @return Cursor
     */
	public Cursor selectCountry(int rowId) {
		// Not filtered by company; gives an empty cursor when no _id matches.
		return myDataBase.query(CountriesMetaData.COUNTRIES_TABLE, null, CountriesMetaData.ID + " = " + rowId , null, null, null, null);		
	}
		
	
	/**
     *  Delete records related to country
     * @param rowId
     */
    public void deleteCountry(int rowId)
    {    	
    	// This uses the helper connection rather than myDataBase, so it works without
    	// openDataBase; the connection is left open afterwards.
    	SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	db.delete(CountriesMetaData.COUNTRIES_TABLE, CountriesMetaData.ID + " = " + rowId, null);
        }
        catch (SQLException e) {             
    		throw e;    		
        }
    }
        
    
    /**
     *  Insert details
     * @param countryDetails
     */
    public void insertCountry(ArrayList<String> countryDetails)
    {
    	iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		   // The list is positional (0 name, 1 external code, 2 ISO code); a list shorter than
		   // three throws IndexOutOfBoundsException before anything is written.
		   cv.put(CountriesMetaData.COUNTRY_NAME, countryDetails.get(0));
		   cv.put(CountriesMetaData.COUNTRY_EXTCODE, countryDetails.get(1));
		   cv.put(CountriesMetaData.COUNTRY_ISOCODE, countryDetails.get(2));
		   cv.put(CountriesMetaData.COMPANY_ID, idCompany);
		   db.insert(CountriesMetaData.COUNTRIES_TABLE, null, cv);
		   db.close();
        
    }

    /**
     *  Update country
     * @param CountryDetails
     * @param CountryID
     */
    public void updateCountry(ArrayList<String> CountryDetails, int CountryID)
    {        	    			    	    
    	SQLiteDatabase db = this.getWritableDatabase();
   
	    ContentValues cv = new ContentValues();
	    cv.put(CountriesMetaData.COUNTRY_NAME, CountryDetails.get(0));
	    cv.put(CountriesMetaData.COUNTRY_EXTCODE, CountryDetails.get(1));
	    cv.put(CountriesMetaData.COUNTRY_ISOCODE, CountryDetails.get(2));	    
	    	   	   	   	   	   
	    // The bound _id argument selects the row, and company_id is not touched, so an update
	    // never moves a country to another company.
	    db.update(CountriesMetaData.COUNTRIES_TABLE, cv, "_id=?", new String[]{String.valueOf(CountryID)});
	    db.close();
            
    }
    
    /**
     * With no where clause, this clears the rows of every company. It closes its own connection on
     * success and on failure.
     */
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
        	myDataBase.delete(CountriesMetaData.COUNTRIES_TABLE, null, null);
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
		   // The import tag is mapped to _id only when its value is non-empty; every other tag is
		   // used as a column name as it stands. Example: tags
		   // {"country_id","country_name","company_id"} with values {"", "Chile", "2"} insert
		   // Chile for company 2 and leave _id out.
		   if (arraytags[i].equals("country_id")) // COUNTRY_ID
		   {
			   // If a tag is missing from results, get returns null and length() throws
			   // NullPointerException; the finally block still closes.
			   if (results.get(arraytags[i]).length()>0)
				   cv.put(CountriesMetaData.ID, results.get(arraytags[i])); 
		   }
		   else // other tags
			   cv.put(arraytags[i], results.get(arraytags[i])); 
			
		}
		
		try
        {
		   myDataBase.insert(CountriesMetaData.COUNTRIES_TABLE, null, cv);
        }
		catch(SQLException sqle)
        {
            throw sqle;        
        }
		}
		finally
		{
			// This runs on success and failure alike, so each import call opens and closes a
			// connection.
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
			// This returns every column for all companies, ordered by _id. The connection stays
			// open for the cursor, so the caller calls close after reading; only a failed query
			// closes it here.
			mycursor = myDataBase.query(CountriesMetaData.COUNTRIES_TABLE, null, null, null, null, null, CountriesMetaData.ID);		
        }
		catch (SQLException e) {    
			
			close();
    		throw e;    		
        }
        return mycursor;    			
    	
    }
    	
}
