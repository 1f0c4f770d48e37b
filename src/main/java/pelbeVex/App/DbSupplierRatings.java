/*
 * Stores and reads supplier ratings in the supplierratings table of the shared iOrderDb.db file,
 * using the same rating_name and rating_extcode column names as the product ratings table.
 * myDataBase is opened by openDataBase and released by close, while single-row delete, insert and
 * update go through the helper's cached connection. fetchSupplierratings and selectSupplierrating
 * read myDataBase unopened, so openDataBase must run before them. Company-scoped reads and inserts
 * use the company id from iOrderDelegate, and the import path empties the table before inserting
 * one row per call.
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

public class DbSupplierRatings extends SQLiteOpenHelper{
	/**
	 * File name under the app's database directory, the same file used by the sibling helpers.
	 */
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	static class SupplierRatingsMetaData {
	    static final String ID = "_id";
	    static final String SUPPLIERRATINGS_TABLE = "supplierratings";
        static final String SUPPLIERRATING_NAME = "rating_name"; 
        static final String SUPPLIERRATING_EXTCODE = "rating_extcode";
        static final String COMPANY_ID = "company_id";
	}
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 * @param context
	 */	
	public DbSupplierRatings(Context context) 
	{		
		// Version 1 with empty create and upgrade callbacks leaves the schema entirely to the
		// existing file.
		super(context, DB_NAME, null, 1);
	    this.myContext = context;
	}	
	

	/**
	 * Opens the connection itself and returns every row ordered by _id; the returned cursor keeps
	 * it open until the caller closes both.
	 */
	public Cursor selectForExport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        
		try {			
			Cursor c = myDataBase.query(
					SupplierRatingsMetaData. SUPPLIERRATINGS_TABLE, 
					null, 
					null, 
					null,
					null, 
					null, 
					SupplierRatingsMetaData.ID);
			return c;
		} 
		catch (SQLException sqle) {
			// Releases the just-opened connection before rethrowing a failed query.
			this.close();
			throw sqle;
		}
	}

	/**
	 * Opens the database
	 */	     
    public void openDataBase() throws SQLException
	{
	    	String mPath = myContext.getDatabasePath(DB_NAME).getPath();
	    	// Opens the existing file read-write and stores the connection in myDataBase; without
	    	// a create flag a missing file throws.
	    	myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
 
	@Override
	public synchronized void close() 
	{
    	    // myDataBase may be null if openDataBase never ran; super.close then closes the
    	    // connection cached by getWritableDatabase.
    	    if(myDataBase != null) myDataBase.close();
    	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * SQL Helper Methods
	 * @return Cursor
	 */

	public Cursor fetchSupplierratings() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try {
			// Returns name and _id for the current company only, sorted by UPPER(rating_name) so
			// letter case does not affect the order.
			return myDataBase.query(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, new String[] { SupplierRatingsMetaData.SUPPLIERRATING_NAME, SupplierRatingsMetaData.ID  },
					SupplierRatingsMetaData.COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+SupplierRatingsMetaData.SUPPLIERRATING_NAME+")");
		} 
		catch (SQLException sqle) {
			throw sqle;  
		}
	}
	
	public Cursor selectSupplierrating(int _id) {
		// The int id is written into the clause, so 4 becomes "_id = 4"; the connection must have
		// been opened beforehand.
		return myDataBase.query(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE,
				null, SupplierRatingsMetaData.ID + " = " + _id, null, null, null, null);
	}
	
	public void deleteSupplierrating(int _id) {
		// Runs on the helper's cached connection and leaves it open; the row is deleted whatever
		// company it belongs to.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, SupplierRatingsMetaData.ID
					+ " = " + _id, null);
		} 
		catch (SQLException sqle) {
			throw sqle; 
		}
	}
	
	/**
	 * details supplies the name at index 0 and the external code at index 1; the company id is
	 * added from iOrderDelegate.
	 */
	public void insertSupplierrating(ArrayList<String> details) {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SupplierRatingsMetaData.SUPPLIERRATING_NAME, details.get(0));
		cv.put(SupplierRatingsMetaData.SUPPLIERRATING_EXTCODE, details.get(1));
		cv.put(SupplierRatingsMetaData.COMPANY_ID, idCompany);
		db.insert(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, null, cv);
		db.close();
	} 
	
	public void updateSupplierrating(ArrayList<String> details, int _id) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SupplierRatingsMetaData.SUPPLIERRATING_NAME, details.get(0));
		cv.put(SupplierRatingsMetaData.SUPPLIERRATING_EXTCODE, details.get(1));
		// Updates only name and code, with the id bound as an argument, so company_id stays
		// unchanged.
		db.update(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, cv, "_id=?",  new String[]{String.valueOf(_id)});
		db.close();
	}
	
	/**
	 * Deletes all supplier ratings of every company ahead of an import, closing the connection
	 * either way.
	 */
	public void deleteForImport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
	try {
	    myDataBase.delete(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, null, null);
	    this.close();
	} catch (SQLException sqle) {
	    this.close();
	    throw sqle;  
	}
	}
	
	/**
	 * One call inserts one row: record gives the tag order and listValues the text for each tag.
	 * For example, tags rating_id "" and rating_name "Fair" insert only rating_name = Fair.
	 */
	public void insertForImport(HashMap<String, String> listValues,
			String[] record) {
		try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
	
		ContentValues cv = new ContentValues();
		try {
		for (int i = 0; i < record.length; i++) {
		
			// the imported "rating_id" tag maps onto the _id column
			if (record[i].equals("rating_id")) {
				// The rating_id tag must have an entry because its length is read; a non-empty
				// value becomes _id, and an empty one leaves _id out.
				if (listValues.get(record[i]).length() >0) 
					cv.put(SupplierRatingsMetaData.ID, listValues.get(record[i]));
			} 
			else {
			    // Every other tag is taken as a column name of supplierratings exactly as written.
			    cv.put(record[i], listValues.get(record[i]));
			}
		}
	
		try {
		    myDataBase.insert(SupplierRatingsMetaData.SUPPLIERRATINGS_TABLE, null, cv);
		} catch (SQLException sqle) {
		    throw sqle;
		}
		} finally {
		// Closes the connection on every exit, whether the insert completed or something threw.
		this.close();
		}
	}

}
