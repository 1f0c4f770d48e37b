/*
 * Reads and writes the productratings table in the shared iOrderDb.db file through two
 * connections: myDataBase, opened by openDataBase and released by close, and the helper's own
 * cached connection from getWritableDatabase. The fetch and select methods query myDataBase
 * without opening it, so openDataBase must run before them, while selectForExport opens it itself.
 * Company-scoped reads and inserts use the company id from iOrderDelegate. For an import,
 * deleteForImport empties the table and then insertForImport adds one row per call from a
 * tag/value map, each call opening and then closing the connection.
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

public class DbProductRatings extends SQLiteOpenHelper{
	/**
	 * Name of the database file under the app's database directory; the other helpers in this
	 * package point at the same file.
	 */
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	static class ProductratingsMetaData {
	    static final String ID = "_id";
	    static final String PRODUCTRATINGS_TABLE = "productratings";
        static final String PRODUCTRATING_NAME = "rating_name"; 
        static final String PRODUCTRATING_EXTCODE = "rating_extcode";
        static final String COMPANY_ID = "company_id";
	}
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 * @param context
	 */	
	public DbProductRatings(Context context) 
	{		
		// Version 1 with empty onCreate and onUpgrade means this helper never creates or alters
		// the table, so the schema has to exist in the file already.
		super(context, DB_NAME, null, 1);
	    this.myContext = context;
	}	
	
	/**
	 * Returns every row ordered by _id and leaves the connection open, so the caller must close
	 * the cursor and then this helper; if the query fails, the connection is closed before the
	 * exception is passed on.
	 */
	public Cursor selectForExport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        
		try {			
			Cursor c = myDataBase.query(
					ProductratingsMetaData. PRODUCTRATINGS_TABLE, 
					null, 
					null, 
					null,
					null, 
					null, 
					ProductratingsMetaData.ID);
			return c;
		} 
		catch (SQLException sqle) {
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
	    	// OPEN_READWRITE without CREATE_IF_NECESSARY makes this throw if the file does not
	    	// exist yet.
	    	myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
 
	@Override
	public synchronized void close() 
	{
    	    // Closes the connection from openDataBase first, then lets the base class close the
    	    // one cached by getWritableDatabase.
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

	public Cursor fetchProductratings() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try {
			// Returns only name and _id for the current company, sorted case-insensitively through
			// UPPER, so "apple" comes before "Banana".
			return myDataBase.query(ProductratingsMetaData.PRODUCTRATINGS_TABLE, new String[] { ProductratingsMetaData.PRODUCTRATING_NAME, ProductratingsMetaData.ID  },
					ProductratingsMetaData.COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+ProductratingsMetaData.PRODUCTRATING_NAME+")");
		} 
		catch (SQLException sqle) {
			throw sqle;  
		}
	}
	
	/**
	 * The id is concatenated into the where clause, so 7 gives "_id = 7"; openDataBase must have
	 * run first.
	 */
	public Cursor selectProductrating(int _id) {
		return myDataBase.query(ProductratingsMetaData.PRODUCTRATINGS_TABLE,
				null, ProductratingsMetaData.ID + " = " + _id, null, null, null, null);
	}
	
	public void deleteProductrating(int _id) {
		// Uses the helper's cached connection, which stays open afterwards; the row is removed
		// whatever its company_id is.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(ProductratingsMetaData.PRODUCTRATINGS_TABLE, ProductratingsMetaData.ID
					+ " = " + _id, null);
		} 
		catch (SQLException sqle) {
			throw sqle; 
		}
	}
	
	/**
	 * details must hold the name at index 0 and the external code at index 1; the new row is
	 * stamped with the current company id.
	 */
	public void insertProductrating(ArrayList<String> details) {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ProductratingsMetaData.PRODUCTRATING_NAME, details.get(0));
		cv.put(ProductratingsMetaData.PRODUCTRATING_EXTCODE, details.get(1));
		cv.put(ProductratingsMetaData.COMPANY_ID, idCompany);
		db.insert(ProductratingsMetaData.PRODUCTRATINGS_TABLE, null, cv);
		db.close();
	} 
	
	public void updateProductrating(ArrayList<String> details, int _id) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ProductratingsMetaData.PRODUCTRATING_NAME, details.get(0));
		cv.put(ProductratingsMetaData.PRODUCTRATING_EXTCODE, details.get(1));
		// Only name and code change, so company_id keeps its stored value; the id goes in as a
		// bound argument.
		db.update(ProductratingsMetaData.PRODUCTRATINGS_TABLE, cv, "_id=?",  new String[]{String.valueOf(_id)});
		db.close();
	}
	
	/**
	 * Removes every row of the table, for all companies, ahead of an import; the connection is
	 * closed on both success and failure.
	 */
	public void deleteForImport() {
	        try {
	            this.openDataBase();
	        } catch (SQLException sqle) {
	            throw sqle;
	        }
		try {
		    myDataBase.delete(ProductratingsMetaData.PRODUCTRATINGS_TABLE, null, null);
		    this.close();
		} catch (SQLException sqle) {
		    this.close();
		    throw sqle;  
		}
	}
	
	/**
	 * record lists the tags of one imported row and listValues maps each tag to its text. For
	 * example, record {"rating_id", "rating_name"} with values "" and "Good" yields a row with
	 * only rating_name = Good.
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
				// The id tag must have an entry in listValues, since its length is read; an empty
				// value leaves _id out of the insert, and a non-empty one is stored as _id.
				if (listValues.get(record[i]).length() >0) 
					cv.put(ProductratingsMetaData.ID, listValues.get(record[i]));
			} 
			else {
			    // Any other tag is used as the column name itself, so the tags must match this
			    // table's columns.
			    cv.put(record[i], listValues.get(record[i]));
			}
		}
	
		try {
		    myDataBase.insert(ProductratingsMetaData.PRODUCTRATINGS_TABLE, null, cv);
		} catch (SQLException sqle) {
		    throw sqle;
		}
		} finally {
		// Runs whether building or inserting the row succeeds or throws, so each call ends with
		// the connection closed.
		this.close();
		}
	}

}
