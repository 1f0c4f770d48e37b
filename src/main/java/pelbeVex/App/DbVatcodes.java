/*
 * Reads and writes VAT code rows (name, external code, company) in the shared SQLite file, using
 * the same two-handle scheme as the supplier helper. openDataBase fills myDataBase for export,
 * listing, selection and import, while insert, update and delete use the handle from
 * getWritableDatabase. fetchVatcodes and selectVatcode do not open the database, so openDataBase
 * must run first. Deletion removes a row outright, and an import first empties the table and then
 * adds rows one call at a time.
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

public class DbVatcodes extends SQLiteOpenHelper{
	


    private static String DB_NAME = "iOrderDb.db";

    private SQLiteDatabase myDataBase; 

    public final Context myContext;

    public DbVatcodes(Context context) {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;	
    }
	
    /**
     * Constants for the Vatcodes Table
     */
	static class VatcodesMetaData {
        static final String ID = "_id";
        static final String VATCODE_NAME = "vat_name";
        static final String VATCODE_EXTCODE = "vat_extcode";
        static final String COMPANY_ID = "company_id";
        static final String VATCODES_TABLE = "vatcodes";
    }
	
	/**
	 * helpers for select from other tables
	 */
  	public Cursor selectForExport() {
    	// Returns every VAT code of every company ordered by _id; the handle stays open for the
    	// cursor and is closed only if the query fails.
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	try {
    		Cursor c = myDataBase.query(VatcodesMetaData.VATCODES_TABLE, null, null, null, null, null,
            		VatcodesMetaData.ID);
    		return c;
        }catch(SQLException sqle){
        	close();
        	throw sqle;
        }
    }
    
    /**
     * Opens without the create flag, so a missing database file makes this throw; each call
     * replaces myDataBase.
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
	 * onCreate is empty, so tables are never created here and must already exist in the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 
	 * Fetches all VatCodes
	 * 
	 */
	public Cursor fetchVatcodes(){
		
		// Lists only the current company's codes, sorted case-insensitively by name with no row
		// limit; myDataBase must be open.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
		  	
		try{
	           Cursor cursor = myDataBase.query(
			        		  VatcodesMetaData.VATCODES_TABLE, new String[] {VatcodesMetaData.VATCODE_NAME,VatcodesMetaData.ID },  
			        		  VatcodesMetaData.COMPANY_ID+" = "+idCompany, null,
					          null,
							  null,
							  "UPPER("+VatcodesMetaData.VATCODE_NAME+")"
			        		);
           return cursor;
        }catch(SQLException sqle){
	        throw sqle;
        }			
     
    }
	
	/**
	 * 
	 * Select a vatcode
	 * 
	 * @param id
	 */
	public Cursor selectVatcode(int id) {
		
		return myDataBase.query(
	        		  VatcodesMetaData.VATCODES_TABLE, null,  
	        		  VatcodesMetaData.ID+" = "+id, null,
			          null,
					  null,
					  null
	        		);
     
    }

	/**
	 * 
	 * Delete a Vatcode
	 * 
	 * @param id - VatCode ID
	 */
	public void deleteVatcode(int id) {
		
		// Removes the row rather than marking it with a status; this method does not close the
		// handle it takes.
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			db.delete(VatcodesMetaData.VATCODES_TABLE, "_id = " + id, null);
	        }catch(SQLException sqle){
		        throw sqle;
	        }
    }
	
	/**
	 * 
	 * Insert a Vat Code
	 * 
	 * @param details
	 */
	public void insertVatcode(ArrayList<String> details) {
				
		// details must hold at least 2 values: index 0 is the name and index 1 the external code.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
        int idCompany = myApp.getCompanyId();
        
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(VatcodesMetaData.VATCODE_NAME, details.get(0));
		cv.put(VatcodesMetaData.VATCODE_EXTCODE, details.get(1));
		cv.put(VatcodesMetaData.COMPANY_ID, idCompany);
				
		db.insert(
				VatcodesMetaData.VATCODES_TABLE, 
				null, 
				cv
				);
		db.close();	
	}
	
	/**
	 * 
	 * update Vat Code
	 * 
	 * @param details
	 * @param vatcodeID
	 */
	public void updateVatcode(ArrayList<String> details, int vatcodeID) {
				
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(VatcodesMetaData.VATCODE_NAME, details.get(0));
		cv.put(VatcodesMetaData.VATCODE_EXTCODE, details.get(1));

		// An update does not change company_id, so the row stays with its original company.
		db.update(VatcodesMetaData.VATCODES_TABLE, cv, "_id=?", new String[]{String.valueOf(vatcodeID)});

		db.close();	
	}
	

	/**
	 * helpers for insert from other tables
	 */
  	public void deleteForImport() {
    	try {
    		openDataBase();
    	}catch(SQLException sqle){
    		throw sqle;
    	}
    	try {
    		myDataBase.delete(VatcodesMetaData.VATCODES_TABLE, null, null);
        	close();
        }catch(SQLException sqle){
        	close();
        	throw sqle;
        }
    }
  	
   /**
    * Uses the same mapping as the supplier import, with vat_id as the tag written to _id only when
    * its value is non-empty; data must hold a value for that tag.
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
	    	
	    	if(!tags[i].equals("vat_id")){
	    		cv.put(tags[i], data.get(tags[i]));
	    	}else{
	    		if(data.get(tags[i]).length() > 0){
	    			cv.put("_id", data.get(tags[i]));
	    		}
	    	}
	    }
        try {
			myDataBase.insert(
								VatcodesMetaData.VATCODES_TABLE, 
								null, 
								cv
							);
		 }catch(SQLException sqle){
			    throw sqle;
		 }
	    } finally {
        close();
	    }
   }

}
